/*
 * Runs the booking screen for a voice appointment, which has two steps shown in turn. In the first
 * step the user picks a requirement and a duration, and bookClick sends the order. gotoStep2 then
 * switches to the waiting view and starts a one-second Timer countdown. Every other tick the
 * countdown polls for voice actors who grabbed the order, keeps at most two unique ones, and may
 * add a robot entry inside random time windows. Timer ticks run off the main thread, so every view
 * update they make is posted through mainHandler. The countdown state, leftTimes, needTips and
 * timer, is shared between the timer thread and the list's click callbacks, and onDestroy or the
 * end of the countdown cancels the timer.
 */
package com.dd.vactor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.AbstractListAdapter;
import com.dd.vactor.adapter.VactorAcceptAdapter;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.component.CommonPickerDialog;
import com.dd.vactor.component.DurationPickerWindow;
import com.dd.vactor.component.MatchVactorDialog;
import com.dd.vactor.component.TimerCountdownView;
import com.dd.vactor.remote.AdService;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.util.DialogUtil;
import com.dd.vactor.util.DimensionUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onNumConfirm is this fragment's DurationPickerWindow.PopupNumCallback method, so the picker
 * created in showDurationPopup reports its choice through this instance.
 */
public class AppointmentFragment extends UmengBaseFragment implements DurationPickerWindow.PopupNumCallback {


    /**
     * Cached so that inflation, binding, list setup and the two network loads run once per
     * fragment instance; later onCreateView calls return the same view.
     */
    private View contentView;

    @BindView(R.id.book_btn)
    Button bookBtn;

    @BindView(R.id.bg_image)
    ImageView bgImage;

    @BindView(R.id.count_down_view)
    TimerCountdownView countDownView;

    @BindView(R.id.count_down)
    TextView countDown;

    @BindView(R.id.requirement_row)
    TextView requirement;

    @BindView(R.id.duration_row)
    TextView durationRow;

    @BindView(R.id.step_1)
    LinearLayout step1;

    @BindView(R.id.step_2)
    LinearLayout step2;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.vactor_tips)
    TextView vactorTips;

    /**
     * Created on first use and reused after that, so the dismiss listener that restores the window
     * alpha is attached only once.
     */
    private PopupWindow popupWindow;
    private PopupWindow infoPopupWindow;

    /**
     * Wraps popupWindow and is created together with it; it is preset to minutes each time the
     * popup opens.
     */
    private DurationPickerWindow duration;

    /**
     * Chosen duration in minutes. It defaults to 15, is changed only by onNumConfirm, and is sent
     * with the booking and to each VactorAcceptAdapter.
     */
    private int minutes = 15;
    private Random random = new Random();

    /**
     * Bound to the main looper so that Timer ticks, which run on the Timer's own thread, can
     * update views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * At most one countdown runs at a time: gotoStep2 cancels any earlier timer, and the task
     * cancels itself when leftTimes drops below zero.
     */
    private Timer timer = null;
    /**
     * Seconds left in the waiting step. It is set to 30 at start, decremented once per tick, and
     * forced to 0 by the chat callbacks so that the next tick ends the countdown.
     */
    private int leftTimes = -1;

    private static final String REQUIREMENT_LIST_KEY = "requirement_list";
    /**
     * The same list object is handed to the requirement picker, so the server reply refills it in
     * place rather than replacing it.
     */
    private List<String> requirementList;
    /**
     * Set only through newInstance and sent unchanged as the category of each booking.
     */
    private String category;

    /**
     * Shared by booking and chat clicks; each use overwrites the field with a new dialog and
     * dismisses it in the matching callback.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // A null contentView means this is the first call for this instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_appointment, container, false);
            ButterKnife.bind(this, contentView);

            recyclerView.setHasFixedSize(true);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect,
                                           View view,
                                           RecyclerView parent,
                                           RecyclerView.State state) {

                    // Puts an 8dp gap above every row except the first, so the list starts flush
                    // with its top.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.top = (int) DimensionUtil.dpToPx(getContext(), 8f);
                    }
                }
            });

            // Shows the cached or default requirements at once, then lets the server list replace
            // them when it arrives.
            initRequirementList();
            loadBg();
        }
        return contentView;
    }

    private void initRequirementList() {
        final SharedPreferences sharedPreferences = VactorApplication.getInstance().getSharedPreferences();

        // A LinkedHashSet keeps the six built-in labels in insertion order. They are used only
        // when no list has been stored under REQUIREMENT_LIST_KEY.
        Set<String> requirementDefaultSet = new LinkedHashSet<>();
        requirementDefaultSet.add("会聊爱的小姐姐");
        requirementDefaultSet.add("会唱歌的小姐姐");
        requirementDefaultSet.add("会哄睡的小姐姐");

        requirementDefaultSet.add("会聊爱的小哥哥");
        requirementDefaultSet.add("会唱歌的小哥哥");
        requirementDefaultSet.add("会哄睡的小哥哥");

        // Takes the stored set if one exists, otherwise the defaults above. The order of a stored
        // set follows whatever Set the preferences return.
        Set<String> requirementSet = sharedPreferences.getStringSet(REQUIREMENT_LIST_KEY, requirementDefaultSet);

        requirementList = new ArrayList<>();
        for (String name : requirementSet) {
            requirementList.add(name);
        }

        // A failure is ignored, so the list keeps the cached or default entries.
        OrderService.appointCate("0", new RestRequestCallback() {

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                int code = responseBody.getIntValue("code");
                if (RestRequestCallback.SUCCESS == code) {
                    JSONArray requirements = responseBody.getJSONObject("data").getJSONArray("list");
                    // An empty server list leaves both the current list and the stored set
                    // unchanged.
                    if (requirements.size() > 0) {
                        requirementList.clear();
                        Set<String> requirementSet = new LinkedHashSet<>();

                        // Duplicate names reach the list but only once into the set. For example,
                        // a reply of A, B, A gives the list A, B, A and stores {A, B}.
                        for (int i = 0; i < requirements.size(); i++) {
                            String name = requirements.getJSONObject(i).getString("name");
                            requirementSet.add(name);
                            requirementList.add(name);
                        }

                        SharedPreferences sharedPreferences = VactorApplication.getInstance().getSharedPreferences();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Saved so the next launch starts from this server list instead of the
                        // defaults.
                        editor.putStringSet(REQUIREMENT_LIST_KEY, requirementSet);
                        editor.commit();
                    }
                }
            }
        });
    }

    private void loadBg() {
        // Only the background image depends on this call; if no bannerConfig comes back, the
        // layout's own image stays.
        AdService.getBanner("appointVoiceBg", new RestRequestCallbackWrapper(getContext()) {

            @Override
            public void succeedProcess(JSONObject responseBody) {
                JSONObject data = responseBody.getJSONObject("data");
                JSONObject bannerConfig = data.getJSONObject("bannerConfig");
                // The screen may have been left before the answer came.
                if (bannerConfig != null && getContext() != null) {
                    String url = bannerConfig.getString("url");
                    ImageUtil.loadImage(getContext(), url, R.drawable.image_place_hoder_round, bgImage);
                }
            }
        });
    }

    public static AppointmentFragment newInstance(String category) {
        AppointmentFragment fragment = new AppointmentFragment();
        // The category is kept in a plain field rather than in fragment arguments.
        fragment.category = category;

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen: its ticks post to this fragment's views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @OnClick(R.id.requirement_row)
    void requirementRowClick() {
        // The picker gets the live requirementList, so it shows the server entries if they have
        // already arrived, and writes the chosen text straight into the requirement row.
        CommonPickerDialog<String> pickerDialog = new CommonPickerDialog<>(getContext(), requirementList, new CommonPickerDialog.PickerCallback() {

            @Override
            public void onConfirm(int position, Object requirement) {
                AppointmentFragment.this.requirement.setText((String) requirement);
            }
        });

        DialogUtil.Dialog_WidthSetting(pickerDialog);
        pickerDialog.show();
    }

    @OnClick(R.id.duration_row)
    void durationRowClick() {
    }

    /**
     * Opens the duration picker as a bottom sheet that spans the full screen width and is 260dp
     * tall.
     */
    void showDurationPopup() {
        Rect sreenSize = DimensionUtil.getSreenSize(getContext());
        int popWidth = sreenSize.width();
        int popHeight = (int) DimensionUtil.dpToPx(getContext(), 260f);

        InputUtil.softInputHideWithEText(getContext(), requirement);

        // The first open builds the popup, dims the activity window to 0.6 alpha, and sets a
        // dismiss listener that restores alpha 1; later opens only need to dim again.
        if (popupWindow == null) {
            View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.duration_picker, null);
            popupWindow = new PopupWindow(popupWindowView, popWidth, popHeight, true);

            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            popupWindow.setOutsideTouchable(false);

            final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });

            duration = new DurationPickerWindow(popupWindow, getContext(), this);
        } else {
            final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);
        }

        // Presets the picker to the current minutes, so reopening it shows the last confirmed
        // value.
        duration.setSelectedNum(minutes);

        // Placing it at y = screen height − popup height aligns its bottom with the screen bottom.
        // For example, with a 1920px screen and 260dp = 780px at density 3, y is 1140.
        popupWindow.showAtLocation(requirement.getRootView(),
                Gravity.TOP | Gravity.LEFT,
                0, sreenSize.height() - popHeight);
    }

    /**
     * Shows a centred card for one list entry, 70% of the screen wide and 320dp tall, with the
     * same dim and restore handling as the duration popup.
     */
    void showVactorInfo(SquareItem item) {
        Rect sreenSize = DimensionUtil.getSreenSize(getContext());
        int popWidth = (int) (sreenSize.width() * 0.7);

        InputUtil.softInputHideWithEText(getContext(), requirement);

        if (infoPopupWindow == null) {
            View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.vactor_info, null);
            infoPopupWindow = new PopupWindow(popupWindowView, popWidth, (int) DimensionUtil.dpToPx(getContext(), 320f), true);

            infoPopupWindow.setFocusable(true);
            infoPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            infoPopupWindow.setOutsideTouchable(false);

            final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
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
            final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);
        }

        // A new VactorInfoPopup is bound to the reused popup's content view on each call,
        // refilling every field for this item before the popup is shown.
        new VactorInfoPopup(infoPopupWindow, item, getContext());

        infoPopupWindow.showAtLocation(requirement.getRootView(),
                Gravity.CENTER,
                0, 0);

        // Records an analytics event each time the card is opened, using the statMap field from
        // the base fragment.
        MobclickAgent.onEvent(getContext(), "android_appoint_book_show_vactor_dialog", statMap);
    }

    /**
     * Binds the views of the info card and fills them from one SquareItem; its only other job is
     * closing the popup it was given.
     */
    public static class VactorInfoPopup {

        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.nick)
        TextView nick;

        @BindView(R.id.gender)
        ImageView gender;

        @BindView(R.id.age)
        TextView age;

        @BindView(R.id.location)
        TextView location;

        @BindView(R.id.square_tag_1)
        TextView userTag1;

        @BindView(R.id.square_tag_2)
        TextView userTag2;

        @BindView(R.id.square_voicetag_1)
        TextView voiceTag;

        private PopupWindow popupWindow;

        public VactorInfoPopup(PopupWindow popupWindow, SquareItem item, Context context) {
            this.popupWindow = popupWindow;
            // Binding to the popup's existing content view means the same views are written again
            // for every item shown.
            ButterKnife.bind(this, popupWindow.getContentView());

            ImageUtil.loadImageWithRoundedCorners(context,
                    item.getAvatar(),
                    R.drawable.image_place_hoder_round,
                    avatar,
                    false);

            nick.setText(item.getNick());
            // Only sex value 2 changes the icon, to gender_boy; other values keep whatever the
            // icon already shows.
            if (item.getSex() == 2) {
                gender.setImageResource(R.drawable.gender_boy);
            }

            // Age is shown with a fixed suffix, and the location text is a fixed string rather
            // than a value from the item.
            age.setText(item.getAge() + "岁");
            location.setText("广州");

            userTag1.setVisibility(View.GONE);
            userTag2.setVisibility(View.GONE);
            voiceTag.setVisibility(View.GONE);
            // Label is a comma list, and only the first two entries are shown as tags. The tags
            // are hidden first so that values from an earlier item do not linger.
            if (StringUtils.isNotBlank(item.getLabel())) {
                String[] labels = item.getLabel().split(",");
                if (labels.length > 0) {
                    userTag1.setText(labels[0]);
                    userTag1.setVisibility(View.VISIBLE);
                }
                if (labels.length > 1) {
                    userTag2.setText(labels[1]);
                    userTag2.setVisibility(View.VISIBLE);
                }
            }

            if (StringUtils.isNotBlank(item.getVoiceLabelStr())) {
                voiceTag.setText(item.getVoiceLabelStr());
                voiceTag.setVisibility(View.VISIBLE);
            }
        }

        @OnClick(R.id.close)
        void close() {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onNumConfirm(int num) {
        // Stores the picker's confirmed value for the next booking and the next time the picker
        // opens, and shows it in the duration row.
        minutes = num;

        durationRow.setText(minutes + "分钟");
    }

    /**
     * Returns the trimmed text of the requirement row; whitespace-only text comes back empty,
     * which bookClick rejects.
     */
    private String getRequirement() {
        String requirement = this.requirement.getText().toString().trim();
        if (StringUtil.isEmpty(requirement)) {
        }

        return requirement;
    }

    @OnClick(R.id.book_btn)
    void bookClick() {
        String requirement = getRequirement();
        // An empty requirement stops the booking with a toast, and no request is sent.
        if (StringUtil.isEmpty(requirement)) {
            Toast.makeText(getActivity(), getString(R.string.requirement_request), Toast.LENGTH_SHORT).show();
        } else {

            MobclickAgent.onEvent(getContext(), "android_btn_appoint_book", statMap);

            // The dialog is opened here and closed in both the failure and the success callback,
            // so it never outlives the request.
            progressDialog = ProgressDialog.show(getContext(), "",
                    getString(R.string.common_submit_data_tips), true);
            progressDialog.show();

            // Books with the current minutes and this fragment's category; a success reply carries
            // the new appointId under data.order.
            OrderService.appointBook("0", minutes, category, requirement, new RestRequestCallback() {

                @Override
                public void onFailure(IOException e) {
                    progressDialog.dismiss();

                    Toast.makeText(getActivity(), getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    progressDialog.dismiss();

                    int code = response.getIntValue("code");
                    if (RestRequestCallback.SUCCESS == code) {
                        JSONObject data = response.getJSONObject("data");

                        long appointId = data.getJSONObject("order").getLong("appointId");
                        gotoStep2(appointId);
                    } else {
                        // A non-success code shows the server's desc text and keeps the user on
                        // step 1.
                        Toast.makeText(getActivity(), response.getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void gotoStep2(long appointId) {
        // Swaps to the waiting view; the end of the countdown swaps back.
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.VISIBLE);

        // nextInt(100) + 30 gives a number from 30 to 129. This random count fills the tip text
        // until the first list refresh replaces it.
        int num = random.nextInt(100) + 30;
        vactorTips.setText(num + "位声优正在赶来\n请耐心等待");

        // Cancels a countdown left from an earlier booking, so that two tasks never decrement
        // leftTimes together.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Picks the two robot seconds. The first is 15 − nextInt(5) − 1, which is 10 to 14, and
        // the second is 1 to 4 below it. For example, draws of 2 and 1 give 12 and 10.
        int[] robotSeconds = new int[]{(15 - random.nextInt(5) - 1), 0};
        for (int i = 0; i < robotSeconds.length - 1; i++) {
            robotSeconds[i + 1] = (robotSeconds[i] - random.nextInt(4) - 1);
        }

        // Thirty seconds, counted down once per tick. Counting down to −1 takes 31 ticks.
        leftTimes = 30;

        countDownView.setMaxTime(0.5f);
        countDownView.updateView();

        // The first tick comes 1000 ms after scheduling, then one every 1000 ms on the Timer's
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            // Entries shown in step 2, in arrival order. The list is capped at showSize, and
            // adapters and clicks index into it directly.
            private List<SquareItem> showItemList = new ArrayList<>();
            // At most two entries are shown; polling and robot adding both stop once the list is
            // full.
            private int showSize = 2;
            // uids of every entry added so far, from the grab list and robots alike, so the same
            // uid is never shown twice.
            private Set<Long> uids = new HashSet<>();
            // Cleared only after a chooseVactor reply, so the "no one took the order" toast is
            // skipped once a choice was sent.
            boolean needTips = true;

            // Makes the list-shown analytics event fire only on the first refresh of this
            // countdown.
            boolean sendListStat = false;

            @Override
            public void run() {
                // Polls only on even leftTimes (30, 28, … 0) while the list is not full, which
                // gives at most 16 polls per countdown.
                if (leftTimes % 2 == 0 && showItemList.size() < showSize) {
                    OrderService.getGrabedVactors(appointId, new RestRequestCallback() {

                        @Override
                        public void onFailure(IOException e) {
                        }

                        @Override
                        public void onSuccess(JSONObject responseBody) {
                            // Checked again because the list may have filled between sending this
                            // request and getting its answer.
                            if (showItemList.size() < showSize) {
                                boolean addVactor = false;

                                int code = responseBody.getIntValue("code");
                                if (RestRequestCallback.SUCCESS == code) {
                                    JSONObject data = responseBody.getJSONObject("data");
                                    JSONArray array = data.getJSONArray("vactors");
                                    if (array != null && array.size() > 0) {
                                        List<SquareItem> squareItemList = JSONObject.parseArray(array.toJSONString(), SquareItem.class);
                                        // Walks the reply in order and stops as soon as two
                                        // entries are shown; entries with a uid already in uids
                                        // are skipped.
                                        for (int i = 0; i < squareItemList.size() && showItemList.size() < showSize; i++) {
                                            SquareItem item = squareItemList.get(i);
                                            if (!uids.contains(item.getUid())) {
                                                uids.add(item.getUid());
                                                showItemList.add(item);
                                                addVactor = true;
                                            }
                                        }
                                    }

                                    if (addVactor) {
                                        showVactorList();
                                    }

                                    // A robot is due when leftTimes, read at the moment the reply
                                    // is handled, is within one of either robot second. For
                                    // example, with second 12, values 11, 12 and 13 match.
                                    boolean addRobot = false;
                                    for (int i = 0; i < robotSeconds.length; i++) {
                                        int sec = robotSeconds[i];
                                        if (leftTimes == (sec - 1) || leftTimes == sec || leftTimes == (sec + 1)) {
                                            addRobot = true;
                                            break;
                                        }
                                    }

                                    // Robots only top up a list that still has room, and only
                                    // inside those windows.
                                    if (showItemList.size() < showSize && addRobot) {
                                        IndexService.getRobotList("0", "1", "100", new RestRequestCallback() {

                                            @Override
                                            public void onFailure(IOException e) {
                                                // Even when the robot request fails, the list and
                                                // the count in the tip text are refreshed.
                                                showVactorList();
                                            }

                                            @Override
                                            public void onSuccess(JSONObject responseBody) {
                                                if (showItemList.size() < showSize) {
                                                    int code = responseBody.getIntValue("code");
                                                    if (RestRequestCallback.SUCCESS == code) {
                                                        JSONObject data = responseBody.getJSONObject("data");
                                                        JSONArray array = data.getJSONObject("page").getJSONArray("records");

                                                        List<SquareItem> squareItemList
                                                                = JSONObject.parseArray(array.toJSONString(), SquareItem.class);
                                                        // Draws random entries from the robot page until one
                                                        // with an unseen uid turns up. As on the grab path,
                                                        // the chosen uid is added to uids. If every
                                                        // candidate is already shown, nothing is added but
                                                        // the list is still refreshed.
                                                        while (squareItemList.size() > 0) {
                                                            SquareItem item = squareItemList.remove(random.nextInt(squareItemList.size()));
                                                            if (!uids.contains(item.getUid())) {
                                                                uids.add(item.getUid());
                                                                item.setExtType("robot");
                                                                showItemList.add(item);
                                                                break;
                                                            }
                                                        }

                                                        showVactorList();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // Rebuilds the adapter over the live showItemList on every refresh and
                        // attaches the click handlers, so the rows always match the list.
                        private void showVactorList() {
                            final VactorAcceptAdapter adapter =
                                    new VactorAcceptAdapter(getContext(), showItemList, minutes);
                            adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {

                                @Override
                                public void onItemClick(View view, int position) {
                                    showVactorInfo(showItemList.get(position));
                                }
                            });
                            adapter.setOnChatClickListener(new VactorAcceptAdapter.OnChatClickListener() {

                                @Override
                                public void onChatClick(View view, int position) {
                                    final SquareItem item = showItemList.get(position);
                                    // Rows marked disable ignore chat clicks; they take that mark
                                    // after a robot was tapped.
                                    if ("disable".equals(item.getExtType())) {
                                        // do nothing
                                    } else {
                                        progressDialog = ProgressDialog.show(getContext(), "",
                                                getString(R.string.common_submit_data_tips), true);
                                        progressDialog.show();

                                        // Robot rows never reach the server. The row is marked
                                        // disable and redrawn, and the progress dialog opened just
                                        // before is closed at once.
                                        if ("robot".equals(item.getExtType())) {
                                            Toast.makeText(getContext(), "您出手慢了，声优已被别人抱走了", Toast.LENGTH_SHORT).show();
                                            item.setExtType("disable");
                                            adapter.notifyDataSetChanged();
                                            progressDialog.dismiss();

                                            int disableNum = 0;
                                            for (SquareItem listItem : showItemList) {
                                                if ("disable".equals(listItem.getExtType())) {
                                                    disableNum++;
                                                }
                                            }

                                            // When every shown row is disabled, leftTimes is set
                                            // to 0 so the next tick ends the countdown.
                                            if (showItemList.size() == disableNum) {
                                                leftTimes = 0;
                                            }
                                        } else {
                                            // Any other row is sent to the server as the choice
                                            // for this appointment.
                                            OrderService.chooseVactor(appointId, item.getUid(),
                                                    new RestRequestCallback() {

                                                        @Override
                                                        public void onFailure(IOException e) {
                                                            progressDialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onSuccess(JSONObject responseBody) {
                                                            int code = responseBody.getIntValue("code");
                                                            // A success code opens a match dialog that only
                                                            // closes by its own controls; other codes show
                                                            // nothing.
                                                            if (RestRequestCallback.SUCCESS == code) {
                                                                final MatchVactorDialog dialog = new MatchVactorDialog(getContext(), item);
                                                                dialog.setCanceledOnTouchOutside(false);
                                                                dialog.show();
                                                                DialogUtil.Dialog_WidthSetting(dialog);

                                                                MobclickAgent.onEvent(getContext(), "android_appoint_book_match_vactor", statMap);
                                                            }

                                                            progressDialog.dismiss();
                                                            // Any reply, success or not, ends the countdown on
                                                            // the next tick and suppresses its toast. A network
                                                            // failure only closes the dialog, and the countdown
                                                            // keeps running.
                                                            leftTimes = 0;
                                                            needTips = false;
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });
                            recyclerView.setAdapter(adapter);

                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            // The text starts with two characters, so the span from 2 to 3 covers
                            // the count's single digit, which is 0, 1 or 2 since showSize is 2,
                            // and draws it at twice the size.
                            builder.append("已有").append("" + showItemList.size()).append("位声优抢单\n倒计时结束前必须选1位");
                            builder.setSpan(new RelativeSizeSpan(2f), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            vactorTips.setText(builder);

                            // Only the first refresh of each countdown is reported, however many
                            // times the list is rebuilt.
                            if (!sendListStat) {
                                sendListStat = true;

                                MobclickAgent.onEvent(getContext(), "android_choose_vactor_list", statMap);
                            }
                        }
                    });
                }

                // Decremented after the poll check, so the tick that starts at 0 still polls, then
                // ends the countdown.
                leftTimes--;
                // The task cancels its own Timer from inside run, which stops every later tick.
                if (leftTimes <= -1) {
                    timer.cancel();
                    timer.purge();
                    timer = null;

                    // The reset is posted to the main thread because it changes views. It shows
                    // the toast unless a choice was sent, resets the label to 30s, goes back to
                    // step 1, and empties the list.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (needTips) {
                                Toast.makeText(getContext(), "没有声优接单，可以重新下单", Toast.LENGTH_SHORT).show();
                            }
                            countDownView.destroy();
                            countDown.setText("30s");
                            step1.setVisibility(View.VISIBLE);
                            step2.setVisibility(View.GONE);

                            VactorAcceptAdapter adapter =
                                    new VactorAcceptAdapter(getContext(), Collections.<SquareItem>emptyList(), minutes);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Posts the remaining seconds for display; leftTimes is read when the runnable
                    // runs on the main thread, not when it is posted.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            countDown.setText(leftTimes + "s");
                        }
                    });
                }
            }
        }, 1000, 1000);
    }
}
