/*
 * Wraps the order and appointment endpoints: booking, paying, listing, accepting or rejecting,
 * starting, finishing, charging and rating orders. Each method turns its arguments into form
 * fields, changing numbers to strings with String.valueOf or by appending "", and posts them with
 * the caller's callback. acceptOrder and rejectOrder share takeOrder, which maps a boolean to the
 * confirm value. chooseVactor is the one method that reads shared state, the current user from
 * UserInfoManager.
 */
package com.dd.vactor.remote;

import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.User;
import com.dd.vactor.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * 应用自定义的rest-service
 */
public class OrderService implements RestService {

    /**
     * The numeric id and duration become strings, and deviceType is always sent as "android".
     */
    public static void genPayOrder(long vactorId, int duration, String payChannel, String memo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("vactorId", String.valueOf(vactorId))
                .add("duration", String.valueOf(duration))
                .add("payChannel", payChannel)
                .add("memo", memo)
                .add("deviceType", "android")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/bookOrder", formBody, callback);
    }

    /**
     * page and pageSize become strings by appending ""; for example, 3 and 20 are sent as "3" and
     * "20".
     */
    public static void getUserOrders(int page, int pageSize, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", page + "")
                .add("pageSize", pageSize + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/bookOrderList", formBody, callback);
    }

    /**
     * Unlike getUserOrders, this sends no pageSize and posts to the take-order list.
     */
    public static void getVactorOrders(int page, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", page + "")
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/order/takeOrderList", formBody, callback);
    }

    /**
     * Sends both ids as the given strings.
     */
    public static void getProcessingOrders(String uid, String vactorId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("vactorId", vactorId)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/processingOrderList", formBody, callback);
    }

    /**
     * Accept and reject differ only in the confirm flag, so both delegate to takeOrder.
     */
    public static void acceptOrder(String orderId, RestRequestCallback callback) {
        takeOrder(orderId, true, callback);
    }

    public static void rejectOrder(String orderId, RestRequestCallback callback) {
        takeOrder(orderId, false, callback);
    }

    /**
     * confirm starts at "0" and becomes "1" only when accept is true: acceptOrder sends "1" and
     * rejectOrder sends "0".
     */
    private static void takeOrder(String orderId, boolean accept, RestRequestCallback callback) {
        String status = "0";
        if (accept) {
            status = "1";
        }
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId)
                .add("confirm", status)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/takeOrder", formBody, callback);
    }

    /**
     * Posts only the order id; nothing here checks that an order was accepted before it is
     * started, or started before finishOrder is called.
     */
    public static void startOrder(String orderId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/startOrder", formBody, callback);
    }

    public static void finishOrder(String orderId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/finishOrder", formBody, callback);
    }

    /**
     * duration becomes a string, and categoryString is sent under the field name category.
     */
    public static void appointBook(String type, int duration, String categoryString, String requirement, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("duration", duration + "")
                .add("type", type)
                .add("category", categoryString)
                .add("requirement", requirement)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/appoint/bookOrder", formBody, callback);
    }

    public static void appointCate(String type, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("type", type)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/appoint/cate", formBody, callback);
    }

    /**
     * The long appointment id is sent as a decimal string, for example 42 becomes "42".
     */
    public static void getGrabedVactors(long appointId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("appointId", appointId + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/appoint/grabedVactors", formBody, callback);
    }

    /**
     * A current user must be set in UserInfoManager before this runs, or user.getUid() throws
     * before any request is sent.
     */
    public static void chooseVactor(long appointId, long vactorId, RestRequestCallback callback) {
        User user = UserInfoManager.getInstance().getUser();
        FormBody formBody = new FormBody.Builder()
                .add("appointId", appointId + "")
                .add("vactorId", vactorId + "")
                .add("uid", user.getUid() + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/appoint/chooseVactor", formBody, callback);
    }

    /**
     * Posts both ids to the charge endpoint under vactorOrder rather than order.
     */
    public static void charge(long orderId, long vactorId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId + "")
                .add("vactorId", vactorId + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/vactorOrder/charge", formBody, callback);
    }

    public static void getOrder(long orderId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/getOrder", formBody, callback);
    }

    /**
     * comment is sent as content and star as starLevel; star is not range-checked here, so 0 or 6
     * is posted unchanged.
     */
    public static void doEvaluate(long orderId, String comment, int star, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId + "")
                .add("content", comment)
                .add("starLevel", star + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/evaluate/create", formBody, callback);
    }

    public static void getEvaluate(long orderId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId + "")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/evaluate/getEvaluate", formBody, callback);
    }

    /**
     * A fixed case of getOrderList: status is always "1" and no pageSize is sent, posted to the
     * same endpoint.
     */
    public static void getPaidOrderList(int page, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", page + "")
                .add("status", "1")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/getOrderList", formBody, callback);
    }

    /**
     * General list query; for example, status 2, page 1 and size 10 post pageNo=1, status=2 and
     * pageSize=10.
     */
    public static void getOrderList(int status, int page, int size, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", page + "")
                .add("status", status + "")
                .add("pageSize", size + "")
                .build();
        OkHttpClientUtil.doPost("http://app.service-host.example/order/getOrderList", formBody, callback);
    }

    public static void genProductOrder(int productId, String payChannel, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("productId", productId + "")
                .add("payChannel", payChannel)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/order/genProductOrder", formBody, callback);
    }

    /**
     * Posts an existing order id to the payment endpoint; here orderId is already a string.
     */
    public static void payOrder(String orderId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/pingpp/payOrder", formBody, callback);
    }

    /**
     * hide is always sent as "false".
     */
    public static void getMenuOrder(String vactorId, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("vactorId", vactorId)
                .add("hide", "false")
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/vactorOrder/getMenuOrder", formBody, callback);
    }

    /**
     * configVactor and seq are passed unchanged alongside the vactor id.
     */
    public static void genMenuOrder(String configVactor, String vactorId, String seq, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("vactorId", vactorId)
                .add("configVactor", configVactor)
                .add("seq", seq)
                .build();

        OkHttpClientUtil.doPost("http://app.service-host.example/vactorOrder/genMenuOrder", formBody, callback);
    }
}
