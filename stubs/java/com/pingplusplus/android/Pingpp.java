// Plain stand-in for the billing service: every payment answers unpaid ("cancel"); only a test's own call sets another result.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;

/**
 * createPayment opens no payment screen: it hands the caller's onActivityResult the result
 * (REQUEST_CODE_PAYMENT, RESULT_OK, extras pay_result / error_msg / extra_msg) on the main thread,
 * as the payment screen would on closing. The result is "cancel" unless a test has called
 * setResultForTest.
 */
public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 241;

    private static final String UNPAID = "cancel";
    private static volatile String[] answer = {UNPAID, "", ""};

    public static void createPayment(final Fragment fragment, String charge) {
        final Intent data = resultIntent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
            }
        });
    }

    public static void createPayment(final Activity activity, String charge) {
        final Intent data = resultIntent();
        final Method onActivityResult = findOnActivityResult(activity.getClass());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException("payment result not delivered", e);
                }
            }
        });
    }

    /**
     * For tests only: the result the next payments answer with (pay_result "success", "fail",
     * "cancel" or "invalid", with error_msg and extra_msg). A null payResult restores "cancel".
     */
    public static void setResultForTest(String payResult, String errorMsg, String extraMsg) {
        answer = payResult == null
                ? new String[]{UNPAID, "", ""}
                : new String[]{payResult, errorMsg, extraMsg};
    }

    private static Intent resultIntent() {
        String[] current = answer;
        Intent data = new Intent();
        data.putExtra("pay_result", current[0]);
        data.putExtra("error_msg", current[1]);
        data.putExtra("extra_msg", current[2]);
        return data;
    }

    // onActivityResult is protected on Activity, so it is found on the caller's class or the
    // nearest superclass that declares it.
    private static Method findOnActivityResult(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        throw new IllegalStateException("no onActivityResult on " + type);
    }
}
