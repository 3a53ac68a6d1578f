/*
 * Fetches listing data for the home and square screens. Each method copies its string arguments
 * unchanged into a form body and posts it to its own endpoint, and the caller's callback receives
 * the reply. Paging values arrive as strings, so formatting them is up to the caller, and no
 * method keeps state between calls.
 */
package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * 应用自定义的rest-service
 */
public class IndexService implements RestService {

    public static void getSquareTab(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/tabList", formBody, callback);
    }

    /**
     * category and pageNo are sent as the caller wrote them, and nothing here checks that pageNo
     * is numeric.
     */
    public static void getSquareList(String category, String pageNo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/recList", formBody, callback);
    }

    /**
     * The uid parameter is sent under the field name targetUid.
     */
    public static void getSquareItem(String uid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("targetUid", uid)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/squareItem", formBody, callback);
    }

    public static void search(String key, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("key", key)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/search", formBody, callback);
    }

    /**
     * Both overloads hit the same endpoint; this one omits pageSize and leaves the page size to
     * the server.
     */
    public static void getIndexList(String category, String pageNo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/indexList", formBody, callback);
    }

    /**
     * Adds pageSize to the same request; for example, pageNo "2" with pageSize "20" posts both
     * fields as those strings.
     */
    public static void getIndexList(String category, String pageNo, String pageSize, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .add("pageSize", pageSize)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/indexList", formBody, callback);
    }

    /**
     * Sends the same three fields as the longer getIndexList, but to the robot list endpoint.
     */
    public static void getRobotList(String category, String pageNo, String pageSize, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .add("pageSize", pageSize)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/robotList", formBody, callback);
    }

    /**
     * Sends the same fields as getSquareList to a separate endpoint.
     */
    public static void getAppAuditList(String category, String pageNo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/appRecList", formBody, callback);
    }

    /**
     * Only pageNo is sent; no category applies.
     */
    public static void getRichUserList(String pageNo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", pageNo)
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/userList", formBody, callback);
    }
}
