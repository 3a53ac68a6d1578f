package com.dd.vactor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.ChatActivity;
import com.dd.vactor.activity.ChatRoomActivity;
import com.dd.vactor.activity.ProfileActivity;
import com.dd.vactor.activity.VactorDetailActivity;
import com.dd.vactor.event.Event;
import com.dd.vactor.message.EvaluateRemindMessage;
import com.dd.vactor.message.PayRemindMessage;
import com.dd.vactor.message.VactorCardMessage;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.UserService;
import com.umeng.message.PushAgent;

import io.rong.cloud.ImCloud;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text chat room, vactor cards, pay/evaluate reminders in the private chat, push. */
public class ChatJobsTest extends AppTestCase {

    /** What the app posts on the bus that nothing in it reads (PushEvent, EvaluateEvent). */
    public static class Posted {
        /**
         * EventBus delivers each event to the overload whose parameter type matches, so both kinds
         * land in this one list.
         */
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(Event.PushEvent e) {
            events.add(e);
        }

        @Subscribe
        public void on(Event.EvaluateEvent e) {
            events.add(e);
        }
    }

    /**
     * Drops the answer. Tests using it wait on backend or IM state instead.
     */
    private static final RestRequestCallback IGNORE = new RestRequestCallback() {
        @Override
        public void onSuccess(JSONObject responseBody) {
        }

        @Override
        public void onFailure(IOException e) {
        }
    };

    /** Another client of the IM cloud sends a message (a user's own app, or the server). */
    private static void deliver(Conversation.ConversationType type, String to, String from, String objectName, String json) {
        // The IM cloud takes the message body as UTF-8 JSON bytes.
        ImCloud.deliver(type, to, from, objectName, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The row of the open conversation that shows this text. */
    private static View row(Activity a, String text) {
        waitUntil(() -> texts(a.findViewById(io.rong.imkit.R.id.rc_list)).contains(text), 10000);
        ListView list = (ListView) a.findViewById(io.rong.imkit.R.id.rc_list);
        // Only attached children are searched, so a row scrolled out of sight gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The content the item provider drew in a message row (a reused row keeps other providers' views, hidden). */
    private static View content(View row) {
        ViewGroup container = row.findViewById(io.rong.imkit.R.id.rc_content);
        for (int i = 0; i < container.getChildCount(); i++) {
            // The first visible child is the one the current provider drew; hidden siblings are
            // leftovers from reuse.
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown view with this id in the list row (a child of a RecyclerView) that shows this text. */
    private static View find(View v, int id, String text) {
        if (v.getId() == id && v.isShown()) {
            View row = v;
            // The match must lie inside a RecyclerView row, since the walk climbs parents until it
            // reaches one.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            if (texts(row).contains(text)) {
                return v;
            }
        }
        // Depth-first in child order; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void squareTab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // The tab has loaded once Luna's chat button is shown.
        waitUntil(() -> find(main.getWindow().getDecorView(), R.id.square_chat, "Luna") != null, 10000);
    }

    /** Main screen, square tab, the chat room button. */
    private ChatRoomActivity openChatRoom(Activity main) {
        squareTab(main);
        click(main, R.id.discussion_btn);
        return next();
    }

    private static List<String> objectNames(Conversation.ConversationType type, String target) {
        List<String> names = new ArrayList<>();
        for (Message m : ImCloud.history(type, target)) {
            names.add(m.getObjectName());
        }
        return names;
    }

    /** Tom's payment reminders by sender. */
    private static Map<String, PayRemindMessage> reminders() {
        Map<String, PayRemindMessage> found = new HashMap<>();
        for (Message m : ImCloud.history(Conversation.ConversationType.PRIVATE, "2001")) {
            if (m.getContent() instanceof PayRemindMessage) {
                // One reminder per sender; a later one from the same sender replaces the earlier.
                found.put(m.getSenderUserId(), (PayRemindMessage) m.getContent());
            }
        }
        return found;
    }

    /** The user's blue diamonds, as the backend holds them. */
    private static long blue(long uid) {
        JSONObject u = Backend.user(uid);
        // Blue diamonds are chargeBalance plus freeBalance, e.g. 5500 before paying and 4750 after
        // a 750 payment.
        return u.getLongValue("chargeBalance") + u.getLongValue("freeBalance");
    }

    private static String tag(Class<?> type) {
        // The objectName the IM cloud stores for this message class, as compared with history
        // entries.
        return type.getAnnotation(io.rong.imlib.MessageTag.class).value();
    }

    /** The chat room as a plain user: count, entry notice, chatting, and a tap on each kind of portrait. */
    @Test
    public void userChatsInTheChatRoomAndTapsPortraits() {
        ChatRoomActivity room = openChatRoom(login(USER_MOBILE));
        row(room, "Tom entered the room");
        assertTrue(texts(room).containsAll(Arrays.asList("点点房", "[在线：1人]")));
        assertFalse(room.findViewById(R.id.vactor_container).isShown());

        type(room, io.rong.imkit.R.id.rc_edit_text, "hello room");
        click(room, io.rong.imkit.R.id.rc_send_toggle);
        deliver(Conversation.ConversationType.CHATROOM, "1", "1001", "IM:Text", "{\"content\":\"hi from Luna\"}");
        deliver(Conversation.ConversationType.CHATROOM, "1", "2002", "IM:Text", "{\"content\":\"hi from Kate\"}");
        View kate = row(room, "hi from Kate");
        waitUntil(() -> texts(room).containsAll(Arrays.asList("Luna", "Kate")), 10000);
        // The typed message comes before the two delivered ones, at index 1.
        Message sent = ImCloud.history(Conversation.ConversationType.CHATROOM, "1").get(1);
        assertEquals("2001", sent.getSenderUserId());
        assertEquals("hello room", ((TextMessage) sent.getContent()).getContent());
        screenshot(room, "chat-room-user");

        // a plain user has no card to show
        kate.findViewById(io.rong.imkit.R.id.rc_left).performClick();
        waitUntil(() -> "普通用户暂不支持查看用户资料".equals(lastToast()), 10000);
        // a vactor's card pops up
        row(room, "hi from Luna").findViewById(io.rong.imkit.R.id.rc_left).performClick();
        waitUntil(() -> popup() != null, 10000);
        assertTrue(texts(popup().getContentView()).containsAll(Arrays.asList("Luna", "28岁", "Gentle", "关闭")));
        screenshot(room, "portrait-vactor");
        popup().getContentView().findViewById(R.id.close).performClick();
        assertNull(popup());
        // one's own portrait opens one's profile
        row(room, "hello room").findViewById(io.rong.imkit.R.id.rc_right).performClick();
        assertTrue(next() instanceof ProfileActivity);
    }

    /** The chat room recreated by the system (after a rotation, say) stays in its room. */
    @Test
    public void chatRoomRecreatedKeepsItsRoom() {
        Activity main = login(USER_MOBILE);
        squareTab(main);
        click(main, R.id.discussion_btn);
        // Built from the intent the click started, under a controller, so the test can recreate it
        // and must destroy it itself.
        ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, nextIntent()).setup();
        try {
            settle();
            room.recreate();
            settle();
            // The roomId extra must survive recreation, or the screen would rejoin no room.
            assertEquals("1", room.get().getIntent().getStringExtra("roomId"));
            assertTrue(texts(room.get()).contains("[在线：1人]"));
        } finally {
            room.pause().stop().destroy();
        }
    }

    /**
     * The chat room as its manager (Luna, on the user's main screen while the store-audit switch is on)
     * and vactor cards: she shares one into the room, then opens it and chats from it.
     */
    @Test
    public void managerSharesVactorCardThatOpensDetailAndChat() throws Exception {
        // Stored before login so the main screen starts with this setting.
        app.getSharedPreferences("vactorSettings", Context.MODE_PRIVATE).edit().putInt("audit_version_key", 2).commit();
        Activity main = login(VACTOR_MOBILE);
        // on a slow network the room is left before its answers come: they find the screen gone
        squareTab(main);
        answersHeld(() -> {
            click(main, R.id.discussion_btn);
            next().finish();
            destroyFinished();
        });
        settle();
        ChatRoomActivity room = openChatRoom(main);
        waitUntil(() -> room.findViewById(R.id.vactor_container).isShown(), 10000);
        assertTrue(texts(room).containsAll(Arrays.asList("[在线：1人]", "Luna", "1.50元/分钟", "Echo", "2.00元/分钟")));

        ((ViewGroup) room.findViewById(R.id.id_vactor_list)).getChildAt(1).findViewById(R.id.share).performClick();
        View card = content(row(room, "Deep voice, good listener."));
        screenshot(room, "card-in-room");
        List<String> names = objectNames(Conversation.ConversationType.CHATROOM, "1");
        // Sharing sends exactly one message into the room: the card.
        assertEquals(Arrays.asList(tag(VactorCardMessage.class)), names);

        card.performClick();
        Activity detail = next();
        assertTrue(detail instanceof VactorDetailActivity);
        assertTrue(texts(detail).contains("Echo"));
        card.findViewById(R.id.chat).performClick();
        ChatActivity chat = next();
        assertTrue(texts(chat).containsAll(Arrays.asList("Echo", "2.00元/分钟")));
        screenshot(chat, "chat-from-card");

        // a blocked vactor's card opens no chat
        boolean[] blocked = new boolean[1];
        UserService.addToBlacklist("1002", new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                blocked[0] = responseBody.getIntValue("code") == 200;
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
        waitUntil(() -> blocked[0], 10000);
        card.findViewById(R.id.chat).performClick();
        waitUntil(() -> "对方在您的黑名单中，无法进行聊天等操作！".equals(lastToast()), 10000);
        // A refused chat starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the list reuses the card's row for a card with no nick, logo or intro: nothing of Echo's stays
        deliver(Conversation.ConversationType.CHATROOM, "1", "1001", tag(VactorCardMessage.class), "{\"uid\":1003}");
        ListView list = room.findViewById(io.rong.imkit.R.id.rc_list);
        waitUntil(() -> list.getAdapter().getCount() == 2, 10000);
        // The old row is passed as convertView, forcing the adapter to rebind it for the new card.
        View reused = list.getAdapter().getView(1, row(room, "Deep voice, good listener."), list);
        assertFalse(texts(reused).contains("Echo"));
        assertFalse(texts(reused).contains("Deep voice, good listener."));
    }

    /** Reminders in the private chat: two unpaid orders; one costs more than the balance, the other is paid; then a rating reminder. */
    @Test
    public void payAndEvaluateRemindersInPrivateChat() {
        Activity main = login(USER_MOBILE);
        OrderService.genPayOrder(1001, 5, "wx", "", IGNORE);      // 7.50 RMB
        OrderService.genPayOrder(1002, 600, "wx", "", IGNORE);    // 1200 RMB
        // Waits until both reminders arrive, one per vactor.
        waitUntil(() -> reminders().size() == 2, 10000);
        squareTab(main);
        find(main.getWindow().getDecorView(), R.id.square_chat, "Echo").performClick();
        ChatActivity echo = next();
        View dear = row(echo, "600 min with Echo: 1200.00 RMB");
        assertTrue(texts(dear).contains("1200.0"));
        content(dear).performClick();
        waitUntil(() -> dialog() != null, 10000);
        dialog().findViewById(R.id.btn_pay).performClick();
        assertEquals("余额不足，可充值后再支付", lastToast());
        // A refused payment leaves the balance at 5500.
        assertEquals(5500, blue(2001));
        echo.finish();
        destroyFinished();

        find(main.getWindow().getDecorView(), R.id.square_chat, "Luna").performClick();
        ChatActivity luna = next();
        content(row(luna, "5 min with Luna: 7.50 RMB")).performClick();
        // 7.50 is shown as 750 diamonds.
        waitUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("750"), 10000);
        screenshot(luna, "pay-remind");
        dialog().findViewById(R.id.btn_pay).performClick();
        // 5500 - 750 = 4750.
        waitUntil(() -> blue(2001) == 4750, 10000);
        long orderId = reminders().get("1001").getOrderId();

        Posted posted = new Posted();
        // Registered before delivery so the event is not missed. It is unregistered in finally
        // because the default bus outlives the test.
        EventBus.getDefault().register(posted);
        try {
            deliver(Conversation.ConversationType.PRIVATE, "2001", "1001", tag(EvaluateRemindMessage.class),
                    "{\"orderId\":" + orderId + ",\"cost\":7.5,\"msg\":\"How was your order with Luna?\"}");
            View rate = row(luna, "How was your order with Luna?");
            assertTrue(texts(rate).containsAll(Arrays.asList("评价", "求点赞")));
            screenshot(luna, "evaluate-remind");
            content(rate).performClick();
            // Tapping the rating reminder posts exactly one EvaluateEvent, carrying this order.
            assertEquals(1, posted.events.size());
            assertEquals(orderId, ((Event.EvaluateEvent) posted.events.get(0)).orderId);
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }

    /** Push: the tag set at start; a private message no open screen shows becomes a push and a notification. */
    @Test
    public void privateMessageBecomesPushEventAndNotification() {
        login(USER_MOBILE);
        assertTrue(app.getSharedPreferences("vactorSettings", Context.MODE_PRIVATE).getBoolean("pearTag", false));
        List<String> tags = new ArrayList<>();
        PushAgent.getInstance(app).getTagManager().list((ok, result) -> tags.addAll(result));
        assertTrue(tags.contains("pear"));

        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        try {
            // No chat with Echo is open, so the message has to come as a push.
            deliver(Conversation.ConversationType.PRIVATE, "2001", "1002", "IM:Text", "{\"content\":\"are you there?\"}");
            waitUntil(() -> posted.events.size() == 1, 10000);
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        Event.PushEvent push = (Event.PushEvent) posted.events.get(0);
        assertEquals("1002", push.fromUid);
        assertEquals("Echo", push.fromNick);
        assertEquals("are you there?", push.pushContent);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Echo", shadowOf(n).getContentTitle().toString());
        try {
            // PendingIntent.send throws a checked exception, so it is rethrown as an
            // AssertionError with its cause.
            n.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ChatActivity chat = next();
        row(chat, "are you there?");
        assertEquals("Echo", chat.getSupportActionBar().getTitle());
    }
}
