/*
 * Carries one preformatted line for a voice room as IM message content, kept in content. encode
 * writes {"content": ...} as UTF-8 JSON. The byte[] constructor reads "content" and, if present, a
 * "user" object into the message's user info. The Parcel pair carries only the content string, so
 * user info is not kept across a Parcel. Its tag flag is ISPERSISTED alone, while the text and
 * order-notice types also set ISCOUNTED.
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
 * Welcome line the server sends to a voice room when someone enters it (after
 * room/enterVoiceRoom), registered under the "VA:RoomEntry" tag; the whole line is in "content".
 */
@MessageTag(value = "VA:RoomEntry", flag = MessageTag.ISPERSISTED)
public class VoiceRoomEntryMessage extends MessageContent {

    private String content;

    public static final Creator<VoiceRoomEntryMessage> CREATOR = new Creator<VoiceRoomEntryMessage>() {
        @Override
        public VoiceRoomEntryMessage createFromParcel(Parcel source) {
            return new VoiceRoomEntryMessage(source);
        }

        @Override
        public VoiceRoomEntryMessage[] newArray(int size) {
            return new VoiceRoomEntryMessage[size];
        }
    };

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // With a null content, org.json drops the key and the payload is {}.
            jsonObj.put("content", getContent());
        } catch (JSONException e) {
            RLog.e("VoiceRoomEntryMessage", "JSONException " + e.getMessage());
        }
        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    public VoiceRoomEntryMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A missing "content" key leaves the field null.
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            // getJSONObject throws JSONException when "user" is not an object. The catch only logs
            // it, so content read above stays set.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("VoiceRoomEntryMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only content is written, and the Parcel constructor reads back this single string.
        ParcelUtils.writeToParcel(parcel, getContent());
    }

    public VoiceRoomEntryMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
