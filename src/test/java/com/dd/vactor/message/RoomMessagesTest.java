package com.dd.vactor.message;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The new message kinds read back what they write, in JSON and in a Parcel, and read the JSON the
 * server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMessagesTest {

    @Test
    public void roomTextCarriesTheSpeaker() {
        RoomTextMessage sent = RoomTextMessage.obtain(7L, "Ann", "hello");
        RoomTextMessage received = new RoomTextMessage(sent.encode());
        assertEquals(7L, received.getUid());
        assertEquals("Ann", received.getNick());
        assertEquals("hello", received.getMsg());
        assertEquals("7", received.getUserInfo().getUserId());
        assertEquals("Ann", received.getUserInfo().getName());

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RoomTextMessage copy = RoomTextMessage.CREATOR.createFromParcel(parcel);
        assertEquals("hello", copy.getMsg());
        assertEquals("Ann", copy.getUserInfo().getName());
    }

    @Test
    public void serverMessagesAreDecoded() {
        VoiceRoomEntryMessage entry = new VoiceRoomEntryMessage(
                "{\"content\":\"Ann is here\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("Ann is here", entry.getContent());

        OrderTipsMessage tips = new OrderTipsMessage("{\"msg\":\"order 3 paid\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("order 3 paid", new OrderTipsMessage(tips.encode()).getMsg());

        TakeOrderInfoMessage take = new TakeOrderInfoMessage(
                "{\"appointId\":\"12\",\"nick\":\"Bo\",\"msg\":\"new order\"}".getBytes(StandardCharsets.UTF_8));
        TakeOrderInfoMessage again = new TakeOrderInfoMessage(take.encode());
        assertEquals("12", again.getAppointId());
        assertEquals("Bo", again.getNick());
        assertEquals("new order", again.getMsg());
        assertNull(new VoiceRoomEntryMessage("{}".getBytes(StandardCharsets.UTF_8)).getContent());
    }
}
