/*
 * Requests banner data for a given name by posting it as a form field, and hands the server's
 * reply to the caller's callback.
 */
package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * 应用自定义的rest-service
 */
public class AdService implements RestService {

    public static void getBanner(String name, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("name", name)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example//ad/banner", formBody, callback);
    }

}
