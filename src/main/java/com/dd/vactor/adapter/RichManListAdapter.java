/*
 * Lists users ranked by rich level, showing the avatar, nick, a fresh name and a level name whose
 * color follows the level. Holders get their views through ButterKnife and keep a reference to the
 * adapter's list. Tapping goto_chat looks up the user at the holder's last bound position and
 * opens a private conversation with that user.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.vactor.R;
import com.dd.vactor.bean.RichUser;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.ImageUtil;

import java.util.List;

public class RichManListAdapter extends AbstractListAdapter<RichUser> {

    public RichManListAdapter(Context context, List<RichUser> list) {
        super(context, list);
    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        // The row is inflated against the parent with attach set to false, so the item layout's
        // own layout params apply and the view is not added to the parent twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rich_man, parent, false);
        // The holder receives this same list object, so later changes to list are what gotoChat
        // sees.
        return new ItemViewHolder(itemView, list);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, int position) {
        ItemViewHolder myHolder = (ItemViewHolder) holder;
        // gotoChat reads this position, so it must be set on every bind to follow recycling.
        myHolder.position = position;
        RichUser data = list.get(position);
        ImageUtil.loadImageWithRoundedCorners(context, data.getAvatar(), R.drawable.image_place_hoder_round, myHolder.avatar, false);

        myHolder.nick.setText(data.getNick());
        myHolder.timeValue.setText(data.getFreshName());
        myHolder.richValue.setText(data.getLevelName());
        // Levels 0 to 3 map to gray, green, orange and red. Any other level leaves whatever text
        // color the recycled view last had.
        if (data.getLevel() == 0) {
            myHolder.richValue.setTextColor(myHolder.rootView.getContext().getResources().getColor(R.color.gray));
        } else if (data.getLevel() == 1) {
            myHolder.richValue.setTextColor(myHolder.rootView.getContext().getResources().getColor(R.color.green));
        } else if (data.getLevel() == 2) {
            myHolder.richValue.setTextColor(myHolder.rootView.getContext().getResources().getColor(R.color.orange));
        } else if (data.getLevel() == 3) {
            myHolder.richValue.setTextColor(myHolder.rootView.getContext().getResources().getColor(R.color.red));
        }
    }

    public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {
        private List<RichUser> userList;
        @BindView(R.id.nick)
        TextView nick;
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.rich_value)
        TextView richValue;
        @BindView(R.id.time_value)
        TextView timeValue;

        private int position;

        public ItemViewHolder(View itemView, List<RichUser> list) {
            super(itemView);
            userList = list;
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.goto_chat)
        void gotoChat(View v) {
            // position is the index from the last bind, so a holder bound at 2 opens the chat for
            // userList.get(2). The uid is turned into a string by concatenating it with an empty
            // string.
            RichUser user = userList.get(position);
            ActivityUtil.gotoPrivateConversation(v.getContext(), "" + user.getUid(), user.getNick(), null);
        }
    }
}
