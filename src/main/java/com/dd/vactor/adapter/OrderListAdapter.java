/*
 * Backs the order-grabbing list, labelling each Order row with the vactor's avatar and nick, the
 * time, the status, the duration in minutes and the cost. Unlike MyOrderListAdapter, it puts a
 * localized label before each value and shows a duration instead of a type label.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.vactor.R;
import com.dd.vactor.bean.Order;
import com.dd.vactor.util.ImageUtil;

import java.util.List;

/**
 * 陪玩抢单列表
 */
public class OrderListAdapter extends AbstractListAdapter<Order> {

    public OrderListAdapter(Context context, List<Order> list) {
        super(context, list);
    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_take_order, null);
        return new ItemViewHolder(root);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, int position) {
        ItemViewHolder myHolder = (ItemViewHolder) holder;
        myHolder.position = position;
        Order order = list.get(position);
        ImageUtil.loadImageWithRoundedCorners(context, order.getVactorAvatar(), R.drawable.image_place_hoder_round, myHolder.img, false);
        myHolder.name.setText(order.getVactorNick());
        // Each value is prefixed with its string-resource label and ": ", so a duration of 30
        // reads as the duration label, ": 30 ", then the minute text.
        myHolder.time.setText(context.getString(R.string.time) + ": " + order.getCreateTime());
        myHolder.status.setText(order.getStatusDesc());
        myHolder.amount.setText(context.getString(R.string.duration) + ": " + order.getDuration() + " " + context.getString(R.string.minute));
        myHolder.money.setText(context.getString(R.string.cost) + ": " + order.getCost() + " " + context.getString(R.string.pay_unit));

    }

    public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {

        public ImageView img;
        public TextView name;
        public TextView time;
        public TextView status;
        public TextView amount;
        public TextView money;
        public int position;


        /**
         * Views are looked up once here, so binding only sets content. The ids come from
         * item_take_order, and a missing id leaves a null field that fails during binding.
         */
        public ItemViewHolder(View root) {
            super(root);

            img = root.findViewById(R.id.order_avatar);
            name = root.findViewById(R.id.order_name);
            time = root.findViewById(R.id.order_time);
            status = root.findViewById(R.id.order_status);
            amount = root.findViewById(R.id.order_amount);
            money = root.findViewById(R.id.order_money);

        }
    }
}
