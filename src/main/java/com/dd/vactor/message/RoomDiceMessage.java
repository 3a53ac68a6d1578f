/*
 * Carries one chat-room dice result as message content: a nickname, a dice value and a display
 * template. obtain fills a new instance, encode turns it into UTF-8 JSON, and the byte[]
 * constructor reads that JSON back, along with an optional "user" object as user info. Inside the
 * app the three strings move through a Parcel, and writeToParcel and the Parcel constructor must
 * keep the same order.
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
 * The tag string identifies this type between clients and must match on each side; the flags ask
 * the messaging library to count and persist it.
 */
@MessageTag(value = "VA:RoomDice", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomDiceMessage extends MessageContent
{
    private String nick;
    /**
     * The item provider hashes this value for a cached file name and passes it to UrlImageSpan, so
     * it is treated as an image source.
     */
    private String dice;
    private String template;

    public static final Creator<RoomDiceMessage> CREATOR = new Creator<RoomDiceMessage>() {
        @Override
        public RoomDiceMessage createFromParcel(Parcel source) {
            return new RoomDiceMessage(source);
        }

        @Override
        public RoomDiceMessage[] newArray(int size) {
            return new RoomDiceMessage[size];
        }
    };

    /**
     * Null fields are left out, because JSONObject.put with a null value removes the key. A
     * JSONException is only logged, so the bytes still hold whatever keys were added before it.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nick", getNick());
            jsonObj.put("dice", getDice());
            jsonObj.put("template", getTemplate());
        } catch (JSONException e) {
            RLog.e("RoomDiceMessage", "JSONException " + e.getMessage());
        }
        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected RoomDiceMessage() {
    }

    /**
     * Uses the protected no-argument constructor and the setters, so no value is checked or
     * defaulted.
     */
    public static RoomDiceMessage obtain(String nick,String dice,String template) {
        RoomDiceMessage model = new RoomDiceMessage();
        model.setNick(nick);
        model.setDice(dice);
        model.setTemplate(template);
        return model;
    }

    /**
     * Each key is applied only when present, so a missing key leaves its field null. A JSON parse
     * failure is logged and leaves the instance partly filled instead of throwing.
     */
    public RoomDiceMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("nick")) {
                this.setNick(jsonObj.optString("nick"));
            }
            if (jsonObj.has("dice")) {
                this.setDice(jsonObj.optString("dice"));
            }
            if (jsonObj.has("template")) {
                this.setTemplate(jsonObj.optString("template"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("InformationNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the three strings, not the user info, in the order the Parcel constructor reads
     * them. Changing one side without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int j) {
        ParcelUtils.writeToParcel(parcel, getNick());
        ParcelUtils.writeToParcel(parcel, getDice());
        ParcelUtils.writeToParcel(parcel, getTemplate());
    }

    public RoomDiceMessage(Parcel in) {
        this.setNick(ParcelUtils.readFromParcel(in));
        this.setDice(ParcelUtils.readFromParcel(in));
        this.setTemplate(ParcelUtils.readFromParcel(in));
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDice() {
        return dice;
    }

    public void setDice(String dice) {
        this.dice = dice;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
