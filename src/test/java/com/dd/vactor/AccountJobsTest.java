package com.dd.vactor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import backend.Backend;

import com.dd.vactor.activity.LoginActivity;
import com.dd.vactor.activity.MainNavActivity;
import com.dd.vactor.activity.RegisterActivity;
import com.dd.vactor.activity.SettingActivity;
import com.dd.vactor.activity.VactorMainNavActivity;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.remote.RestJWTAuthInterceptor;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs (start, sign-in by SMS or WeChat/QQ, signed out elsewhere, log out), each run through the app's own screens against the stand-ins. */
public class AccountJobsTest extends AppTestCase {

    private static SharedPreferences prefs() {
        return VactorApplication.getInstance().getSharedPreferences();
    }

    private Activity launch() {
        // Launching through the MAIN/LAUNCHER intent starts whichever activity the manifest marks
        // as launcher, without naming the splash class.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
    }

    /** Start: a first launch shows the splash for at least 4 s, caches both banners, then opens the login screen. */
    @Test
    public void firstLaunchGoesFromSplashToLogin() {
        long started = System.currentTimeMillis();
        Activity splash = launch();
        // The wait keeps the screenshot and the checks below from racing the splash's banner
        // calls.
        waitUntil(() -> !prefs().getString("login_bg_key", "").isEmpty(), 5000);
        screenshot(splash, "splash");
        Activity login = next();
        // Timed from before the launch, so the 4 s includes the banner fetch.
        assertTrue(System.currentTimeMillis() - started >= 4000);
        assertTrue(login instanceof LoginActivity);
        assertEquals("http://api.voiceroom.example/files/splash.png", prefs().getString("splash_image", ""));
        assertEquals("http://api.voiceroom.example/files/login-bg.png", prefs().getString("login_bg_key", ""));
        assertEquals(1, prefs().getInt("audit_version_key", -1));
    }

    /**
     * Start: with a stored token the splash signs in again; a vactor gets the vactor screens unless the
     * audit state for this channel and version is not 1. When every audit attempt fails, the splash
     * still moves on, with the default state.
     */
    @Test
    public void launchWithTokenRoutesByAccountAndAuditState() {
        login(VACTOR_MOBILE);
        // With no auditVersions the audit calls fail. The splash must still route, and nothing is
        // stored.
        Backend.seed().remove("auditVersions");
        launch();
        assertTrue(next() instanceof VactorMainNavActivity);
        // -1 is the default passed to getInt, so this checks that no audit state was stored.
        assertEquals(-1, prefs().getInt("audit_version_key", -1));

        Backend.seed().put("auditVersions", new String[]{"official:1.0"});
        launch();
        Activity main = next();
        assertTrue(main instanceof MainNavActivity);
        // With an entry for this channel and version, the stored state is 2 and a vactor is routed
        // to MainNavActivity.
        assertEquals(2, prefs().getInt("audit_version_key", -1));
        assertEquals("Luna", UserInfoManager.getInstance().getUser().getNick());
    }

    /** Sign-in: mobile and SMS code sign a seeded user in, onto the user's main screen. */
    @Test
    public void mobileAndSmsCodeSignIn() {
        Activity main = login(USER_MOBILE);
        // Gives the main screen time to load the profile before its texts are read.
        pass(1000);
        screenshot(main, "main");
        assertTrue(main instanceof MainNavActivity);
        assertTrue(texts(main).contains("Tom"));
        assertFalse(RestJWTAuthInterceptor.JWT.isEmpty());
    }

    /** Sign-in: the login form's checks: empty number, a short number, the countdown, an empty code, a wrong code. */
    @Test
    public void loginFormChecksItsInput() {
        LoginActivity login = start(LoginActivity.class);
        TextView getCode = login.findViewById(R.id.get_code);
        click(login, R.id.login_btn);
        assertEquals(app.getString(R.string.no_mobile_error), lastToast());
        type(login, R.id.account_text, "1390000");
        click(login, R.id.get_code);
        assertEquals(app.getString(R.string.mobile_length_error), lastToast());

        type(login, R.id.account_text, USER_MOBILE);
        click(login, R.id.get_code);
        // The countdown label appears only after the code request has answered.
        waitUntil(() -> getCode.getText().toString().startsWith("等待("), 5000);
        assertFalse(getCode.isEnabled());
        click(login, R.id.login_btn);
        assertEquals(app.getString(R.string.no_code_error), lastToast());

        String code = Backend.lastSmsCode(USER_MOBILE);
        // Picks a code that always differs from the one that was sent.
        type(login, R.id.code_text, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_btn);
        waitUntil(() -> "wrong or expired code".equals(lastToast()), 5000);
        // No activity was started, so the wrong code left the user on the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        screenshot(login, "wrong-code");
    }

    /** Sign-in: an unknown mobile signs up with an empty nick and names itself on RegisterActivity. */
    @Test
    public void newUserCompletesProfileOnRegisterScreen() {
        Activity register = login("13700000009");
        assertTrue(register instanceof RegisterActivity);
        click(register, R.id.submit_btn);
        assertEquals(app.getString(R.string.no_nick_error), lastToast());
        type(register, R.id.text_edit, "Neo");
        click(register, R.id.rb_male);
        click(register, R.id.submit_btn);
        assertTrue(next() instanceof MainNavActivity);
        long uid = UserInfoManager.getInstance().getUser().getUid();
        assertEquals("Neo", Backend.user(uid).getString("nick"));
        assertEquals(0, Backend.user(uid).getIntValue("sex"));
    }

    /** Third-party sign-in: a WeChat account the backend does not know is registered with the platform's profile. */
    @Test
    public void weChatSignInRegistersUnknownAccount() {
        // System properties last for the whole JVM, so tests run later in the same process also
        // see them unless they are cleared.
        System.setProperty("vactor.thirdlogin.uid", "wx-neo");
        System.setProperty("vactor.thirdlogin.name", "Neo");
        System.setProperty("vactor.thirdlogin.gender", "男");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.wx_login_btn);
        assertTrue(next() instanceof MainNavActivity);
        long uid = UserInfoManager.getInstance().getUser().getUid();
        assertEquals("3", Backend.user(uid).getString("thirdType"));
        assertEquals("wx-neo", Backend.user(uid).getString("thirdName"));
        assertEquals("Neo", Backend.user(uid).getString("nick"));
        assertEquals(0, Backend.user(uid).getIntValue("sex"));
    }

    /** Third-party sign-in: a QQ account (found by its union id) that belongs to a vactor is refused. */
    @Test
    public void qqSignInOfVactorIsRefused() {
        System.setProperty("vactor.thirdlogin.uid", "qq-open-echo");
        System.setProperty("vactor.thirdlogin.unionid", "qq-echo");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.qq_login_btn);
        waitUntil(() -> lastToast() != null, 5000);
        assertTrue(lastToast().startsWith("系统检测到本账号已注册声优"));
        // no session is left for the next start
        waitUntil(() -> RestJWTAuthInterceptor.JWT.isEmpty(), 5000);
        // Lets any delayed navigation run before checking that nothing was started.
        pass(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Signing in on another device signs this one out: the login screen opens alone with its notice. */
    @Test
    public void signInElsewhereSignsOut() {
        login(USER_MOBILE);
        // The same mobile signs in from another client with a different deviceId. The app has to
        // notice this and sign itself out.
        post("loginCode", "mobile=" + USER_MOBILE + "&type=1");
        post("verifyCode", "mobile=" + USER_MOBILE + "&code=" + Backend.lastSmsCode(USER_MOBILE)
                + "&type=1&deviceId=other-device&os=1");
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        Dialog notice = dialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains("下线通知"));
        // The notice cannot be dismissed with back or by touching outside it.
        assertFalse(shadowOf(notice).isCancelable());
        screenshot(login, "signed-out");
        assertNull(UserInfoManager.getInstance().getUser());
        assertEquals("", RestJWTAuthInterceptor.JWT);
    }

    /** Log out from the settings screen: back to the login screen, the backend session ended. */
    @Test
    public void logOutFromSettings() {
        Activity main = login(USER_MOBILE);
        String token = RestJWTAuthInterceptor.JWT;
        clickText(main, "系统设置");
        Activity settings = next();
        assertTrue(settings instanceof SettingActivity);
        clickText(settings, "退出登录");
        assertTrue(next() instanceof LoginActivity);
        waitUntil(() -> RestJWTAuthInterceptor.JWT.isEmpty(), 5000);
        // Logout on the backend side: the account's deviceId is cleared.
        assertEquals("", Backend.user(2001).getString("deviceId"));
        // The token saved before logout must now be refused.
        assertEquals(401, post("user/myMoney", "", token));
    }

    private static int post(String path, String form) {
        return post(path, form, "");
    }

    /** A call to the backend from another client (another device, or a token the app dropped). */
    private static int post(String path, String form, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + "/" + path).openConnection();
            // The read timeout stops a hung backend from blocking the test forever.
            c.setReadTimeout(20000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // An empty token sends an empty Authorization header, which counts as no session.
            c.setRequestProperty("Authorization", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            // getInputStream throws for a status of 400 or above, so the error stream is read
            // instead.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                // The "\A" delimiter reads the whole body as one token before the stream closes.
                // The text itself is not used.
                new Scanner(in).useDelimiter("\\A").hasNext();
            }
            return status;
        } catch (IOException e) {
            // An I/O failure fails the test instead of returning a status.
            throw new AssertionError(e);
        }
    }
}
