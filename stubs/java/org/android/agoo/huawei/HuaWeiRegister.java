// Plain stand-in for a phone maker's push channel registration: there is no such channel here, so it only logs.
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Context context) {
        Log.d("HuaWeiRegister", "vendor push channel not present; registration skipped");
    }
}
