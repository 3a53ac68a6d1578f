package com.dd.vactor.util;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sizes a dialog's window to the screen width; the dialog keeps the vertical gravity it set
 * itself.
 */
public class DialogUtil {

    /**
     * Full screen width, with no window padding.
     */
    public static void Dialog_WidthSetting(Dialog dialog) {
        Window window = dialog.getWindow();
        // Clearing the decor padding lets the window reach the screen edges. Without it the
        // theme's inset stays even at MATCH_PARENT.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Full screen width, centred horizontally.
     */
    public static void Dialog_WidthCenterSetting(Dialog dialog) {
        Dialog_WidthCenterSetting(dialog, 1.0F);
    }

    /**
     * widthRatio of the screen width, centred horizontally; for example 0.9 on a 1080px screen
     * gives 972px.
     */
    public static void Dialog_WidthCenterSetting(Dialog dialog, float widthRatio) {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * widthRatio);
        // Only the vertical bits of the existing gravity survive, so a left or right gravity
        // becomes centre.
        int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        lp.gravity = vertical | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
    }
}
