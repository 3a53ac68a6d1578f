// Plain stand-in for the voice engine's event handler (the callbacks the app overrides).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** What a finished stay in a channel came to. */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;

        @Override
        public String toString() {
            return "RtcStats{totalDuration=" + totalDuration + "}";
        }
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }
}
