/*
 * Carries one chat-room gift event as message content: sender and receiver nicknames, a count and
 * its unit, the gift name, an icon source, a display template and a hit count. obtain fills a new
 * instance. encode writes all eight fields as UTF-8 JSON, and the byte[] constructor reads them
 * back along with an optional "user" object. For in-app passing, writeToParcel and the Parcel
 * constructor share a fixed field order that differs from the JSON order and also carries the user
 * info.
 */
package com.dd.vactor.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string must match on every client that exchanges this type; the flags ask for counting
 * and persistence.
 */
@MessageTag(value = "VA:RoomGift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomGiftMessage extends MessageContent
{
    /**
     * In the item provider, nickFrom, nickTo, num, unit and gift fill placeholders $A to $E of the
     * template, and icon is the image source drawn after the text.
     */
    private String nickFrom;
    private String nickTo;
    private String unit;
    private int num;
    private String gift;
    private String icon;
    private String template; // 模板样式
    /**
     * A value above 1 makes the item provider append an italic "X n" suffix; 0 or 1 shows none.
     */
    private int hit;

    public static final Creator<RoomGiftMessage> CREATOR = new Creator<RoomGiftMessage>() {
        @Override
        public RoomGiftMessage createFromParcel(Parcel source) {
            return new RoomGiftMessage(source);
        }

        @Override
        public RoomGiftMessage[] newArray(int size) {
            return new RoomGiftMessage[size];
        }
    };

    /**
     * num and hit are primitives, so they are always written, while null strings are dropped
     * because JSONObject.put with null removes the key. A JSONException is logged and the partly
     * built JSON is still returned.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("nickFrom", getNickFrom());
            jsonObj.put("nickTo", getNickTo());
            jsonObj.put("unit", getUnit());
            jsonObj.put("num", getNum());
            jsonObj.put("gift", getGift());
            jsonObj.put("icon", getIcon());
            jsonObj.put("template", getTemplate());
            jsonObj.put("hit", getHit());
        } catch (JSONException e) {
            RLog.e("RoomGiftMessage", "JSONException " + e.getMessage());
        }
        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Used by obtain. It sets nothing, so num and hit start at 0 and the strings at null.
     */
    protected RoomGiftMessage() {
    }

    public static RoomGiftMessage obtain(String nickFrom,String nickTo,String unit,int num,String gift,String icon,String template,int hit) {
        RoomGiftMessage model = new RoomGiftMessage();
        model.setNickFrom(nickFrom);
        model.setNickTo(nickTo);
        model.setUnit(unit);
        model.setNum(num);
        model.setGift(gift);
        model.setIcon(icon);
        model.setTemplate(template);
        model.setHit(hit);
        return model;
    }

    /**
     * Missing keys leave their fields unchanged, and optInt yields 0 when the value is not a
     * number, so a malformed num or hit reads as 0. A JSON parse error is logged and leaves the
     * remaining fields unset.
     */
    public RoomGiftMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("nickFrom")) {
                this.setNickFrom(jsonObj.optString("nickFrom"));
            }
            if (jsonObj.has("nickTo")) {
                this.setNickTo(jsonObj.optString("nickTo"));
            }
            if (jsonObj.has("unit")) {
                this.setUnit(jsonObj.optString("unit"));
            }
            if (jsonObj.has("num")) {
                this.setNum(jsonObj.optInt("num"));
            }
            if (jsonObj.has("gift")) {
                this.setGift(jsonObj.optString("gift"));
            }
            if (jsonObj.has("icon")) {
                this.setIcon(jsonObj.optString("icon"));
            }
            if (jsonObj.has("template")) {
                this.setTemplate(jsonObj.optString("template"));
            }
            if (jsonObj.has("hit")) {
                this.setHit(jsonObj.optInt("hit"));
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
     * The order here is nickFrom, nickTo, gift, icon, unit, num, hit, template, then user info,
     * and the Parcel constructor reads in exactly this order. The ints go through the int overload
     * so that readIntFromParcel matches them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int j) {
        ParcelUtils.writeToParcel(parcel, getNickFrom());
        ParcelUtils.writeToParcel(parcel, getNickTo());
        ParcelUtils.writeToParcel(parcel, getGift());
        ParcelUtils.writeToParcel(parcel, getIcon());
        ParcelUtils.writeToParcel(parcel, getUnit());
        ParcelUtils.writeToParcel(parcel, getNum());
        ParcelUtils.writeToParcel(parcel, getHit());
        ParcelUtils.writeToParcel(parcel, getTemplate());
        ParcelUtils.writeToParcel(parcel, getUserInfo());
    }

    public RoomGiftMessage(Parcel in) {
        this.setNickFrom(ParcelUtils.readFromParcel(in));
        this.setNickTo(ParcelUtils.readFromParcel(in));
        this.setGift(ParcelUtils.readFromParcel(in));
        this.setIcon(ParcelUtils.readFromParcel(in));
        this.setUnit(ParcelUtils.readFromParcel(in));
        this.setNum(ParcelUtils.readIntFromParcel(in));
        this.setHit(ParcelUtils.readIntFromParcel(in));
        this.setTemplate(ParcelUtils.readFromParcel(in));
        // User info is read last with its class given, matching the final write in writeToParcel.
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public String getNickFrom() {
        return nickFrom;
    }

    public void setNickFrom(String nickFrom) {
        this.nickFrom = nickFrom;
    }

    public String getNickTo() {
        return nickTo;
    }

    public void setNickTo(String nickTo) {
        this.nickTo = nickTo;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }
}
