/*
 * Shows a room text message in a row as its text, with AndroidEmoji.ensure applied. newView
 * inflates the row and stores a ViewHolder tag that bindView reads back. bindView and
 * getContentSummary build the same text through getSpannableString.
 */
package com.dd.vactor.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.vactor.R;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * showPortrait = false keeps the sender's avatar out of the row.
 */
@ProviderTag(messageContent = RoomTextMessage.class, showPortrait = false)
public class RoomTextMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomTextMessage> {
    @Override
    public void bindView(View v, int position, RoomTextMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.msg.setText(getSpannableString(content));
    }
    private SpannableStringBuilder getSpannableString(RoomTextMessage content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content.getMsg());
        // The return value of AndroidEmoji.ensure is ignored, so only changes it makes to this
        // builder show up.
        AndroidEmoji.ensure(spannableStringBuilder);
        return spannableStringBuilder;
    }
    @Override
    public Spannable getContentSummary(RoomTextMessage roomTextMessage) {
        return getSpannableString(roomTextMessage);
    }
    /**
     * Clicks on the row do nothing.
     */
    @Override
    public void onItemClick(View view, int i, RoomTextMessage content, UIMessage message) {
    }
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent; the ViewHolder tag saves bindView a findViewById on each
        // bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.msg = view.findViewById(R.id.msg_content);
        view.setTag(viewHolder);
        return view;
    }
    private static class ViewHolder {
        TextView msg;
    }
}
