/*
 * Wraps the user endpoints: profile and card lookup, profile and password edits, avatar and album
 * image uploads, greetings and messages, blacklist management and balance queries. Most methods
 * build a form body, or a multipart body for images, and post it under REST_SERVER with the
 * caller's RestRequestCallback. One getUserInfo overload instead waits on doPostSync and returns
 * the raw response text. The heartbeat and messaging calls pass a null callback, so their callers
 * get no result back.
 */
package com.dd.vactor.remote;

import android.net.Uri;

import com.dd.vactor.util.DigestUtil;
import com.dd.vactor.util.FileUtil;
import com.dd.vactor.util.OkHttpClientUtil;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserService implements RestService {

    /**
     * Get user info.
     * @param callback
     */
    public static void getUserInfo(String targetUid, boolean withAlbum, RestRequestCallback callback){
        // withAlbum goes out as the text "true" or "false" produced by String.valueOf.
        FormBody formBody = new FormBody.Builder()
                .add("targetUid", targetUid)
                .add("withAlbum", String.valueOf(withAlbum))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/userInfo", formBody, callback);
    }

    /**
     * Get user info synchronously.
     * @param targetUid
     * @return response body, or null on failure
     */
    public static String getUserInfo(String targetUid){
        // Unlike the asynchronous overload, this form carries only targetUid and no withAlbum
        // field; result stays null unless both the request and the body read succeed.
        String result = null;
        FormBody formBody = new FormBody.Builder()
                .add("targetUid", targetUid)
                .build();
        try{
             // body().string() reads the whole response as text; an exception from the call, from
             // a null body or from the read falls into the catch and leaves result null.
             result = OkHttpClientUtil.doPostSync(REST_SERVER + "user/userInfo", formBody, null).body().string();
        }catch (Exception e){

        }
       return result;
    }

    /**
     * Get user card.
     * @param withAlbum
     * @param callback
     */
    public static void getUserCard(boolean withAlbum, RestRequestCallback callback){
        // No target uid is sent, unlike getUserInfo; only the withAlbum flag.
        FormBody formBody = new FormBody.Builder()
                .add("withAlbum", String.valueOf(withAlbum))
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/userCard", formBody, callback);
    }

    /**
     * Get user tags for interested.
     * @param callback
     */
    public static void getTags(RestRequestCallback callback) {
        // The form is empty; the request carries no parameters of its own.
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/tags", formBody, callback);
    }

    /**
     * Edit a single field of user information.
     * @param key
     * @param value
     * @param callback
     */
    public static void updateUserInfo(String key, String value, RestRequestCallback callback) {
        // The caller-supplied key becomes the form field name, so updateUserInfo("nick",
        // "newName", cb) posts nick=newName to user/userEdit; one call changes one field.
        FormBody formBody = new FormBody.Builder()
                .add(key, value)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", formBody, callback);
    }

    /**
     * Change user password; both passwords are sent as MD5 digests.
     */
    public static void updateUserPassword(String oldPassword, String newPassword, RestRequestCallback callback) {
        // Both passwords are digested before the form is built, so neither plain value is placed
        // in the request.
        String oldPasswordMd5 = DigestUtil.getMD5(oldPassword);
        String newPasswordMd5 = DigestUtil.getMD5(newPassword);
        FormBody formBody = new FormBody.Builder()
                .add("oldPassword", oldPasswordMd5)
                .add("newPassword", newPasswordMd5)
                .build();
        // Shares user/userEdit with updateUserInfo and editUser; only the field names in the form
        // differ.
        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", formBody, callback);
    }

    /**
     * Upload avatar.
     *
     * @param uri
     * @param callback
     */
    public static void uploadAvatar(Uri uri, RestRequestCallback callback) {
        // The URI's path is used directly as a local file path for the upload.
        File file = new File(uri.getPath());

        // Only a fileData part is sent, carrying the file name and a media type chosen from that
        // name; unlike UploadService.upload there is no type part.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file));
        MultipartBody multipartBody = builder.build();

        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadAvatar", multipartBody, callback);
    }

    /**
     * Upload picture.
     *
     * @param uri
     * @param callback
     */
    public static void uploadPicture(Uri uri, RestRequestCallback callback) {
        // Same body as uploadAvatar; only the endpoint differs.
        File file = new File(uri.getPath());

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file));
        MultipartBody multipartBody = builder.build();

        OkHttpClientUtil.doPost(REST_SERVER + "user/uploadPicture", multipartBody, callback);
    }


    /**
     * Delete picture.
     *
     * @param picId
     * @param callback
     */
    public static void deletePicture(String picId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("picId", picId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/deletePicture", formBody, callback);
    }

    /**
     * Upload common image.
     *
     * @param uri
     * @param callback
     */
    public static void uploadCommonImage(Uri uri, RestRequestCallback callback) {
        File file = new File(uri.getPath());

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file));
        MultipartBody multipartBody = builder.build();

        // Same multipart body as uploadAvatar, but posted to the generic upload endpoint that
        // UploadService.upload also uses, without a type part.
        OkHttpClientUtil.doPost(REST_SERVER + "upload", multipartBody, callback);
    }

    /**
     * In app heart beat.
     */
    public static void heartBeat(){
        FormBody formBody = new FormBody.Builder()
                .build();
        // With a null callback the caller learns nothing of the outcome.
        OkHttpClientUtil.doPost(REST_SERVER + "user/heartBeat", formBody, null);
    }

    /**
     * Say hello.
     * @param fromUid
     */
    public static void sayHello(String fromUid) {
        FormBody formBody = new FormBody.Builder()
                .add("fromUid", fromUid)
                .build();
        // fromUid is the only field; as with heartBeat, no callback is given.
        OkHttpClientUtil.doPost(REST_SERVER + "user/sayHello", formBody, null);
    }

    /**
     * Send a message to the vactor robot.
     * @param toUid
     * @param messageType
     * @param content
     */
    public static void sayToVactorRobot(String toUid, String messageType, String content) {
        FormBody formBody = new FormBody.Builder()
                .add("toUid", toUid)
                .add("content", content)
                .add("messageType", messageType)
                .build();
        // Like sayHello, the null callback means no response reaches the caller.
        OkHttpClientUtil.doPost(REST_SERVER + "user/sayToVactorRobot", formBody, null);
    }

    /**
     * Same fields as sayToVactorRobot plus fromUid, posted to user/sayToNormalUser, also without a
     * callback.
     */
    public static void sayToNormalUser(String fromUid, String toUid, String messageType, String content) {
        FormBody formBody = new FormBody.Builder()
                .add("fromUid", fromUid)
                .add("toUid", toUid)
                .add("content", content)
                .add("messageType", messageType)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/sayToNormalUser", formBody, null);
    }

    /**
     * Add user to blacklist.
     * @param blockId
     * @param callback
     */
    public static void addToBlacklist(String blockId, RestRequestCallback callback) {
        // addToBlacklist and removeFromBlacklist send the same blockId field to paired endpoints,
        // so one id serves both.
        FormBody formBody = new FormBody.Builder()
                .add("blockId", blockId)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "user/addToBlacklist", formBody, callback);
    }

    /**
     * Report vactor.
     * @param vactorId
     * @param content
     * @param callback
     */
    public static void reportVactor(String vactorId, String content, RestRequestCallback callback) {
        // Sends the vactor id and free-text content to user/report.
        FormBody formBody = new FormBody.Builder()
                .add("vactorId", vactorId)
                .add("content", content)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/report", formBody, callback);
    }

    /**
     * Remove user from blacklist.
     * @param blockId
     * @param callback
     */
    public static void removeFromBlacklist(String blockId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("blockId", blockId)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "user/removeFromBlacklist", formBody, callback);
    }

    /**
     * Check user in blacklist.
     * @param targetId
     * @param callback
     */
    public static void checkBlacklist(String targetId, RestRequestCallback callback) {
        // This lookup names its field targetId, not blockId as the add and remove calls do.
        FormBody formBody = new FormBody.Builder()
                .add("targetId", targetId)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "user/checkBlacklist", formBody, callback);
    }

    /**
     * Get blacklist.
     * @param callback
     */
    public static void getBlacklist(RestRequestCallback callback) {
        // Empty form; the whole blacklist is requested without parameters.
        FormBody formBody = new FormBody.Builder().build();

        OkHttpClientUtil.doPost(REST_SERVER + "user/getBlacklist", formBody, callback);
    }


    /**
     * Edit user nick and gender.
     * @param nick
     * @param gender
     * @param callback
     */
    public static void editUser(String nick, String gender,RestRequestCallback callback) {
        // The gender argument is posted under the field name sex, next to nick, in one userEdit
        // call.
        FormBody formBody = new FormBody.Builder().add("nick",nick)
                .add("sex",gender)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "user/userEdit", formBody, callback);
    }

    /**
     * My money. (token symbol)
     *
     * @param callback
     */
    public static void myMoney(RestRequestCallback callback){
        // myMoney and whiteDiamonBalance both post empty forms; they differ only in endpoint,
        // user/myMoney versus user/myFreeCoin.
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/myMoney", formBody, callback);
    }

    /**
     * My money. (white diamon symbol)
     *
     * @param callback
     */
    public static void whiteDiamonBalance(RestRequestCallback callback){
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "user/myFreeCoin", formBody, callback);
    }
}
