/*
 * Runs the login screen, where a user signs in by phone number and SMS code or through WeChat or
 * QQ via the Umeng share SDK, then passes the result to ActivityUtil.gotoRefererActivity. On
 * create it asks for runtime permissions, clears any stored platform authorizations and applies a
 * saved background image and color. The code button sends an SMS and starts a countdown on a
 * Timer, whose ticks are posted to the main thread. Platform sign-ins go through
 * thirdLoginSuccess, which falls back to server registration when the server rejects the login.
 * One progressDialog field is shared by every flow, and failure paths dismiss it.
 */
package com.dd.vactor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.remote.AuthService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends UmengBaseActivity{

    /**
     * Preference key for the stored login background image URL; onCreate reads it with an empty
     * default.
     */
    public static final String LOGIN_BG_KEY="login_bg_key";
    /**
     * Preference key for the color string drawn behind the background image; it is only applied
     * when an image URL is also stored.
     */
    public static final String LOGIN_COLOT_KEY="login_color_key";
    @BindView(R.id.account_text)
    EditText accountText;
    @BindView(R.id.bg_color)
    View bgColor;
    @BindView(R.id.bg_img)
    ImageView bgImg;
    @BindView(R.id.code_text)
    EditText codeText;
    @BindView(R.id.get_code)
    TextView getCode;

    /**
     * TimerTask.run executes on the Timer's own background thread, so countdown ticks post their
     * view updates through this main-looper handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer = null;
    /**
     * Seconds left in the resend countdown; -1 means no countdown is running, and doGetCode only
     * sends a code in that state.
     */
    private int leftTimes = -1;
    /**
     * Describes where to go after login; onCreate fills type and page, and doLogin may overwrite
     * type before it is handed to ActivityUtil.
     */
    private Bundle referer;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        // When the starting intent sets "offline" to true, the forced-logout notice is shown at
        // the end of onCreate.
        boolean offline = getIntent().getBooleanExtra("offline",false);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 去掉标题
        getSupportActionBar().setTitle("");


        // Only RECORD_AUDIO is checked, but if it is missing all six permissions are requested
        // together under request code 1.
        int permissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO},
                    1);
        }

        // Removes stored authorization for all three platforms, so a later getPlatformInfo call
        // goes through authorization again.
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, null);

        referer = new Bundle();
        referer.putInt("type", ActivityUtil.REFERER_TYPE_MAIN_NAV);
        referer.putInt("page", 0);
        //登陆背景
        SharedPreferences mPreferences=VactorApplication.getInstance().getSharedPreferences();
        String logalLoginBgUrl=mPreferences.getString(LOGIN_BG_KEY,"");
        String logalLoginColor=mPreferences.getString(LOGIN_COLOT_KEY,"");
        // The image only loads when a URL is stored, and the color is nested inside, so a stored
        // color without an image is ignored.
        if(!StringUtil.isEmpty(logalLoginBgUrl)){
            ImageUtil.loadImageOriginalSize(this,logalLoginBgUrl,R.drawable.image_place_hoder,bgImg);
            if(!StringUtil.isEmpty(logalLoginColor)){
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
                // catching it keeps the layout's default background.
                try{
                    bgColor.setBackgroundColor(Color.parseColor(logalLoginColor));
                }catch(Exception e){
                 e.printStackTrace();
                }

            }
        }
        if(offline)showDialog();

    }
    /**
     * Tells the user the account was signed in on another device; it is not cancelable, so it
     * closes only through the confirm button, whose listener does nothing else.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("下线通知")
                .setMessage("您的账号已在其他设备登陆，如非您亲自操作，请立即修改密码并重新登录，谨防盗号！" )
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }


    @OnClick(R.id.login_btn)
    void doLogin() {
        String account = accountText.getText().toString().trim();
        String code = codeText.getText().toString().trim();

        if (account.length() == 0) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show();
        } else if (code.length() == 0) {
            Toast.makeText(this, getString(R.string.no_code_error), Toast.LENGTH_SHORT).show();
        } else {
            InputUtil.softInputHideWithEText(this, codeText);
            progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true);
            progressDialog.show();

            AuthService.verifyCode(account, code, new RestRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Any code other than SUCCESS shows the server's desc text and closes the
                    // dialog.
                    if (response.getIntValue("code") == RestRequestCallback.SUCCESS) {
                        MobclickAgent.onEvent(LoginActivity.this, "android_login", statMap);
                        String token = response.getJSONObject("data").getString("rongToken");
                        User user = response.getJSONObject("data").getObject("user", User.class);
                        Vactor vactor = null;
                        SharedPreferences mPreferences=VactorApplication.getInstance().getSharedPreferences();
                        // The stored audit flag defaults to 1. A vactor-type user takes the vactor
                        // route only while it is 1. Otherwise the user goes through the normal
                        // branch with vactor left null.
                        int auditStatus=mPreferences.getInt("audit_version_key",1);
                        if (user.getUserType() == User.USER_TYPE_VACTOR&&auditStatus==1) {
                            vactor = response.getJSONObject("data").getObject("vactor", Vactor.class);
                            referer.putInt("type", ActivityUtil.REFERER_TYPE_VACTOR_MAIN_NAV);
                            ActivityUtil.gotoRefererActivity(progressDialog, token, user, vactor, LoginActivity.this, referer);
                        } else {
                            // Bundle.getLong returns 0 when no "uid" key is present, and onCreate
                            // sets none, so here the match holds only for a user whose uid is 0
                            // unless a uid was put in elsewhere.
                            long targetUid = referer.getLong("uid");
                            if (user.getUid() == targetUid) {
                                referer.putInt("type", ActivityUtil.REFERER_TYPE_DEFAULT);
                            }

                            // A non-vactor user with an empty nick has not finished their profile,
                            // so RegisterActivity receives the token and user. This branch
                            // dismisses the dialog itself because gotoRefererActivity is not
                            // called.
                            if (StringUtil.isEmpty(user.getNick())&&user.getUserType()!= User.USER_TYPE_VACTOR) {
                                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                intent.putExtra("thirdType", "");
                                intent.putExtra("rongToken", token);
                                intent.putExtra("user", user);
                                startActivity(intent);
                                progressDialog.dismiss();
                            } else {
                                ActivityUtil.gotoRefererActivity(progressDialog, token, user, vactor, LoginActivity.this, referer);
                            }
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, response.getString("desc"), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(IOException error) {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens RegisterActivity with an empty thirdType and no token or user, unlike the
     * profile-completion intent in doLogin.
     */
    void doRegister() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        intent.putExtra("thirdType", "");
        startActivity(intent);
    }

    /**
     * Shows the progress dialog before asking the SDK for WeChat profile data. Completion passes
     * the data to thirdLoginSuccess with type "3", and an error or cancel closes the dialog.
     */
    @OnClick(R.id.wx_login_btn)
    void wxLogin() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                thirdLoginSuccess(progressDialog, "3", data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, R.string.third_login_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as wxLogin for QQ, with type "8", which makes thirdLoginSuccess use the unionid
     * entry as the account name.
     */
    @OnClick(R.id.qq_login_btn)
    void qqLogin() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                thirdLoginSuccess(progressDialog, "8", data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, R.string.third_login_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as wxLogin for Sina, with type "7".
     */
    void sinaLogin() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                thirdLoginSuccess(progressDialog, "7", data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, R.string.third_login_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Cancels the countdown timer so no more ticks post to a destroyed screen, and dismisses a
     * showing dialog so its window is not left attached to the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        if (timer != null) {
            timer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so it can finish an authorization that returns from
        // the platform's app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads uid, name, iconurl and gender from the SDK map and asks the server to log in. For type
     * "8" the account name is the unionid, otherwise the uid. For example, a QQ map with uid "A"
     * and unionid "B" sends thirdName "B" and still sends "A" as the third argument.
     */
    private void thirdLoginSuccess(final ProgressDialog progressDialog, final String thirdType, Map<String, String> data) {
        final String uid = data.get("uid");
        final String nick = data.get("name");
        final String avatar = data.get("iconurl");
        final String gender = data.get("gender");
        final String thirdName;
        if (thirdType.equals("8")) {
            thirdName = data.get("unionid");
        } else {
            thirdName = uid;
        }
        AuthService.thirdLogin(thirdName, thirdType, data.get("uid"), "6", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.third_login_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    MobclickAgent.onEvent(LoginActivity.this, "android_login", statMap);
                    String token = responseBody.getJSONObject("data").getString("rongToken");
                    User user = responseBody.getJSONObject("data").getObject("user", User.class);
                    Vactor vactor = null;
                    // A vactor-type account is not let in through platform login. It gets a toast,
                    // its auth info is cleared and the dialog is closed.
                    if (user.getUserType() == User.USER_TYPE_VACTOR) {
                        Vactor object = responseBody.getJSONObject("data").getObject("vactor", Vactor.class);
                        Toast.makeText(LoginActivity.this, "系统检测到本账号已注册声优，若使用本版本会导致你无法接单，请更换账号登录", Toast.LENGTH_LONG).show();
                        ActivityUtil.clearAuthInfo();
                        progressDialog.dismiss();
                    } else {
                        ActivityUtil.gotoRefererActivity(progressDialog, token, user, vactor, LoginActivity.this, referer);
                    }
                } else {
                    // A rejected login falls back to registering a new account. The gender code is
                    // "0" only when the platform reports "男", and "1" otherwise, including when no
                    // gender is given.
                    String genderCode = "1";
                    if ("男".equals(gender)) {
                        genderCode = "0";
                    }
                    if (thirdType == "7") {

                    }
                    // Registers with the platform nick and avatar and the thirdName from above, so
                    // the new account is tied to the same platform identity the login tried.
                    doRegister(progressDialog, "", nick, "", "123456", "", avatar, genderCode, thirdType, thirdName);
                }
            }
        });
    }

    /**
     * Submits registration. On success it builds a fresh referer pointing to MainActivity page 0
     * and proceeds with the returned token and user. On a server error or network failure it
     * closes the dialog and shows a toast.
     */
    private void doRegister(final ProgressDialog progressDialog, String account, String nick,
                            String password, String code, String intro,
                            String avatarUrl, String gender, String thirdType, String thirdName) {
        AuthService.register(account, password, nick, code, thirdType, thirdName, avatarUrl, gender, intro, new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    MobclickAgent.onEvent(LoginActivity.this, "android_register", statMap);
                    Bundle referer = new Bundle();
                    referer.putInt("type", ActivityUtil.REFERER_TYPE_MAIN_NAV);
                    referer.putSerializable("class", MainActivity.class);
                    referer.putInt("page", 0);
                    ActivityUtil.gotoRefererActivity(progressDialog, responseBody.getJSONObject("data").getString("rongToken"),
                            responseBody.getJSONObject("data").getObject("user", User.class), null, LoginActivity.this, referer);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
            }
        });
    }




    @OnClick(R.id.get_code)
    void doGetCode() {
        // Both checks must pass. The button is disabled while a request is in flight, and
        // leftTimes is not -1 while a countdown runs, so neither can trigger a second send.
        if (getCode.isEnabled() && leftTimes == -1) {
            String mobile = accountText.getText().toString().trim();
            if (mobile == null) {
                mobile = "";
            } else {
                mobile = mobile.trim();
            }

            // checkMobile shows its own toast when it rejects the number, so nothing more is
            // needed on false.
            if (checkMobile(mobile)) {
                // Disabled before the request so repeated taps cannot send twice; both failure
                // branches enable it again and restore its label.
                getCode.setEnabled(false);
                // Clears any timer left from an earlier countdown before a new one can be created.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                getCode.setText(getString(R.string.code_sending));
                AuthService.sendLoginCode(mobile, new RestRequestCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        Toast.makeText(LoginActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                        getCode.setEnabled(true);
                        getCode.setText(getString(R.string.get_code));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response.getIntValue("code") == RestRequestCallback.SUCCESS) {
                            timer = new Timer();
                            // With a 1000 ms delay and period, the first tick shows 119 and the
                            // 120th shows 0. The 121st drops the count below zero, resets it to
                            // -1, stops the timer and restores the button, so the wait lasts about
                            // 121 seconds.
                            leftTimes = 120;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    leftTimes--;
                                    if (leftTimes < 0) {
                                        leftTimes = -1;
                                        timer.cancel();
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // getCode is null once the view bindings have been
                                                // cleared, so a tick that arrives after teardown
                                                // changes nothing.
                                                if (getCode != null) {
                                                    getCode.setText(getString(R.string.get_code));
                                                    getCode.setEnabled(true);
                                                }
                                            }
                                        });
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getCode != null) {
                                                    getCode.setText(String.format("等待(%d)", leftTimes));
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 1000L, 1000L);

                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                            getCode.setEnabled(true);
                            getCode.setText(getString(R.string.get_code));
                        }
                    }
                });
            }
        }
    }

    /**
     * Requires an 11-character all-digit string and toasts on the first failed check. For example,
     * the 10-character "1380013800" fails the length check and the digit check is not reached.
     */
    private boolean checkMobile(String mobile) {
        boolean result = true;
        if (mobile.length() == 0) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show();
            result = false;
        } else if (mobile.length() != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isDigital(mobile)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }
}
