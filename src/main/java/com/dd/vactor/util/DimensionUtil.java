/*
 * Converts between dp and pixels with the display density, and reports the screen size as a Rect
 * anchored at (0,0).
 */
package com.dd.vactor.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DimensionUtil {

    public static float dpToPx(Context context, float v) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // With density 2.0, 16 dp gives 32.0 px, and pxToDp(32) gives 16.0.
        return v * dm.density;
    }

    public static float pxToDp(Context context, int v) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return v / dm.density;
    }

    // 坐标点 （0,0) 长，宽
    public static Rect getSreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;
        return new Rect(0, 0, screenWidth, screenHeigh);
    }
}
