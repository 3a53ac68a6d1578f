/*
 * Two balance calls: the income query posts an empty form body, and the transfer posts the amount
 * string unchanged; both pass the caller's callback to OkHttpClientUtil.doPost.
 */
package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * 应用自定义的rest-service
 */
public class BalanceService implements RestService {

    public static void getLeftIncome(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/balance/income", formBody, callback);
    }

    public static void transfer(String amount, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("amount", amount)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/balance/transfer", formBody, callback);
    }
}
