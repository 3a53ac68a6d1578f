/*
 * Defines a chat message content type for a user card that carries a nick, price, logo URL, intro
 * text and numeric uid, plus any user info held by the base class. It has two matching
 * serialization paths: encode() and the byte[] constructor use UTF-8 JSON, while writeToParcel()
 * and the Parcel constructor use a Parcel. Senders build an instance through obtain() or the
 * five-argument constructor.
 */
package com.dd.vactor.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this content type, and the flags mark each such message as counted and
 * persisted.
 */
@MessageTag(value = "VA:VactorCard", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VactorCardMessage extends MessageContent {
    private String nick;
    private String price;
    private String logo;
    private String intro;
    private long uid;

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {

            // Null or empty strings are omitted from the JSON, so on decode the missing key leaves
            // that field null rather than setting it to "".
            if (!TextUtils.isEmpty(getNick()))
                jsonObj.put("nick", getNick());

            if (!TextUtils.isEmpty(getPrice()))
                jsonObj.put("price", getPrice());

            if (!TextUtils.isEmpty(getLogo()))
                jsonObj.put("logo", getLogo());

            if (!TextUtils.isEmpty(getIntro()))
                jsonObj.put("intro", getIntro());

            // The uid is always written, even when it is 0, so a decoded card gets the sender's
            // exact value.
            jsonObj.put("uid", getUid());

            // The "user" key appears only when user info was attached.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            // If a put fails, the keys written before the failure are still encoded below.
            RLog.e("VAInformationNotificationMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // UTF-8 is a charset every Java platform must support, so in practice this null is never
        // returned.
        return null;
    }

    /**
     * No-argument form used by obtain(), which then fills each field through its setter.
     */
    protected VactorCardMessage() {

    }

    public static VactorCardMessage obtain(String nick, String price, String logo, String intro, long uid) {
        VactorCardMessage model = new VactorCardMessage();
        model.setNick(nick);
        model.setPrice(price);
        model.setLogo(logo);
        model.setIntro(intro);
        model.setUid(uid);
        return model;
    }

    public VactorCardMessage(byte[] data) {

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Each has() check leaves absent string fields null and an absent uid at 0, matching
            // what encode() omits.
            if (jsonObject.has("nick"))
                setNick(jsonObject.optString("nick"));

            if (jsonObject.has("price"))
                setPrice(jsonObject.optString("price"));

            if (jsonObject.has("logo"))
                setLogo(jsonObject.optString("logo"));

            if (jsonObject.has("intro"))
                setIntro(jsonObject.optString("intro"));

            if (jsonObject.has("uid"))
                setUid(jsonObject.optLong("uid"));

            if (jsonObject.has("user")) {
                // getJSONObject throws if "user" is not an object; the catch below then keeps the
                // fields already set.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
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
        // Write order is nick, price, logo, intro, uid, user info; the Parcel constructor must
        // read in exactly this order or fields would shift.
        ParcelUtils.writeToParcel(dest, getNick());
        ParcelUtils.writeToParcel(dest, getPrice());
        ParcelUtils.writeToParcel(dest, getLogo());
        ParcelUtils.writeToParcel(dest, getIntro());
        ParcelUtils.writeToParcel(dest, getUid());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Parcelable rebuilds instances through this object, which delegates to the Parcel
     * constructor.
     */
    public static final Creator<VactorCardMessage> CREATOR = new Creator() {

        @Override
        public VactorCardMessage createFromParcel(Parcel source) {
            return new VactorCardMessage(source);
        }

        @Override
        public VactorCardMessage[] newArray(int size) {
            return new VactorCardMessage[size];
        }
    };

    public VactorCardMessage(Parcel in) {
        setNick(ParcelUtils.readFromParcel(in));
        setPrice(ParcelUtils.readFromParcel(in));
        setLogo(ParcelUtils.readFromParcel(in));
        setIntro(ParcelUtils.readFromParcel(in));
        // The long read pairs with the long written for uid in writeToParcel.
        setUid(ParcelUtils.readLongFromParcel(in));

        setUserInfo(ParcelUtils.<UserInfo>readFromParcel(in, UserInfo.class));
    }


    /**
     * Sets the same five fields as obtain(), but leaves user info unset.
     */
    public VactorCardMessage(String nick, String price, String logo, String intro, long uid) {
        setNick(nick);
        setPrice(price);
        setLogo(logo);
        setIntro(intro);
        setUid(uid);
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
