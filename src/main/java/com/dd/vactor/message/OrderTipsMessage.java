/*
 * Carries one text field as IM message content, in two forms. JSON bytes are used for the wire,
 * through encode and the byte[] constructor. A Parcel is used for passing inside the app, through
 * writeToParcel, the Parcel constructor and CREATOR. The JSON reader also restores an optional
 * "user" object into the message's user info, but encode writes only "msg", and the Parcel form
 * keeps only the text.
 */
package com.dd.vactor.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice about an order shown in a private chat, registered under the "VA:OrderTips" tag; the
 * text is in "msg".
 */
@MessageTag(value = "VA:OrderTips", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OrderTipsMessage extends MessageContent {

    private String msg;

    /**
     * Used by Android to rebuild the message from a Parcel through the Parcel constructor.
     */
    public static final Creator<OrderTipsMessage> CREATOR = new Creator<OrderTipsMessage>() {
        @Override
        public OrderTipsMessage createFromParcel(Parcel source) {
            return new OrderTipsMessage(source);
        }

        @Override
        public OrderTipsMessage[] newArray(int size) {
            return new OrderTipsMessage[size];
        }
    };

    @Override
    public byte[] encode() {
        // The payload is {"msg": ...}; with a null msg, org.json's put removes the key and the
        // payload is {}.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("msg", getMsg());
        } catch (JSONException e) {
            RLog.e("OrderTipsMessage", "JSONException " + e.getMessage());
        }
        byte[] data = null;
        try {
            // UTF-8 is always supported by the Java platform, so the catch is not expected to run.
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    public OrderTipsMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Keys are read only when present, so a payload without "msg" leaves the text null.
            if (jsonObj.has("msg")) {
                setMsg(jsonObj.optString("msg"));
            }
            // Sender info, when present, is restored through the base class's JSON parser.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("OrderTipsMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only msg is written; the Parcel constructor must read the same fields in the same order.
        ParcelUtils.writeToParcel(parcel, getMsg());
    }

    public OrderTipsMessage(Parcel in) {
        setMsg(ParcelUtils.readFromParcel(in));
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
