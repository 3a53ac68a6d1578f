package com.dd.vactor;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentJobsTest extends AppTestCase {

    private final Map<String, String> tokens = new HashMap<>();

    /** The other side of a job: a seeded user signed in on the backend itself (SMS code), posting a form. */
    private JSONObject as(String mobile, String path, String... kv) throws Exception {
        if (!tokens.containsKey(mobile)) {
            post(null, "loginCode", "mobile", mobile, "type", "1");
            tokens.put(mobile, post(null, "verifyCode", "mobile", mobile, "code", Backend.lastSmsCode(mobile))
                    .getJSONObject("data").getString("token"));
        }
        return post(tokens.get(mobile), path, kv);
    }

    private static JSONObject post(String token, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.service-host.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        return JSON.parseObject(body.toString("UTF-8"));
    }

    private static void tab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        idle();
    }

    /** A tap on the wheel's row `rows` below its centre. */
    private static void tapWheel(View wheel, int rows) {
        float y = wheel.getHeight() / 2f + rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void explore() throws Exception {
        Activity main = login(USER_MOBILE);
        tab(main, 3);
        pass(1500);
        System.out.println("APPOINT " + texts(main));
        click(main, R.id.book_btn);
        System.out.println("TOAST " + lastToast());
        click(main, R.id.requirement_row);
        Dialog picker = dialog();
        System.out.println("PICKER " + texts(picker.getWindow().getDecorView()));
        tapWheel(picker.findViewById(R.id.num_picker), 1);
        picker.findViewById(R.id.ok).performClick();
        idle();
        System.out.println("APPOINT2 " + texts(main));
        screenshot(main, "j32-form");
        click(main, R.id.book_btn);
        waitUntil(() -> main.findViewById(R.id.step_2).isShown(), 10000);
        System.out.println("STEP2 " + texts(main));
        List<Object> open = as(VACTOR_MOBILE, "appoint/grabStateOrders").getJSONObject("data").getJSONArray("list");
        System.out.println("OPEN " + open);
        String id = ((JSONObject) open.get(0)).getString("appointId");
        System.out.println("GRAB " + as(VACTOR_MOBILE, "appoint/grabOrder", "appointId", id));
        System.out.println("GRAB " + as("13800000002", "appoint/grabOrder", "appointId", id));
        RecyclerView list = main.findViewById(R.id.step_2).findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);
        pass(500);
        System.out.println("STEP2b " + texts(main));
        screenshot(main, "j32-grabbed");
        System.out.println("RV " + list.getWidth() + "x" + list.getHeight() + " children " + list.getChildCount() + " layoutReq " + list.isLayoutRequested() + " root " + main.getWindow().getDecorView().getWidth()+"x"+main.getWindow().getDecorView().getHeight());
        pass(1000);
        System.out.println("RV " + list.getWidth() + "x" + list.getHeight() + " children " + list.getChildCount() + " layoutReq " + list.isLayoutRequested());
        list.getChildAt(0).findViewById(R.id.goto_chat).performClick();
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.btn_chat) != null, 10000);
        System.out.println("MATCH " + texts(dialog().getWindow().getDecorView()));
        screenshot(main, "j32-match");
        dialog().findViewById(R.id.btn_chat).performClick();
        Activity chat = next();
        pass(1500);
        System.out.println("CHAT " + chat.getClass() + " " + texts(chat));
        screenshot(chat, "j32-chat");
        pass(2500);
        System.out.println("APPOINT3 " + texts(main) + " toast " + lastToast());
    }

    @Test
    public void exploreRobots() throws Exception {
        Activity main = login(USER_MOBILE);
        tab(main, 3);
        pass(1000);
        click(main, R.id.requirement_row);
        dialog().findViewById(R.id.ok).performClick();
        idle();
        click(main, R.id.book_btn);
        RecyclerView list = main.findViewById(R.id.step_2).findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 25000);
        pass(300);
        System.out.println("ROBOT1 " + texts(main.findViewById(R.id.step_2)));
        list.getChildAt(0).performClick();
        idle();
        pass(300);
        screenshot(main, "j32-robot-info");
        list.getChildAt(0).findViewById(R.id.goto_chat).performClick();
        idle();
        System.out.println("ROBOT1 click toast " + lastToast() + " " + texts(main.findViewById(R.id.step_2)));
        screenshot(main, "j32-robot");
        waitUntil(() -> !main.findViewById(R.id.step_2).isShown() || list.getAdapter().getItemCount() == 2, 25000);
        pass(300);
        System.out.println("ROBOT2 " + texts(main.findViewById(R.id.step_2)));
        waitUntil(() -> !main.findViewById(R.id.step_2).isShown(), 25000);
        System.out.println("END toast " + lastToast() + " " + texts(main.findViewById(R.id.step_1)));
    }

    private String book(String mobile, String requirement) throws Exception {
        return as(mobile, "appoint/bookOrder", "duration", "15", "type", "0", "category", "0", "requirement", requirement)
                .getJSONObject("data").getJSONObject("order").getString("appointId");
    }

    @Test
    public void exploreGrab() throws Exception {
        String a = book(USER_MOBILE, "sing me a song");
        String b = book("13900000002", "talk about films");
        Activity main = login(VACTOR_MOBILE);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 2, 10000);
        System.out.println("GRAB1 " + main.getClass() + texts(list));
        screenshot(main, "j34-list");
        list.getChildAt(0).findViewById(R.id.take_order).performClick();
        waitUntil(() -> texts(list).toString().contains("等待用户应答"), 10000);
        pass(2000);
        System.out.println("GRAB2 " + texts(list));
        screenshot(main, "j34-held");
        System.out.println("CHOOSE " + as(USER_MOBILE, "appoint/chooseVactor", "appointId", a, "vactorId", "1001", "uid", "2001"));
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.chat_btn) != null, 10000);
        System.out.println("MATCH " + texts(dialog().getWindow().getDecorView()));
        screenshot(main, "j34-match");
        dialog().findViewById(R.id.chat_btn).performClick();
        Activity chat = next();
        pass(1500);
        System.out.println("CHAT " + chat.getClass() + " " + texts(chat));
        screenshot(chat, "j34-chat");
    }
}
