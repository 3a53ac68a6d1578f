/*
 * Two appointment calls: one lists grab-state orders by GET, and the other grabs one appointment
 * by posting its id in a form.
 */
package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * 应用自定义的rest-service
 */
public class AppointService implements RestService {

    public static void grabStateOrders(RestRequestCallback callback) {
        // 时间戳参数避免GET请求被缓存
        OkHttpClientUtil.doGet("http://app.service-host.example/appoint/grabStateOrders" +
                "?_t=" + System.currentTimeMillis(), callback);
    }

    /**
     * The appointment id is sent unchanged as the appointId form field.
     */
    public static void grabOrder(String appointId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("appointId", appointId)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/appoint/grabOrder", formBody, callback);
    }

}
