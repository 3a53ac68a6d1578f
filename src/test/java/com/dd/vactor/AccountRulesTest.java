package com.dd.vactor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.ChatRoomActivity;
import com.dd.vactor.activity.LoginActivity;
import com.dd.vactor.activity.MainActivity;
import com.dd.vactor.activity.SettingActivity;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.User;
import com.dd.vactor.remote.RestJWTAuthInterceptor;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ActivityUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: token refresh, where a sign-in goes on to, switching account. */
public class AccountRulesTest extends AppTestCase {

    /**
     * The body of one myMoney answer. A failure gives an empty object, so getIntValue("code")
     * reads 0 and the caller's assertEquals fails rather than waiting forever.
     */
    private static JSONObject myMoney() {
        final JSONObject[] answer = new JSONObject[1];
        UserService.myMoney(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                answer[0] = body;
            }

            @Override
            public void onFailure(IOException e) {
                answer[0] = new JSONObject();
            }
        });
        // The callback runs on the paused main looper, so only waitUntil makes it run. The helper
        // fails if no answer comes within 5 s.
        waitUntil(() -> answer[0] != null, 5000);
        return answer[0];
    }

    /**
     * An expired token is refreshed and the call retried once; when the retry is refused too, the
     * stored tokens are dropped.
     */
    @Test
    public void expiredTokenIsRefreshedThenDroppedWhenRetryFails() {
        // Tokens live 1 s. After 1.5 s the call goes out with an expired token, so a 200 here
        // means the refresh and retry worked.
        Backend.tokenTtlMs = 1000;
        login(USER_MOBILE);
        pass(1500);
        assertEquals(200, myMoney().getIntValue("code"));
        assertFalse(RestJWTAuthInterceptor.JWT.isEmpty());

        // With a zero lifetime even the refreshed token has expired, so the retry is refused as
        // well. The 1100 ms wait runs past the previous 1 s lifetime.
        Backend.tokenTtlMs = 0;
        pass(1100);
        assertEquals(401, myMoney().getIntValue("code"));
        assertEquals("", RestJWTAuthInterceptor.JWT);
        assertEquals("", VactorApplication.getInstance().getSharedPreferences().getString("token", null));
    }

    /**
     * After the IM connects, the referer's type picks the next screen (0: none, 1: MainActivity,
     * 3: the class named, 4: the chat room); a token the IM refuses keeps the screen and runs the
     * version check.
     */
    @Test
    public void refererPicksTheNextScreen() {
        User user = new User();
        user.setUid(2001);
        user.setNick("Tom");
        Activity from = start(LoginActivity.class);
        // An empty referer Bundle carries no type, which is read as type 0: the login screen
        // finishes and nothing new starts.
        ActivityUtil.gotoRefererActivity(null, "im-token", user, null, (LoginActivity) from, new Bundle());
        waitUntil(from::isFinishing, 5000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Indexed by referer type. Types 0 and 2 are not checked in the loop, so their slots are
        // null.
        Class<?>[] screens = {null, MainActivity.class, null, SettingActivity.class, ChatRoomActivity.class};
        for (int type : new int[]{1, 3, 4}) {
            Bundle referer = new Bundle();
            referer.putInt(ActivityUtil.BUNDLE_KEY_TYPE, type);
            // Every referer carries both the class for type 3 and the roomId for type 4. Each type
            // reads only what it needs.
            referer.putSerializable(ActivityUtil.BUNDLE_KEY_CLASS, SettingActivity.class);
            referer.putString("roomId", "1");
            ActivityUtil.gotoRefererActivity(null, "im-token", user, null, (LoginActivity) from, referer);
            assertEquals(screens[type].getName(), nextIntent().getComponent().getClassName());
        }

        // A newer version on the backend makes the version check show a dialog, which is what the
        // wait below watches for.
        Backend.seed().getJSONObject("version").put("newVersion", "1.1.0");
        Activity stays = start(LoginActivity.class);
        Bundle main = new Bundle();
        main.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_MAIN_NAV);
        // An empty IM token is one the IM refuses.
        ActivityUtil.gotoRefererActivity(null, "", user, null, (LoginActivity) stays, main);
        waitUntil(() -> dialog() != null, 5000);
        assertFalse(stays.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Switching account signs out and opens the login screen with a referer to MainActivity. */
    @Test
    public void shiftAccountSignsOutToLogin() {
        Activity main = login(USER_MOBILE);
        ActivityUtil.shiftAccount(main);
        Intent login = nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ActivityUtil.REFERER_TYPE_MAIN, login.getIntExtra(ActivityUtil.BUNDLE_KEY_TYPE, -1));
        assertTrue(main.isFinishing());
        waitUntil(() -> RestJWTAuthInterceptor.JWT.isEmpty(), 5000);
        assertNotNull(login.getSerializableExtra(ActivityUtil.BUNDLE_KEY_CLASS));
    }
}
