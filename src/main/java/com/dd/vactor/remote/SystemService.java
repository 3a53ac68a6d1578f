/*
 * Sends system-level requests: an update check with device and version details, a chat message to
 * the vactor robot, and an audit-config lookup by channel and version. Each method builds a form
 * body and passes it with the caller's callback to OkHttpClientUtil.doPost, so results come back
 * only through that callback.
 */
package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class SystemService implements RestService {

    /**
     * Check software update.
     * @param release
     * @param brand
     * @param model
     * @param version
     * @param callback
     */
    public static void checkVersion(String release, String brand, String model, String version, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("release", release)
                .add("brand", brand)
                .add("model", model)
                .add("version", version)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "system/checkVersion", formBody, callback);
    }

    /**
     * Vactor robot interactive chat api.
     * @param type
     * @param fromUid
     * @param toUid
     * @param content
     * @param callback
     */
    public static void chat(String type, String fromUid, String toUid, String content, RestRequestCallback callback) {
        // type, fromUid, toUid and content are posted as given; none is checked here.
        FormBody formBody = new FormBody.Builder()
                .add("type", type)
                .add("fromUid", fromUid)
                .add("toUid", toUid)
                .add("content", content)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "system/chat", formBody, callback);
    }

    /**
     * Posts just channel and version, to system/androidAuditConfig.
     */
    public static void androidAuditConfig(String channel, String version, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("channel", channel)
                .add("version", version)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "system/androidAuditConfig", formBody, callback);
    }
}
