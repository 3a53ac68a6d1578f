/*
 * Shows the current user's orders as rows holding the vactor's rounded avatar, nick, creation
 * time, status text, a type label and the cost. Each holder looks up its views once in its
 * constructor, and bindCustomViewHolder fills them from the Order at the given position of the
 * inherited list.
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
import com.dd.vactor.util.StringUtil;

import java.util.List;

public class MyOrderListAdapter extends AbstractListAdapter<Order> {

    public MyOrderListAdapter(Context context, List<Order> list) {
        super(context, list);
    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, null);
        return new ItemViewHolder(root);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, int position) {
        ItemViewHolder myHolder = (ItemViewHolder) holder;

        myHolder.position = position;

        Order data = list.get(position);

        ImageUtil.loadImageWithRoundedCorners(context, data.getVactorAvatar(), R.drawable.image_place_hoder_round, myHolder.avatar, false);

        // The type label always starts with the fixed 快约 prefix. The memo is appended in
        // parentheses only when StringUtil.isEmpty says it has content, so a memo of abc gives
        // 快约(abc).
        StringBuilder typeStr = new StringBuilder();
        typeStr.append("快约");
        if (!StringUtil.isEmpty(data.getMemo())) {
            typeStr.append("(").append(data.getMemo()).append(")");
        }


        myHolder.nick.setText(data.getVactorNick());
        myHolder.time.setText(data.getCreateTime());
        myHolder.status.setText(data.getStatusDesc());
        myHolder.type.setText(typeStr.toString());
        // The cost is shown in its string form, followed by a space and the pay_unit resource
        // text, so a cost of 30 reads as 30, a space, then the unit text.
        myHolder.money.setText(data.getCost() + " " + context.getString(R.string.pay_unit));

    }

    /**
     * The class is static, so holders keep no reference to the adapter. Every id looked up here
     * must exist in item_my_order, or the field stays null and setText fails during binding.
     */
    public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {

        public ImageView avatar;
        public TextView nick;
        public TextView time;
        public TextView status;
        public TextView type;
        public TextView money;

        public int position;


        public ItemViewHolder(View root) {
            super(root);


            avatar = root.findViewById(R.id.order_avatar);
            nick = root.findViewById(R.id.nick);
            time = root.findViewById(R.id.order_time);
            status = root.findViewById(R.id.order_status);
            type = root.findViewById(R.id.order_type);
            money = root.findViewById(R.id.order_price);

        }
    }
}
