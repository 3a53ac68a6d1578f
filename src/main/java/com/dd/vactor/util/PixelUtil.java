package com.dd.vactor.util;

import android.content.Context;

public class PixelUtil {

    /**
     * dp to whole pixels, rounded: 10dp at density 1.5 gives 15px.
     */
    public static int Dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so a negative dp rounds up: -10dp at 1.5 gives -14px.
        return (int) (dp * density + 0.5f);
    }
}
