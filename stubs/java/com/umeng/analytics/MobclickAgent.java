// Plain stand-in for the analytics service: events are logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    /** One event: its id, its attributes (never null) and its value (0 when none was given). */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, Map<String, String> attributes, int value) {
            this.id = id;
            this.attributes = attributes == null
                    ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(attributes));
            this.value = value;
        }
    }

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void onEvent(Context context, String eventId) {
        record(new Event(eventId, null, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(new Event(eventId, map, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record(new Event(eventId, map, value));
    }

    /** Marks a page as shown; onPageEnd logs how long it was. */
    public static void onPageStart(String pageName) {
        synchronized (pageStarts) {
            pageStarts.put(pageName, SystemClock.elapsedRealtime());
        }
    }

    public static void onPageEnd(String pageName) {
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(pageName);
        }
        if (start != null) {
            Log.d(TAG, "page " + pageName + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onResume(Context context) {
        Log.d(TAG, "session resumed: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session paused: " + context.getClass().getSimpleName());
    }

    private static void record(Event event) {
        Log.d(TAG, "event " + event.id + " " + event.attributes + (event.value != 0 ? " value=" + event.value : ""));
    }
}
