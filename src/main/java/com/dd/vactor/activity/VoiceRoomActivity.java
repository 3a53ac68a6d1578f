/*
 * A voice chat room screen. On creation it fetches room info over REST, creates an RTC engine from
 * the returned key in audience role, then fetches seat occupancy, fills the host and four guest
 * seat views, and joins the audio channel named by the room id. Each seat's occupant uid is kept
 * as the tag of its name view, and the click handlers and gift and seat dialogs read those tags to
 * know who is seated. Room command messages arrive through an EventBus subscriber on a background
 * thread, are Base64-decoded into JSON, and are posted to the main thread to update seats, mic
 * icons and the user count. onDestroy leaves the channel, destroys the engine, frees any held seat
 * and reports stay and mic durations to analytics.
 */
package com.dd.vactor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.User;
import com.dd.vactor.component.ChargeCallback;
import com.dd.vactor.component.ChargeContainer;
import com.dd.vactor.component.CommonPickerDialog;
import com.dd.vactor.component.GiftListDialog;
import com.dd.vactor.component.GiftListDialog.NameValuePair;
import com.dd.vactor.component.VoiceRoomOperationDialog;
import com.dd.vactor.event.Event;
import com.dd.vactor.fragment.VoiceRoomConversationFragment;
import com.dd.vactor.message.RoomTextMessage;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RoomService;
import com.dd.vactor.util.DialogUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.StringUtil;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceRoomActivity extends UmengBaseActivity implements ChargeContainer {
    /**
     * ButterKnife.bind in onCreate fills these views, so none of them can be touched before
     * setContentView and bind have run.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.room_num) TextView roomNum;
    @BindView(R.id.vactor_image) ImageView vactorImage;
    /**
     * The three seat arrays are parallel and indexed by seat index 0 to 3. The tag of
     * guestNames[i] holds the occupant uid as a Long, or null when the seat is empty.
     */
    @BindViews({R.id.guest1, R.id.guest2, R.id.guest3, R.id.guest4}) ImageView[] guestImages;
    @BindViews({R.id.guest1_name, R.id.guest2_name, R.id.guest3_name, R.id.guest4_name}) TextView[] guestNames;
    @BindViews({R.id.guest1_mic_status, R.id.guest2_mic_status, R.id.guest3_mic_status, R.id.guest4_mic_status}) ImageView[] guestMicStatusImages;
    @BindView(R.id.whisk) ImageView whiskImageView;
    @BindView(R.id.mic) ImageView micImageView;
    @BindView(R.id.voice_pitch) ImageView voicePitch;
    @BindView(R.id.gift) ImageView giftImageView;
    @BindView(R.id.room_name) TextView roomName;
    @BindView(R.id.room_desc) TextView roomDesc;
    @BindView(R.id.speaker) ImageView speakerImageView;
    @BindView(R.id.vactor_mic_status) ImageView vactorMicStatus;
    @BindView(R.id.vactor_name) TextView vactorName;
    @BindView(R.id.chat) ImageView chatImageView;

    @BindView(R.id.func_container) View funcContainer;
    @BindView(R.id.rc_input_divider) View inputDivider;
    @BindView(R.id.rc_extension) View rcExtension;
    @BindView(R.id.rc_layout_msg_list) View msgList;
    @BindView(R.id.rc_edit_text) EditText inputEditText;

    /**
     * Set through setChargeCallback and used by onActivityResult to pass back a successful Pingpp
     * payment result; it stays null until something registers.
     */
    private ChargeCallback chargeCallback;

    private VoiceRoomConversationFragment voiceRoomConversationFragment;

    private String roomId = null;

    /**
     * Stays null until room info loads and RtcEngine.create succeeds. Seat, mic and pitch handlers
     * call it directly, so they assume that setup has already finished.
     */
    private RtcEngine rtcEngine = null;

    /**
     * onMessage runs on an EventBus background thread, so every view change it causes is posted
     * through this main-looper handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Becomes true once seat info loads with a success code. It gates the mic toggle, the gift
     * button, seat clicks and the channel join.
     */
    private boolean isOnline = false;

    /**
     * The guest seat index the current user holds, or -1 when seated nowhere. It is also sent to
     * the server as the seat in mute and leave requests.
     */
    private int onSeat = -1;

    /**
     * Tracks whether the local mic is open. It changes only after the server confirms a mute
     * request, or when a seat is taken or restored.
     */
    private boolean micOn = true;

    /**
     * True while remote audio plays; changeSpeaker flips it after each change.
     */
    private boolean speakerOn = true;

    private User currentUser;

    /**
     * Set while a mute request is in flight, so repeated mic taps are ignored until the callback
     * clears it on success or failure.
     */
    private boolean isRequest = false;

    /**
     * Wall-clock ms of the first successful channel join, 0 until then. onDestroy turns it into
     * the room-stay duration.
     */
    private long roomStartTime = 0;

    /**
     * Wall-clock ms when the user got a seat, 0 when not timing. It is reported in seconds when
     * the seat is lost or the screen is destroyed.
     */
    private long voiceStartTime = 0;

    /**
     * Index into pitchList of the last confirmed pitch, 0 (original voice) at start. It is also
     * the picker's initial selection.
     */
    private int pitchSelection = 0;

    /**
     * The pitch presets shown in the picker. Each holds a label and the multiplier handed to
     * setLocalVoicePitch.
     */
    private List<NameValuePaire> pitchList;

    @Override
    public void setChargeCallback(ChargeCallback cb) {
        this.chargeCallback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        roomName.setText(getIntent().getStringExtra("title"));
        inputEditText.setBackgroundResource(R.drawable.edittext_border);
        inputDivider.setBackground(null);
        rcExtension.setVisibility(View.GONE);

        // The room id comes from the launching intent. It serves both as the RTC channel name and
        // as the room key in every RoomService call and analytics map.
        roomId = getIntent().getStringExtra("roomId");
        currentUser = UserInfoManager.getInstance().getUser();

        // statMap is the shared analytics map that later MobclickAgent calls in this class reuse,
        // so roomId is added to it once here.
        statMap.put("roomId", roomId);
        Map<String, String> analyzeData = VactorApplication.getInstance().createBaseStatMap();
        analyzeData.put("roomId", roomId);
        MobclickAgent.onEvent(this, "entry_voice_room", analyzeData);

        // Room info arrives asynchronously. Engine creation and initSeatInfo run only in its
        // success path, so seat loading and the channel join cannot start before the engine
        // exists. A failure code or a missing room object leaves the engine null with no message.
        RoomService.getRoomInfo(roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException ex) {
                Toast.makeText(VoiceRoomActivity.this, "进入房间出错，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                if (resp.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    JSONObject roomInfo = resp.getJSONObject("data").getJSONObject("room");
                    if (roomInfo != null) {
                        String title = roomInfo.getString("title");
                        String desc = roomInfo.getString("intro");
                        if (!StringUtil.isEmpty(title)) {
                            roomName.setText(title);
                        }
                        if (!StringUtil.isEmpty(desc)) {
                            roomDesc.setText(desc);
                        }
                        // The room's "key" field is the app id the RTC engine is created with.
                        String appId = roomInfo.getString("key");

                        try {
                            // The event handler mostly logs. Its only state change records the
                            // first join time.
                            rtcEngine = RtcEngine.create(VoiceRoomActivity.this, appId, new IRtcEngineEventHandler(){
                                @Override
                                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                                    System.out.println("join channel success");
                                    // Only the first join stamps the time, so a later join while
                                    // the engine lives does not restart the stay duration.
                                    if (roomStartTime == 0) {
                                        roomStartTime = System.currentTimeMillis();
                                    }
                                }

                                @Override
                                public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                                    System.out.println("rejoin channel success");
                                }

                                @Override
                                public void onWarning(int warn) {
                                    System.out.println("rtc warn:"+warn);
                                }

                                @Override
                                public void onError(int err) {
                                    System.out.println("rtc error:"+err);
                                }

                                @Override
                                public void onLeaveChannel(RtcStats stats) {
                                    System.out.println("onLeaveChannel:"+stats);
                                }
                            });
                        } catch (Exception e) {
                            AlertDialog dialog = new AlertDialog.Builder(VoiceRoomActivity.this)
                                    .setTitle("")
                                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }
                                    ).setMessage("进入房间出错，请稍后重试").setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            VoiceRoomActivity.this.finish();
                                        }
                                    }).create();
                            dialog.show();
                            return;
                        }

                        // 1 = live broadcasting profile, 2 = audience role
                        rtcEngine.setChannelProfile(1);
                        rtcEngine.setClientRole(2, null);
                        // Video is disabled, so the engine carries audio only.
                        rtcEngine.disableVideo();

                        // Any channel the engine is in is left here; the actual join happens later
                        // in initSeatInfo once seat data is known.
                        rtcEngine.leaveChannel();

                        initSeatInfo();
                    }
                }
            }
        });

        // Outgoing plain TextMessages are rewrapped as RoomTextMessage carrying the sender's uid
        // and nick before sending. Other content types pass through untouched, and onSent
        // returning false adds no handling after a send.
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                MessageContent messageContent = message.getContent();

                if (messageContent instanceof TextMessage) {
                    RoomTextMessage txtMessage = RoomTextMessage.obtain(currentUser.getUid(), currentUser.getNick(), ((TextMessage) messageContent).getContent());
                    message.setContent(txtMessage);
                    MobclickAgent.onEvent(VoiceRoomActivity.this, "android_room_send_text_msg", statMap);
                }

                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });

        // Announces the user's arrival by nickname; the outcome is only printed.
        RoomService.sendEntryVoiceRoomNotify(currentUser.getNick(), roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException ex) {
                System.out.print(ex.getMessage());
            }

            @Override
            public void onSuccess(JSONObject resp) {
                System.out.print(resp.toString());
            }
        });

        // An ACTION_UP on the message list while the input panel is open closes the panel.
        // Returning false lets the list still handle the touch for scrolling.
        AutoRefreshListView refreshMsgList = findViewById(R.id.rc_list);
        refreshMsgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && rcExtension.getVisibility() == View.VISIBLE) {
                    hideInputControl();
                }
                return false;
            }
        });
        // Clicks on the list container close the input panel the same way.
        final View listViewContainer = findViewById(R.id.rc_layout_msg_list);
        listViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcExtension.getVisibility() == View.VISIBLE) {
                    hideInputControl();
                }
            }
        });

        // The conversation fragment is looked up once; chatShow asks it for the current input
        // type.
        voiceRoomConversationFragment = (VoiceRoomConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation);

        giftImageView.setVisibility(View.VISIBLE);
        whiskImageView.setVisibility(View.VISIBLE);

        // The list order defines the indexes used by pitchSelection: 0 is the original voice at
        // 1.0, lower multipliers deepen the voice and higher ones raise it.
        pitchList = new ArrayList<>();
        pitchList.add(new NameValuePaire("原声", 1.0));
        pitchList.add(new NameValuePaire("男声1", 0.75));
        pitchList.add(new NameValuePaire("女声1", 1.25));
        pitchList.add(new NameValuePaire("女声2", 1.5));
        pitchList.add(new NameValuePaire("女声3", 1.75));
    }

    /**
     * Loads seat state after the engine exists. It marks the room online, fills the host and guest
     * seats, restores the user's own seat if the server lists them, fetches the user count and
     * then joins the channel. A non-success code or a network failure shows a toast and joins
     * nothing.
     */
    private void initSeatInfo() {
        RoomService.getVoiceRoomInfo(roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException ex) {
                Toast.makeText(VoiceRoomActivity.this, "房主木有开播，无法获取房间信息", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                if (resp.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    JSONObject roomInfo = resp.getJSONObject("data").getJSONObject("info");
                    JSONObject owInfo = roomInfo.getJSONObject("seat_ow");

                    // Set on any success code, whether or not a host is present, so the isOnline
                    // check before joinChannel is always met on this path.
                    isOnline = true;

                    if (owInfo != null) {
                        // A host entry fills the host view and stores the host uid in vactorName's
                        // tag, which the gift dialogs read.
                        showVactorInfo(owInfo.getLong("uid"), owInfo.getString("nick"), owInfo.getString("avatar"), owInfo.getBoolean("isMute"));
                        isOnline = true;
                    }

                    JSONArray seatInfo = roomInfo.getJSONArray("seat_guest");
                    if (seatInfo != null && seatInfo.size() > 0) {
                        for (int i = 0; i < seatInfo.size(); i++) {
                            JSONObject guestInfo = seatInfo.getJSONObject(i);
                            if (guestInfo != null) {
                                int index = guestInfo.getIntValue("index");
                                long uid = guestInfo.getLong("uid");
                                String nick = guestInfo.getString("nick");
                                String avatar = guestInfo.getString("avatar");
                                boolean isMute = guestInfo.getBoolean("isMute");
                                showSeatInfo(index, uid, nick, avatar, isMute);

                                // When the server reports the current user already in a seat, the
                                // local state is rebuilt to match. The engine becomes a
                                // broadcaster with the server's mute state, onSeat and micOn are
                                // set, and the mic and pitch controls appear.
                                if (uid == currentUser.getUid()) {
                                    // 1 = broadcaster role
                                    rtcEngine.setClientRole(1, null);
                                    rtcEngine.muteLocalAudioStream(isMute);
                                    onSeat = index;
                                    micOn = !isMute;
                                    micImageView.setVisibility(View.VISIBLE);
                                    voicePitch.setVisibility(View.VISIBLE);
                                    if (micOn) {
                                        micImageView.setImageResource(R.mipmap.mic_on);
                                    } else {
                                        micImageView.setImageResource(R.mipmap.mic_off);
                                    }

                                    // The voice timer only starts if it is not already running.
                                    if (voiceStartTime == 0) {
                                        voiceStartTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                        isOnline = true;
                    }

                    // The count request runs independently of the join; on failure the count text
                    // keeps its previous value.
                    RoomService.countRoomUsers(roomId, new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException ex) {

                        }

                        @Override
                        public void onSuccess(JSONObject resp) {
                            if (resp.getIntValue("code") == RestRequestCallback.SUCCESS) {
                                roomNum.setText(resp.getJSONObject("data").getString("count"));
                            }
                        }
                    });

                    if (isOnline) {
                        // Joins with a null token, roomId as the channel name, empty optional
                        // info, and the user's uid narrowed to int as the RTC uid.
                        rtcEngine.joinChannel(null, roomId, "", (int) currentUser.getUid());
                    }
                } else {
                    Toast.makeText(VoiceRoomActivity.this, "房主木有开播，无法获取房间信息", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * With ow true only the host icon changes and seatIndex is ignored. For a guest, the icon is
     * updated only when the seat has an occupant tag, so a mute for an empty seat leaves its
     * hidden icon alone.
     */
    private void changeSeatMicStatus(boolean ow, int seatIndex, boolean isMute) {
        if (ow) {
            if (isMute) {
                vactorMicStatus.setImageResource(R.mipmap.mic_off_status);
            } else {
                vactorMicStatus.setImageResource(R.mipmap.mic_on_status);
            }
        } else if (isSeatIndexInRange(seatIndex)) {
            Long uid = (Long) guestNames[seatIndex].getTag();
            if (uid != null) {
                ImageView image = guestMicStatusImages[seatIndex];
                image.setVisibility(View.VISIBLE);

                if (isMute) {
                    image.setImageResource(R.mipmap.mic_off_status);
                } else {
                    image.setImageResource(R.mipmap.mic_on_status);
                }
            }
        }
    }

    /**
     * The host uid stored in vactorName's tag is what giftDialog and the seat dialogs use to tell
     * whether a host is present.
     */
    private void showVactorInfo(long uid, String nick, String avatar, boolean isMute) {
        vactorName.setText(nick);
        vactorName.setTag(uid);
        ImageUtil.loadImage(this, avatar, R.drawable.image_place_hoder_round, vactorImage);

        vactorMicStatus.setVisibility(View.VISIBLE);
        if (isMute) {
            vactorMicStatus.setImageResource(R.mipmap.mic_off_status);
        } else {
            vactorMicStatus.setImageResource(R.mipmap.mic_on_status);
        }
    }

    /**
     * Clearing the tag makes host-image taps open no gift dialog until the host returns.
     */
    private void emptyVactorInfo() {
        vactorName.setText("");
        vactorName.setTag(null);
        vactorImage.setImageResource(R.mipmap.empty_guest);
        vactorMicStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * Bounds are checked against all three arrays, so with four seats only 0 to 3 pass. An
     * out-of-range index from the server, such as 4 or -1, is silently dropped by callers.
     */
    private boolean isSeatIndexInRange(int index) {
        return index >= 0 && index < guestImages.length && index < guestNames.length
                && index < guestMicStatusImages.length;
    }

    /**
     * The seat is overwritten whatever its previous occupant was, and the mic icon is made visible
     * with the given state.
     */
    private void showSeatInfo(int index, long uid, String nick, String avatar, boolean isMute) {
        if (!isSeatIndexInRange(index)) {
            return;
        }
        ImageView image = guestImages[index];
        TextView nickView = guestNames[index];

        ImageUtil.loadImage(this, avatar, R.drawable.image_place_hoder_round, image);
        nickView.setText(nick);
        nickView.setTag(uid);

        ImageView micStatus = guestMicStatusImages[index];
        micStatus.setVisibility(View.VISIBLE);
        if (isMute) {
            micStatus.setImageResource(R.mipmap.mic_off_status);
        } else {
            micStatus.setImageResource(R.mipmap.mic_on_status);
        }
    }

    /**
     * A null uid clears the seat unconditionally, as for the emptySeat command. Otherwise the seat
     * is cleared only when it is already empty or still held by that uid, so a late leave for an
     * earlier occupant does not wipe a newer one.
     */
    private void emptySeatInfo(int seatIdx, Long uid) {
        if (!isSeatIndexInRange(seatIdx)) {
            return;
        }
        ImageView image = guestImages[seatIdx];
        TextView nickView = guestNames[seatIdx];

        Long userId = (Long) nickView.getTag();

        // For example, if seat 2's tag is 42, a leave for uid 42 clears it, while a leave for uid
        // 7 leaves it as is.
        if (userId == null || uid == null || uid.equals(userId)) {
            image.setImageResource(R.mipmap.empty_guest);
            nickView.setTag(null);
            nickView.setText("");
            guestMicStatusImages[seatIdx].setVisibility(View.INVISIBLE);
        }

        // userId was read before the tag was cleared, so the check still sees who held the seat.
        // Only when it was the current user's own seat does the client drop back to audience and
        // hide the mic and pitch controls.
        if (userId != null && userId == currentUser.getUid() && seatIdx == onSeat) {
            onSeat = -1;
            // 2 = audience role
            rtcEngine.setClientRole(2, null);
            micImageView.setVisibility(View.INVISIBLE);
            voicePitch.setVisibility(View.INVISIBLE);

            if (voiceStartTime > 0) {
                // Elapsed ms become whole seconds, e.g. 90500 ms is reported as 90. A duration
                // under one second is not logged and voiceStartTime is left set, so onDestroy may
                // report it later.
                long duration = (System.currentTimeMillis() - voiceStartTime)/1000;
                if (duration > 0) {
                    MobclickAgent.onEventValue(this, "android_mic_on_duration", statMap, (int)duration);
                    voiceStartTime = 0;
                }
            }
        }
    }

    /**
     * Undoes chatShow: it hides the keyboard and input panel and shows the function bar and
     * message list again.
     */
    private void hideInputControl() {
        InputUtil.softInputHideWithEText(this, inputEditText);
        rcExtension.setVisibility(View.GONE);
        funcContainer.setVisibility(View.VISIBLE);
        msgList.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the input panel in place of the function bar.
     */
    @OnClick(R.id.chat)
    void chatShow() {
        rcExtension.setVisibility(View.VISIBLE);
        funcContainer.setVisibility(View.GONE);
        //模拟点击事件召唤输入法
        if (voiceRoomConversationFragment.getInputType() == 0) {
            inputEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, inputEditText.getLeft() + 5, inputEditText.getTop() + 5, 0));
        }
    }

    /**
     * Normal dispatch runs first. Only an ACTION_UP that no view consumed, arriving while the
     * input panel is open, closes the panel and is then reported as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && !handled) {
            if (rcExtension.getVisibility() == View.VISIBLE) {
                hideInputControl();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Logs the tap and asks the server for a dice roll; both callbacks ignore the result, so
     * nothing on screen changes here.
     */
    @OnClick(R.id.whisk)
    void playDice() {
        MobclickAgent.onEvent(this, "android_room_play_dice", statMap);
        RoomService.playDice(roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException ex) {

            }

            @Override
            public void onSuccess(JSONObject resp) {

            }
        });
    }

    @OnClick(R.id.speaker)
    void changeSpeaker() {
        // Without an engine (room info not loaded, or it failed) there is nothing to mute.
        if (rtcEngine == null) {
            return;
        }
        // The icon shows the new state: while speakerOn is true, a tap mutes all remote audio and
        // shows the off icon.
        if (speakerOn) {
            rtcEngine.muteAllRemoteAudioStreams(true);
            speakerImageView.setImageResource(R.mipmap.speaker_off);
        } else {
            rtcEngine.muteAllRemoteAudioStreams(false);
            speakerImageView.setImageResource(R.mipmap.speaker_on);
        }
        speakerOn = !speakerOn;
    }

    /**
     * Acts only when online, seated and with no request pending. The server is told first, and the
     * engine's mute state and the icon change only in the success callback, without checking the
     * response code. A failure only clears isRequest.
     */
    @OnClick(R.id.mic)
    void changeMic() {
        if (!isRequest && isOnline && onSeat >= 0) {
            isRequest = true;
            if (micOn) {//要屏蔽自己
                RoomService.userMute(onSeat+"", "true", roomId, new RestRequestCallback() {
                    @Override
                    public void onFailure(IOException ex) {
                        isRequest = false;
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        micImageView.setImageResource(R.mipmap.mic_off);
                        // The value passed is micOn before it flips. When micOn is true,
                        // muteLocalAudioStream(true) silences the mic and micOn then becomes
                        // false; the other branch mirrors this.
                        rtcEngine.muteLocalAudioStream(micOn);
                        micOn = !micOn;
                        isRequest = false;
                    }
                });
            } else {//要打开自己的麦
                RoomService.userMute(onSeat+"", "false", roomId, new RestRequestCallback() {
                    @Override
                    public void onFailure(IOException ex) {
                        isRequest = false;
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        micImageView.setImageResource(R.mipmap.mic_on);
                        rtcEngine.muteLocalAudioStream(micOn);
                        micOn = !micOn;
                        isRequest = false;
                    }
                });
            }
        }
    }

    /**
     * A tap on the host image opens a gift dialog only while a host is present, passing the host
     * uid as both leading ids. The analytics field "vactor" records whether a dialog was shown,
     * offline or online.
     */
    @OnClick(R.id.vactor_image)
    void giftDialog() {
        Map<String, String> analyzeData = VactorApplication.getInstance().createBaseStatMap();
        analyzeData.put("roomId", roomId);
        analyzeData.put("vactor", "offline");

        Long vactorId = (Long) vactorName.getTag();
        if (vactorId != null) {
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            if (vactorId != null) {
                pairList.add(new NameValuePair("主播-" + vactorName.getText().toString(), vactorId));
            }
            // Recipients are listed with the host first, then each occupied seat numbered from 1,
            // so seat index 2 is labelled as seat 3.
            for(int i = 0; i < guestNames.length; i++) {
                TextView nameView = guestNames[i];
                Long uid = (Long) nameView.getTag();
                if (uid != null) {
                    pairList.add(new NameValuePair("座位"+(i+1)+"-" + nameView.getText().toString(), uid));
                }
            }
            GiftListDialog giftDialog = new GiftListDialog(this, vactorId + "", vactorId + "", roomId, pairList);
            giftDialog.setOwnerActivity(this);
            DialogUtil.Dialog_WidthCenterSetting(giftDialog);
            giftDialog.show();
            analyzeData.put("vactor", "online");
        }

        MobclickAgent.onEvent(this, "android_vactor_image_click", analyzeData);
    }

    /**
     * The gift button works only after seat info has loaded, and passes null where the host-image
     * version passes the host uid. The recipient list is built the same way.
     */
    @OnClick({R.id.gift})
    void showGiftDialog() {
        if (isOnline) {
            Long vactorId = (Long) vactorName.getTag();
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            if (vactorId != null) {
                pairList.add(new NameValuePair("主播-" + vactorName.getText().toString(), vactorId));
            }
            for(int i = 0; i < guestNames.length; i++) {
                TextView nameView = guestNames[i];
                Long uid = (Long) nameView.getTag();
                if (uid != null) {
                    pairList.add(new NameValuePair("座位"+(i+1)+"-" + nameView.getText().toString(), uid));
                }
            }
            GiftListDialog giftDialog = new GiftListDialog(this, null, vactorId + "", roomId, pairList);
            giftDialog.setOwnerActivity(this);
            DialogUtil.Dialog_WidthCenterSetting(giftDialog);
            giftDialog.show();
        }
    }

    /**
     * The tapped seat is found by comparing view identity with guestImages. An empty seat is taken
     * directly when the user is unseated; if the user already sits elsewhere it opens the
     * operation dialog for their current seat. The user's own seat opens the operation dialog for
     * that index, and another occupant's seat opens a gift dialog aimed at that occupant.
     */
    @OnClick({R.id.guest1, R.id.guest2, R.id.guest3, R.id.guest4})
    void seatClick(View v) {
        Map<String, String> analyzeData = VactorApplication.getInstance().createBaseStatMap();
        analyzeData.put("roomId", roomId);

        if (isOnline) {
            for (int i = 0; i < guestNames.length; i++) {
                if (v == guestImages[i]) {
                    TextView nameView = guestNames[i];
                    if (nameView.getTag() == null) {//空座位
                        analyzeData.put("action", "takeSeat");
                        if (onSeat != -1) {//已经在座位上
                            Long vactorId = (Long) vactorName.getTag();
                            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
                            if (vactorId != null) {
                                pairList.add(new NameValuePair("主播-" + vactorName.getText().toString(), vactorId));
                            }
                            for(int j = 0; j < guestNames.length; j++) {
                                TextView nameView2 = guestNames[j];
                                Long uid = (Long) nameView2.getTag();
                                if (uid != null) {
                                    pairList.add(new NameValuePair("座位"+(j+1)+"-" + nameView2.getText().toString(), uid));
                                }
                            }
                            VoiceRoomOperationDialog operationDialog = new VoiceRoomOperationDialog(this, currentUser.getUid() + "", vactorId + "", roomId, onSeat + "", pairList);
                            operationDialog.setOwnerActivity(this);
                            DialogUtil.Dialog_WidthSetting(operationDialog);
                            operationDialog.show();
                        } else {
                            takeSeat(i);
                        }
                    } else {
                        // The tag is known to be a non-null Long here, and the cast unboxes it for
                        // the comparison with the current uid.
                        long uid = (long) nameView.getTag();
                        if (uid == currentUser.getUid()) {//自己的座位
                            analyzeData.put("action", "mySeat");
                            Long vactorId = (Long) vactorName.getTag();
                            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
                            if (vactorId != null) {
                                pairList.add(new NameValuePair("主播-" + vactorName.getText().toString(), vactorId));
                            }
                            for(int j = 0; j < guestNames.length; j++) {
                                TextView nameView2 = guestNames[j];
                                Long uid2 = (Long) nameView2.getTag();
                                if (uid2 != null) {
                                    pairList.add(new NameValuePair("座位"+(j+1)+"-" + nameView2.getText().toString(), uid2));
                                }
                            }
                            VoiceRoomOperationDialog operationDialog = new VoiceRoomOperationDialog(this, currentUser.getUid() + "", vactorId + "", roomId, i + "", pairList);
                            operationDialog.setOwnerActivity(this);
                            DialogUtil.Dialog_WidthSetting(operationDialog);
                            operationDialog.show();
                        } else {
                            analyzeData.put("action", "guestSeat");
                            Long vactorId = (Long) vactorName.getTag();
                            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
                            if (vactorId != null) {
                                pairList.add(new NameValuePair("主播-" + vactorName.getText().toString(), vactorId));
                            }
                            for(int j = 0; j < guestNames.length; j++) {
                                TextView nameView2 = guestNames[j];
                                Long uid2 = (Long) nameView2.getTag();
                                if (uid2 != null) {
                                    pairList.add(new NameValuePair("座位"+(j+1)+"-" + nameView2.getText().toString(), uid2));
                                }
                            }
                            GiftListDialog giftDialog = new GiftListDialog(this, uid + "", vactorId + "", roomId, pairList);
                            giftDialog.setOwnerActivity(this);
                            DialogUtil.Dialog_WidthCenterSetting(giftDialog);
                            giftDialog.show();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, "房主木有开播，无法抢座", Toast.LENGTH_LONG).show();
        }

        // The click is logged even when offline, in which case the map has no "action" entry.
        MobclickAgent.onEvent(this, "android_seat_image_click", analyzeData);
    }

    /**
     * On a success code the user becomes a broadcaster with the mic open, the mic and pitch
     * controls appear, and the voice timer starts. The seat view itself is filled by onMessage's
     * takeSeat action, not here. A failure or another code changes nothing.
     */
    private void takeSeat(int index) {
        RoomService.takeSeat(currentUser.getUid()+"", index+"", roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException ex) {
            }

            @Override
            public void onSuccess(JSONObject resp) {
                if (resp.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    onSeat = index;
                    // 1 = broadcaster role
                    rtcEngine.setClientRole(1, null);
                    rtcEngine.muteLocalAudioStream(false);
                    micOn = true;
                    micImageView.setImageResource(R.mipmap.mic_on);
                    micImageView.setVisibility(View.VISIBLE);
                    voicePitch.setVisibility(View.VISIBLE);

                    if (voiceStartTime == 0) {
                        voiceStartTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Pingpp payment results with RESULT_OK reach the charge callback. super is called
        // for every result, so other request codes keep their normal handling.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK && chargeCallback != null) {
                chargeCallback.onChargeResult(data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Both IM listeners are cleared first, so no messages are rewritten or routed here once
        // teardown starts.
        RongIM.setOnReceiveMessageListener(null);
        RongIM.getInstance().setSendMessageListener(null);
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
        }

        // A held seat is released on the server; onSeat is -1 when there is none to free.
        if (onSeat != -1) {
            RoomService.leaveSeat(onSeat+"", roomId, new RestRequestCallback() {
                @Override
                public void onFailure(IOException ex) {

                }

                @Override
                public void onSuccess(JSONObject resp) {

                }
            });
        }

        RoomService.sendLeaveVoiceRoomNotify(currentUser.getUid()+"", roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException ex) {

            }

            @Override
            public void onSuccess(JSONObject resp) {

            }
        });

        Map<String, String> analyzeData = VactorApplication.getInstance().createBaseStatMap();
        analyzeData.put("roomId", roomId);
        // Both durations use the same end time. The mic duration is reported only while
        // voiceStartTime is still set, meaning the user is still seated or an earlier sub-second
        // stint was never logged.
        long now = System.currentTimeMillis();
        if (roomStartTime > 0) {
            long duration = (now - roomStartTime)/1000;
            if (duration > 0) {
                MobclickAgent.onEventValue(this, "android_room_on_duration", analyzeData, (int)duration);
            }
        }
        if (voiceStartTime > 0) {
            long duration = (now - voiceStartTime)/1000;
            if (duration > 0) {
                MobclickAgent.onEventValue(this, "android_mic_on_duration", analyzeData, (int)duration);
            }
        }
        super.onDestroy();
    }

    /**
     * The picker opens on the last confirmed preset. Confirming stores the new index and applies
     * its multiplier to the local voice; the pitch control is visible only while seated.
     */
    @OnClick(R.id.voice_pitch)
    void showVoicePitch() {
        CommonPickerDialog pickerDialog = new CommonPickerDialog(this, pitchList, pitchSelection, new CommonPickerDialog.PickerCallback() {
            @Override
            public void onConfirm(int selection, Object selectedItem) {
                pitchSelection = selection;
                NameValuePaire paire = (NameValuePaire) selectedItem;
                rtcEngine.setLocalVoicePitch(paire.pitch);
            }
        });
        DialogUtil.Dialog_WidthSetting(pickerDialog);
        pickerDialog.show();
    }

    /**
     * ThreadMode.ASYNC delivers on a background thread, so each branch reads its values from the
     * JSON first and posts only the view work to mainHandler. Messages must be chatroom
     * CommandMessages for this room, named voiceRoomCmd in any case. Their data is Base64-decoded
     * and parsed as JSON, the "action" field picks the branch, and unknown actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessage(Event.ReceiveRongImMsg rongImMsg) {
        Message message = rongImMsg.message;
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof CommandMessage) {
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM && roomId.equals(message.getTargetId())) {
                CommandMessage cmdMsg = (CommandMessage) messageContent;
                if (cmdMsg.getName().equalsIgnoreCase("voiceRoomCmd")) {
                    JSONObject cmdData = JSONObject.parseObject(new String(Base64.decode(cmdMsg.getData(), Base64.DEFAULT)));

                    String action = cmdData.getString("action");

                    // The count is shown exactly as the server sent it, as text.
                    if ("countUser".equals(action)) {
                        final String count = cmdData.getString("count");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                roomNum.setText(count);
                            }
                        });
                    } else if ("owEntry".equals(action)) {
                        final long uid = cmdData.getLong("uid");
                        final String nick = cmdData.getString("nick");
                        final String avatar = cmdData.getString("avatar");
                        final boolean isMute = cmdData.getBoolean("isMute");

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showVactorInfo(uid, nick, avatar, isMute);
                            }
                        });
                    } else if ("owLeave".equals(action)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                emptyVactorInfo();
                            }
                        });
                    } else if ("takeSeat".equals(action)) {
                        // A newly seated guest is always shown with an open mic.
                        final int index = cmdData.getInteger("index");
                        final long uid = cmdData.getLong("uid");
                        final String nick = cmdData.getString("nick");
                        final String avatar = cmdData.getString("avatar");

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showSeatInfo(index, uid, nick, avatar, false);
                            }
                        });
                    } else if ("leaveSeat".equals(action)) {
                        final int index = cmdData.getInteger("index");
                        // The uid is passed on so emptySeatInfo clears the seat only if that user
                        // still holds it.
                        final long uid = cmdData.getLong("uid");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                emptySeatInfo(index, uid);
                            }
                        });
                    } else if ("mute".equals(action)) {
                        final int index = cmdData.getInteger("index");
                        final boolean isMute = cmdData.getBoolean("isMute");
                        // ow is read as a Boolean and unboxed when passed to changeSeatMicStatus.
                        final Boolean ow = cmdData.getBoolean("ow");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                changeSeatMicStatus(ow, index, isMute);
                            }
                        });
                    } else if ("emptyRoom".equals(action)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The channel, if the engine exists, is left before the dialog is
                                // shown. Cancelling the dialog, including through its only button,
                                // finishes the activity.
                                if (rtcEngine != null) {
                                    rtcEngine.leaveChannel();
                                }
                                AlertDialog dialog = new AlertDialog.Builder(VoiceRoomActivity.this)
                                        .setTitle("")
                                        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }
                                        ).setMessage("本房间关闭，无法连接房间").setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        VoiceRoomActivity.this.finish();
                                    }
                                }).create();
                                dialog.show();
                            }
                        });
                    } else if ("emptySeat".equals(action)) {
                        // A null uid makes emptySeatInfo clear the seat whoever holds it, and
                        // revert the client to audience if it was the user's own seat.
                        final int index = cmdData.getInteger("index");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                emptySeatInfo(index, null);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * One pitch preset. toString returns only the label, while showVoicePitch reads the pitch
     * field directly from the selected item.
     */
    private class NameValuePaire {
        public NameValuePaire(String name, double pitch) {
            this.name = name;
            this.pitch = pitch;
        }

        private String name;
        private double pitch;

        public String toString() {
            return name;
        }
    }

}
