/*
 * Handles identity verification: one call fetches the current record with an empty form, and the
 * other submits the real name, id number, three image URLs and an alipay account as form fields.
 */
package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * 应用自定义的rest-service
 */
public class RealAuthService implements RestService {

    public static void getAuthInfo(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/auth/getAuthInfo", formBody, callback);
    }

    /**
     * Only the URLs of the front, back and hand-held images are posted, under idCardFront,
     * idCardBack and idCardHand, not the images themselves.
     */
    public static void submitAuth(String realName, String idCard, String frontUrl, String backUrl, String handUrl, String alipay, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("realName", realName)
                .add("idCard", idCard)
                .add("idCardFront", frontUrl)
                .add("idCardBack", backUrl)
                .add("idCardHand", handUrl)
                .add("alipay", alipay)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/auth/submit", formBody, callback);
    }

}
