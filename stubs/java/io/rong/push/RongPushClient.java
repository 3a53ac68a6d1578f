// Stand-in for the IM SDK's push client: the phone makers' push channels are not rebuilt, the in-memory cloud pushes through the app's receiver.
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    /**
     * Only PRIVATE here; the SDK defines more types.
     */
    public enum ConversationType {
        PRIVATE
    }

    /** A maker's push channel: none is reachable here, so nothing is registered. */
    public static void registerHWPush(Context context) {
    }

    /** A maker's push channel: none is reachable here, so nothing is registered. */
    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
