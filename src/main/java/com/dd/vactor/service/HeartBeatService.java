package com.dd.vactor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.remote.UserService;

/**
 * Reports user/heartBeat once a minute while the app runs and a user is signed in, so the server
 * knows the user is online. Starting it again does not add a second beat.
 */
public class HeartBeatService extends Service {

    private static final long INTERVAL = 60 * 1000;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against a second chain of beats when onStartCommand runs again on a started service.
     * Only onDestroy resets it.
     */
    private boolean beating = false;

    private Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (UserInfoManager.getInstance().getUser() != null) {
                UserService.heartBeat();
            }
            // Reposting itself keeps the chain alive while no user is signed in, so a later
            // sign-in is reported within a minute.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!beating) {
            beating = true;
            handler.post(beat);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the pending post ends the chain. Otherwise the runnable would keep firing on
        // the main looper after the service is gone.
        handler.removeCallbacks(beat);
        beating = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
