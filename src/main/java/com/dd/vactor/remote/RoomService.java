package com.dd.vactor.remote;

import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * Room endpoints. Each method sends one request under REST_SERVER and hands the reply to the given
 * callback. OkHttp form values must be non-null, so every String argument here must be non-null.
 */
public class RoomService implements RestService {

    /**
     * Get room vactors.
     * @param roomId
     * @param callback
     */
    public static void getRoomVactors(String roomId, RestRequestCallback callback){
        // The field names sent here are what the endpoint receives. Renaming one changes the
        // request itself, not just the Java code.
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/vactors", formBody, callback);
    }

    /**
     * Check whether the current user is a room manager.
     * @param roomId
     * @param callback
     */
    public static void isRoomManager(String roomId, RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/isManager", formBody, callback);
    }

    /**
     * Count room user number.
     * @param roomId
     * @param callback
     */
    public static void countRoomUsers(String roomId, RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        // Takes only roomId. The count is computed by the server, not in this method.
        OkHttpClientUtil.doPost(REST_SERVER + "room/count", formBody, callback);
    }

    /**
     * Enter room notify.
     * @param uid
     * @param callback
     */
    public static void sendEntryNotify(String uid, String roomId, RestRequestCallback callback){
        // Unlike sendEntryVoiceRoomNotify, this sends uid rather than nick, to a different
        // endpoint.
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/sendEntryNotify", formBody, callback);
    }

    /**
     * Enter voice room notify.
     * @param nick
     * @param roomId
     * @param callback
     */
    public static void sendEntryVoiceRoomNotify(String nick, String roomId, RestRequestCallback callback){
        // The user is identified by nick here, not uid. Callers must pass the display name.
        FormBody formBody = new FormBody.Builder()
                .add("nick", nick)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/enterVoiceRoom", formBody, callback);
    }

    /**
     * Leave voice room notify.
     * @param uid
     * @param callback
     */
    public static void sendLeaveVoiceRoomNotify(String uid, String roomId, RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/leaveVoiceRoom", formBody, callback);
    }

    /**
     * Get voice room information.
     * @param roomId
     * @param callback
     */
    public static void getVoiceRoomInfo(String roomId, RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        // The voice room info is fetched from the seatInfo endpoint.
        OkHttpClientUtil.doPost(REST_SERVER + "room/seatInfo", formBody, callback);
    }

    /**
     * take seat.
     * @param uid
     * @param index
     * @param roomId
     * @param callback
     */
    public static void takeSeat(String uid, String index, String roomId, RestRequestCallback callback){
        // Seat index travels as text. The caller formats it, for example "0" for the first seat.
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("index", index)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/takeSeat", formBody, callback);
    }

    /**
     * leave seat.
     * @param index
     * @param roomId
     * @param callback
     */
    public static void leaveSeat(String index, String roomId, RestRequestCallback callback){
        // Leaving a seat sends only index and roomId; no uid is sent.
        FormBody formBody = new FormBody.Builder()
                .add("index", index)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/leaveSeat", formBody, callback);
    }

    /**
     * get all available gifts.
     * @param roomId
     * @param callback
     */
    public static void voiceRoomGifts(String roomId, RestRequestCallback callback){
        // roomId is concatenated into the query string without encoding, so characters like '&' or
        // ' ' would change the URL.
        OkHttpClientUtil.doGet(REST_SERVER + "gift/giftInfo?roomId=" + roomId, callback);
    }

    /**
     * send gifts.
     * @param toUid
     * @param giftId
     * @param num
     * @param vactorId
     * @param callback
     */
    public static void sendGift(String toUid, int giftId, int num, String vactorId, String roomId, RestRequestCallback callback){
        // giftId and num are converted to decimal text by concatenation. For example, giftId 3 and
        // num 10 are sent as "3" and "10".
        FormBody formBody = new FormBody.Builder()
                .add("toUid", toUid)
                .add("giftId",""+giftId)
                .add("num",""+num)
                .add("vactorId", vactorId)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/sendGift", formBody, callback);
    }

    /**
     * get room info.
     * @param roomId
     * @param callback
     */
    public static void getRoomInfo(String roomId, RestRequestCallback callback){
        // String.format with %s turns a null roomId into the text "null" rather than failing.
        OkHttpClientUtil.doGet(REST_SERVER + String.format("room/info?roomId=%s", roomId), callback);
    }

    /**
     * user mute.
     * @param index
     * @param roomId
     * @param isMute
     * @param callback
     */
    public static void userMute(String index, String isMute, String roomId, RestRequestCallback callback){
        // isMute is forwarded as given. No boolean conversion happens here.
        FormBody formBody = new FormBody.Builder()
                .add("index", index)
                .add("isMute",isMute)
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/userMute", formBody, callback);
    }

    /**
     * play dice.
     * @param roomId
     * @param callback
     */
    public static void playDice(String roomId, RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/playDice", formBody, callback);
    }

    /**
     * listRoom
     * @param callback
     */
    public static void list(int page,RestRequestCallback callback){
        // page is sent as decimal text, so 1 is sent as "1".
        FormBody formBody = new FormBody.Builder()
                .add("page", page+"")
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "room/list", formBody, callback);
    }
}
