/*
 * Shows each SquareItem's avatar, nick, price for the booked number of minutes and a choose
 * button, with the minute count fixed at construction. Taps on the button go to a separate
 * OnChatClickListener with the row position. Taps elsewhere on the row use the base class's item
 * click listener.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.vactor.R;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.StringUtil;

import java.util.List;

/**
 * The vactors who grabbed an appointment, with the price of the booked minutes and a button to
 * choose one. Rows whose extType is "disable" can no longer be chosen.
 */
public class VactorAcceptAdapter extends AbstractListAdapter<SquareItem> {

    /**
     * Set once per adapter and used both as the price multiplier and in the label.
     */
    private final int minutes;
    private OnChatClickListener onChatClickListener;

    public VactorAcceptAdapter(Context context, List<SquareItem> list, int minutes) {
        super(context, list);
        this.minutes = minutes;
    }

    public void setOnChatClickListener(OnChatClickListener onChatClickListener) {
        this.onChatClickListener = onChatClickListener;
    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vactor_accept, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        SquareItem item = list.get(position);
        ImageUtil.loadImageWithRoundedCorners(context, item.getAvatar(), R.drawable.image_place_hoder_round, viewHolder.avatar, false);
        viewHolder.nick.setText(item.getNick());
        // The price is multiplied by the booked minutes, formatted by StringUtil.getRmbString and
        // followed by "元/N分钟". For example, a price of 500 at 10 minutes shows getRmbString(5000)
        // and then "元/10分钟".
        viewHolder.price.setText(StringUtil.getRmbString(item.getPrice() * minutes) + "元/" + minutes + "分钟");
        // Only the exact value "disable" turns the button off; null or any other extType leaves it
        // enabled.
        boolean enabled = !"disable".equals(item.getExtType());
        viewHolder.chat.setEnabled(enabled);
        viewHolder.chat.setText(enabled ? R.string.accept_choose : R.string.accept_taken);
        // A disabled button receives no clicks, so taken rows never reach the listener.
        viewHolder.chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChatClickListener != null) {
                    // The position is the one captured at bind time, unlike the base class's row
                    // click, which asks the holder for its current adapter position.
                    onChatClickListener.onChatClick(v, position);
                }
            }
        });
    }

    public interface OnChatClickListener {
        void onChatClick(View view, int position);
    }

    /**
     * bindCustomViewHolder casts to this type, so createCustomViewHolder must always return it.
     */
    public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {
        ImageView avatar;
        TextView nick;
        TextView price;
        TextView chat;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nick = itemView.findViewById(R.id.nick);
            price = itemView.findViewById(R.id.price);
            chat = itemView.findViewById(R.id.goto_chat);
        }
    }
}
