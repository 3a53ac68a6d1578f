/*
 * OkHttp interceptor that keeps the session tokens in static fields shared with AuthService. The
 * constructor loads them from SharedPreferences and starts a timer that refreshes ahead of expiry.
 * Each request carries the current token as its Authorization header. On a 401, it makes one
 * blocking refresh and, if that succeeds, resends the request once, marked with a Retry header.
 */
package com.dd.vactor.remote;

import android.content.SharedPreferences;

import anet.channel.util.StringUtils;

import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.util.OkHttpClientUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * JWTAuthInterceptor的实现
 */
public class RestJWTAuthInterceptor implements Interceptor {

    /**
     * These preference keys are also the JSON field names AuthService reads from the token reply.
     */
    static String JWT_NAME = "token";
    static String REFRESH_TOKEN_NAME = "refreshToken";
    static String EXPIRE_TIME_NAME = "expireTime";
    public static String JWT;
    public static String REFRESH_TOKEN;
    /**
     * Expiry in milliseconds, compared against System.currentTimeMillis(); 0 means no session and
     * disables the timer's refresh.
     */
    static long EXPIRE_TIME = 0L;
    private Timer timer;

    public RestJWTAuthInterceptor() {
        timer = new Timer();

        SharedPreferences sp = VactorApplication.getInstance().getSharedPreferences();
        JWT = sp.getString(JWT_NAME, "");
        REFRESH_TOKEN = sp.getString(REFRESH_TOKEN_NAME, "");
        EXPIRE_TIME = sp.getLong(EXPIRE_TIME_NAME, 0);

        // 每5分钟检查一次，距离过期不足10分钟时刷新jwt
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (EXPIRE_TIME > 0) {
                    long nowTime = System.currentTimeMillis();
                    // For example, with expiry 8 minutes away, 8 is less than 10, so this tick
                    // refreshes; at 12 minutes away it waits for the next check five minutes
                    // later.
                    if ((EXPIRE_TIME - nowTime) < 10 * 60 * 1000) {
                        AuthService.refreshJWT(JWT, REFRESH_TOKEN, null);
                    }
                }
            }
        }, 0, 5 * 60 * 1000);
    }

    /**
     * 拦截rest请求  原请求修改成自己的请求
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // 获取原生请求
        Request originalRequest = chain.request();

        // 自定义请求 添加我们特定的jwt作为认证凭证
        Request request = originalRequest.newBuilder()
                .addHeader("Authorization", JWT)
                .build();

        Response response = chain.proceed(request);
        // The Retry header marks a resend, so a second 401 never starts another refresh; both
        // tokens must be non-blank to try.
        if (response.code() == 401 && StringUtils.isBlank(request.header("Retry"))
                && StringUtils.isNotBlank(REFRESH_TOKEN)
                && StringUtils.isNotBlank(JWT)) {
            Response refreshResponse = AuthService.refreshJWT(JWT, REFRESH_TOKEN);
            if (refreshResponse != null) {
                String responseString = refreshResponse.body().string();
                // Success is judged by matching a substring of the raw JSON; body().string()
                // consumes the body, so it is read only once.
                if (responseString.contains("\"code\":200,")) {
                    Request retryRequest = originalRequest.newBuilder()
                            .addHeader("Authorization", JWT)
                            .addHeader("Retry", "true")
                            .build();

                    response.close();
                    response = OkHttpClientUtil.doReuest(retryRequest);
                    // A 401 even after a successful refresh clears and saves the session, so the
                    // timer and later checks stop using it.
                    if (response.code() == 401) {
                        JWT = "";
                        REFRESH_TOKEN = "";
                        EXPIRE_TIME = 0;
                        saveLocalJWTData();
                    }
                }
            }
        }

        return response;
    }

    static void saveLocalJWTData() {
        SharedPreferences sp = VactorApplication.getInstance().getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(JWT_NAME, JWT);
        edit.putString(REFRESH_TOKEN_NAME, REFRESH_TOKEN);
        edit.putLong(EXPIRE_TIME_NAME, EXPIRE_TIME);
        edit.commit();
    }
}
