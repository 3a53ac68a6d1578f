/*
 * Hosts a chat room whose title and room id come from intent extras. The fragment is added only on
 * first creation, because after recreation the fragment manager restores it. The activity also
 * installs a RongIM conversation behaviour listener. That listener turns a portrait tap in a chat
 * room into a bus event and leaves taps in other conversation types to the IM kit.
 */
package com.dd.vactor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dd.vactor.R;
import com.dd.vactor.event.Event;
import com.dd.vactor.fragment.ChatRoomFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Text chat room: ChatRoomFragment (online count, vactor cards for managers) above the room's
 * conversation. A tapped portrait in the room reaches ChatRoomFragment as RoomChatAvatarEvent.
 */
public class ChatRoomActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_room_content, ChatRoomFragment.newInstance(this, getIntent().getStringExtra("roomId")))
                    .commit();
        }

        // The listener is set on RongIM statically, so it replaces any listener set earlier.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String userId) {
                if (type != Conversation.ConversationType.CHATROOM) {
                    // Returning false leaves the tap to RongIM's own handling; true below marks it
                    // as consumed.
                    return false;
                }
                EventBus.getDefault().post(new Event.RoomChatAvatarEvent(userId));
                return true;
            }
        });
    }
}
