/*
 * Carries a line of voice-room chat, with the speaker's id, nick and text, as IM message content.
 * obtain builds an outgoing message and sets its user info from uid and nick. encode writes uid,
 * nick, msg and, when set, the user info as JSON. The byte[] constructor reads those keys back
 * and, without a "user" object, rebuilds the user info from uid and nick. The Parcel form writes
 * four values, which the Parcel constructor reads back in the same order.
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
 * Text said in a voice room, registered under the "VA:RoomText" tag. The speaker travels as the
 * message's user info (id = uid, name = nick), which the room list shows before the text.
 */
@MessageTag(value = "VA:RoomText", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RoomTextMessage extends MessageContent {

    /**
     * Encoded as a JSON number and turned into a decimal string for the UserInfo id.
     */
    private long uid;
    private String nick;
    private String msg;

    public static final Creator<RoomTextMessage> CREATOR = new Creator<RoomTextMessage>() {
        @Override
        public RoomTextMessage createFromParcel(Parcel source) {
            return new RoomTextMessage(source);
        }

        @Override
        public RoomTextMessage[] newArray(int size) {
            return new RoomTextMessage[size];
        }
    };

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", getUid());
            jsonObj.put("nick", getNick());
            jsonObj.put("msg", getMsg());
            // The "user" object is included only when the base class returns one for the current
            // user info.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("RoomTextMessage", "JSONException " + e.getMessage());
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
     * Used only by obtain; received messages are built by the byte[] or Parcel constructors.
     */
    protected RoomTextMessage() {
    }

    public static RoomTextMessage obtain(long uid, String nick, String msg) {
        RoomTextMessage model = new RoomTextMessage();
        model.setUid(uid);
        model.setNick(nick);
        model.setMsg(msg);
        // Has no portrait URI, and the id is the uid as text; for example, uid 42 gives id "42".
        model.setUserInfo(new UserInfo(String.valueOf(uid), nick, null));
        return model;
    }

    public RoomTextMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("uid")) {
                // optLong yields 0 when "uid" is present but not numeric.
                setUid(jsonObj.optLong("uid"));
            }
            if (jsonObj.has("nick")) {
                setNick(jsonObj.optString("nick"));
            }
            if (jsonObj.has("msg")) {
                setMsg(jsonObj.optString("msg"));
            }
            // A "user" object takes priority. Otherwise the user info is built from uid and nick,
            // and with neither "user" nor a nick it stays unset.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            } else if (getNick() != null) {
                setUserInfo(new UserInfo(String.valueOf(getUid()), getNick(), null));
            }
        } catch (JSONException e) {
            RLog.e("RoomTextMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order uid, nick, msg, user info must match the reads in the Parcel constructor.
        ParcelUtils.writeToParcel(parcel, getUid());
        ParcelUtils.writeToParcel(parcel, getNick());
        ParcelUtils.writeToParcel(parcel, getMsg());
        ParcelUtils.writeToParcel(parcel, getUserInfo());
    }

    public RoomTextMessage(Parcel in) {
        setUid(ParcelUtils.readLongFromParcel(in));
        setNick(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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
