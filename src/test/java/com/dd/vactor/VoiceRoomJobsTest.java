/*
 * Robolectric UI tests of the voice-room screens. Each test reaches a room through roomList or
 * enter, acts on views with tap, which runs the main looper after each click, and then checks
 * three things: the visible texts, the RTC engine read out of the activity by reflection, and the
 * chat room's history in ImCloud. roomMessages decodes server commands in that history to JSON
 * strings, and roomCmd injects commands in the same Base64 form. Any Backend.seed() change has to
 * come before roomList, so that the list loads it.
 */
package com.dd.vactor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.MainNavActivity;
import com.dd.vactor.activity.VoiceRoomActivity;
import com.dd.vactor.activity.WebViewActivity;
import com.dd.vactor.bean.BannerConfig;
import com.dd.vactor.component.ChargeWebDialog;
import com.dd.vactor.component.GiftListDialog;
import com.dd.vactor.component.VoiceRoomOperationDialog;
import com.dd.vactor.message.RoomGiftMessage;
import com.dd.vactor.message.RoomTextMessage;
import com.dd.vactor.util.BannerUtil;

import io.agora.rtc.RtcEngine;
import io.rong.cloud.ImCloud;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice-room jobs, run by Tom (5500 blue, 300 white diamonds) from the main screen's room tab. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceRoomJobsTest extends AppTestCase {

    /**
     * One id serves as both the chat room id and the expected RTC channel name; roomCmd and
     * roomMessages are fixed to it, so a test of another room must deliver its own messages.
     */
    static final String ROOM = "100";

    /** Signs Tom in, opens the room tab and waits for its banners. */
    RecyclerView roomList() {
        // The third child of the tab bar is the room tab; clicking it is what loads the banner
        // list.
        Activity main = login(USER_MOBILE);
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        RecyclerView list = main.findViewById(R.id.room_list_view);
        // Waiting until the attached children equal the adapter's item count means every banner is
        // bound as a view, which banner() relies on because it searches only attached children.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount(), 10000);
        return list;
    }

    /**
     * Returns the first attached child whose BannerConfig tag has a title starting with the
     * prefix. A child without that tag would fail the cast, and a missing banner fails the test
     * with an AssertionError.
     */
    static View banner(RecyclerView list, String titleStart) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((BannerConfig) list.getChildAt(i).getTag()).getTitle().startsWith(titleStart)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no banner " + titleStart);
    }

    /** Enters room 100 from its banner and waits until the seats are loaded and the engine has joined. */
    VoiceRoomActivity enter() throws Exception {
        // Going through the banner tests the route from the list to the room, not only the
        // activity.
        banner(roomList(), "Night Talk").performClick();
        VoiceRoomActivity room = next();
        // The engine field is null until the activity creates it, so both the null check and the
        // channel check are needed before the room counts as joined.
        waitUntil(() -> engine(room) != null && ROOM.equals(engine(room).getChannel()), 10000);
        // The entry message is the last part of setup, so tests can act on seats and chat only
        // once it shows.
        waitUntil(() -> texts(room).contains("Tom entered the room"), 10000);
        return room;
    }

    static RtcEngine engine(Activity room) throws Exception {
        // Reflection on the private rtcEngine field; renaming that field makes every test fail
        // with NoSuchFieldException, which is why callers declare throws Exception.
        Field f = VoiceRoomActivity.class.getDeclaredField("rtcEngine");
        f.setAccessible(true);
        return (RtcEngine) f.get(room);
    }

    /** The room's messages as the cloud holds them: a voiceRoomCmd as its decoded JSON, others by object name. */
    static List<String> roomMessages() {
        List<String> out = new ArrayList<>();
        // History is walked in the order ImCloud returns it. Commands are compared as exact
        // decoded strings, so the JSON key order the app writes matters to assertions such as the
        // countUser one.
        for (Message m : ImCloud.history(Conversation.ConversationType.CHATROOM, ROOM)) {
            // Command data is Base64 of UTF-8 JSON, the same form roomCmd builds; any other
            // content is reduced to its object name, for example VA:RoomText.
            out.add(m.getContent() instanceof CommandMessage ? new String(Base64.getDecoder().decode(
                    ((CommandMessage) m.getContent()).getData()), StandardCharsets.UTF_8) : m.getObjectName());
        }
        return out;
    }

    /** A tap on a view, then the main looper runs (ButterKnife takes the next tap only after that). */
    static void tap(View v) {
        // A null view fails here with a clear assertion instead of a NullPointerException inside
        // performClick.
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** The dice pictures' colours, as the backend stand-in's seed gives them. */
    static final int[] DICE_COLOURS = {0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0};

    /** Whether the view, drawn as it stands, shows the colour somewhere (as an RGB 565 image keeps it). */
    static boolean shows(View v, int colour) {
        // The view must already be laid out with a positive width and height, because
        // Bitmap.createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // Alpha is ignored and each channel may differ by up to 7. RGB 565 keeps 5 bits of
                // red and blue, so those channels move in steps of 8, and a stored 0xF4 can come
                // back as 0xF0.
                if (Math.abs(Color.red(p) - Color.red(colour)) < 8 && Math.abs(Color.green(p) - Color.green(colour)) < 8
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 8) {
                    return true;
                }
            }
        }
        return false;
    }

    static String hhmmss(LocalTime t) {
        // Gives 24-hour, zero-padded times, so 9:05:03 becomes "09:05:03"; plusHours wraps past
        // midnight, so 23:00 plus 2 gives "01:00:00".
        return t.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    @Test
    public void roomListFromBanners() {
        // a banner of a room that opens only later today (the seeded rooms' hours may hold the test's time)
        JSONObject later = new JSONObject();
        later.put("url", "room101.png");
        // Near midnight the wrapped window still excludes now, for example 00:30 to 01:30 when the
        // test runs at 22:30, so the room stays closed either way.
        later.put("title", "Late Songs opens at " + hhmmss(LocalTime.now().plusHours(2)));
        later.put("gotoUrl", "");
        later.put("gotoRoom", "101");
        later.put("startTime", hhmmss(LocalTime.now().plusHours(2)));
        later.put("endTime", hhmmss(LocalTime.now().plusHours(3)));
        // Added before roomList() so that the list loads it together with the seeded banners.
        Backend.seed().getJSONObject("banners").getJSONArray("voiceRooms").add(later);

        RecyclerView list = roomList();
        Activity main = (Activity) list.getContext();
        // The four expected items include the banner added above.
        assertEquals(4, list.getAdapter().getItemCount());
        pass(1500);
        screenshot(main, "room-list");

        tap(banner(list, "Late Songs"));
        // A closed room's banner opens a notice dialog instead of the room, and that notice
        // carries the banner's full title.
        Dialog notice = dialog();
        assertTrue(texts(notice.getWindow().getDecorView()).toString(),
                texts(notice.getWindow().getDecorView()).contains(later.getString("title")));
        screenshot(main, "closed-notice");
        notice.cancel();
        idle();

        // This banner has a gotoUrl, so it opens the web page instead of a room, whatever its
        // hours.
        tap(banner(list, "Voice room rules"));
        WebViewActivity web = next();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("http://app.service-host.example/h5/voice-room-rules.html", shadowOf(view).getLastLoadedUrl());
        screenshot(web, "banner-url");
    }

    @Test
    public void enterAndLeaveRoom() throws Exception {
        VoiceRoomActivity room = enter();
        List<String> texts = texts(room);
        // room info, the owner (hosting), the online count (Luna and Tom), the entry message in the room's chat
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Night Talk", "Talk until late, hosted by Luna", "Luna", "在线人数", "2", "Tom entered the room")));
        // In Agora, client role 2 is audience and 1 is broadcaster; a guest who has just entered
        // listens without a seat.
        assertEquals(2, engine(room).getClientRole());
        screenshot(room, "room");

        // The engine is kept before leaving, because the channel check below runs after the
        // activity is destroyed.
        RtcEngine engine = engine(room);
        // the toolbar's up arrow leaves the room
        Toolbar bar = room.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is tapped; the up arrow is the only one the test
        // expects there.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                tap(bar.getChildAt(i));
            }
        }
        destroyFinished();
        // After leaving, the server announces the online count dropping from 2 to 1.
        waitUntil(() -> roomMessages().contains("{\"action\":\"countUser\",\"count\":\"1\"}"), 10000);
        assertNull(engine.getChannel());
    }

    @Test
    public void textChatInRoom() throws Exception {
        VoiceRoomActivity room = enter();
        tap(room.findViewById(R.id.chat));
        // The blank text must not be sent: the three RoomTextMessages counted below are the two
        // real lines plus the delivered one, and the first of them is "hello everyone".
        type(room, R.id.rc_edit_text, "   ");
        tap(room.findViewById(R.id.rc_send_toggle));
        type(room, R.id.rc_edit_text, "hello everyone");
        tap(room.findViewById(R.id.rc_send_toggle));
        type(room, R.id.rc_edit_text, "who sings next?");
        tap(room.findViewById(R.id.rc_send_toggle));
        waitUntil(() -> texts(room).contains("who sings next?"), 10000);
        // what another guest says reaches the list under their name
        ImCloud.deliver(Conversation.ConversationType.CHATROOM, ROOM, "2002", "VA:RoomText",
                "{\"uid\":2002,\"nick\":\"Kate\",\"msg\":\"hi Tom\",\"user\":{\"id\":\"2002\",\"name\":\"Kate\"}}"
                        .getBytes(StandardCharsets.UTF_8));
        // The sender's nick and a full-width colon are shown as a text of their own, apart from
        // the message.
        waitUntil(() -> texts(room).containsAll(Arrays.asList("Kate：", "hi Tom")), 10000);

        List<Message> sent = new ArrayList<>();
        for (Message m : ImCloud.history(Conversation.ConversationType.CHATROOM, ROOM)) {
            if (m.getContent() instanceof RoomTextMessage) {
                sent.add(m);
            }
        }
        // The count holds only if blank input is dropped and delivered messages are kept in
        // history, oldest first.
        assertEquals(3, sent.size());
        RoomTextMessage first = (RoomTextMessage) sent.get(0).getContent();
        assertEquals("hello everyone", first.getMsg());
        assertEquals("Tom", first.getNick());
        assertTrue(texts(room).containsAll(Arrays.asList("Tom：", "hello everyone")));
        screenshot(room, "room-chat");
    }

    @Test
    public void takeAndLeaveSeat() throws Exception {
        VoiceRoomActivity room = enter();
        // The guest2 view is seat index 1, as the leaveSeat command below shows; taking it turns
        // the engine into a broadcaster (role 1).
        tap(room.findViewById(R.id.guest2));
        waitUntil(() -> "Tom".equals(text(room, R.id.guest2_name)) && engine(room).getClientRole() == 1, 10000);
        assertTrue(room.findViewById(R.id.mic).isShown() && room.findViewById(R.id.voice_pitch).isShown());
        screenshot(room, "seated");

        // an empty seat while seated opens the dialog of one's own seat; 下座 leaves it
        tap(room.findViewById(R.id.guest4));
        Dialog op = dialog();
        assertTrue(op instanceof VoiceRoomOperationDialog);
        screenshot(room, "seat-dialog");
        tap(op.findViewById(R.id.off_seat_btn));
        waitUntil(() -> "下座成功".equals(lastToast()), 10000);
        waitUntil(() -> text(room, R.id.guest2_name).isEmpty() && engine(room).getClientRole() == 2, 10000);
        assertFalse(room.findViewById(R.id.mic).isShown());
        // A leaveSeat command names the seat index and the uid of whoever left (2001 for the
        // signed-in user).
        assertTrue(roomMessages().contains("{\"action\":\"leaveSeat\",\"index\":1,\"uid\":2001}"));
    }

    @Test
    public void muteMicAndSpeaker() throws Exception {
        VoiceRoomActivity room = enter();
        tap(room.findViewById(R.id.guest1));
        waitUntil(() -> room.findViewById(R.id.mic).isShown(), 10000);
        RtcEngine engine = engine(room);

        // The mic toggles local audio, and the mute is also published to the room with the seat
        // index (0 for guest1).
        tap(room.findViewById(R.id.mic));
        waitUntil(engine::isLocalAudioMuted, 10000);
        waitUntil(() -> roomMessages().contains("{\"action\":\"mute\",\"index\":0,\"isMute\":true,\"ow\":false}"), 10000);
        // The speaker mute is checked with no wait, so it takes effect within the tap itself.
        tap(room.findViewById(R.id.speaker));
        assertTrue(engine.isRemoteAudioMuted());
        screenshot(room, "muted");

        tap(room.findViewById(R.id.mic));
        waitUntil(() -> !engine.isLocalAudioMuted(), 10000);
        tap(room.findViewById(R.id.speaker));
        assertFalse(engine.isRemoteAudioMuted());
    }

    @Test
    public void voiceChanger() throws Exception {
        VoiceRoomActivity room = enter();
        tap(room.findViewById(R.id.guest3));
        waitUntil(() -> room.findViewById(R.id.voice_pitch).isShown(), 10000);
        RtcEngine engine = engine(room);

        tap(room.findViewById(R.id.voice_pitch));
        Dialog picker = dialog();
        View wheel = picker.findViewById(R.id.num_picker);
        // a tap on the row below the centre: from 原声 to 男声1
        long t = SystemClock.uptimeMillis();
        // 0.7 of the wheel's height lands on the row just below the centre. A DOWN and an UP at
        // the same point 50 ms apart act as a tap, which moves the selection one row down.
        float y = wheel.getHeight() * 0.7f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
        screenshot(room, "voice-changer");
        tap(picker.findViewById(R.id.ok));
        // The engine is given the chosen entry's pitch, here 0.75.
        assertEquals(0.75, engine.getLocalVoicePitch(), 1e-9);

        // OK without moving keeps the choice
        tap(room.findViewById(R.id.voice_pitch));
        tap(dialog().findViewById(R.id.ok));
        assertEquals(0.75, engine.getLocalVoicePitch(), 1e-9);

        // it opens on the last choice; one row further down is 女声1
        tap(room.findViewById(R.id.voice_pitch));
        picker = dialog();
        wheel = picker.findViewById(R.id.num_picker);
        // The same event times and position are reused; because the wheel reopens on the last
        // choice, one more row down gives pitch 1.25.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
        tap(picker.findViewById(R.id.ok));
        assertEquals(1.25, engine.getLocalVoicePitch(), 1e-9);
    }

    @Test
    public void rollDice() throws Exception {
        VoiceRoomActivity room = enter();
        tap(room.findViewById(R.id.whisk));
        waitUntil(() -> texts(room).stream().anyMatch(s -> s.matches("Tom rolled a [1-6] :icon")), 10000);
        // the row shows the fetched picture of the number rolled
        String line = texts(room).stream().filter(s -> s.matches("Tom rolled a [1-6] :icon")).findFirst().get();
        // The fixed text before the digit, "Tom rolled a ", is 13 characters, so charAt(13) is the
        // rolled number; '4' minus '1' gives index 3 in DICE_COLOURS.
        int colour = DICE_COLOURS[line.charAt(13) - '1'];
        // The picture arrives after the text, so the test waits until the row, drawn on its own,
        // shows that face's colour.
        waitUntil(() -> shows(find(room.getWindow().getDecorView(), line), colour), 10000);
        tap(room.findViewById(R.id.whisk));
        // A second roll adds a second row even when it gives the same number, so the count reaches
        // exactly 2.
        waitUntil(() -> texts(room).stream().filter(s -> s.matches("Tom rolled a [1-6] :icon")).count() == 2, 10000);
        screenshot(room, "dice");
    }

    @Test
    public void giftsInBlueAndWhiteDiamonds() throws Exception {
        VoiceRoomActivity room = enter();
        tap(room.findViewById(R.id.gift));
        GiftListDialog gifts = (GiftListDialog) dialog();
        // Three gifts in the blue tab; the header shows the 5500 total balance and the owner as
        // the default recipient.
        waitUntil(() -> ((LinearLayout) gifts.findViewById(R.id.gift_container)).getChildCount() == 3, 10000);
        assertTrue(texts(gifts.getWindow().getDecorView()).containsAll(Arrays.asList("5500", "主播-Luna")));

        // blue: 10 x Heart (100) = 1000, the free 500 first
        tap(((LinearLayout) gifts.findViewById(R.id.gift_container)).getChildAt(1));
        ((Spinner) gifts.findViewById(R.id.gift_num)).setSelection(1);
        tap(gifts.findViewById(R.id.gift_btn));
        // Heart costs 100, so 10 cost 1000. The free 500 is spent first and then 500 of the 5000
        // charge, leaving charge 4500 and free 0, and the header shows 4500.
        waitUntil(() -> texts(gifts.getWindow().getDecorView()).contains("4500"), 10000);
        JSONObject tom = Backend.user(2001);
        assertEquals(4500, tom.getIntValue("chargeBalance"));
        assertEquals(0, tom.getIntValue("freeBalance"));
        waitUntil(() -> texts(room).contains("Tom gave Luna 10 x Heart :icon"), 10000);
        // a template naming the recipient first: both nicks are red
        JSONObject gift = null;
        for (Message m : ImCloud.history(Conversation.ConversationType.CHATROOM, ROOM)) {
            if (m.getContent() instanceof RoomGiftMessage) {
                gift = JSON.parseObject(new String(m.getContent().encode(), StandardCharsets.UTF_8));
            }
        }
        gift.put("nickFrom", "Kate");
        // In the template, $A is the sender's nick and $B the recipient's; this one puts the
        // recipient first to show the nicks are highlighted whatever their order.
        gift.put("template", "$B got $C $D $E from $A");
        gift.put("hit", 1);
        ImCloud.deliver(Conversation.ConversationType.CHATROOM, ROOM, "2002", "VA:RoomGift", gift.toJSONString().getBytes(StandardCharsets.UTF_8));
        waitUntil(() -> texts(room).contains("Luna got 10 x Heart from Kate :icon"), 10000);
        Spanned line = (Spanned) ((TextView) find(room.getWindow().getDecorView(), "Luna got 10 x Heart from Kate :icon")).getText();
        List<String> red = new ArrayList<>();
        for (ForegroundColorSpan span : line.getSpans(0, line.length(), ForegroundColorSpan.class)) {
            red.add(line.subSequence(line.getSpanStart(span), line.getSpanEnd(span)).toString());
        }
        // The expected order is the order getSpans returns, sender before recipient, not their
        // order in the text, where the recipient comes first.
        assertEquals(Arrays.asList("Kate", "Luna"), red);

        // white: 10 x Candy (20) = 200 of 300
        ((TabLayout) gifts.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        assertTrue(texts(gifts.getWindow().getDecorView()).contains("300"));
        // The second child of the free container is Candy (20); with the quantity still at 10 it
        // costs 200 of the 300 white diamonds, leaving 100.
        tap(((LinearLayout) gifts.findViewById(R.id.free_gift_container)).getChildAt(1));
        tap(gifts.findViewById(R.id.gift_btn));
        waitUntil(() -> texts(gifts.getWindow().getDecorView()).contains("100"), 10000);
        assertEquals(100, Backend.user(2001).getIntValue("white"));
        waitUntil(() -> texts(room).contains("Tom gave Luna 10 x Candy :icon"), 10000);
        screenshot(room, "gift-sent");

        // too low: white only says so; blue opens the top-up
        tap(gifts.findViewById(R.id.gift_btn));
        assertEquals("白钻余额不足", lastToast());
        ((TabLayout) gifts.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The third blue gift at quantity 10 costs more than the 4500 left; the refusal opens the
        // top-up dialog, and the assertion below shows the balance is untouched.
        tap(((LinearLayout) gifts.findViewById(R.id.gift_container)).getChildAt(2));
        tap(gifts.findViewById(R.id.gift_btn));
        assertEquals("蓝钻余额不足，请充值后重试", lastToast());
        assertTrue(dialog() instanceof ChargeWebDialog);
        assertEquals(4500, Backend.user(2001).getIntValue("chargeBalance"));
        screenshot(room, "top-up");
    }

    /** A banner without a URL leads to its room only inside its daily hours (both ends exclusive; an end before the start crosses midnight). */
    @Test
    public void bannerOpenHours() {
        // BannerUtil.click is called directly with a hand-built config, so only the hours logic is
        // tested, without the list.
        Activity host = start(MainNavActivity.class);
        LocalTime now = LocalTime.now();
        BannerConfig b = new BannerConfig();
        b.setGotoRoom("101");
        b.setTitle("closed now");
        b.setGotoUrl("");
        // At 12:00 this is the window 11:00 to 13:00; now lies inside it, so the room's intent is
        // started.
        b.setStartTime(hhmmss(now.minusHours(1)));
        b.setEndTime(hhmmss(now.plusHours(1)));
        BannerUtil.click(host, b);
        assertEquals("101", nextIntent().getStringExtra("roomId"));

        // An end before the start crosses midnight: at 12:00 the window runs from 11:00 to 10:00
        // the next day and holds now. At 00:30 it runs from 23:30 to 22:30, so the test holds at
        // any hour.
        b.setStartTime(hhmmss(now.minusHours(1)));
        b.setEndTime(hhmmss(now.minusHours(2)));
        BannerUtil.click(host, b);
        assertEquals("101", nextIntent().getStringExtra("roomId"));

        // Each case must give the closed notice: a window that opens later, "7:00" without a
        // two-digit hour and seconds (at any time of day), and empty hours.
        for (String[] hours : new String[][]{{hhmmss(now.plusHours(1)), hhmmss(now.plusHours(2))}, {"7:00", "23:00"}, {"", ""}}) {
            b.setStartTime(hours[0]);
            b.setEndTime(hours[1]);
            BannerUtil.click(host, b);
            idle();
            assertTrue(texts(dialog().getWindow().getDecorView()).containsAll(Arrays.asList("closed now", "我知道了")));
            dialog().dismiss();
        }
        // With an empty title, a closed banner does nothing at all: no notice and no started
        // activity.
        b.setTitle("");
        BannerUtil.click(host, b);
        idle();
        assertNull(dialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    static void roomCmd(String json) {
        // The JSON is Base64-encoded and wrapped as a voiceRoomCmd from sender "0", the form
        // roomMessages decodes.
        String data = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        ImCloud.deliver(Conversation.ConversationType.CHATROOM, ROOM, "0", "IM:Command",
                ("{\"name\":\"voiceRoomCmd\",\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // absent from the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The server's voiceRoomCmd messages drive the seats, the owner and the room's end. */
    @Test
    public void serverCommandsDriveTheRoom() throws Exception {
        VoiceRoomActivity room = enter();
        // Seat index 0 is shown by guest1; a seat's view number is its index plus one.
        roomCmd("{\"action\":\"takeSeat\",\"index\":0,\"uid\":2002,\"nick\":\"Kate\",\"avatar\":\"\"}");
        waitUntil(() -> "Kate".equals(text(room, R.id.guest1_name)), 10000);
        // a leaveSeat naming another user leaves the occupant (the commands are handled in order)
        roomCmd("{\"action\":\"leaveSeat\",\"index\":0,\"uid\":2001}");
        roomCmd("{\"action\":\"takeSeat\",\"index\":2,\"uid\":1003,\"nick\":\"Mia\",\"avatar\":\"\"}");
        waitUntil(() -> "Mia".equals(text(room, R.id.guest3_name)), 10000);
        assertEquals("Kate", text(room, R.id.guest1_name));

        // another guest's seat: the gift dialog, with that guest chosen
        tap(room.findViewById(R.id.guest1));
        Dialog gifts = dialog();
        // Seat labels count from 1, so index 0 shows as 座位1.
        assertTrue(texts(gifts.getWindow().getDecorView()).contains("座位1-Kate"));
        gifts.dismiss();

        roomCmd("{\"action\":\"emptySeat\",\"index\":0}");
        roomCmd("{\"action\":\"emptySeat\",\"index\":2}");
        // owLeave clears the owner, whose name is checked with the two seats.
        roomCmd("{\"action\":\"owLeave\"}");
        waitUntil(() -> text(room, R.id.guest1_name).isEmpty() && text(room, R.id.guest3_name).isEmpty()
                && text(room, R.id.vactor_name).isEmpty(), 10000);
        // nobody to give to: the owner's picture opens nothing, the gift button's dialog says so
        tap(room.findViewById(R.id.vactor_image));
        // With no owner, the picture opens no gift dialog; a dialog left from earlier, or none,
        // passes this check.
        assertFalse(dialog() instanceof GiftListDialog);
        tap(room.findViewById(R.id.gift));
        GiftListDialog none = (GiftListDialog) dialog();
        waitUntil(() -> ((LinearLayout) none.findViewById(R.id.gift_container)).getChildCount() > 0, 10000);
        // The gift dialog still opens and lists gifts, but sending with no recipient is refused
        // with a toast.
        tap(none.findViewById(R.id.gift_btn));
        assertEquals("没有选中赠送对象", lastToast());
        none.dismiss();

        roomCmd("{\"action\":\"emptyRoom\"}");
        waitUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("本房间关闭，无法连接房间"), 10000);
        screenshot(room, "room-closed");
        RtcEngine engine = engine(room);
        // The positive button of the closed-room dialog finishes the activity and leaves the
        // channel.
        tap(dialog().findViewById(android.R.id.button1));
        assertTrue(room.isFinishing());
        assertNull(engine.getChannel());
    }

    /** A room the server does not know (its banner still listed) gets no engine: the speaker and the room's end still answer. */
    @Test
    public void roomWithoutEngine() throws Exception {
        JSONObject gone = new JSONObject();
        gone.put("url", "room101.png");
        gone.put("title", "Gone Room");
        gone.put("gotoUrl", "");
        gone.put("gotoRoom", "102");
        // An all-day window, so the banner always leads to the room.
        gone.put("startTime", "00:00:00");
        gone.put("endTime", "23:59:59");
        Backend.seed().getJSONObject("banners").getJSONArray("voiceRooms").add(gone);
        tap(banner(roomList(), "Gone Room"));
        VoiceRoomActivity room = next();
        // The room opens but never gets an engine, so the test just lets pending work run instead
        // of waiting for a join.
        settle();
        assertNull(engine(room));
        // The speaker tap must work without an engine; nothing is asserted, so the tap not
        // throwing is the check.
        tap(room.findViewById(R.id.speaker));

        String data = Base64.getEncoder().encodeToString("{\"action\":\"emptyRoom\"}".getBytes(StandardCharsets.UTF_8));
        // roomCmd is fixed to room 100, so the same command is built here for room 102.
        ImCloud.deliver(Conversation.ConversationType.CHATROOM, "102", "0", "IM:Command",
                ("{\"name\":\"voiceRoomCmd\",\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
        waitUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("本房间关闭，无法连接房间"), 10000);
        tap(dialog().findViewById(android.R.id.button1));
        assertTrue(room.isFinishing());
    }

    /** A gift the server refuses (to oneself, from one's own seat) changes no balance. */
    @Test
    public void giftRefusedByServer() throws Exception {
        VoiceRoomActivity room = enter();
        // Sitting in seat index 0 makes the signed-in user one of the gift recipients.
        tap(room.findViewById(R.id.guest1));
        waitUntil(() -> "Tom".equals(text(room, R.id.guest1_name)), 10000);
        tap(room.findViewById(R.id.gift));
        GiftListDialog gifts = (GiftListDialog) dialog();
        waitUntil(() -> ((LinearLayout) gifts.findViewById(R.id.gift_container)).getChildCount() > 0, 10000);
        ((Spinner) gifts.findViewById(R.id.user_list)).setSelection(1);
        idle();
        assertTrue(texts(gifts.getWindow().getDecorView()).contains("座位1-Tom"));
        tap(gifts.findViewById(R.id.gift_btn));
        waitUntil(() -> "送礼出错，请稍后重试".equals(lastToast()), 10000);
        assertTrue(texts(gifts.getWindow().getDecorView()).contains("5500"));
        // The 5500 shown is the 5000 charge balance plus the 500 free balance, and both stay
        // unchanged after the refusal.
        assertEquals(5000, Backend.user(2001).getIntValue("chargeBalance"));
        assertEquals(500, Backend.user(2001).getIntValue("freeBalance"));
    }
}
