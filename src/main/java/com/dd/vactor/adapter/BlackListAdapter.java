/*
 * Lists blocked users, with a button on each row that removes that user from the blacklist.
 * Binding stores the row's User as the button's tag. The click handler reads the tag back and
 * calls UserService.removeFromBlacklist. Only on success does it remove that User object from the
 * inherited list and refresh; on failure it only shows a toast.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.User;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.UserService;

import java.io.IOException;
import java.util.List;

public class BlackListAdapter extends AbstractListAdapter<User> {

    private Context context;

    public BlackListAdapter(Context context, List<User> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        // The row is inflated without a parent, so layout_ attributes on the item layout's root
        // are not applied.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_black, null);
        return new ItemViewHolder(root);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, int position) {
        ItemViewHolder myHolder = (ItemViewHolder) holder;

        // Position at bind time; the click handler removes the bound user itself, as rows move.
        myHolder.position = position;

        User data = list.get(position);
        myHolder.name.setText(data.getNick());
        // Tagging the button with the bound User lets the single listener set in the holder
        // constructor act on whichever user the recycled row currently shows.
        myHolder.cancel.setTag(data);
    }

    public class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {

        public TextView name;
        public Button cancel;
        public int position;

        public ItemViewHolder(View root) {
            super(root);

            name = root.findViewById(R.id.black_name);
            cancel = root.findViewById(R.id.black_cancel);

            // The listener is registered once per holder, not once per bind. It relies on
            // bindCustomViewHolder having set the tag first, and a null tag makes the click do
            // nothing.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final User aUser = (User) view.getTag();
                    if (aUser != null) {
                        // The service takes the user id as a decimal string.
                        long uid = aUser.getUid();
                        UserService.removeFromBlacklist(String.valueOf(uid), new RestRequestCallback() {
                            @Override
                            public void onSuccess(JSONObject responseBody) {
                                // Removes this user wherever the row now stands; the row is only
                                // dropped after the server reports success.
                                list.remove(aUser);
                                notifyDataSetChanged();
                                Toast.makeText(context, "取消黑名单成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(IOException e) {
                                Toast.makeText(context, "取消黑名单失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }
}
