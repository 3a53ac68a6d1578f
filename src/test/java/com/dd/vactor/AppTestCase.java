package com.dd.vactor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.LoginActivity;
import com.dd.vactor.app.SystemInfoManager;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.remote.RestJWTAuthInterceptor;
import com.dd.vactor.util.OkHttpClientUtil;
import com.pingplusplus.android.Pingpp;

import io.rong.cloud.ImCloud;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app as a user does: the manifest's Application (Robolectric makes
 * it for each test), the REST backend stand-in ({@link Backend}, reset to its seed for each test and
 * reached through http.proxyHost/http.proxyPort) and the IM stand-in ({@link ImCloud}, reset too).
 * Session statics the Application outlives (the interceptor's tokens, UserInfoManager,
 * SystemInfoManager, the payment stand-in's test result, vactor.thirdlogin.* properties) are cleared;
 * activities started through {@link #start}/{@link #next} are destroyed after each test.
 * <p>
 * The main looper is PAUSED: nothing the app posts runs until {@link #waitUntil} (or {@link #idle})
 * runs it, while OkHttp's and the app's Timer threads run in real time; waitUntil advances the
 * looper's clock as real time passes. The screen is a 1080x1920 phone (360x640 dp, xxhdpi).
 * <ul>
 * <li>{@link #start(Intent)}, {@link #start(Class)}: create/start/resume an activity as Android does.</li>
 * <li>{@link #next()}: waits for the activity the app starts next and brings it up (an implicit intent
 *     is resolved through the manifest; FLAG_ACTIVITY_CLEAR_TASK destroys the others).</li>
 * <li>{@link #login(String)}: signs a seeded user in through LoginActivity with the SMS code the
 *     backend logged; returns the screen the app lands on.</li>
 * <li>{@link #texts(Activity)}, {@link #texts(View)}: the visible texts; {@link #lastToast()}.</li>
 * <li>{@link #click(Activity, int)}, {@link #type(Activity, int, String)}: a tap and typing on a view by id;
 *     {@link #clickText(Activity, String)}: a tap on a label.</li>
 * <li>{@link #nextService()}: runs the service the app started next.</li>
 * <li>{@link #screenshot(Activity, String)}: a PNG of the screen (and its open dialog or popup) under
 *     {@code <buildDir>/screenshots/}.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestCase {

    /** Seeded users (stubs/backend/seed.json). */
    public static final String USER_MOBILE = "13900000001";
    public static final String VACTOR_MOBILE = "13800000001";

    protected Application app;
    /**
     * Every controller brought up here, in start order. The last one is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = Backend.start();
        Backend.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ImCloud.reset();
        // Cleared before each test as well as after, so every test starts signed out.
        clearSession();
        // the user allowed what the manifest asks for (a test may deny some with shadowOf(app).denyPermissions)
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
    }

    @After
    public void closeActivities() throws Exception {
        // Runs before the activities are destroyed, so late answers still land on live screens.
        drainRequests();
        for (ActivityController<? extends Activity> c : controllers) {
            destroy(c);
        }
        controllers.clear();
        // Third-party login properties a test set. Cleared here so they do not outlive the test.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("vactor.thirdlogin.")) {
                System.clearProperty(key);
            }
        }
        clearSession();
    }

    /**
     * Lets the app's requests still under way answer while their screens live: a late answer would
     * otherwise reach the next test's main looper and a screen that is gone.
     */
    private static void drainRequests() throws Exception {
        OkHttpClient client = client();
        // Waits at most 10 s. Calls still running after that are left, and idle runs whatever has
        // answered.
        long end = System.currentTimeMillis() + 10000;
        while (client != null && client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            sleep(20);
        }
        idle();
    }

    /**
     * The app's shared client, read reflectively. It may be null, and callers treat null as no
     * requests.
     */
    private static OkHttpClient client() throws ReflectiveOperationException {
        Field f = OkHttpClientUtil.class.getDeclaredField("client");
        f.setAccessible(true);
        return (OkHttpClient) f.get(null);
    }

    /** The network goes down: the app's open connections close and new ones are refused, until networkUp or the next test. */
    protected static void networkDown() throws Exception {
        System.setProperty("http.proxyPort", "1");
        if (client() != null) {
            client().connectionPool().evictAll();
        }
    }

    protected static void networkUp() {
        System.setProperty("http.proxyPort", String.valueOf(Backend.port()));
    }

    /** A form (key, value...) posted to the backend stand-in as the app would, with the user's token or none. */
    protected static JSONObject post(String token, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv holds key/value pairs, and an odd length throws at the last key. For example
        // ("mobile","139","code","12 34") gives mobile=139&code=12+34.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.service-host.example/" + path).openConnection();
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\\A" as delimiter, next() returns the whole body. An empty body throws
            // NoSuchElementException.
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    /** The controller that brought the activity up. */
    protected ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Runs the steps while the backend stand-in holds its answers back; they go out after. */
    protected static void answersHeld(Runnable steps) throws Exception {
        Field f = Backend.class.getDeclaredField("store");
        f.setAccessible(true);
        synchronized (f.get(null)) {
            steps.run();
        }
    }

    private static void clearSession() throws Exception {
        // The tokens and their expiry are reset together, so no test inherits another's session.
        RestJWTAuthInterceptor.JWT = "";
        RestJWTAuthInterceptor.REFRESH_TOKEN = "";
        Field expire = RestJWTAuthInterceptor.class.getDeclaredField("EXPIRE_TIME");
        expire.setAccessible(true);
        // ButterKnife's click debounce is one static flag, re-set by a post a test may leave unrun
        Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        expire.setLong(null, 0L);
        UserInfoManager.getInstance().setUser(null);
        UserInfoManager.getInstance().setVactor(null);
        UserInfoManager.getInstance().setUserBalance(null);
        UserInfoManager.getInstance().setWhiteDiamonBalance(null);
        UserInfoManager.getInstance().setVactorMenus(null);
        // Forgets the version check, so each test runs it afresh.
        SystemInfoManager.getInstance().checked = false;
        SystemInfoManager.getInstance().newVersion = null;
        SystemInfoManager.getInstance().url = null;
        Pingpp.setResultForTest(null, null, null);
    }

    private static void destroy(ActivityController<? extends Activity> c) {
        // Already destroyed activities are skipped, so a controller destroyed by CLEAR_TASK is not
        // destroyed twice.
        if (!c.get().isDestroyed()) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already paused or stopped: finish the lifecycle from where it is
                c.destroy();
            }
        }
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, letting background threads work and its clock follow real time, until
     * the condition holds; fails after timeoutMs.
     */
    protected static void waitUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs due work before the check, so a condition already met returns without sleeping.
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Checked after the condition, so the condition gets one last try at the deadline.
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + timeoutMs + " ms");
            }
            sleep(20);
            // The paused looper's clock does not move by itself. Advancing it 20 ms for each 20 ms
            // slept lets delayed posts fall due at about real time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Waits (up to 10 s) until the app's requests under way (queued or running) have answered and
     * their answers have run on the main looper, answers that start new requests included.
     */
    protected static void settle() {
        // An answer that idle runs may start new requests. Counting again after idle catches them,
        // and the loop ends on a pass that finds none.
        do {
            waitUntil(() -> calls() == 0, 10000);
            idle();
        } while (calls() > 0);
    }

    protected static int calls() {
        try {
            OkHttpClient client = client();
            // Queued calls count too: they have not started yet, but they will answer.
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets ms of real time pass with the main looper running. */
    protected static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The timeout is ms + 1000 so the wait itself never fails. For example, pass(1500) waits
        // 1.5 s under a 2.5 s limit.
        waitUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Brings up the activity the intent names (explicit, or resolved through the manifest). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        // An implicit intent, such as the launcher one, gets the class the manifest resolves it
        // to. It fails if nothing matches.
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // Every activity started so far is destroyed before the new one comes up. Their
        // controllers stay in the list, and destroy skips them later.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : controllers) {
                destroy(c);
            }
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> top = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
        // Only the top entry can take the intent, and only while it is neither finishing nor
        // destroyed.
        if (top != null && top.get().getClass() == type && !top.get().isFinishing() && !top.get().isDestroyed()
                && singleTop(intent)) {
            // a singleTop activity on top gets the intent in onNewIntent, as Android does
            top.newIntent(intent);
            idle();
            return (T) top.get();
        }
        // setup runs create, start, resume and makes the activity visible. idle then runs what
        // those steps posted.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        c.setup();
        idle();
        return (T) c.get();
    }

    private boolean singleTop(Intent intent) {
        try {
            // Either the intent's flag or the manifest's launchMode makes it singleTop. An unknown
            // component counts as not singleTop.
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app.getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(new Intent(app, type));
    }

    /** The next intent the app started for an activity (waits up to 20 s), or fails. */
    protected Intent nextIntent() {
        final Intent[] found = new Intent[1];
        // a permission request (LoginActivity's) is the system's dialog, not a screen: skipped
        waitUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(found[0].getAction()), 20000);
        return found[0];
    }

    /** Brings up the activity the app starts next; finished ones are destroyed first. */
    protected <T extends Activity> T next() {
        Intent intent = nextIntent();
        // Destroys finished screens before the new one comes up, so they are not left paused under
        // it.
        destroyFinished();
        return start(intent);
    }

    /** Destroys the activities that have finished (after a back press, say), as Android does. */
    protected void destroyFinished() {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get().isFinishing()) {
                destroy(c);
            }
        }
        idle();
    }

    /** Signs a seeded user in through LoginActivity (mobile, get code, logged SMS code, login). */
    protected <T extends Activity> T login(String mobile) {
        return signIn(start(LoginActivity.class), mobile);
    }

    /** Signs in on an open LoginActivity; returns the activity the app then opens, once its first loads have answered. */
    protected <T extends Activity> T signIn(Activity login, String mobile) {
        type(login, R.id.account_text, mobile);
        click(login, R.id.get_code);
        waitUntil(() -> Backend.lastSmsCode(mobile) != null, 20000);
        type(login, R.id.code_text, Backend.lastSmsCode(mobile));
        click(login, R.id.login_btn);
        T landed = next();
        // Returns only once the landed screen's first requests have answered.
        settle();
        return landed;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        // Also runs ButterKnife's post that re-enables clicks, so the next click is not swallowed.
        idle();
    }

    /** Taps the shown view whose text is the given one (or its nearest clickable parent), as a user taps a label. */
    protected static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no shown text " + text, v);
        // Climbs to the nearest clickable ancestor. If none is clickable, the outermost view
        // reached is tapped.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    protected static View find(View view, String text) {
        // Hidden subtrees are skipped, so a label under a gone or unshown parent is not found.
        if (!view.isShown()) {
            return null;
        }
        // Matches the trimmed text exactly and case-sensitively. The first match in depth-first
        // order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the service the app started next (waits up to 20 s) as Android does: create and
     * onStartCommand (an IntentService then works on its own thread); returns it.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T nextService() {
        final Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(app).getNextStartedService()) != null, 20000);
        try {
            Class<T> type = (Class<T>) Class.forName(found[0].getComponent().getClassName());
            // Flags 0 and startId 1 stand for a first, plain start.
            return Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last toast shown, or null. */
    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews (buttons and fields included) under the activity's window. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Blank texts are dropped and the rest are trimmed.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** A finger down on v, held for ms, then lifted. */
    protected static void hold(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and touch the view at (1, 1).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pass(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
        // 300 ms after the lift lets what the release posts run.
        pass(300);
    }

    /**
     * A finger pulls the swipe layout down by half its height and lets go; the layout starts
     * refreshing and, at the end of its spinner's animation (which Robolectric does not draw), calls
     * its listener.
     */
    protected static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Pulls to half the height in 10 moves of h/10, 20 ms apart. For example, a 1000 px layout
        // is pulled to 500 px over 200 ms and released at 250 ms.
        int h = layout.getHeight() / 2;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, h * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, h, 0));
        assertTrue("not refreshing", layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /** The item count the list's adapter has told its observers of, from now on (a RecyclerView lays out by it). */
    protected static AtomicInteger toldCount(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Starts from the count at registration. For example, 5 items plus an insert of 3 reads 8,
        // while onChanged reads the adapter afresh.
        AtomicInteger told = new AtomicInteger(adapter.getItemCount());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told.set(adapter.getItemCount());
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told.addAndGet(count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.addAndGet(-count);
            }
        });
        return told;
    }

    /** The popup window showing now (the latest one), or null. */
    protected static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** A window's size as the window manager measures it: exact, MATCH_PARENT (the max), else at most max. */
    private static int spec(int size, int max) {
        // A size of 600 gives exactly 600, MATCH_PARENT gives exactly max, and WRAP_CONTENT or 0
        // gives at most max.
        return size > 0 || size == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.makeMeasureSpec(size > 0 ? size : max, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
    }

    /** The dialog showing now (the latest one), or null. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Draws the activity's window, and the dialog (else the popup window) showing over it, into a PNG
     * {@code <buildDir>/screenshots/<name>.png}; returns the file.
     */
    protected static File screenshot(Activity activity, String name) {
        idle();
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet (width 0) is measured and laid out at the 1080x1920 screen
        // size.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a first frame starts the images' cross-fades; a second a second later shows them done
        root.draw(canvas);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Paints white over the first frame, so the second is drawn on a clean background.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = dialog();
        // A dialog wins over a popup, and only one of them is drawn.
        PopupWindow p = d == null ? popup() : null;
        if (d != null || p != null) {
            View top = d != null ? d.getWindow().getDecorView() : p.getContentView();
            top.measure(spec(p == null ? d.getWindow().getAttributes().width : p.getWidth(), w),
                    spec(p == null ? d.getWindow().getAttributes().height : p.getHeight(), h));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            // Dims the screen beneath, then centres the dialog or popup on it.
            canvas.drawColor(0x99000000);
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // Uses the buildDir property, or target under the working directory when it is unset.
        File dir = new File(System.getProperty("buildDir", "target"), "screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
