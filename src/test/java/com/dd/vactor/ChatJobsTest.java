package com.dd.vactor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dd.vactor.activity.ChatRoomActivity;

import org.junit.Test;

public class ChatJobsTest extends AppTestCase {

    private static ListView messages(Activity a) {
        return (ListView) a.findViewById(io.rong.imkit.R.id.rc_list);
    }

    @Test
    public void explore() {
        Activity main = login(USER_MOBILE);
        System.out.println("MAIN " + main.getClass() + " " + texts(main));
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        waitUntil(() -> main.findViewById(R.id.discussion_btn) != null && main.findViewById(R.id.discussion_btn).isShown(), 10000);
        click(main, R.id.discussion_btn);
        ChatRoomActivity room = next();
        pass(2500);
        System.out.println("ROOM " + texts(room));
        screenshot(room, "j45-explore");
        type(room, io.rong.imkit.R.id.rc_edit_text, "hello room");
        click(room, io.rong.imkit.R.id.rc_send_toggle);
        pass(500);
        System.out.println("ROOM2 " + texts(room));
        screenshot(room, "j45-explore2");
    }
}
