/*
 * Draws VactorCardMessage items in the chat list, centered and without a portrait. newView
 * inflates the card layout and stores its views in a ViewHolder on the view's tag, and bindView
 * fills those views for each message. bindView also stores the current message on the chat
 * button's tag, where the button's single listener reads it. Tapping the card fetches the user's
 * square item by uid and opens the detail screen. Tapping the chat button fetches the same item
 * and opens a private conversation.
 */
package com.dd.vactor.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.util.ActivityUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = VactorCardMessage.class, centerInHorizontal = true, showPortrait = false)
public class VactorCardMessageItemProvider extends IContainerItemProvider.MessageProvider<VactorCardMessage> {

    @Override
    public void bindView(View v, int position, VactorCardMessage content, UIMessage message) {
        // The holder was attached to the view in newView.
        ViewHolder holder = (ViewHolder) v.getTag();

        // Fields with empty values are cleared, so a recycled view keeps no text or image from an
        // earlier card.
        if (content != null && !TextUtils.isEmpty(content.getNick()))
            holder.nickTextView.setText(content.getNick());
        else
            holder.nickTextView.setText("");

        // With no logo URL, a round placeholder drawable is shown instead.
        if (content != null && !TextUtils.isEmpty(content.getLogo())) {
            holder.logoImage.setAvatar(content.getLogo(), 0);
        } else {
            holder.logoImage.setAvatar(null, R.drawable.image_place_hoder_round);
        }

        if (content != null && !TextUtils.isEmpty(content.getIntro())) {
            holder.introTextView.setText(content.getIntro());
        } else {
            holder.introTextView.setText("");
        }

        // The listener is created once per view in newView, so this tag tells it which card the
        // recycled view currently shows.
        holder.chatTextView.setTag(content);
    }

    @Override
    public Spannable getContentSummary(VactorCardMessage data) {
        // Every card gets the same fixed bracketed label as its summary, whatever its fields hold.
        return new SpannableString("[声优名片]");
    }

    @Override
    public void onItemClick(View view, int position, final VactorCardMessage content, UIMessage message) {
        if (content != null) {
            // The uid is sent as its decimal string, e.g. uid 42 becomes "42".
            IndexService.getSquareItem(
                    "" + content.getUid(),
                    new RestRequestCallbackWrapper(view.getContext()){
                        @Override
                        public void succeedProcess(JSONObject responseBody) {
                            // The item is read from data.squareItem in the response, and the
                            // detail screen opens only in this success callback.
                            SquareItem item = responseBody.getJSONObject("data").getObject("squareItem", SquareItem.class);
                            ActivityUtil.gotoDetailActivity(view.getContext(), item);
                        }
                    }
            );
        }
    }

    /**
     * Long presses on a card do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position, VactorCardMessage content, UIMessage message) {

    }

    @Override
    public View newView(final Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_vactor_card, null);

        ViewHolder holder = new ViewHolder();
        holder.logoImage = view.findViewById(R.id.rc_img);
        holder.nickTextView = view.findViewById(R.id.nick);
        holder.introTextView = view.findViewById(R.id.introduction);
        holder.chatTextView = view.findViewById(R.id.chat);

        view.setTag(holder);

        // Attached once per inflated view; the card it acts on comes from the tag, not from a
        // captured variable.
        holder.chatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the content stored by the latest bindView for this view.
                final VactorCardMessage content = (VactorCardMessage) v.getTag();

                IndexService.getSquareItem(
                        "" + content.getUid(),
                        new RestRequestCallbackWrapper(context) {
                            @Override
                            public void succeedProcess(JSONObject responseBody) {
                                SquareItem item = responseBody.getJSONObject("data").getObject("squareItem", SquareItem.class);
                                // The conversation is keyed by the fetched item's uid as a string
                                // and titled with its nick.
                                ActivityUtil.gotoPrivateConversation(
                                        context,
                                        "" + item.getUid(),
                                        item.getNick(),
                                        item
                                );
                            }
                        }
                );
            }
        });

        return view;
    }

    private static class ViewHolder {
        AsyncImageView logoImage;
        TextView nickTextView;
        TextView introTextView;
        TextView chatTextView;
    }
}
