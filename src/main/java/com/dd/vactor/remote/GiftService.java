/*
 * Sends a gift: the numeric gift id and amount become strings, the target id is appended to an
 * empty string, and all three are posted as form fields.
 */
package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * 应用自定义的rest-service
 */
public class GiftService implements RestService {

    public static void sendGift(int giftId, String vactorId, int amount, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("giftId", String.valueOf(giftId))
                .add("amount", String.valueOf(amount))
                .add("vactorId", vactorId + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/gift/send", formBody, callback);
    }
}
