/*
 * Holds a grab-order notice as IM message content with three string fields: appointment id, nick
 * and text. encode writes them as one UTF-8 JSON object, and the byte[] constructor reads back
 * each key that is present. The Parcel pair writes and reads the same three strings in the same
 * order. Unlike the other message types alongside it, it neither writes nor reads a "user" object,
 * so no sender info is attached.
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
 * Tells vactors that a user has booked an appointment they can grab, registered under the
 * "VA:TakeOrderInfo" tag: "appointId", the user's "nick" and the "msg" to show.
 */
@MessageTag(value = "VA:TakeOrderInfo", flag = 16)
public class TakeOrderInfoMessage extends MessageContent {

    /**
     * Read with optString, which turns a numeric value into text; for example, 123 becomes "123".
     */
    private String appointId;
    private String nick;
    private String msg;

    public static final Creator<TakeOrderInfoMessage> CREATOR = new Creator<TakeOrderInfoMessage>() {
        @Override
        public TakeOrderInfoMessage createFromParcel(Parcel source) {
            return new TakeOrderInfoMessage(source);
        }

        @Override
        public TakeOrderInfoMessage[] newArray(int size) {
            return new TakeOrderInfoMessage[size];
        }
    };

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null field removes its key. For example, a notice without a nick encodes as
            // {"appointId":...,"msg":...}.
            jsonObj.put("appointId", getAppointId());
            jsonObj.put("nick", getNick());
            jsonObj.put("msg", getMsg());
        } catch (JSONException e) {
            RLog.e("TakeOrderInfoMessage", "JSONException " + e.getMessage());
        }
        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    public TakeOrderInfoMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Each key is optional, and a missing one leaves its field null.
            if (jsonObj.has("appointId")) {
                setAppointId(jsonObj.optString("appointId"));
            }
            if (jsonObj.has("nick")) {
                setNick(jsonObj.optString("nick"));
            }
            if (jsonObj.has("msg")) {
                setMsg(jsonObj.optString("msg"));
            }
        } catch (JSONException e) {
            RLog.e("TakeOrderInfoMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Three strings in this order; the Parcel constructor reads them back the same way.
        ParcelUtils.writeToParcel(parcel, getAppointId());
        ParcelUtils.writeToParcel(parcel, getNick());
        ParcelUtils.writeToParcel(parcel, getMsg());
    }

    public TakeOrderInfoMessage(Parcel in) {
        setAppointId(ParcelUtils.readFromParcel(in));
        setNick(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
    }

    public String getAppointId() {
        return appointId;
    }

    public void setAppointId(String appointId) {
        this.appointId = appointId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
