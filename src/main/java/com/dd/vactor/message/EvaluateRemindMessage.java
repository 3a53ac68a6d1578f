/*
 * Carries an order evaluation reminder through the Rong IM layer under the type tag
 * "VA:EvaluateRemind", stored and counted. encode turns orderId, cost and any non-empty avatar and
 * msg into UTF-8 JSON. The byte[] constructor reads those keys back, plus an optional "user"
 * object into the sender's UserInfo. writeToParcel and the Parcel constructor move the same fields
 * plus UserInfo in one fixed order, so the two must change together. obtain builds a new outgoing
 * message.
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

@MessageTag(value = "VA:EvaluateRemind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class EvaluateRemindMessage extends MessageContent {

    private long orderId;
    private double cost;
    private String avatar;
    private String msg;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("orderId", getOrderId());
            jsonObj.put("cost", getCost());
            if (!TextUtils.isEmpty(getAvatar())) {
                jsonObj.putOpt("avatar", getAvatar());
            }
            if (!TextUtils.isEmpty(getMsg())) {
                jsonObj.putOpt("msg", getMsg());
            }
        } catch (JSONException e) {
            RLog.e("VAEvaluateRemindMessage", "JSONException " + e.getMessage());
        }

        // Stays null if the UTF-8 conversion fails, and null is then what the caller receives.
        byte[] result = null;
        try {
            result = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected EvaluateRemindMessage() {
    }

    public static EvaluateRemindMessage obtain(long orderId, double cost, String avatar, String msg) {
        EvaluateRemindMessage model = new EvaluateRemindMessage();
        model.setOrderId(orderId);
        model.setCost(cost);
        model.setAvatar(avatar);
        model.setMsg(msg);

        return model;
    }

    /**
     * A key missing from the JSON leaves its field at the default: 0 for orderId and cost, null
     * for avatar and msg. A parse error is logged and leaves every field at those defaults.
     */
    public EvaluateRemindMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("orderId"))
                setOrderId(jsonObj.optLong("orderId"));
            if (jsonObj.has("cost"))
                setCost(jsonObj.optDouble("cost"));
            if (jsonObj.has("avatar"))
                setAvatar(jsonObj.optString("avatar"));
            if (jsonObj.has("msg"))
                setMsg(jsonObj.optString("msg"));
            // getJSONObject throws if "user" is not an object. That lands in the catch after the
            // other fields have already been set.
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
        // The write order orderId, cost, avatar, msg, user must exactly match the reads in the
        // Parcel constructor.
        ParcelUtils.writeToParcel(dest, getOrderId());
        ParcelUtils.writeToParcel(dest, getCost());
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Android uses this to rebuild the message from a Parcel through the Parcel constructor.
     */
    public static final Creator<EvaluateRemindMessage> CREATOR = new Creator<EvaluateRemindMessage>() {

        @Override
        public EvaluateRemindMessage createFromParcel(Parcel source) {
            return new EvaluateRemindMessage(source);
        }

        @Override
        public EvaluateRemindMessage[] newArray(int size) {
            return new EvaluateRemindMessage[size];
        }
    };

    public EvaluateRemindMessage(Parcel in) {
        setOrderId(ParcelUtils.readLongFromParcel(in));
        setCost(ParcelUtils.readDoubleFromParcel(in));
        setAvatar(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
