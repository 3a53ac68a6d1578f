// Plain stand-in for a phone maker's push channel registration: there is no such channel here, so it only logs.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
        Log.d("MiPushRegister", "vendor push channel not present; registration skipped");
    }
}
