package com.dd.vactor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dd.vactor.app.VactorApplication;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Base of the app's screens: reports the page's start and end to the statistics (activity
 * duration tracking is off, so each page reports itself), holds the base statistics map the
 * screen's events carry, and keeps a screen that has @Subscribe methods registered with the
 * EventBus from its creation to its destruction. The toolbar's up arrow leaves the screen.
 */
public class UmengBaseActivity extends AppCompatActivity {

    /**
     * A field initializer, so it runs at construction. The VactorApplication instance must exist
     * by then.
     */
    protected Map<String, String> statMap = VactorApplication.getInstance().createBaseStatMap();

    private boolean eventBusRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when registering a class with no @Subscribe methods or one already
        // registered, hence both checks.
        if (hasSubscriber(getClass(), UmengBaseActivity.class) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // onDestroy unregisters only what this class registered.
            eventBusRegistered = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages are named by their simple class name, so each subclass reports under its own name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (eventBusRegistered && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        eventBusRegistered = false;
        super.onDestroy();
    }

    /**
     * Whether cls, or one of its superclasses below base, declares a method marked @Subscribe.
     */
    static boolean hasSubscriber(Class<?> cls, Class<?> base) {
        // Stops at base, so UmengBaseActivity and its superclasses are never scanned.
        for (Class<?> c = cls; c != null && c != base; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
