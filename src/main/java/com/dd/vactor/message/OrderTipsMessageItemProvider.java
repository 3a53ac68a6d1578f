/*
 * Tells the IM kit how to draw an order notice in a conversation. newView inflates the row and
 * stores a ViewHolder as its tag, and bindView takes that holder back to set the text without
 * another lookup. getContentSummary gives the text used for a one-line preview. Taps on the row do
 * nothing.
 */
package com.dd.vactor.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.vactor.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows an order notice as a centred line without a portrait.
 */
@ProviderTag(messageContent = OrderTipsMessage.class, showPortrait = false, centerInHorizontal = true)
public class OrderTipsMessageItemProvider extends IContainerItemProvider.MessageProvider<OrderTipsMessage> {

    @Override
    public void bindView(View v, int position, OrderTipsMessage content, UIMessage message) {
        // The tag set in newView, cast back to reach the TextView.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.msg.setText(content.getMsg());
    }

    @Override
    public Spannable getContentSummary(OrderTipsMessage content) {
        // A null text becomes an empty preview rather than being passed to SpannableString.
        return new SpannableString(content.getMsg() == null ? "" : content.getMsg());
    }

    @Override
    public void onItemClick(View view, int position, OrderTipsMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, since the IM kit attaches the returned row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_tips, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.msg = view.findViewById(R.id.order_tips_msg);
        view.setTag(viewHolder);
        return view;
    }

    private static class ViewHolder {
        TextView msg;
    }
}
