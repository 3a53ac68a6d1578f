package com.dd.vactor.fragment;

import android.support.v4.app.Fragment;

import com.dd.vactor.app.VactorApplication;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Base of the app's fragments: reports the page's start and end to the statistics, holds the base
 * statistics map the fragment's events carry, and registers a fragment that has @Subscribe
 * methods with the EventBus until it is destroyed. The registration is made when the fragment
 * first resumes, after its own onStart, so a fragment that registers itself there (and
 * unregisters in onStop) is left to do so.
 */
public class UmengBaseFragment extends Fragment {

    /**
     * Each instance gets its own base map when it is constructed.
     */
    protected Map<String, String> statMap = VactorApplication.getInstance().createBaseStatMap();

    private boolean eventBusRegistered;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // This registers at most once per instance. isRegistered leaves alone a fragment that
        // registered itself, and eventBusRegistered records only the registration this class made.
        if (!eventBusRegistered && hasSubscriber() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume, so each start has a matching end.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // Only a registration made by onResume is undone here; one the subclass made itself is its
        // own to remove.
        if (eventBusRegistered && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        eventBusRegistered = false;
        super.onDestroy();
    }

    private boolean hasSubscriber() {
        // Walks from the concrete class up to, but not including, this class, which declares no
        // subscribers of its own.
        for (Class<?> c = getClass(); c != null && c != UmengBaseFragment.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
