/*
 * Draws VoiceRoomEntryMessage items as a single line of text without a portrait. newView inflates
 * a text row and styles it, and bindView writes the message content into it. The conversation
 * summary shows the same content, or an empty string when it is null. Clicks do nothing.
 */
package com.dd.vactor.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.vactor.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = VoiceRoomEntryMessage.class, showPortrait = false)
public class VoiceRoomEntryMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceRoomEntryMessage> {

    @Override
    public void bindView(View view, int position, VoiceRoomEntryMessage voiceRoomEntryMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.msg.setText(voiceRoomEntryMessage.getContent());
    }

    @Override
    public Spannable getContentSummary(VoiceRoomEntryMessage voiceRoomEntryMessage) {
        // A null content becomes an empty summary instead of being passed to SpannableString.
        return new SpannableString(voiceRoomEntryMessage.getContent() == null ? "" : voiceRoomEntryMessage.getContent());
    }

    @Override
    public void onItemClick(View view, int position, VoiceRoomEntryMessage voiceRoomEntryMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);

        ViewHolder holder = new ViewHolder();
        holder.msg = view.findViewById(R.id.msg_content);
        // DIP units scale with screen density but not with the user's font-size setting.
        holder.msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        holder.msg.setTextColor(context.getResources().getColor(R.color.room_welcome_white));

        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        TextView msg;
    }
}
