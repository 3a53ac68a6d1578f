/*
 * Shows a splash image and decides where the app goes after launch. A banner URL and colour cached
 * in shared preferences are shown at once, and two banner configs from the server are cached for
 * later launches. It also starts the heartbeat service, runs auto-login, and checks the audit
 * config with up to three tries. Those network callbacks set shared flags and user fields. A
 * one-second timer polls these and, once login and audit have both resolved and at least four
 * ticks have passed, routes to the main screen or to login.
 */
package com.dd.vactor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.BannerConfig;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.remote.AdService;
import com.dd.vactor.remote.AuthService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.SystemService;
import com.dd.vactor.service.HeartBeatService;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends UmengBaseActivity {
    @BindView(R.id.splash_img) ImageView splashImageView;
    @BindView(R.id.splash_color) View splashColorView;
    /**
     * Preference keys that carry the splash banner URL and colour from one launch to the next, so
     * a later launch can show the image before any request returns.
     */
    private final static String SPLASH_KEY = "splash_image";
    private final static String SPLASH_COLOR_KEY = "splash_color";

    /**
     * Set by the auto-login callback on both success and failure; the timer waits for it together
     * with isCheckAudit.
     */
    private boolean dataReceived = false;
    /**
     * True once the audit config succeeds or its retries run out, so the timer can never wait
     * forever on it.
     */
    private boolean isCheckAudit = false;
    private String logalSplashUrl;
    private String logalSplashColor;
    /**
     * True when a cached URL existed at start; it decides whether the splash banner response only
     * updates the cache or also fills the view.
     */
    private boolean hasLoadImage = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts timer ticks; with a one-second period, tick 4 comes about four seconds after
     * creation, which is the shortest time the splash stays up.
     */
    private int seconds = 0;
    /**
     * Stays 1 if the audit never succeeds, and 1 is the only value that allows the vactor
     * navigation type.
     */
    private int auditStatus = 1;
    /**
     * Filled by auto-login; when it is still null at navigation time the user is sent to the login
     * screen.
     */
    private String token;
    private User user;
    private Vactor vactor;
    private TimerTask task;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        SharedPreferences preferences = VactorApplication.getInstance().getSharedPreferences();
        logalSplashUrl = preferences.getString(SPLASH_KEY, "");
        logalSplashColor = preferences.getString(SPLASH_COLOR_KEY, "");
        if (!StringUtil.isEmpty(logalSplashUrl)) {
            hasLoadImage = true;
            // Posting to the main looper queues the image load until after onCreate returns,
            // instead of running it inline.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.loadImage(SplashActivity.this, logalSplashUrl,
                            R.drawable.image_place_hoder, splashImageView);
                    if (!StringUtil.isEmpty(logalSplashColor)) {
                        try {
                            // Color.parseColor throws on a string it can't parse, so a bad cached
                            // colour is caught and logged rather than crashing the splash.
                            splashColorView.setBackgroundColor(Color.parseColor(logalSplashColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // With no cached URL, the bundled drawable shows until the server banner, if any,
            // loads below.
            splashImageView.setImageResource(R.drawable.splash_word);
        }

        AdService.getBanner("splash", new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                // Only the first banner of the splash config is used.
                JSONObject config = responseBody.getJSONObject("data").getJSONObject("bannerConfig");
                if (config != null) {
                    JSONArray array = config.getJSONArray("banners");
                    List<BannerConfig> bannerConfigs = JSONObject.parseArray(array.toJSONString(), BannerConfig.class);
                    BannerConfig bannerConfig = bannerConfigs.get(0);
                    // An image is already on screen, so a new banner is not swapped in now; it is
                    // only cached for the next launch. The cache is rewritten only when the URL
                    // differs, so a colour change with the same URL is not saved.
                    if (hasLoadImage) {
                        if (!logalSplashUrl.equals(bannerConfig.getUrl())) {
                            SharedPreferences preferences = VactorApplication.getInstance().getSharedPreferences();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(SPLASH_KEY, bannerConfig.getUrl());
                            editor.putString(SPLASH_COLOR_KEY, bannerConfig.getColor());
                            editor.commit();
                        }
                    } else {
                        // First launch, or an emptied cache: the server banner is shown now and
                        // also cached.
                        ImageUtil.loadImage(SplashActivity.this, bannerConfig.getUrl(),
                                R.drawable.image_place_hoder, splashImageView);
                        if (!StringUtil.isEmpty(bannerConfig.getColor())) {
                            try {
                                splashColorView.setBackgroundColor(Color.parseColor(bannerConfig.getColor()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SharedPreferences preferences = VactorApplication.getInstance().getSharedPreferences();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(SPLASH_KEY, bannerConfig.getUrl());
                        editor.putString(SPLASH_COLOR_KEY, bannerConfig.getColor());
                        editor.commit();
                    }
                } else {
                    // The server returned no config, so the cached banner is cleared and the next
                    // launch falls back to the bundled drawable.
                    if (hasLoadImage) {
                        SharedPreferences preferences = VactorApplication.getInstance().getSharedPreferences();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(SPLASH_KEY, "");
                        editor.putString(SPLASH_COLOR_KEY, "");
                        editor.commit();
                    }
                }
            }
            // A failed request leaves the cache as it was.
            @Override
            public void onFailure(IOException e) {
            }
        });

        // The login banner is only cached here, under its own keys, and set to empty strings when
        // the server returns no config.
        AdService.getBanner("login", new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                JSONObject config = responseBody.getJSONObject("data").getJSONObject("bannerConfig");
                if (config != null) {
                    JSONArray array = config.getJSONArray("banners");
                    List<BannerConfig> bannerConfigs = JSONObject.parseArray(array.toJSONString(), BannerConfig.class);
                    BannerConfig bannerConfig = bannerConfigs.get(0);
                    SharedPreferences preferences = VactorApplication.getInstance().getSharedPreferences();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("login_bg_key", bannerConfig.getUrl());
                    editor.putString("login_color_key", bannerConfig.getColor());
                    editor.commit();
                } else {
                    SharedPreferences preferences = VactorApplication.getInstance().getSharedPreferences();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("login_bg_key", "");
                    editor.putString("login_color_key", "");
                    editor.commit();
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });

        Intent intent = new Intent(SplashActivity.this, HeartBeatService.class);
        startService(intent);

        task = new TimerTask() {
            @Override
            public void run() {
                // Ticks are counted from the first run, even while the requests are still pending.
                seconds ++;
                // Navigation happens on the first tick after both results are in, but never before
                // tick 4. For example, if login returns at 0.5 s and the audit returns at 6.2 s,
                // navigation runs on the tick at about 7 s.
                if (dataReceived && isCheckAudit && seconds >= 4) {
                    // Both are cancelled before navigating so that later ticks cannot navigate a
                    // second time.
                    timer.cancel();
                    task.cancel();
                    if (token != null) {
                        Bundle bundle = new Bundle();
                        // The vactor navigation type needs both a valid user/vactor pair and audit
                        // status 1; anything else gets the normal main navigation.
                        if (Vactor.isValidVactor(user, vactor) && auditStatus == 1) {
                            bundle.putInt("type", ActivityUtil.REFERER_TYPE_VACTOR_MAIN_NAV);
                        } else {
                            bundle.putInt("type", ActivityUtil.REFERER_TYPE_MAIN_NAV);
                        }
                        bundle.putSerializable("class", MainActivity.class);
                        bundle.putInt("page", 0);
                        // Passes the launch intent's "appointCreate" extra through to the next
                        // screen.
                        bundle.putString("appointCreate", getIntent().getStringExtra("appointCreate"));
                        ActivityUtil.gotoRefererActivity(null, token, user, vactor, SplashActivity.this, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", ActivityUtil.REFERER_TYPE_MAIN_NAV);
                        bundle.putSerializable("class", MainActivity.class);
                        bundle.putInt("page", 0);
                        ActivityUtil.gotoLoginActivity(SplashActivity.this, bundle);
                    }
                }
            }
        };

        timer = new Timer();
        // First run after one second, then once a second until cancelled.
        timer.schedule(task, 1000, 1000);

        // A response whose code is not SUCCESS leaves token null but still sets dataReceived, so
        // the timer goes on to the login screen instead of waiting.
        AuthService.autoLogin(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    token = responseBody.getJSONObject("data").getString("rongToken");
                    user = responseBody.getJSONObject("data").getObject("user", User.class);
                    // The vactor object is parsed only for vactor-type users; for other users it
                    // stays null.
                    if (user.getUserType() == User.USER_TYPE_VACTOR) {
                        vactor = responseBody.getJSONObject("data").getObject("vactor", Vactor.class);
                    }
                }
                dataReceived = true;
            }

            @Override
            public void onFailure(IOException e) {
                dataReceived = true;
            }
        });

        // Starts the audit check at try 0, using the channel meta-data value and the app version.
        auditAndroidConfig(VactorApplication.getInstance().getMetaValue("UMENG_CHANNEL"), VactorApplication.getInstance().getVersion(), 0);
    }

    /**
     * Retries by recursion: tries 0, 1 and 2 each send one request, and each failure or
     * non-success code calls again with times + 1. At times 3 it stops and marks the check done,
     * keeping auditStatus at its default of 1. So there are at most three requests.
     */
    private void auditAndroidConfig(String channel, String version, int times) {
        if (times < 3) {
            SystemService.androidAuditConfig(channel, version, new RestRequestCallback() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                        // The state is saved in preferences under "audit_version_key" and also
                        // kept in auditStatus for the navigation choice.
                        Integer status = responseBody.getJSONObject("data").getInteger("state");
                        SharedPreferences preferences = VactorApplication.getInstance().getSharedPreferences();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("audit_version_key", status);
                        editor.commit();
                        auditStatus = status;
                        isCheckAudit = true;
                    } else {
                        auditAndroidConfig(channel, version, times + 1);
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    auditAndroidConfig(channel, version, times + 1);
                }
            });
        } else {
            isCheckAudit = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the timer from navigating after the activity has been destroyed;
        // the fields are nulled so later checks see nothing to cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        super.onDestroy();
    }
}
