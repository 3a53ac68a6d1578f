/*
 * Builds and posts the login, registration, code, token-refresh, logout and device-update
 * requests, reading device facts at call time: the push registration id, the Android release
 * string and the os code. Calls that start a session (login, register, verifyCode, thirdLogin and
 * the callback form of refreshJWT) route their reply through JWTAuthCallbackWrapper. On a success
 * code, the wrapper copies token, refresh token and expiry into RestJWTAuthInterceptor's static
 * fields and saves them before the caller's callback runs. logout resets those same fields through
 * clearLocalAuthToken, so session state lives in RestJWTAuthInterceptor, which this class reads
 * and writes directly.
 */
package com.dd.vactor.remote;

import android.os.Build;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.util.DigestUtil;
import com.dd.vactor.util.OkHttpClientUtil;
import com.umeng.message.PushAgent;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 应用自定义的rest-service
 */
public class AuthService implements RestService {

    /**
     * String codes for form fields; ANDROID_DEVICE_ID fills the os field of the login, register,
     * verify, refresh and third-party login requests.
     */
    public static final String QQ_TYPE = "8";
    public static final String SINA_TYPE = "7";
    public static final String MOBILE = "9";
    public static final String ANDROID_DEVICE_ID = "1";
    public static final String WX_UNIONID_TYPE = "3";

    /**
     * The password is hashed with DigestUtil.getMD5 before it is sent, type is fixed at "1", and
     * the push registration id goes out as deviceId. The reply passes through
     * JWTAuthCallbackWrapper, so a successful login stores the new tokens before callback sees it.
     */
    public static void login(String account, String password, RestRequestCallback callback) {
        PushAgent pushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceId = pushAgent.getRegistrationId();
        String md5Password = DigestUtil.getMD5(password);
        String version = Build.VERSION.RELEASE;
        FormBody formBody = new FormBody.Builder()
                .add("account", account)
                .add("password", md5Password)
                .add("type", "1")
                .add("deviceId", deviceId)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/login", formBody, new JWTAuthCallbackWrapper(callback));
    }

    /**
     * Uses the same hashing and device fields as login, but the account is sent as mobile and the
     * registration id as aliasName. The profile and third-party fields are added as given, and the
     * reply is wrapped so success stores tokens.
     */
    public static void register(String account, String password, String nick, String code, String thirdType, String thirdName,
                                String avatar, String gender, String intro, RestRequestCallback callback) {
        PushAgent pushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceId = pushAgent.getRegistrationId();
        String md5Password = DigestUtil.getMD5(password);
        String version = Build.VERSION.RELEASE;
        FormBody formBody = new FormBody.Builder()
                .add("mobile", account)
                .add("password", md5Password)
                .add("nick", nick)
                .add("type", "1")
                .add("aliasName", deviceId)
                .add("code", code)
                .add("thirdType", thirdType)
                .add("thirdName", thirdName)
                .add("avatar", avatar)
                .add("gender", gender)
                .add("intro", intro)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/register", formBody, new JWTAuthCallbackWrapper(callback));
    }

    /**
     * Posts the mobile with type fixed at "1"; the reply goes straight to callback, so no token is
     * stored.
     */
    public static void sendLoginCode(String mobile, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("type", "1")
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/loginCode", formBody, callback);
    }

    /**
     * Unlike sendLoginCode, here the caller chooses the type value.
     */
    public static void sendValidCode(String mobile, String type, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("type", type)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/sms/validcode", formBody, callback);
    }

    /**
     * Checks the code with the device id and os attached; the reply is wrapped like login, so a
     * success reply stores tokens.
     */
    public static void verifyCode(String mobile, String code, RestRequestCallback callback) {
        PushAgent pushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceId = pushAgent.getRegistrationId();
        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("code", code)
                .add("type", "1")
                .add("deviceId", deviceId)
                .add("os", ANDROID_DEVICE_ID)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/verifyCode", formBody, new JWTAuthCallbackWrapper(callback));
    }

    /**
     * Callback form of the token refresh. The interceptor's timer calls it with a null callback,
     * which the wrapper allows while still saving the new tokens.
     */
    public static void refreshJWT(String token, String refreshToken, RestRequestCallback callback) {
        String version = Build.VERSION.RELEASE;
        PushAgent pushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceId = pushAgent.getRegistrationId();
        FormBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("refreshToken", refreshToken)
                .add("type", "1")
                .add("deviceId", deviceId)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/refreshLoginToken", formBody, new JWTAuthCallbackWrapper(callback));
    }

    /**
     * Blocking form that RestJWTAuthInterceptor.intercept calls during a 401 retry; it returns the
     * raw Response from doPostSync, stores nothing itself, and leaves reading the body to the
     * caller.
     */
    public static Response refreshJWT(String token, String refreshToken) {
        String version = Build.VERSION.RELEASE;
        PushAgent pushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceId = pushAgent.getRegistrationId();
        FormBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("refreshToken", refreshToken)
                .add("type", "1")
                .add("deviceId", deviceId)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();

        return OkHttpClientUtil.doPostSync("http://app.service-host.example/refreshLoginToken", formBody, null);
    }

    /**
     * Refreshes only when both stored tokens are non-blank; otherwise it fails at once with a bare
     * IOException. For example, after logout both fields are "", so onFailure runs and no request
     * is sent.
     */
    public static void autoLogin(RestRequestCallback callback) {
        if (StringUtils.isNotBlank(RestJWTAuthInterceptor.JWT)
                && StringUtils.isNotBlank(RestJWTAuthInterceptor.REFRESH_TOKEN)) {
            refreshJWT(RestJWTAuthInterceptor.JWT, RestJWTAuthInterceptor.REFRESH_TOKEN, callback);
        } else {
            callback.onFailure(new IOException());
        }
    }

    /**
     * Local tokens are cleared whether the server call succeeds or fails, so the device ends up
     * signed out even without a network.
     */
    public static void logout() {
        PushAgent pushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceId = pushAgent.getRegistrationId();
        FormBody formBody = new FormBody.Builder()
                .add("deviceId", deviceId)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/logout", formBody, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                clearLocalAuthToken();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                clearLocalAuthToken();
            }
        });
    }

    /**
     * The expiry is set to 0 as well, which stops the interceptor's timer from refreshing, because
     * it acts only on positive expiries.
     */
    private static void clearLocalAuthToken() {
        RestJWTAuthInterceptor.JWT = "";
        RestJWTAuthInterceptor.REFRESH_TOKEN = "";
        RestJWTAuthInterceptor.EXPIRE_TIME = 0;
        RestJWTAuthInterceptor.saveLocalJWTData();
    }

    /**
     * No password or push id is sent; the caller supplies aliasName and the third-party
     * identifiers, and the wrapped reply stores tokens on success.
     */
    public static void thirdLogin(String aliasName, String type, String openId, String openType, RestRequestCallback callback) {
        String version = Build.VERSION.RELEASE;
        FormBody formBody = new FormBody.Builder()
                .add("aliasName", aliasName)
                .add("thirdType", type)
                .add("openId", openId)
                .add("openType", openType)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/thirdLogin", formBody, new JWTAuthCallbackWrapper(callback));
    }

    public static void updateDeviceId() {
        PushAgent pushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceId = pushAgent.getRegistrationId();
        FormBody formBody = new FormBody.Builder()
                .add("deviceId", deviceId)
                .add("type", "1")
                .build();

        // Passes null as the callback, so nothing here reads the result.
        OkHttpClientUtil.doPost("http://app.service-host.example/updateDeviceId", formBody, null);
    }

    /**
     * 成功响应时保存返回的jwt数据，再转交给原callback
     */
    private static class JWTAuthCallbackWrapper implements RestRequestCallback {

        private RestRequestCallback callback;

        JWTAuthCallbackWrapper(RestRequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(IOException e) {
            // A null callback is expected here, for example from the timer-driven refreshJWT.
            if (callback != null) {
                callback.onFailure(e);
            }
        }

        @Override
        public void onSuccess(JSONObject responseBody) {
            // Tokens are read only from a body whose code equals SUCCESS (200), under
            // RestJWTAuthInterceptor's key names. They are saved before the callback runs, so code
            // started from the callback already sees them.
            if (responseBody != null && responseBody.getIntValue("code") == SUCCESS) {
                JSONObject data = responseBody.getJSONObject("data");
                RestJWTAuthInterceptor.JWT = data.getString(RestJWTAuthInterceptor.JWT_NAME);
                RestJWTAuthInterceptor.REFRESH_TOKEN = data.getString(RestJWTAuthInterceptor.REFRESH_TOKEN_NAME);
                RestJWTAuthInterceptor.EXPIRE_TIME = data.getLong(RestJWTAuthInterceptor.EXPIRE_TIME_NAME);
                RestJWTAuthInterceptor.saveLocalJWTData();
            }

            // Every reply reaches the caller, success code or not, so the caller checks the code
            // itself.
            if (callback != null) {
                callback.onSuccess(responseBody);
            }
        }
    }
}
