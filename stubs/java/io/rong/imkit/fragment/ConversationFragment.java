// Stand-in for the IM kit's conversation screen: the messages of the conversation named by the host's intent data, and an input bar.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.cloud.ImCloud;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Conversation.ConversationType type;
    private String targetId;
    private MessageListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        // rong://<package>/conversation/<type>?targetId=...
        Uri uri = getActivity().getIntent().getData();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equals(uri.getLastPathSegment())) {
                type = t;
            }
        }
        targetId = uri.getQueryParameter("targetId");

        adapter = onResolveAdapter(getActivity());
        final AutoRefreshListView list = (AutoRefreshListView) findViewById(view, R.id.rc_list);
        list.setAdapter(adapter);
        // the whole history is loaded at once: there is never more to fetch
        list.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {
                list.onRefreshComplete(0, 0, false);
            }

            @Override
            public void onRefreshFromEnd() {
                list.onRefreshComplete(0, 0, false);
            }
        });
        ((RongExtension) findViewById(view, R.id.rc_extension)).setFragment(this);

        String me = RongIM.getCurrentUserId();
        if (type == Conversation.ConversationType.CHATROOM) {
            if (me != null) {
                ImCloud.joinChatRoom(me, targetId);
            }
        } else if (me != null) {
            for (Message message : ImCloud.conversation(me, type, targetId)) {
                onMessage(message);
            }
        }
        RongIM.openConversation(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        RongIM.closeConversation(this);
        String me = RongIM.getCurrentUserId();
        if (type == Conversation.ConversationType.CHATROOM && me != null) {
            ImCloud.quitChatRoom(me, targetId);
        }
        super.onDestroyView();
    }

    public Conversation.ConversationType getConversationType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Adds a message of this conversation to the list, if an item provider draws its kind. */
    public void onMessage(Message message) {
        if (RongIM.getProvider(message.getContent()) != null) {
            adapter.add(new UIMessage(message));
        }
    }

    /** Redraws the rows, e.g. when a sender's name has arrived. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public void onSendToggleClick(View v, String text) {
        Message message = Message.obtain(targetId, type, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, null);
    }

    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {
        extensionBoard.setVisibility(extensionBoard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    protected View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    public Handler getHandler() {
        return handler;
    }
}
