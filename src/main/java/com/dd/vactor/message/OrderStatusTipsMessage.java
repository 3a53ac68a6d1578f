/*
 * Carries an order status notice through Rong IM under the type tag "VA:OrderStatus". encode
 * writes orderId, status and the sender's user info as UTF-8 JSON, each only when set. The byte[]
 * constructor reads them back when present. The Parcel path writes and reads orderId, status and
 * UserInfo in one fixed order. Unlike the reminder messages, orderId is a String and status a
 * nullable Integer, so "not set" stays distinct from 0.
 */
package com.dd.vactor.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "VA:OrderStatus", flag = 16)
public class OrderStatusTipsMessage extends MessageContent {

    private String orderId;
    /**
     * Null means no status was given, and encode then leaves the key out.
     */
    private Integer status;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // An empty or null order id is left out of the JSON, and a decoded copy keeps it null.
            if (!TextUtils.isEmpty(getOrderId())) {
                jsonObj.put("orderId", getOrderId());
            }
            if (getStatus() != null) {
                jsonObj.put("status", getStatus());
            }
            // Embeds the sender's UserInfo as "user", which the byte[] constructor reads back into
            // UserInfo.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            RLog.e("VAInformationNotificationMessage", "JSONException " + e.getMessage());
        }

        // Stays null if the UTF-8 conversion fails.
        byte[] result = null;
        try {
            result = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected OrderStatusTipsMessage() {
    }

    /**
     * Sets only the order id. status stays null and is left out of the encoded JSON.
     */
    public static OrderStatusTipsMessage obtain(String orderId) {
        OrderStatusTipsMessage model = new OrderStatusTipsMessage();
        model.setOrderId(orderId);

        return model;
    }

    public OrderStatusTipsMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("orderId"))
                setOrderId(jsonObj.optString("orderId"));
            if (jsonObj.has("status"))
                setStatus(jsonObj.optInt("status"));
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order orderId, status, user must match the Parcel constructor's reads exactly.
        ParcelUtils.writeToParcel(dest, getOrderId());
        ParcelUtils.writeToParcel(dest, getStatus());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<OrderStatusTipsMessage> CREATOR = new Creator<OrderStatusTipsMessage>() {

        @Override
        public OrderStatusTipsMessage createFromParcel(Parcel source) {
            return new OrderStatusTipsMessage(source);
        }

        @Override
        public OrderStatusTipsMessage[] newArray(int size) {
            return new OrderStatusTipsMessage[size];
        }
    };

    public OrderStatusTipsMessage(Parcel in) {
        setOrderId(ParcelUtils.readFromParcel(in));
        setStatus(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Does the same as obtain, but as a public constructor.
     */
    public OrderStatusTipsMessage(String orderId) {
        this.setOrderId(orderId);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
