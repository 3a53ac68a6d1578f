/*
 * Wraps the vactor endpoints: verification info, joining, voice chat records, summary, per-user
 * memos, the menu and menu orders, and voice label and recording updates. Most methods post a form
 * body with the caller's callback through OkHttpClientUtil.doPost; summary and getMyMenu instead
 * use doGet with a _t timestamp query parameter. Numeric arguments are turned into decimal text by
 * string concatenation before posting.
 */
package com.dd.vactor.remote;

import anet.channel.util.StringUtils;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class VactorService implements RestService {

    /**
     * Submit vactor verify info.
     *
     * @param coverUrl
     * @param voiceUrl
     * @param voiceLength
     * @param introduction
     * @param callback
     */
    public static void submitVerifyInfo(String coverUrl, String voiceUrl, String voiceLength, String introduction, RestRequestCallback callback){
        // The URLs go out under the field names cover and voice, not coverUrl and voiceUrl.
        FormBody formBody = new FormBody.Builder()
                .add("cover", coverUrl)
                .add("voice", voiceUrl)
                .add("voiceLength", voiceLength)
                .add("introduction", introduction)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/submitVerifyInfo", formBody, callback);
    }

    /**
     * Get vactor verify info.
     *
     * @param callback
     */
    public static void getVerifyInfo(RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/getVerifyInfo", formBody, callback);
    }

    /**
     * Add voice chat record. A blank orderId is sent as "0".
     *
     * @param uid
     * @param vactorId
     * @param callback
     */
    public static void addVoiceChatRecord(String uid, String vactorId, long seconds, String orderId, RestRequestCallback callback){

        // Reassigning the parameter keeps the builder below unchanged; an orderId of "  " becomes
        // "0", while "A12" is sent as it is.
        orderId = StringUtils.isBlank(orderId)?"0":orderId;
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("vactorId", vactorId)
                .add("seconds", seconds+"")
                .add("orderId", orderId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/addVoiceChatRecord", formBody, callback);
    }

    /**
     * Unlike submitVerifyInfo, no cover is sent, and label and voiceLabel travel as strings; the
     * fields are posted to vactor/joinVactor.
     */
    public static void joinVactor(String voice, String voiceLength, String introduction,String label,String voiceLabel, RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("voice", voice)
                .add("introduction", introduction)
                .add("voiceLength", voiceLength)
                .add("label",label)
                .add("voiceLabel",voiceLabel)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/joinVactor", formBody, callback);
    }

    /**
     * Vactor summary info.
     * @param callback
     */
    public static void summary(RestRequestCallback callback) {
        // System.currentTimeMillis makes each URL distinct, e.g. vactor/summary?_t=1000 and then
        // ?_t=2000, so no earlier cached response for the same URL can be reused.
        OkHttpClientUtil.doGet(REST_SERVER + "vactor/summary?_t="+System.currentTimeMillis(), callback);
    }

    /**
     * Get vactor memo of a user.
     * @param uid
     * @param callback
     */
    public static void getUserMemo(String uid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .build();

        // getUserMemo and saveUserMemo both key the memo by the uid field.
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/getMemo", formBody, callback);
    }

    /**
     * Save vactor memo to a user.
     * @param uid
     * @param memo
     * @param callback
     */
    public static void saveUserMemo(String uid, String memo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("memo", memo)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "vactor/saveMemo", formBody, callback);
    }

    public static void getMyMenu(RestRequestCallback callback){
        // Same timestamp query as summary.
        OkHttpClientUtil.doGet(REST_SERVER + "vactor/getMenu?_t="+System.currentTimeMillis(), callback);
    }

    /**
     * Posts to the vactorOrder path rather than vactor; seq is sent as decimal text.
     */
    public static void sendMenuOrder(String uid , int seq ,RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("seq", seq+"")
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "vactorOrder/sendMenuOrder", formBody, callback);
    }

    /**
     * The name argument goes out as title; price is posted as the caller's string, unconverted,
     * and seq as decimal text, e.g. 2 becomes "2".
     */
    public static void saveMenu(int seq , String name , String intro , String price ,RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("title", name )
                .add("intro", intro)
                .add("price", price)
                .add("seq", seq+"")
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "vactor/saveMenu", formBody, callback);
    }

    /**
     * The integer label is posted as text, e.g. 3 becomes "3", to vactor/update.
     */
    public static void updateVoiceLabel(int voiceLabel , RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("voiceLabel", voiceLabel+"")
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "vactor/update", formBody, callback);
    }

    /**
     * voiceLength arrives as an int here, while joinVactor and submitVerifyInfo take it already as
     * a string.
     */
    public static void updateVoiceRecord(String voiceUrl , int voiceLength ,RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("voice",voiceUrl)
                .add("voiceLength", voiceLength+"")
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "vactor/updateVoice", formBody, callback);
    }

}
