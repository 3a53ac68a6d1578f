/*
 * Drives the app's appointment and order screens in tests, one side through the UI of a logged-in
 * activity and the other through backend form posts made as another account by as(). Each test
 * logs in, opens a tab by index, starts a booking or grab, lets the other party act on the backend
 * (grab, choose, book orders), then waits with a timeout for the screen to show it. The tokens map
 * is the only instance state; it fills the first time a mobile posts, and JUnit builds a new
 * instance per test, so each test signs each mobile in once. Assertions compare the texts of
 * views, flattened in view order.
 */
package com.dd.vactor;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.ChatActivity;
import com.dd.vactor.activity.OrderActivity;
import com.dd.vactor.activity.TakeOrdersActivity;

import io.rong.cloud.ImCloud;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Quick appointments, the vactor's grabs, my orders and taken orders. */
public class AppointmentJobsTest extends AppTestCase {

    /**
     * Kate books appointments and orders as a second user below.
     */
    private static final String KATE = "13900000002";
    /**
     * Echo grabs as a second vactor below.
     */
    private static final String ECHO = "13800000002";

    /**
     * Session token per mobile, filled by as() on first use and never cleared, so later posts from
     * that mobile skip the SMS login.
     */
    private final Map<String, String> tokens = new HashMap<>();

    /** The other side of a job: a seeded user signed in on the backend by SMS code, posting a form (key, value...). */
    private JSONObject as(String mobile, String path, String... kv) throws Exception {
        // loginCode runs first so that Backend.lastSmsCode has a code for this mobile to hand to
        // verifyCode.
        if (!tokens.containsKey(mobile)) {
            post(null, "loginCode", "mobile", mobile, "type", "1");
            tokens.put(mobile, post(null, "verifyCode", "mobile", mobile, "code", Backend.lastSmsCode(mobile))
                    .getJSONObject("data").getString("token"));
        }
        // The whole response comes back, so callers read code or data from it themselves.
        return post(tokens.get(mobile), path, kv);
    }

    /**
     * A 15-minute quick appointment of type 0 and category 0, answered with the new appointId from
     * data.order.
     */
    private String book(String mobile, String requirement) throws Exception {
        return as(mobile, "appoint/bookOrder", "duration", "15", "type", "0", "category", "0",
                "requirement", requirement).getJSONObject("data").getJSONObject("order").getString("appointId");
    }

    /** Orders of from * 5 up to to * 5 minutes. */
    private void orders(String mobile, String vactorId, int from, int to) throws Exception {
        // to is inclusive: from=1, to=8 books eight orders of 5, 10, … 40 minutes.
        for (int i = from; i <= to; i++) {
            // Every order in the loop goes to the same vactorId, paid by alipay with an empty
            // memo.
            as(mobile, "order/bookOrder", "vactorId", vactorId, "duration", String.valueOf(i * 5),
                    "payChannel", "alipay", "memo", "", "deviceType", "android");
        }
    }

    /**
     * index follows the tab bar's child order; idle() lets the click's work run before the caller
     * looks.
     */
    private static void tab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        idle();
    }

    private static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** The row view at an adapter position, scrolled into sight. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        // findViewHolderForAdapterPosition gives null until the scrolled row is laid out, so it is
        // polled for up to 5 s; the one-element array lets the lambda hand the holder out.
        waitUntil(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null, 5000);
        return holder[0].itemView;
    }

    /** On the quick-appointment page: a requirement picked on the wheel (the row below the first). */
    private static void pickRequirement(Activity main) {
        click(main, R.id.requirement_row);
        View wheel = dialog().findViewById(R.id.num_picker);
        // Down and up at the same point make a tap; density turns dp into pixels, e.g. 40 × 2.0 =
        // 80 px below the centre.
        float y = wheel.getHeight() / 2f + 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // The ok button commits the pick; idle() lets the form redraw before callers read it.
        dialog().findViewById(R.id.ok).performClick();
        idle();
    }

    /** Quick appointment: book with a requirement, two of three grabbing vactors listed, choose one, chat with them. */
    @Test
    public void quickAppointmentMatchesAGrabbingVactor() throws Exception {
        Activity main = login(USER_MOBILE);
        // Tab 3 on the user's screen holds the quick-appointment form, step_1.
        tab(main, 3);
        settle();
        View form = main.findViewById(R.id.step_1);
        // Booking with no requirement picked is refused with a toast and the form stays.
        click(main, R.id.book_btn);
        assertEquals("请选择要求", lastToast());
        assertTrue(form.isShown());
        pickRequirement(main);
        assertEquals("[Sing, 立即预约]", texts(form).toString());
        click(main, R.id.book_btn);
        View wait = main.findViewById(R.id.step_2);
        waitUntil(wait::isShown, 10000);
        assertTrue(texts(wait).toString().contains("位声优正在赶来"));

        // The first open appointment on the vactor's grab list is taken to be the one just booked.
        String id = as(VACTOR_MOBILE, "appoint/grabStateOrders").getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getString("appointId");
        // uid 1003 is approved before the three grabs; all three return code 200, yet the list
        // settles on two entries.
        Backend.approveVactor(1003);
        for (String vactor : new String[]{VACTOR_MOBILE, ECHO, "13800000003"}) {
            assertEquals(200, as(vactor, "appoint/grabOrder", "appointId", id).getIntValue("code"));
        }
        RecyclerView list = wait.findViewById(R.id.recycler_view);
        // Six texts are two rows of name, price and button; the 2.5 s pass checks that no third
        // row comes.
        waitUntil(() -> texts(list).size() == 6, 10000);
        pass(2500);
        assertEquals("[Luna, 22.5元/15分钟, 选TA, Echo, 30元/15分钟, 选TA]", texts(list).toString());
        assertTrue(texts(wait).contains("已有2位声优抢单\n倒计时结束前必须选1位"));
        screenshot(main, "grabbed");

        // Choosing the first row, Luna, brings the match dialog and a VactorCard message from 1001
        // in the private conversation with 2001.
        row(list, 0).findViewById(R.id.goto_chat).performClick();
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.btn_chat) != null, 10000);
        assertEquals("[匹配成功, Luna, 去聊天]", dialogTexts().toString());
        screenshot(main, "appointment-matched");
        assertTrue(ImCloud.history(Conversation.ConversationType.PRIVATE, "2001").stream()
                .anyMatch(m -> "VA:VactorCard".equals(m.getObjectName()) && "1001".equals(m.getSenderUserId())));

        // The chat opens with target 1001 and shows her intro; the closing wait checks the quick
        // page returns to its form.
        dialog().findViewById(R.id.btn_chat).performClick();
        ChatActivity chat = next();
        assertEquals("1001", chat.getIntent().getData().getQueryParameter("targetId"));
        waitUntil(() -> texts(chat).contains("Soft voice for late talks."), 10000);
        screenshot(chat, "chat");
        waitUntil(form::isShown, 5000);
        assertEquals("请选择要求", lastToast());
    }

    /** Quick appointment: nobody grabs; a robot is listed, shows its card, is "taken" when chosen; all taken ends the countdown. */
    @Test
    public void robotEntryIsTakenAndTheCountdownEnds() {
        Activity main = login(USER_MOBILE);
        tab(main, 3);
        settle();
        pickRequirement(main);
        click(main, R.id.book_btn);
        View wait = main.findViewById(R.id.step_2);
        RecyclerView list = wait.findViewById(R.id.recycler_view);
        // With no grabs a robot entry comes; the wait allows up to 25 s.
        waitUntil(() -> texts(list).contains("Robo"), 25000);
        // The countdown reads like "12s"; stripping "s" gives 12, which must lie from 8 to 15.
        int left = Integer.parseInt(((android.widget.TextView) main.findViewById(R.id.count_down)).getText()
                .toString().replace("s", ""));
        assertTrue("robot came at " + left + "s", left >= 8 && left <= 15);
        assertEquals("[Robo, 15元/15分钟, 选TA]", texts(list).toString());

        // A tap on the row, not its button, shows the robot's card in a popup.
        row(list, 0).performClick();
        assertTrue(texts(popup().getContentView()).contains("Robo"));
        screenshot(main, "robot-card");
        popup().getContentView().findViewById(R.id.close).performClick();

        // Choosing the robot gets the taken toast and its button turns to 已被抢走.
        clickText(main, "选TA");
        assertEquals("您出手慢了，声优已被别人抱走了", lastToast());
        assertEquals("[Robo, 15元/15分钟, 已被抢走]", texts(list).subList(0, 3).toString());
        // Each remaining 选TA is tapped until none is left; with all taken the countdown ends and
        // the form returns with a toast.
        while (texts(list).contains("选TA")) {
            clickText(main, "选TA"); // the code may list the robot again, at its second time
        }
        waitUntil(() -> main.findViewById(R.id.step_1).isShown(), 5000);
        assertEquals("没有声优接单，可以重新下单", lastToast());
        assertFalse(wait.isShown());

        // booked again, then the screen is left during the countdown: the countdown ends with it
        click(main, R.id.book_btn);
        waitUntil(wait::isShown, 10000);
        // The TextView is held past destroy so its text can be read twice, 2.5 s apart; equal
        // texts show no tick reached it.
        TextView count = main.findViewById(R.id.count_down);
        main.finish();
        destroyFinished();
        String shown = count.getText().toString();
        pass(2500);
        assertEquals(shown, count.getText().toString());
    }

    /** The vactor's grab page lists open appointments; a grab holds one with its countdown; the match opens the chat. */
    @Test
    public void vactorGrabsAnAppointmentAndIsChosen() throws Exception {
        Activity main = login(VACTOR_MOBILE);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Two bookings from two users fill the grab list; eight texts are two rows of four.
        String tom = book(USER_MOBILE, "sing me a song");
        book(KATE, "talk about films");
        waitUntil(() -> texts(list).size() == 8, 10000);
        assertEquals("[Tom, 15分钟 0, sing me a song, 接单, Kate, 15分钟 0, talk about films, 接单]",
                texts(list).toString());

        // Grabbing Tom's row turns its button text into the seconds left and 等待用户应答, like
        // "NS\n等待用户应答"; N is parsed and must fall after 2.2 s, while Kate's row keeps 接单.
        row(list, 0).findViewById(R.id.take_order).performClick();
        waitUntil(() -> texts(list).get(3).endsWith("S\n等待用户应答"), 10000);
        int held = Integer.parseInt(texts(list).get(3).split("S")[0]);
        pass(2200);
        assertTrue(Integer.parseInt(texts(list).get(3).split("S")[0]) < held);
        assertEquals("接单", texts(list).get(7));
        screenshot(main, "held");

        // Tom choosing 1001 on the backend opens the match dialog on the vactor's screen; it leads
        // to the chat with 2001, titled Tom.
        as(USER_MOBILE, "appoint/chooseVactor", "appointId", tom, "vactorId", "1001", "uid", "2001");
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.chat_btn) != null, 10000);
        assertEquals("[匹配成功, 用户昵称: Tom, 时长: 15分钟, 要求: sing me a song, 去聊天]", dialogTexts().toString());
        screenshot(main, "grab-matched");
        dialog().findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = next();
        assertEquals("2001", chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("Tom", chat.getSupportActionBar().getTitle());
    }

    /** Grab rules: one closed meanwhile is lost and dropped; at most five held; when the wait is over only the match stays. */
    @Test
    public void grabsLoseClosedOnesHoldAtMostFiveAndRunOut() throws Exception {
        Activity main = login(VACTOR_MOBILE);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // ids 0–2 are booked by the default user, 3–5 by Kate.
        String[] ids = new String[6];
        for (int i = 0; i < 6; i++) {
            ids[i] = book(i < 3 ? USER_MOBILE : KATE, "wish " + i);
        }
        waitUntil(() -> list.getAdapter().getItemCount() == 6, 10000);
        // Row 5 is fetched before Echo grabs it and Kate chooses Echo (1002), so the tap lands on
        // a closed appointment; it is refused with a toast and dropped, leaving five rows.
        View lost = row(list, 5);
        as(ECHO, "appoint/grabOrder", "appointId", ids[5]);
        as(KATE, "appoint/chooseVactor", "appointId", ids[5], "vactorId", "1002", "uid", "2002");
        lost.findViewById(R.id.take_order).performClick();
        waitUntil(() -> "手慢被人抢走了T_T".equals(lastToast()), 10000);
        pass(300);
        assertEquals(5, list.getAdapter().getItemCount());

        // Five grabs reach the limit; each waits for its own row to show 等待用户应答 before the next
        // tap.
        for (int i = 0; i < 5; i++) {
            final int n = i;
            row(list, i).findViewById(R.id.take_order).performClick();
            waitUntil(() -> texts(row(list, n)).get(3).contains("等待用户应答"), 10000);
        }
        book(USER_MOBILE, "one more");
        waitUntil(() -> list.getAdapter().getItemCount() == 6, 10000);
        // A sixth grab is refused with the five-order toast and its button keeps 接单.
        row(list, 5).findViewById(R.id.take_order).performClick();
        assertEquals("您最多只可以同时抢5单哦", lastToast());
        assertEquals("接单", texts(row(list, 5)).get(3));

        // After Tom chooses 1001 for ids[0], the other held grabs run out within up to 45 s and
        // only the matched row stays, its count at 0S.
        as(USER_MOBILE, "appoint/chooseVactor", "appointId", ids[0], "vactorId", "1001", "uid", "2001");
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && texts(list).contains("匹配成功"), 45000);
        assertEquals("[Tom, 15分钟 0, wish 0, 0S\n等待用户应答, 匹配成功]", texts(list).toString());
        screenshot(main, "over");
    }

    /** My orders from the mine page: empty first, then 12 orders in pages of 10, and the end of the list. */
    @Test
    public void myOrdersPageByPage() throws Exception {
        Activity main = login(USER_MOBILE);
        // Tab 4 is the mine page; its 我的订单 entry opens OrderActivity.
        tab(main, 4);
        clickText(main, "我的订单");
        OrderActivity empty = next();
        settle();
        assertEquals("[我的订单, 暂无数据]", texts(empty).toString());

        // Twelve orders of 5 to 60 minutes, eight to 1001 and four to 1002, so the newest, 60
        // minutes, is Echo's and heads the list: 60 × 2.00 = 120.00.
        orders(USER_MOBILE, "1001", 1, 8);
        orders(USER_MOBILE, "1002", 9, 12);
        // The pull reloads the empty screen; a new screen is then opened to check the first page
        // from a fresh load.
        pullDown(empty.findViewById(R.id.swipe_refresh));
        waitUntil(() -> empty.findViewById(R.id.recycler_view).isShown(), 10000);
        assertFalse(empty.findViewById(R.id.no_data).isShown());
        empty.finish();
        clickText(main, "我的订单");
        OrderActivity orders = next();
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // While more may come the adapter holds one item beyond the orders: 10 + 1 = 11, then 12 +
        // 1 = 13 after page two; at the end the extra item goes, leaving 12 with the no-more
        // toast.
        waitUntil(() -> list.getAdapter().getItemCount() == 11, 10000);
        pass(300);
        assertFalse(orders.findViewById(R.id.no_data).isShown());
        assertEquals("[Echo, 时长: 60 分钟, 费用: 120.00 元]", texts(list).subList(0, 3).toString());
        screenshot(orders, "my-orders");

        AtomicInteger told = toldCount(list);
        list.scrollToPosition(10);
        waitUntil(() -> list.getAdapter().getItemCount() == 13, 10000);
        assertEquals(13, told.get());
        // Reset so the no-more toast is known to come from the last scroll.
        ShadowToast.reset();
        list.scrollToPosition(12);
        waitUntil(() -> list.getAdapter().getItemCount() == 12, 10000);
        assertEquals("没有更多数据了", lastToast());
        assertEquals(12, told.get());
        pass(300);
        // The oldest order, 5 minutes, is among the loaded rows at the end.
        assertTrue(texts(list).contains("时长: 5 分钟"));
    }

    /** The vactor's taken orders: empty first, then 12 orders, the second page loaded once at the end. */
    @Test
    public void takenOrdersPageByPage() throws Exception {
        Activity main = login(VACTOR_MOBILE);
        // For the vactor, tab 3 holds the 接单记录 entry to TakeOrdersActivity.
        tab(main, 3);
        clickText(main, "接单记录");
        TakeOrdersActivity empty = next();
        settle();
        assertEquals("[接单记录, 暂无数据]", texts(empty).toString());

        // All twelve orders go to 1001, from two users.
        orders(USER_MOBILE, "1001", 1, 8);
        orders(KATE, "1001", 9, 12);
        pullDown(empty.findViewById(R.id.swipe_refresh));
        waitUntil(() -> empty.findViewById(R.id.recycler_view).isShown(), 10000);
        assertFalse(empty.findViewById(R.id.no_data).isShown());
        empty.finish();
        clickText(main, "接单记录");
        TakeOrdersActivity orders = next();
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 11, 10000);
        pass(300);
        screenshot(orders, "taken-orders");
        AtomicInteger told = toldCount(list);
        // Here page two brings the count to 12 with no extra item; scrolling to the end and
        // waiting 1.5 s must load nothing more.
        list.scrollToPosition(10);
        waitUntil(() -> list.getAdapter().getItemCount() == 12, 10000);
        assertEquals(12, told.get());
        list.scrollToPosition(11);
        pass(1500);
        assertEquals(12, list.getAdapter().getItemCount());
        // Twelve distinct row texts show no order appears twice across the two pages.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            shown.add(texts(row(list, i)).toString());
        }
        assertEquals(12, shown.size());
    }
}
