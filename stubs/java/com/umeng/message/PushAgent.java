// Plain stand-in for the push service: registration answers with a device id kept on the device; no server is reached.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "push_stand_in";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static PushAgent instance;

    private final String deviceToken;
    private final TagManager tagManager = new TagManager();

    private PushAgent(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            // The device id is made once and kept, as a registration would keep it.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).commit();
        }
        deviceToken = token;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Answers onSuccess with the device id on the main thread, as a finished registration would. */
    public void register(final IUmengRegisterCallback callback) {
        // Answers only onSuccess; onFailure is never called here, while the real agent calls it
        // when registration with the server fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    /** The device id; never null. */
    public String getRegistrationId() {
        return deviceToken;
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
