/*
 * Sets up the app according to the process it runs in. onCreate reads the current process name.
 * The ":channel" process only registers Umeng push. The main process tracks the foreground
 * activity and resets the badge, then sets up HTTP, push, analytics, the RongIM client with its
 * message types and templates, a forced logout when another device logs in, and the share
 * platforms. The "io.rong.push" process only initialises RongIM. The class also exposes a static
 * instance, a shared preferences file, manifest meta-data, version and device strings, and a base
 * statistics map built from them.
 */
package com.dd.vactor.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.dd.vactor.R;
import com.dd.vactor.activity.LoginActivity;
import com.dd.vactor.message.EvaluateRemindMessage;
import com.dd.vactor.message.EvaluateRemindMessageItemProvider;
import com.dd.vactor.message.OrderStatusTipsMessage;
import com.dd.vactor.message.OrderTipsMessage;
import com.dd.vactor.message.OrderTipsMessageItemProvider;
import com.dd.vactor.message.PayRemindMessage;
import com.dd.vactor.message.PayRemindMessageItemProvider;
import com.dd.vactor.message.RoomDiceMessage;
import com.dd.vactor.message.RoomDiceMessageItemProvider;
import com.dd.vactor.message.RoomGiftMessage;
import com.dd.vactor.message.RoomGiftMessageItemProvider;
import com.dd.vactor.message.RoomTextMessage;
import com.dd.vactor.message.RoomTextMessageItemProvider;
import com.dd.vactor.message.TakeOrderInfoMessage;
import com.dd.vactor.message.VactorCardMessage;
import com.dd.vactor.message.VactorCardMessageItemProvider;
import com.dd.vactor.message.VoiceRoomEntryMessage;
import com.dd.vactor.message.VoiceRoomEntryMessageItemProvider;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.BadgeUtil;
import com.dd.vactor.util.OkHttpClientUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.push.RongPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegister;

public class VactorApplication extends Application {

    /**
     * Set by the lifecycle listener to the latest created, started or resumed activity and cleared
     * on pause, so it is null between a pause and the next start or resume.
     */
    private Context topActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance returns this object to anything the later setup calls.
        instance=this;
        MultiDex.install(this);
        // Each branch compares the current process name, so its setup runs only in the matching
        // process; a null name matches none of them.
        if ((getApplicationInfo().packageName+":channel").equals(getCurProcessName(getApplicationContext()))) {
            initUmengPush(false);
        }
        if(getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))){
            initActivityListener();
            //初始化徽标
            BadgeUtil.resetBadgeCount(getApplicationContext(), R.mipmap.ic_launcher);
            //初始化okHttp
            OkHttpClientUtil.init();
            // The main-process call also manages the push tag and registers the Xiaomi and Huawei
            // channels, which the ":channel" call skips.
            initUmengPush(true);
            //初始化友盟统计
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.openActivityDurationTrack(false);
            //初始化融云
            RongPushClient.registerHWPush(this);
            RongPushClient.registerMiPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            // Ten message types are registered but only eight templates; OrderStatusTipsMessage
            // and TakeOrderInfoMessage get no template here.
            RongIM.init(this);
            RongIM.registerMessageType(OrderStatusTipsMessage.class);
            RongIM.registerMessageType(OrderTipsMessage.class);
            RongIM.registerMessageType(TakeOrderInfoMessage.class);
            RongIM.registerMessageType(VactorCardMessage.class);
            RongIM.registerMessageType(PayRemindMessage.class);
            RongIM.registerMessageType(EvaluateRemindMessage.class);
            RongIM.registerMessageType(RoomTextMessage.class);
            RongIM.registerMessageType(VoiceRoomEntryMessage.class);
            RongIM.registerMessageType(RoomGiftMessage.class);
            RongIM.registerMessageType(RoomDiceMessage.class);
            RongIM.registerMessageTemplate(new OrderTipsMessageItemProvider());
            RongIM.registerMessageTemplate(new VactorCardMessageItemProvider());
            RongIM.registerMessageTemplate(new PayRemindMessageItemProvider());
            RongIM.registerMessageTemplate(new EvaluateRemindMessageItemProvider());
            RongIM.registerMessageTemplate(new RoomTextMessageItemProvider());
            RongIM.registerMessageTemplate(new VoiceRoomEntryMessageItemProvider());
            RongIM.registerMessageTemplate(new RoomGiftMessageItemProvider());
            RongIM.registerMessageTemplate(new RoomDiceMessageItemProvider());
            RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                @Override
                public void onChanged(ConnectionStatus connectionStatus) {
                    // Only a login from another device triggers anything; every other status is
                    // ignored.
                    switch (connectionStatus) {
                        case KICKED_OFFLINE_BY_OTHER_CLIENT://其他设备登入
                            // Stored auth info is cleared before the login screen opens.
                            ActivityUtil.clearAuthInfo();
                            Intent intent=new Intent(VactorApplication.this, LoginActivity.class);
                            // The application context is not an activity, so NEW_TASK is required;
                            // with CLEAR_TASK the login screen replaces the old back stack, and
                            // offline=true goes with it as an extra.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("offline", true);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
            //初始化友盟分享
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
            UMShareAPI.get(this);
        }else if("io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIM.init(this);
        }
    }

    private void initActivityListener() {
        // A created, started or resumed activity becomes topActivity and a paused one clears it;
        // stop, destroy and state saving do nothing.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;

            }

            @Override
            public void onActivityPaused(Activity activity) {
                topActivity = null;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }
        });

    }


    /**
     * Registers the device with Umeng push. When isMain is true, it also makes sure the "pear" tag
     * is set once and registers the Xiaomi and Huawei push channels.
     */
    private void initUmengPush(boolean isMain) {
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                if(isMain) {
                    final SharedPreferences globalSettings = getSharedPreferences();
                    // The "pearTag" preference skips the tag check once the tag is confirmed. It
                    // is set only when the tag is found in the list or added successfully, so a
                    // failed list or add is retried at the next successful registration.
                    if (!globalSettings.getBoolean("pearTag", false)) {
                        PushAgent.getInstance(VactorApplication.this).getTagManager().list(new TagManager.TagListCallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, List<String> result) {
                                if (isSuccess) {
                                    boolean has = false;
                                    // The loop stops at the first "pear"; the result is read only
                                    // when isSuccess is true.
                                    for (String tag : result) {
                                        if (tag.equals("pear")) {
                                            has = true;
                                            SharedPreferences.Editor editor = globalSettings.edit();
                                            editor.putBoolean("pearTag", true);
                                            editor.commit();
                                            break;
                                        }
                                    }
                                    if (!has) {
                                        PushAgent.getInstance(VactorApplication.this).getTagManager().add(new TagManager.TCallBack() {
                                            @Override
                                            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                                                if (isSuccess) {
                                                    SharedPreferences.Editor editor = globalSettings.edit();
                                                    editor.putBoolean("pearTag", true);
                                                    editor.commit();
                                                }
                                            }
                                        }, "pear");
                                    }
                                }
                            }
                        });
                    }

                }

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        // This runs right after register is issued, whether or not the registration succeeds.
        if(isMain){
            MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            HuaWeiRegister.register(this);
        }
    }

    /**
     * Finds this pid among the running processes. It returns null if none matches, and then every
     * process check in onCreate is false.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * May be null; see topActivity.
     */
    public Context getTopActivity() {
        return topActivity;
    }

    private static VactorApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static VactorApplication getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences(){
        // All callers share the private "vactorSettings" file, which also stores the pearTag flag.
        return this.getSharedPreferences("vactorSettings", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" if the lookup fails or the manifest has no meta-data (the null metaData throws
     * and is caught), and null if the key is absent.
     */
    public String getMetaValue(String metaKey){
        String value="";
        try{
            PackageManager pm = this.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            value=appInfo.metaData.getString(metaKey);
        }catch(Exception ex){ex.printStackTrace();}
        return value;
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public String getVersion(){
        String version="";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {e.printStackTrace();}
        return version;
    }

    public String getMobileModel(){
        return Build.BRAND+" "+Build.MODEL;
    }

    /**
     * Builds three entries, with channel_mobile joining the other two; channel "x" and mobile "b
     * m" give "x b m", and a null channel appears as "null" in the joined value.
     */
    public Map<String, String> createBaseStatMap(){
        Map<String, String> map=new HashMap<String, String>();
        String mobileModel=getMobileModel();
        String channel=getMetaValue("UMENG_CHANNEL");//渠道
        map.put("channel", channel);
        map.put("mobile", mobileModel);
        map.put("channel_mobile", channel+" "+mobileModel);//渠道+机型
        return map;
    }
}
