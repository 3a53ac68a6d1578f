// Plain stand-in for the share/login service's third-party sign-in: the profile comes from system properties (vactor.thirdlogin.*).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * A sign-in answers onComplete with the profile that these system properties give: vactor.thirdlogin.uid
 * (required), vactor.thirdlogin.name, vactor.thirdlogin.avatar, vactor.thirdlogin.gender and
 * vactor.thirdlogin.unionid (the uid when unset). Without a uid it answers onCancel, as when the
 * platform's app is not on the device.
 */
public class UMShareAPI {

    public static final String PROPERTY_PREFIX = "vactor.thirdlogin.";

    private static final int ACTION_AUTH_INFO = 2;
    private static final int ACTION_DELETE = 1;
    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Drops the sign-in kept for a platform; the stand-in keeps none, so this only answers the listener. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> profile = readProfile();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    listener.onCancel(platform, ACTION_AUTH_INFO);
                } else {
                    listener.onComplete(platform, ACTION_AUTH_INFO, profile);
                }
            }
        });
    }

    public void release() {
    }

    /**
     * Ignored here; the real API needs this call to finish a sign-in whose answer comes back to
     * the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static Map<String, String> readProfile() {
        String uid = System.getProperty(PROPERTY_PREFIX + "uid");
        if (uid == null || uid.trim().isEmpty()) {
            return null;
        }
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", uid);
        profile.put("unionid", System.getProperty(PROPERTY_PREFIX + "unionid", uid));
        profile.put("name", System.getProperty(PROPERTY_PREFIX + "name", ""));
        profile.put("iconurl", System.getProperty(PROPERTY_PREFIX + "avatar", ""));
        profile.put("gender", System.getProperty(PROPERTY_PREFIX + "gender", ""));
        return profile;
    }
}
