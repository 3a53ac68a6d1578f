package com.dd.vactor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dd.vactor.activity.VoiceRoomActivity;

import io.rong.cloud.ImCloud;
import io.rong.imlib.model.Conversation;

import org.junit.Test;

public class VoiceRoomJobsTest extends AppTestCase {

    @Test
    public void explore() {
        Activity main = login(USER_MOBILE);
        System.out.println("main: " + main.getClass() + " " + texts(main));
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        tabs.getChildAt(2).performClick();
        final RecyclerView list = main.findViewById(R.id.room_list_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        System.out.println("rooms: " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        screenshot(main, "j17-list");
        list.getChildAt(0).performClick();
        VoiceRoomActivity room = next();
        pass(3000);
        System.out.println("room: " + texts(room));
        screenshot(room, "j18-room");
        System.out.println("history: " + ImCloud.history(Conversation.ConversationType.CHATROOM, "100"));
    }
}
