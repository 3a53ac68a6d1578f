package com.dd.vactor.util;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Clears the unread count shown on the launcher icon.
 */
public class BadgeUtil {

    /**
     * Cancels the app's notifications, which carry the badge on newer launchers, and tells
     * launchers that keep their own count (the BADGE_COUNT_UPDATE broadcast) that it is 0.
     * iconResId is the launcher icon the badge belongs to; a launcher with no launch activity for
     * this package gets no broadcast.
     */
    public static void resetBadgeCount(Context context, int iconResId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // This clears every notification of the app, not only those that show a count.
            nm.cancelAll();
        }
        // The launch activity's component goes into the broadcast so it names the activity behind
        // the launcher icon.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        // Launchers without this broadcast ignore it, so sending it is harmless where it has no
        // effect.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        intent.putExtra("badge_icon", iconResId);
        context.sendBroadcast(intent);
    }
}
