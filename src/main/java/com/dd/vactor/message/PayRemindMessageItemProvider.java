/*
 * Shows a PayRemindMessage as a centred chat card without a portrait, using the same
 * item_chat_vactor_info layout as the evaluation card. newView stores the avatar, price and
 * message views in a ViewHolder on the row's tag. bindView fills them from the message: the avatar
 * image, the cost as text, and the message text. A tap posts a PayEvent with the order id, title
 * and message to the default EventBus.
 */
package com.dd.vactor.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd.vactor.R;
import com.dd.vactor.event.Event;
import com.dd.vactor.util.ImageUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.greenrobot.eventbus.EventBus;

@ProviderTag(messageContent = PayRemindMessage.class, showPortrait = false, centerInHorizontal = true)
public class PayRemindMessageItemProvider extends IContainerItemProvider.MessageProvider<PayRemindMessage> {

    /**
     * Holds the three views bindView updates, so each bind avoids findViewById.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView price;
        TextView msg;
    }

    @Override
    public void bindView(View v, int position, PayRemindMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (content != null) {
            // A URL loads with rounded corners. Otherwise any pending Glide load on the recycled
            // view is cancelled before the placeholder is shown, so a late load cannot replace it.
            if (!TextUtils.isEmpty(content.getAvatar())) {
                ImageUtil.loadImageWithRoundedCorners(v.getContext(), content.getAvatar(), R.drawable.image_place_hoder_round, viewHolder.avatar, false);
            } else {
                Glide.clear(viewHolder.avatar);
                viewHolder.avatar.setImageResource(R.drawable.image_place_hoder_round);
            }
        }
        // The double is turned into text by concatenation, so a cost of 25 shows as "25.0" and
        // 25.5 as "25.5".
        viewHolder.price.setText("" + content.getCost());
        if (content != null) {
            // Cleared when the message is empty, so a recycled view shows no older text.
            if (!TextUtils.isEmpty(content.getMsg())) {
                viewHolder.msg.setText(content.getMsg());
            } else {
                viewHolder.msg.setText("");
            }
        }
    }

    @Override
    public Spannable getContentSummary(PayRemindMessage data) {
        // A fixed summary string for the conversation list, whatever the message holds.
        return new SpannableString("订单支付邀请");
    }

    @Override
    public void onItemClick(View view, int position, PayRemindMessage content, UIMessage message) {
        // The subscriber receives the title and message text along with the order id.
        EventBus.getDefault().post(new Event.PayEvent(content.getOrderId(), true, content.getTitle(), content.getMsg()));
    }

    @Override
    public void onItemLongClick(View view, int position, PayRemindMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so no layout params from group are applied to the root.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_vactor_info, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatar = view.findViewById(R.id.avatar);
        viewHolder.msg = view.findViewById(R.id.msg);
        viewHolder.price = view.findViewById(R.id.price);
        view.setTag(viewHolder);
        return view;
    }
}
