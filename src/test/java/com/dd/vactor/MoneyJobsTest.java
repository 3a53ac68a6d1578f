/*
 * Robolectric tests of money flows: topping up through the recharge web page and its script
 * bridge, booking a vactor by the minute, paying orders from the balance, tipping, withdrawing
 * income and real-name verification. tap() clicks the nearest clickable ancestor of a view.
 * detail() and chat() walk from login to a vactor's screens. page() and lastJs() talk to the
 * recharge WebView through its registered bridge and the shadow's record of evaluated script.
 * answer() turns an asynchronous OrderService call into its JSON body, blue() sums a user's two
 * balances on the backend, and received() filters IM history.
 */
package com.dd.vactor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.ChatActivity;
import com.dd.vactor.activity.IDAuthActivity;
import com.dd.vactor.activity.PayOrderActivity;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.component.ChargeWebDialog;
import com.dd.vactor.component.PayDialog;
import com.dd.vactor.component.RewardsDialog;
import com.dd.vactor.fragment.PayOrderChannelFragment;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestJWTAuthInterceptor;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.ActivityUtil;
import com.pingplusplus.android.Pingpp;

import io.rong.cloud.ImCloud;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top-up, booking and paying orders, tips, wallet, real-name verification. */
public class MoneyJobsTest extends AppTestCase {

    /** Taps the nearest clickable ancestor of the first view under root whose text contains text. */
    static void tap(View root, String text) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so
        // "5 min with Luna" also finds a longer order text that contains it.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // On failure the message lists every text under root, which shows what was on screen
        // instead.
        assertFalse("no " + text + " in " + texts(root), found.isEmpty());
        // Only the first match is tapped when several views contain the text.
        tap(found.get(0));
    }

    /**
     * Text views inside rows usually carry no click listener themselves, so this climbs to the
     * first ancestor that has one before clicking.
     */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // idle() runs the work the click posted, such as showing a dialog, before the caller
        // checks for it.
        v.performClick();
        idle();
    }

    /**
     * Reads the texts of a dialog through its window's decor view.
     */
    static List<String> texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /**
     * Expects the latest dialog to be a support AlertDialog; idle() then lets the click's
     * follow-up work run.
     */
    static void positive() {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The square tab of the main screen, then the vactor's row: DetailActivity. */
    Activity detail(Activity main, String nick) {
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // One-element array so the lambda can hand the found view out.
        View[] row = new View[1];
        // Waits up to 10 s for the square's rows, keeping only matches whose id is square_name.
        // Any other view containing the nick, such as an introduction text, is skipped, and the
        // last name match wins.
        waitUntil(() -> {
            ArrayList<View> found = new ArrayList<>();
            main.getWindow().getDecorView().findViewsWithText(found, nick, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v.getId() == R.id.square_name) {
                    row[0] = v;
                }
            }
            return row[0] != null;
        }, 10000);
        // tap() climbs from the name label to its clickable row.
        tap(row[0]);
        // The started screen is returned as a plain Activity.
        return next();
    }

    /** The private chat with a vactor, opened by the chat button of its detail screen. */
    ChatActivity chat(String nick) {
        // Logs in as the user on every call, then opens the vactor's detail screen and its chat
        // button.
        click(detail(login(USER_MOBILE), nick), R.id.square_chat);
        ChatActivity chat = next();
        settle();
        return chat;
    }

    /** Calls a method of the recharge page's bridge (wvConfig) as the page's script does. */
    static Object page(ChargeWebDialog web, String method, String... args) throws Exception {
        // The bridge object is the one the dialog registered under the name wvConfig, read back
        // from the shadow WebView.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("wvConfig");
        // One String parameter per argument, so page(web, "alipay", json) looks up alipay(String)
        // and page(web, "close") looks up close().
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // getMethod finds only public methods, including inherited ones.
        Method m = bridge.getClass().getMethod(method, types);
        // Needed because invoking a public method through reflection still fails when its
        // declaring class is not public.
        m.setAccessible(true);
        // The varargs array is cast to Object[] so each string becomes one argument.
        return m.invoke(bridge, (Object[]) args);
    }

    /**
     * The last script the dialog evaluated, or null if none; the payment tests wait on this
     * becoming non-null.
     */
    static String lastJs(ChargeWebDialog web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastEvaluatedJavascript();
    }

    /** A server call of the app's, answered: its JSON body. */
    static JSONObject answer(java.util.function.Consumer<RestRequestCallback> call) {
        // One-element array so the anonymous callback can store the body for the waiting code.
        final JSONObject[] body = new JSONObject[1];
        call.accept(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // A failed request ends the test with the IO error as the cause.
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                body[0] = responseBody;
            }
        });
        // Polls until onSuccess has stored a body, for up to 10 s.
        waitUntil(() -> body[0] != null, 10000);
        return body[0];
    }

    static long blue(long uid) {
        JSONObject u = Backend.user(uid);
        // A user's spendable blue diamonds are the charged and free balances added together. User
        // 2001 starts at 5500, and 100 diamonds make 1 RMB: 750 pay for a 7.50 RMB order.
        return u.getLongValue("chargeBalance") + u.getLongValue("freeBalance");
    }

    /** What a user was sent in the IM, as the message's JSON. */
    static List<String> received(String uid, String objectName) {
        // Keeps only messages whose target is uid and whose object name matches, such as
        // VA:PayRemind.
        List<String> out = new ArrayList<>();
        for (Message m : ImCloud.history(Conversation.ConversationType.PRIVATE, uid)) {
            if (uid.equals(m.getTargetId()) && objectName.equals(m.getObjectName())) {
                // encode() gives the message content's bytes, read here as a string with the
                // platform charset.
                out.add(new String(m.getContent().encode()));
            }
        }
        return out;
    }

    @Test
    public void topUpThroughTheRechargePageAnswersUnpaid() throws Exception {
        ChatActivity chat = chat("Luna");
        click(chat, R.id.money_tips);
        // The tip dialog's top-up button opens the recharge dialog.
        tap(((RewardsDialog) dialog()).findViewById(R.id.charge_btn));
        ChargeWebDialog web = (ChargeWebDialog) dialog();
        WebView view = web.findViewById(R.id.webView);
        // The page is loaded from the recharge URL with a query parameter appended.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://app.recharge-site.example/h5/activity/recharge.html?_="));
        // Before loading, the dialog must set the login token as a cookie for the recharge site so
        // the page is signed in.
        assertTrue(CookieManager.getInstance().getCookie("https://app.recharge-site.example/")
                .contains("dd_auth_uid_token=" + RestJWTAuthInterceptor.JWT));
        // Calling onPageFinished by hand stands for the page's load finishing, after which the
        // WebView is shown.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        screenshot(chat, "recharge-page");

        // the page signs in with the bridge's tokens, makes a charge for 30 RMB and starts the payment
        assertEquals(RestJWTAuthInterceptor.JWT, page(web, "getToken"));
        // getToken and getRefreshToken hand the page the app's current tokens.
        assertEquals(RestJWTAuthInterceptor.REFRESH_TOKEN, page(web, "getRefreshToken"));
        // Product 2 is the 30 RMB charge; its charge object is what the page passes back to
        // alipay.
        JSONObject charge = answer(cb -> OrderService.genProductOrder(2, "alipay", cb)).getJSONObject("data").getJSONObject("charge");
        // The bridge answers the page by evaluating script, so the test waits for the first
        // evaluation.
        page(web, "alipay", charge.toJSONString());
        waitUntil(() -> lastJs(web) != null, 5000);
        // An unpaid charge is reported to the page as a cancel, and the balance stays at 5500.
        assertEquals("javascript:payCancel();", lastJs(web));
        assertEquals(5500, blue(2001));
        // The page's close call dismisses the dialog.
        page(web, "close");
        assertFalse(web.isShowing());
    }

    /** The payment's answer reaches the page through the host (ChargeContainer) as success or failure. */
    @Test
    public void paymentAnswersReachThePage() throws Exception {
        // The chat is opened straight from a conversation URI with a hand-built SquareItem,
        // without any login.
        SquareItem luna = new SquareItem();
        luna.setUid(1001);
        luna.setNick("Luna");
        ChatActivity chat = start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.dd.vactor/conversation/private?targetId=1001&title=Luna")).putExtra("uinfo", luna));
        // The dialog is built and shown by hand, with the chat screen as its owner.
        ChargeWebDialog web = new ChargeWebDialog(chat, chat);
        web.setOwnerActivity(chat);
        web.show();
        // Each case gives the payment result, error message and extra message to return, then the
        // script the page must receive. resultStatus=4000 replaces the error with a fixed message.
        // Quotes are escaped with a backslash, so "can't pay 'now'" arrives as can\'t pay \'now\'.
        // A null extra leaves the error as it is.
        String[][] cases = {
                {"success", "", "", "javascript:paySuccess();"},
                {"fail", "user gave up", "resultStatus=4000", "javascript:payFail('没有检测到支付宝应用，无法支付');"},
                {"fail", "can't pay 'now'", "", "javascript:payFail('can\\'t pay \\'now\\'');"},
                {"fail", "card declined", null, "javascript:payFail('card declined');"}};
        for (String[] c : cases) {
            // Sets the payment library's next result before each call, so every case gets its own
            // answer.
            Pingpp.setResultForTest(c[0], c[1], c[2]);
            page(web, "alipay", "{\"amount\":600}");
            idle();
            // Only the last evaluated script is compared, so each case is checked right after its
            // own call.
            assertEquals(c[3], lastJs(web));
        }
    }

    /** The payment channel step, over the order's details. */
    static View channels(AppCompatActivity pay) {
        // The channel step is found as the first attached PayOrderChannelFragment, and its view is
        // returned.
        for (Fragment f : pay.getSupportFragmentManager().getFragments()) {
            if (f instanceof PayOrderChannelFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no channel step");
    }

    @Test
    public void bookAVactorByTheMinute() {
        // The order screen opens from Luna's detail screen.
        Activity detail = detail(login(USER_MOBILE), "Luna");
        click(detail, R.id.goto_pay);
        AppCompatActivity pay = next();
        // The default is 5 minutes at 1.50 per minute: 7.50 yuan.
        assertTrue(texts(pay).containsAll(java.util.Arrays.asList("Luna", "5分钟", "7.50元")));
        click(pay, R.id.duration_row);
        // The duration choice is a popup window; its list is read from the app's latest popup.
        ListView durations = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.duration_list);
        // The third entry, at position 2, is 15 minutes: 15 × 1.50 = 22.50.
        durations.performItemClick(durations.getChildAt(2), 2, 2);
        type(pay, R.id.persional_memo, "please sing");
        // The memo counter counts characters: "please sing" has 11 of 50.
        assertTrue(texts(pay).containsAll(java.util.Arrays.asList("15分钟", "22.50元", "(11/50)")));
        click(pay, R.id.goto_pay);

        // The channel step repeats the chosen duration and price.
        View channels = channels(pay);
        assertTrue(texts(channels).containsAll(java.util.Arrays.asList("15分钟", "22.50元", "支付宝支付")));
        // Picks the WeChat row, then submits the order through the step's own pay button.
        tap(channels.findViewById(R.id.wx_row));
        tap(channels.findViewById(R.id.goto_pay));
        // Placing the order sends the user a payment reminder through the IM, before any payment
        // is made.
        waitUntil(() -> !received("2001", "VA:PayRemind").isEmpty(), 10000);
        screenshot(pay, "pay-channel");
        // the order waits for payment: the payment stand-in answered unpaid, so the screen stays
        assertTrue(received("2001", "VA:PayRemind").get(0).contains("15 min with Luna: 22.50 RMB"));
        // Waiting 500 ms shows the screen does not close on its own.
        pass(500);
        assertFalse(pay.isFinishing());
        // The balance is untouched.
        assertEquals(5500, blue(2001));
    }

    /** A free order skips the payment and opens the chat; a failed payment says why and stays. */
    @Test
    public void freeOrderAndFailedPayment() {
        // A default price of 0.00 applies to Mia, approved here; Luna keeps her 1.50 price, so her
        // order still needs payment.
        Backend.seed().put("defaultPrice", "0.00");
        // Mia is uid 1003 and only becomes a vactor here.
        Backend.approveVactor(1003);
        login(USER_MOBILE);
        String[][] cases = {{"1001", "Luna"}, {"1003", "Mia"}};
        // Set once, before the loop: only Luna's order reaches the payment, and it fails with this
        // message.
        Pingpp.setResultForTest("fail", "card declined", "");
        // Each case starts its own order screen with a hand-built SquareItem.
        for (String[] c : cases) {
            SquareItem item = new SquareItem();
            item.setUid(Long.parseLong(c[0]));
            item.setNick(c[1]);
            AppCompatActivity pay = start(new Intent(app, PayOrderActivity.class).putExtra("data", item));
            click(pay, R.id.goto_pay);
            tap(channels(pay).findViewById(R.id.goto_pay));
            // A failed payment shows the error as a toast and the screen stays.
            if (c[1].equals("Luna")) {
                waitUntil(() -> "card declined".equals(lastToast()), 10000);
                assertFalse(pay.isFinishing());
            } else {
                // A free order closes the screen with RESULT_OK and the new order id, then opens
                // the chat with that vactor.
                waitUntil(pay::isFinishing, 10000);
                assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
                assertTrue(shadowOf(pay).getResultIntent().hasExtra(PayOrderActivity.ORDER_ID_RESULT));
                ChatActivity chat = next();
                // The chat's target is read from the conversation URI's targetId.
                assertEquals("1003", chat.getIntent().getData().getQueryParameter("targetId"));
            }
        }
    }

    @Test
    public void payAnOrderFromTheBalance() {
        Activity main = login(USER_MOBILE);
        // Two orders for Luna are created directly through the service: 5 minutes and 600 minutes.
        answer(cb -> OrderService.genPayOrder(1001, 5, "alipay", "", cb));
        answer(cb -> OrderService.genPayOrder(1001, 600, "alipay", "", cb));
        // The chat is opened without the detail screen; its order messages are what the test taps.
        ActivityUtil.gotoPrivateConversation(main, "1001", "Luna", null);
        ChatActivity chat = next();
        settle();

        // Tapping the order message opens the pay dialog.
        tap(chat.getWindow().getDecorView(), "5 min with Luna");
        waitUntil(() -> dialog() instanceof PayDialog, 10000);
        PayDialog pay = (PayDialog) dialog();
        // 5 min × 1.50 = 7.50 RMB, shown as 750 diamonds, with the current balance of 5500.
        assertTrue(texts(pay).containsAll(java.util.Arrays.asList("750", "7.5元", "5500")));
        screenshot(chat, "pay-dialog");
        tap(pay.findViewById(R.id.btn_pay));
        assertFalse(pay.isShowing());
        // 5500 − 750 = 4750 once the server takes the payment; the chat then shows the paid notice
        // for order 10001.
        waitUntil(() -> blue(2001) == 4750, 10000);
        waitUntil(() -> texts(chat).contains("Order 10001 (7.50 RMB) is paid"), 10000);

        // too low a balance: no payment, the top-up opens
        tap(chat.getWindow().getDecorView(), "600 min with Luna");
        // 600 min × 1.50 = 900 RMB, that is 90000 diamonds, against a balance of 4750.
        waitUntil(() -> dialog() instanceof PayDialog, 10000);
        pay = (PayDialog) dialog();
        assertTrue(texts(pay).containsAll(java.util.Arrays.asList("90000", "4750")));
        tap(pay.findViewById(R.id.btn_pay));
        // Too low a balance is refused in the app: a toast and the recharge dialog, with no
        // request for payment.
        assertEquals("余额不足，可充值后再支付", lastToast());
        // Both dialogs are dismissed so that the next order's dialog is the latest one.
        assertTrue(dialog() instanceof ChargeWebDialog);
        dialog().dismiss();
        pay.dismiss();

        // an order paid already: the server's refusal is shown, the balance stays
        tap(chat.getWindow().getDecorView(), "5 min with Luna");
        waitUntil(() -> dialog() instanceof PayDialog, 10000);
        tap(dialog().findViewById(R.id.btn_pay));
        // The first order was already paid: the server's message is shown as the toast and 4750
        // stays.
        waitUntil(() -> "order is not waiting for your payment".equals(lastToast()), 10000);
        assertEquals(4750, blue(2001));

        // 0.29 RMB is 29 blue diamonds, shown, checked and taken off the balance
        Backend.seed().put("defaultPrice", "0.29");
        Backend.approveVactor(1003);
        // One minute with Mia at 0.29 RMB.
        answer(cb -> OrderService.genPayOrder(1003, 1, "alipay", "", cb));
        ActivityUtil.gotoPrivateConversation(main, "1003", "Mia", null);
        ChatActivity mia = next();
        settle();
        // The message text follows the same pattern for Mia.
        tap(mia.getWindow().getDecorView(), "1 min with Mia");
        waitUntil(() -> dialog() instanceof PayDialog, 10000);
        pay = (PayDialog) dialog();
        // 0.29 RMB is shown as 29 diamonds.
        assertTrue(texts(pay).containsAll(java.util.Arrays.asList("29", "0.29元")));
        tap(pay.findViewById(R.id.btn_pay));
        // 4750 − 29 = 4721 on the backend; after settling, the app's cached balance must show the
        // same.
        waitUntil(() -> blue(2001) == 4721, 10000);
        settle();
        // Reads the balance value held by UserInfoManager.
        assertEquals(4721, UserInfoManager.getInstance().getUserBalance().getValue());
    }

    @Test
    public void tipAVactor() {
        // The tip dialog opens from the chat's money button.
        ChatActivity chat = chat("Luna");
        click(chat, R.id.money_tips);
        RewardsDialog tip = (RewardsDialog) dialog();
        // Each case gives an amount and the message the dialog must show: empty is refused, 500 is
        // below the 690 minimum, and 9999 is above the balance of 5500.
        String[][] cases = {{"", "打赏金额不能为空哦"}, {"500", "打赏金额不能少于690个蓝钻哦"}, {"9999", "蓝钻金额不足，可充值后再打赏"}};
        // All cases run in the same dialog, each replacing the amount text.
        for (String[] c : cases) {
            ((android.widget.EditText) tip.findViewById(R.id.money_num)).setText(c[0]);
            tap(tip.findViewById(R.id.rewards_btn));
            // The messages are checked inside the dialog, not as toasts.
            assertTrue(texts(tip).contains(c[1]));
            // Only the too-small case gets a screenshot.
            if (c[0].equals("500")) {
                screenshot(chat, "tip-too-small");
            }
        }
        // The insufficient-balance case leaves the recharge dialog open, and no diamonds are
        // taken.
        assertTrue(dialog() instanceof ChargeWebDialog);
        dialog().dismiss();
        assertEquals(5500, blue(2001));

        ((android.widget.EditText) tip.findViewById(R.id.money_num)).setText("1000");
        // The dialog converts the amount at 100 diamonds per yuan: 1000 shows as 10元.
        assertTrue(texts(tip).contains("10元"));
        tap(tip.findViewById(R.id.rewards_btn));
        waitUntil(() -> !tip.isShowing(), 10000);
        // 5500 − 1000 = 4500 for the user.
        assertEquals(4500, blue(2001));
        // Luna's income rises by 10 from the 12.5 the withdrawal test starts from: 22.5.
        assertEquals(22.5, Backend.user(1001).getDoubleValue("income"), 0.001);
    }

    /** The "mine" tab of a main screen, its wallet row. */
    Activity wallet(Activity main) {
        // The last tab-bar entry is taken as the "mine" tab, whatever the number of tabs.
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        // The wallet row is found by its label text inside the "mine" page.
        tap(main.findViewById(R.id.view_pager), main.getString(R.string.mine_wallet));
        Activity wallet = next();
        settle();
        return wallet;
    }

    @Test
    public void walletWithdrawal() throws Exception {
        // The vactor account's wallet withdraws from her income.
        Activity main = login(VACTOR_MOBILE);
        // the income did not load: no amount passes the income check
        networkDown();
        // The wallet opens while the network is down, so its income never loads.
        Activity unloaded = wallet(main);
        networkUp();
        // With no income loaded, even 5 fails the income check.
        type(unloaded, R.id.take_money_amount, "5");
        click(unloaded, R.id.btn_take_money);
        // The income-check toast, raised because nothing was loaded.
        waitUntil(() -> unloaded.getString(R.string.take_money_overload_error).equals(lastToast()), 10000);
        unloaded.finish();

        // The wallet is opened again with the network up, and the income shows as 12.5元.
        Activity wallet = wallet(main);
        assertTrue(texts(wallet).contains("12.5元"));
        // Each case gives an amount and the expected toast: empty, 0.05 (too small) and 12.6 (over
        // the 12.5 income).
        Object[][] cases = {{"", R.string.take_money_amount_error}, {"0.05", R.string.take_money_too_smqll_error},
                {"12.6", R.string.take_money_overload_error}};
        for (Object[] c : cases) {
            type(wallet, R.id.take_money_amount, (String) c[0]);
            click(wallet, R.id.btn_take_money);
            waitUntil(() -> wallet.getString((Integer) c[1]).equals(lastToast()), 10000);
        }
        // 5 passes the checks and asks for confirmation.
        type(wallet, R.id.take_money_amount, "5");
        click(wallet, R.id.btn_take_money);
        waitUntil(() -> dialog() != null, 10000);
        assertTrue(texts(dialog()).contains("确认提现5元？"));
        // the network fails under the transfer: the wait ends with a message
        networkDown();
        // The network is cut before the confirmation, so the transfer request fails.
        positive();
        // The progress dialog is the latest one right after the confirmation.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> wallet.getString(R.string.load_data_failed).equals(lastToast()), 10000);
        // The failure closes the progress dialog and the user is told.
        assertFalse(progress.isShowing());
        networkUp();
        // The amount typed before stays in the field, so a new click retries 5.
        click(wallet, R.id.btn_take_money);
        waitUntil(() -> dialog() != null && texts(dialog()).contains("确认提现5元？"), 10000);
        positive();
        // After success, a dialog confirms it; its positive button closes it.
        waitUntil(() -> dialog() != null && texts(dialog()).contains("提现成功！"), 10000);
        screenshot(wallet, "withdrawn");
        positive();
        // 12.5 − 5 = 7.5, on screen and on the backend.
        waitUntil(() -> texts(wallet).contains("7.5元"), 10000);
        assertEquals(7.5, Backend.user(1001).getDoubleValue("income"), 0.001);
    }

    /** A photo as the gallery hands it back, chosen in PhotoUtils' "camera or gallery" choice. */
    void pickPhoto(Activity a, int row, int color) throws IOException {
        // The photo row first offers a choice; item 1 is the gallery.
        click(a, row);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // A 300 × 200 image filled with the given color is written as PNG into the cache dir. The
        // color in the file name keeps the three photos apart.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), "id-" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The intent the form started for a result is answered as a gallery would, with the file's
        // URI.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The form uploads the photo, and its success toast ends the wait.
        waitUntil(() -> "上传照片成功".equals(lastToast()), 10000);
        // Toasts are cleared so that the next photo's wait cannot match this one's toast.
        org.robolectric.shadows.ShadowToast.reset();
    }

    @Test
    public void realNameVerification() throws IOException {
        // 13800000002 is Echo, uid 1002, who has no real-name record yet, so withdrawal opens the
        // verification form instead.
        Activity wallet = wallet(login("13800000002"));
        click(wallet, R.id.btn_take_money);
        IDAuthActivity form = next();
        settle();
        // Each case gives a name, an ID number and the dialog message the form must show. An empty
        // name is refused first, "123" fails the 15-or-18-digit rule, and a valid 18-digit number
        // without photos asks for the front photo.
        String[][] cases = {{"", "", "请填写真实姓名！"}, {"Echo Wang", "123", "身份证号码必须为15位或18位！"},
                {"Echo Wang", "110101199001010011", "请上传身份证正面照片！"}};
        // The account is typed once, before the cases, so every case gets past that field.
        type(form, R.id.alipay_account, "echo@example.com");
        for (String[] c : cases) {
            type(form, R.id.real_name, c[0]);
            type(form, R.id.id_card, c[1]);
            click(form, R.id.button);
            // Each message appears in a dialog, which is dismissed before the next case.
            assertTrue(texts(dialog()).contains(c[2]));
            dialog().dismiss();
        }
        // All three photos must be uploaded before the form submits.
        pickPhoto(form, R.id.photo_front, 0xff3366cc);
        pickPhoto(form, R.id.photo_back, 0xff33aa66);
        pickPhoto(form, R.id.photo_hand, 0xffcc6633);
        screenshot(form, "filled");
        // Submitting stores the record on the backend with status 0, the ID number and uploaded
        // file URLs.
        click(form, R.id.button);
        waitUntil(() -> dialog() != null && texts(dialog()).contains("数据提交成功！"), 10000);
        JSONObject auth = Backend.user(1002).getJSONObject("realAuth");
        assertEquals(0, auth.getIntValue("verifyStatus"));
        assertEquals("110101199001010011", auth.getString("idCard"));
        assertTrue(auth.getString("idCardHand").startsWith("http://api.voiceroom.example/files/"));
        positive();
        // Confirming the success dialog closes the form.
        assertTrue(form.isFinishing());

        // under review: the form comes back locked
        shadowOf(app).clearNextStartedActivities();
        // Started activities are cleared so that next() returns the screen this click opens.
        click(wallet, R.id.btn_take_money);
        IDAuthActivity locked = next();
        // Under review, the form is filled from the stored record, then locked: fields disabled
        // and the button not clickable.
        waitUntil(() -> texts(locked).contains("Echo Wang"), 10000);
        assertFalse(locked.findViewById(R.id.real_name).isEnabled());
        assertFalse(locked.findViewById(R.id.button).isClickable());
        screenshot(locked, "real-name-under-review");
        // The latest dialog before the tap is kept for comparison.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(locked, R.id.photo_front);
        // Tapping a photo opens no choice dialog, because the latest dialog is still the same one.
        assertSame(shown, ShadowDialog.getLatestDialog());

        // approved: the wallet's withdrawal passes the gate (and meets the income check)
        Backend.approveRealAuth(1002);
        // With the record approved, withdrawal no longer opens the form; it reaches the income
        // check and is refused there.
        type(wallet, R.id.take_money_amount, "1");
        click(wallet, R.id.btn_take_money);
        // The toast is the income-check one, showing the real-name gate was passed.
        waitUntil(() -> wallet.getString(R.string.take_money_overload_error).equals(lastToast()), 10000);
    }
}
