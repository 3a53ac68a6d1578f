/*
 * Shows one chat room's extras: an online-count label and, for room managers, a strip of cards
 * they can post into the chat. newInstance stores the room's conversation Intent both in a field
 * and in the arguments. onCreateView restores it and installs it on the host Activity. The first
 * onCreateView inflates the layout, counts users and asks the server whether the current user
 * manages the room. Managers get one card per entry in the room's list, and each card's share
 * button sends a card message into the chat room. Everyone else sends an entry notice one second
 * later. Between onStart and onStop the user count is refreshed every 30 seconds. Avatar-tap bus
 * events open the user's own profile or a popup about the tapped person.
 */
package com.dd.vactor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.activity.ProfileActivity;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.User;
import com.dd.vactor.event.Event;
import com.dd.vactor.message.VactorCardMessage;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.RoomService;
import com.dd.vactor.util.DimensionUtil;
import com.dd.vactor.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRoomFragment extends UmengBaseFragment {

    private View contentView;

    @BindView(R.id.id_vactor_list)
    LinearLayout galleryLayout;

    /**
     * Created in onCreateView, which the fragment lifecycle runs before onStart posts
     * refreshCountTask on it.
     */
    private Handler refreshCountHandler;
    private Runnable refreshCountTask;
    /**
     * 30,000 ms, used both as the first delay in onStart and as the gap between later refreshes.
     */
    private static final int refreshTime = 30 * 1000;
    private TextView onlineCount;

    /**
     * Bound to the main looper, so the delayed entry notice runs on the UI thread whichever thread
     * delivers the manager check's answer.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by newInstance and read again from the Intent's "roomId" extra when the fragment is
     * rebuilt without it.
     */
    private String roomId = null;

    // 本房间会话的Intent
    private Intent intent;

    @BindView(R.id.vactor_container)
    HorizontalScrollView vactorContainer;

    /**
     * The view is inflated and the network calls run only the first time. Later calls return the
     * cached view, but still replace the host Activity's Intent. A fragment the system recreates
     * reads the room's Intent back from its arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fragment the system recreated through its no-argument constructor has a null intent
        // here. The Parcelable saved in the arguments by newInstance restores it, and roomId is
        // taken from its extra.
        if (intent == null) {
            intent = getArguments().getParcelable("intent");
            roomId = intent.getStringExtra("roomId");
        }

        // 将宿主Activity的Intent替换为本房间的Intent
        getActivity().setIntent(this.intent);

        // Because this block runs only once, the binding, the refresh task and the manager's cards
        // are never created a second time for a reused view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_chat_room, container, false);

            ButterKnife.bind(this, contentView);

            refreshCountHandler = new Handler();

            // Each run reposts itself, so the single post in onStart starts a loop that lasts
            // until onStop removes the pending run.
            refreshCountTask = new Runnable() {
                @Override
                public void run() {
                    countRoomUsers();
                    refreshCountHandler.postDelayed(this, refreshTime);
                }
            };

            // This label goes first in the content view (a LinearLayout), centred by the params
            // built below.
            onlineCount = new TextView(getContext());

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            ((ViewGroup) contentView).addView(onlineCount, 0, params);

            // Fills the label right away; the repeating refresh only starts refreshTime after
            // onStart.
            countRoomUsers();

            RoomService.isRoomManager(roomId, new RestRequestCallback() {
                @Override
                public void onSuccess(JSONObject responseBody) {

                    // Both a SUCCESS code and data.isManager true are needed for the manager path.
                    // Any other answer, including a non-success code, falls through to the delayed
                    // entry notice.
                    if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS
                            && responseBody.getJSONObject("data").getBoolean("isManager")) {
                        if (responseBody.getJSONObject("data").getBooleanValue("isManager")) {
                            RoomService.getRoomVactors(roomId, new RestRequestCallback() {
                                @Override
                                public void onSuccess(JSONObject responseBody) {

                                    // getContext() is null once the fragment has detached, and
                                    // then no cards are built.
                                    if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS && getContext() != null) {
                                        LayoutInflater factory = LayoutInflater.from(getContext());

                                        JSONArray data = responseBody.getJSONObject("data").getJSONArray("list");

                                        // data.list is turned back into text and parsed into
                                        // SquareItem objects.
                                        List<SquareItem> list = JSONObject.parseArray(data.toJSONString(), SquareItem.class);

                                        for (final SquareItem item : list) {
                                            // Inflated without a parent, so the card's root layout
                                            // attributes are not applied; addView below gives it
                                            // the gallery's default params.
                                            View v = factory.inflate(R.layout.item_vactor_card, null, false);

                                            TextView nickView = v.findViewById(R.id.nick);
                                            TextView priceView = v.findViewById(R.id.price);
                                            ImageView logoView = v.findViewById(R.id.photo_view);

                                            TextView inviteButton = v.findViewById(R.id.share);

                                            galleryLayout.addView(v);

                                            nickView.setText(item.getNick());
                                            // The price label is the per-minute price followed by
                                            // the unit string; a price of 5 shows as 5 plus the
                                            // unit.
                                            priceView.setText(item.getPriceInMinute() + getContext().getString(R.string.price_unit));

                                            ImageUtil.loadImageWithRoundedCorners(getContext(), item.getAvatar(), R.drawable.image_place_hoder_round, logoView, false);

                                            // The click handler reads the card's item back from
                                            // the clicked view's tag.
                                            inviteButton.setTag(item);

                                            inviteButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    MobclickAgent.onEvent(getContext(), "android_voice_room_vactor_card", statMap);

                                                    SquareItem item = (SquareItem) v.getTag();

                                                    // The message carries the card's nick, price text,
                                                    // avatar, introduction and uid. It is sent to the
                                                    // CHATROOM conversation whose target id is roomId.
                                                    VactorCardMessage message = VactorCardMessage.obtain(item.getNick(), item.getPriceInMinute() + getContext().getString(R.string.price_unit), item.getAvatar(), item.getIntroduction(), item.getUid());
                                                    RongIM.getInstance().sendMessage(Message.obtain(roomId, Conversation.ConversationType.CHATROOM, message), "", "", new IRongCallback.ISendMessageCallback() {
                                                        @Override
                                                        public void onAttached(Message message) {

                                                        }

                                                        @Override
                                                        public void onSuccess(Message message) {

                                                        }

                                                        @Override
                                                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                                            // Only a failed send is reported, and only to
                                                            // standard output.
                                                            System.out.print(message.toString() + errorCode);
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        // The strip stays hidden until the cards have been added.
                                        vactorContainer.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(IOException e) {

                                }
                            });
                        }
                    } else {
                        // Waits 1000 ms on the main thread, then sends the current user's uid as a
                        // string together with roomId.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                User user = UserInfoManager.getInstance().getUser();
                                RoomService.sendEntryNotify(String.valueOf(user.getUid()), roomId, new RestRequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject responseBody) {

                                    }

                                    @Override
                                    public void onFailure(IOException e) {

                                    }
                                });
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onFailure(IOException e) {

                }
            });
        }

        return contentView;
    }

    public static ChatRoomFragment newInstance(Context context, String roomId) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.CHATROOM.getName().toLowerCase())
                .appendQueryParameter("targetId", roomId).build();

        Intent intent = new Intent(context, ChatRoomFragment.class);

        intent.setData(uri);

        intent.putExtra("createIfNotExist", true);
        intent.putExtra("title", "小房间");
        intent.putExtra("roomId", roomId);

        ChatRoomFragment fragment = new ChatRoomFragment();
        // The fields serve the first onCreateView directly, and the arguments copy survives the
        // system recreating the fragment.
        fragment.roomId = roomId;

        fragment.intent = intent;
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads data.count from the reply and writes it into onlineCount, which must already exist. A
     * count of 5 shows as "[在线：5人]" and a count of 0 shows as 1.
     */
    private void countRoomUsers() {
        RoomService.countRoomUsers(roomId, new RestRequestCallbackWrapper(getContext()) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                int count = responseBody.getJSONObject("data").getIntValue("count");

                // 在线人数至少显示为1
                if (count == 0) {
                    count = 1;
                }

                onlineCount.setText("[在线："+count+"人]");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.RoomChatAvatarEvent event) {
        // The event's userId is compared with the current uid as text, so uid 1001 matches only
        // "1001". A match opens the user's own profile.
        if (event.userId.equals(""+UserInfoManager.getInstance().getUser().getUid())) {
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            startActivity(intent);
        } else {
            // check user type, normal user or vactor ?
            IndexService.getSquareItem(event.userId, new RestRequestCallback() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    // The room may have been left before the answer came.
                    if (getContext() == null) {
                        return;
                    }
                    // A present data.squareItem opens the info popup; an absent one gives a toast
                    // instead.
                    JSONObject vactor = responseBody.getJSONObject("data").getJSONObject("squareItem");

                    if (vactor != null) {
                        SquareItem item = vactor.toJavaObject(SquareItem.class);

                        showVactorInfo(item);
                    } else {
                        Toast.makeText(getContext(), "普通用户暂不支持查看用户资料", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(IOException e) {

                }
            });
        }
    }

    void showVactorInfo(SquareItem item) {
        // The popup is 70% of the screen width, so a 1080 px wide screen gives 756 px, and it is
        // 320 dp tall.
        Rect screenSize = DimensionUtil.getSreenSize(getContext());

        int popWidth = (int) (screenSize.width() * 0.7);

        // Created once and then reused. Its dismiss listener puts the window alpha back to 1, so
        // each show dims the Activity to 0.6 again, in either branch.
        if (infoPopupWindow == null) {
            View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.vactor_info, null);
            infoPopupWindow = new PopupWindow(popupWindowView, popWidth,
                (int)DimensionUtil.dpToPx(getContext(), 320) ,true);
            infoPopupWindow.setFocusable(true);
            infoPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            infoPopupWindow.setOutsideTouchable(false);

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);
            infoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });

        } else {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);
        }

        // The new object is not kept; only its constructor's work with infoPopupWindow and item
        // takes effect.
        new AppointmentFragment.VactorInfoPopup(infoPopupWindow, item, getContext());

        // 显示窗口
        infoPopupWindow.showAtLocation(contentView.getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Null until the first showVactorInfo call creates it.
     */
    private PopupWindow infoPopupWindow;

    @Override
    public void onStart() {
        super.onStart();

        // The first refresh comes one refreshTime after start, because onCreateView already
        // counted once.
        refreshCountHandler.postDelayed(refreshCountTask, refreshTime);

        // Registered only while started, so avatar events reach onMessageEvent only between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Removing the one pending run ends the loop, because the task reposts itself only from
        // inside run.
        refreshCountHandler.removeCallbacks(refreshCountTask);

        EventBus.getDefault().unregister(this);
    }
}
