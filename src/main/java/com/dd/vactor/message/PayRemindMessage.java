/*
 * Carries a payment reminder through Rong IM under the type tag "VA:PayRemind", stored and
 * counted. It holds the same fields as the evaluation reminder plus a title. encode always writes
 * orderId and cost, writes avatar, msg and title only when non-empty, and sends the result as
 * UTF-8 JSON. The byte[] constructor reads these keys plus an optional "user" object.
 * writeToParcel and the Parcel constructor share one fixed field order, with title just before
 * UserInfo.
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

@MessageTag(value = "VA:PayRemind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PayRemindMessage extends MessageContent {

    /**
     * Sent as a JSON number and restored with optLong. It is 0 when the key is missing from
     * received data.
     */
    private long orderId;
    /**
     * Also always sent. The chat card shows it as the price text.
     */
    private double cost;
    private String avatar;
    private String msg;
    private String title;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // orderId and cost go in unconditionally, so a receiver always finds both keys.
            jsonObj.put("orderId", getOrderId());
            jsonObj.put("cost", getCost());
            // Empty strings are left out, so a decoded copy holds null rather than "" for avatar,
            // msg and title.
            if (!TextUtils.isEmpty(getAvatar())) {
                jsonObj.putOpt("avatar", getAvatar());
            }
            if (!TextUtils.isEmpty(getMsg())) {
                jsonObj.putOpt("msg", getMsg());
            }
            if (!TextUtils.isEmpty(getTitle())) {
                jsonObj.putOpt("title", getTitle());
            }
        } catch (JSONException e) {
            RLog.e("VAPayRemindMessage", "JSONException " + e.getMessage());
        }

        // The result stays null if the UTF-8 conversion fails.
        byte[] result = null;
        try {
            result = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected PayRemindMessage() {
    }

    /**
     * Builds an outgoing message with all five fields. Null or empty strings are later dropped by
     * encode.
     */
    public static PayRemindMessage obtain(long orderId, double cost, String avatar, String msg, String title) {
        PayRemindMessage model = new PayRemindMessage();
        model.setOrderId(orderId);
        model.setCost(cost);
        model.setAvatar(avatar);
        model.setMsg(msg);
        model.setTitle(title);

        return model;
    }

    /**
     * Any key absent from the JSON keeps its default: 0 for the numbers, null for the strings. A
     * parse failure is logged and leaves those defaults.
     */
    public PayRemindMessage(byte[] data) {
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
            if (jsonObj.has("title"))
                setTitle(jsonObj.optString("title"));
            // A "user" value that is not an object throws. The catch then runs after every earlier
            // field has been set.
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
        // The field order here (orderId, cost, avatar, msg, title, user) is the order the Parcel
        // constructor reads.
        ParcelUtils.writeToParcel(dest, getOrderId());
        ParcelUtils.writeToParcel(dest, getCost());
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getMsg());
        ParcelUtils.writeToParcel(dest, getTitle());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Android rebuilds the message through the Parcel constructor below.
     */
    public static final Creator<PayRemindMessage> CREATOR = new Creator<PayRemindMessage>() {

        @Override
        public PayRemindMessage createFromParcel(Parcel source) {
            return new PayRemindMessage(source);
        }

        @Override
        public PayRemindMessage[] newArray(int size) {
            return new PayRemindMessage[size];
        }
    };

    /**
     * Reads must follow writeToParcel exactly. Adding a field means inserting it at the same
     * position in both.
     */
    public PayRemindMessage(Parcel in) {
        setOrderId(ParcelUtils.readLongFromParcel(in));
        setCost(ParcelUtils.readDoubleFromParcel(in));
        setAvatar(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
