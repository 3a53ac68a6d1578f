/*
 * Shows an EvaluateRemindMessage in a chat as a centred card without a portrait, reusing the
 * item_chat_vactor_info layout. newView inflates that layout for a row and stores a ViewHolder in
 * its tag. bindView reads the holder back and fills in the avatar, fixed labels, the message text
 * and a blue background. Tapping the card posts an EvaluateEvent with the order id to the default
 * EventBus, and whoever subscribes decides what happens next.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd.vactor.R;
import com.dd.vactor.event.Event;
import com.dd.vactor.util.ImageUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.greenrobot.eventbus.EventBus;

@ProviderTag(messageContent = EvaluateRemindMessage.class, showPortrait = false, centerInHorizontal = true)
public class EvaluateRemindMessageItemProvider extends IContainerItemProvider.MessageProvider<EvaluateRemindMessage> {

    /**
     * Keeps the card's child views so that each bind avoids findViewById.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView price;
        TextView priceUnit;
        TextView payTips;
        TextView msg;
        LinearLayout backgroundContainer;
    }

    @Override
    public void bindView(View v, int position, EvaluateRemindMessage content, UIMessage message) {
        EvaluateRemindMessageItemProvider.ViewHolder viewHolder = (EvaluateRemindMessageItemProvider.ViewHolder) v.getTag();
        if (content != null) {
            // With an avatar URL, the image loads with rounded corners. Without one, any pending
            // Glide load on the recycled view is cancelled before the placeholder is set, so a
            // late load cannot replace it.
            if (!TextUtils.isEmpty(content.getAvatar())) {
                ImageUtil.loadImageWithRoundedCorners(v.getContext(), content.getAvatar(), R.drawable.image_place_hoder_round, viewHolder.avatar, false);
            } else {
                Glide.clear(viewHolder.avatar);
                viewHolder.avatar.setImageResource(R.drawable.image_place_hoder_round);
            }
        }
        // Fixed labels go into the price fields, because this card reuses a layout that otherwise
        // shows a price. The unit text is emptied here even though newView already hides it.
        viewHolder.price.setText("评价");
        viewHolder.priceUnit.setText("");
        viewHolder.payTips.setText("求点赞");
        if (content != null) {
            // An empty message text or avatar clears what a recycled view showed before.
            if (!TextUtils.isEmpty(content.getMsg())) {
                viewHolder.msg.setText(content.getMsg());
            } else {
                viewHolder.msg.setText("");
            }
        }
        // Set again on every bind, so a recycled row always shows the same background.
        viewHolder.backgroundContainer.setBackgroundResource(R.color.logo_blue);
    }

    @Override
    public Spannable getContentSummary(EvaluateRemindMessage data) {
        // The conversation-list summary is a fixed string that does not depend on the message's
        // fields.
        return new SpannableString("订单评价邀请");
    }

    @Override
    public void onItemClick(View view, int position, EvaluateRemindMessage content, UIMessage message) {
        // Only the order id comes from the message; the subscriber does the rest.
        EventBus.getDefault().post(new Event.EvaluateEvent(content.getOrderId(), true));
    }

    @Override
    public void onItemLongClick(View view, int position, EvaluateRemindMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so no layout params from group are applied to the root.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_vactor_info, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatar = view.findViewById(R.id.avatar);
        viewHolder.msg = view.findViewById(R.id.msg);
        viewHolder.price = view.findViewById(R.id.price);
        viewHolder.priceUnit = view.findViewById(R.id.price_unit);
        viewHolder.priceUnit.setVisibility(View.GONE);
        viewHolder.payTips = view.findViewById(R.id.pay_tips);
        viewHolder.backgroundContainer = view.findViewById(R.id.background_container);
        view.setTag(viewHolder);
        return view;
    }
}
