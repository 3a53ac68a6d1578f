// Plain stand-in for the voice engine (an audio device): it keeps the channel, role, mute and pitch it is given and answers the handler; no audio is carried.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Handler callbacks come on the main thread. Methods answer 0 when done and a negative number
 * when refused (joining while in a channel).
 */
public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int clientRole;
    private String channel;
    private long joinTime;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;
    private double localVoicePitch = 1.0;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Throws when no app id is given, as the engine cannot start without one. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.trim().isEmpty()) {
            throw new IllegalArgumentException("voice engine needs an app id");
        }
        return new RtcEngine(handler);
    }

    /** Releases the engine's audio device; this stand-in holds none, so nothing is left to free. */
    public static void destroy() {
    }

    /**
     * The profile is ignored here; the real engine applies it and wants it set before joining.
     */
    public synchronized int setChannelProfile(int profile) {
        return 0;
    }

    public synchronized int setClientRole(int role, String permissionKey) {
        clientRole = role;
        return 0;
    }

    public synchronized int disableVideo() {
        return 0;
    }

    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        if (channel != null) {
            return -1;
        }
        channel = channelName;
        joinTime = SystemClock.elapsedRealtime();
        final long start = joinTime;
        // Posted to the main Looper here; the real engine calls its handler on its own worker
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - start));
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinTime) / 1000);
        channel = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public synchronized int setLocalVoicePitch(double pitch) {
        localVoicePitch = pitch;
        return 0;
    }

    /** The channel joined, or null when in none. */
    public synchronized String getChannel() {
        return channel;
    }

    public synchronized int getClientRole() {
        return clientRole;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized boolean isRemoteAudioMuted() {
        return remoteAudioMuted;
    }

    public synchronized double getLocalVoicePitch() {
        return localVoicePitch;
    }
}
