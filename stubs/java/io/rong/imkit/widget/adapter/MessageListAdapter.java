// Stand-in for the IM kit's message list adapter: one row per message, its content drawn by the registered item provider.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    /** A time line shows above a message sent this long after the one before it. */
    private static final long TIME_GAP = 3 * 60 * 1000;

    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();

    public static class ViewHolder {
        public TextView time;
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public TextView nameView;
        public View layout;
        public ProviderContainerView contentView;
        public View layoutItem;
        public ProgressBar progressBar;
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIMessage message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessage().getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(context, position, parent);
        }
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.time = view.findViewById(R.id.rc_time);
        holder.leftIconView = view.findViewById(R.id.rc_left);
        holder.rightIconView = view.findViewById(R.id.rc_right);
        holder.nameView = view.findViewById(R.id.rc_title);
        holder.layout = view.findViewById(R.id.rc_layout);
        holder.contentView = view.findViewById(R.id.rc_content);
        holder.layoutItem = view.findViewById(R.id.rc_layout_item);
        holder.progressBar = view.findViewById(R.id.rc_progress);
        view.setTag(holder);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View v, final int position, final UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        final IContainerItemProvider.MessageProvider provider = RongIM.getProvider(data.getContent());
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;

        long before = position > 0 ? getItem(position - 1).getSentTime() : 0;
        holder.time.setVisibility(data.getSentTime() - before > TIME_GAP ? View.VISIBLE : View.GONE);
        holder.time.setText(DateFormat.format("MM-dd HH:mm", data.getSentTime()));

        final String senderId = data.getSenderUserId();
        UserInfo sender = data.getContent().getUserInfo() != null
                ? data.getContent().getUserInfo() : RongIM.getInstance().getUserInfo(senderId);
        holder.nameView.setText(sender != null && sender.getName() != null ? sender.getName() : senderId);
        holder.nameView.setVisibility(!send && data.getConversationType() != Conversation.ConversationType.PRIVATE
                ? View.VISIBLE : View.GONE);

        AsyncImageView portrait = send ? holder.rightIconView : holder.leftIconView;
        holder.leftIconView.setVisibility(tag.showPortrait() ? (send ? View.INVISIBLE : View.VISIBLE) : View.GONE);
        holder.rightIconView.setVisibility(tag.showPortrait() ? (send ? View.VISIBLE : View.INVISIBLE) : View.GONE);
        portrait.setAvatar(sender != null && sender.getPortraitUri() != null ? sender.getPortraitUri().toString() : null,
                R.drawable.rc_default_portrait);
        final UserInfo user = sender;
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.onPortraitClick(view.getContext(), data.getConversationType(), user, senderId);
            }
        });

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.layout.getLayoutParams();
        params.gravity = tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : send ? Gravity.RIGHT : Gravity.LEFT;
        holder.layout.setLayoutParams(params);

        final View content = holder.contentView.inflate(provider);
        if (send) {
            holder.contentView.containerViewRight();
        } else {
            holder.contentView.containerViewLeft();
        }
        provider.bindView(content, position, data.getContent(), data);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                provider.onItemClick(view, position, data.getContent(), data);
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                provider.onItemLongClick(view, position, data.getContent(), data);
                return true;
            }
        });
    }
}
