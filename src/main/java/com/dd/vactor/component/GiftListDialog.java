/*
 * Shows a dialog for sending a gift in a voice room, where the user picks a recipient, a gift and
 * a count, and pays in one of two currencies chosen by tab. The constructor binds the views, fills
 * the recipient spinner from the passed list, then asks RoomService for the gift catalogue and
 * builds two rows of gift tiles and the count spinner when the reply arrives. The tab position
 * becomes coinType, which indexes selectedGiftId and selectedPrice and decides which balance is
 * shown, checked and debited. sendGift validates the choices, checks the cached balance and calls
 * RoomService.sendGift. A success code reduces that balance and posts an EventBus event, which
 * this dialog receives between its constructor and dismiss.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.UserBalance;
import com.dd.vactor.bean.WhiteDiamonBalance;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RoomService;
import com.dd.vactor.util.DialogUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with EventBus from construction until dismiss(), so it keeps receiving balance events
 * until it is dismissed through that override.
 */
public class GiftListDialog extends Dialog {

    @BindView(R.id.balance_label)
    TextView balanceLabelText;
    @BindView(R.id.balance)
    TextView balanceText;
    @BindView(R.id.gift_num)
    Spinner numSpinner;
    @BindView(R.id.gift_container)
    LinearLayout giftContainer;
    @BindView(R.id.free_gift_container)
    LinearLayout freeGiftContainer;
    @BindView(R.id.user_list)
    Spinner userSpinner;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    /**
     * Recipient uid as text; set by the constructor and replaced whenever the user spinner
     * selection changes, and sendGift refuses to send while it is empty.
     */
    private String toUserId;
    private String vactorId;
    private String roomId;
    // index 0: blue diamond gifts, index 1: white diamond gifts
    private int[] selectedGiftId = {0, 0};
    /**
     * Unit price of the chosen gift per currency slot, multiplied by the count in sendGift; stays
     * 0 for a slot whose gift list came back empty, where the matching selectedGiftId of 0 already
     * blocks sending.
     */
    private int[] selectedPrice = {0, 0};
    /**
     * Position of the selected tab, used directly as the index into the two selection arrays, so
     * only positions 0 and 1 are valid.
     */
    private int coinType = 0;


    public GiftListDialog(Context context,
                          String toUserId, String vactorId, String roomId,
                          List<NameValuePair> userList) {
        super(context);
        this.toUserId = toUserId;
        this.vactorId = vactorId;
        this.roomId = roomId;
        setContentView(R.layout.dialog_gift_list);
        ButterKnife.bind(this);

        // Outside taps do not close the dialog.
        setCanceledOnTouchOutside(false);

        // The first balance shown is the blue one, matching coinType 0 and the first tab.
        UserBalance userBalance = UserInfoManager.getInstance().getUserBalance();
        if (userBalance != null) {
            balanceText.setText("" + userBalance.getValue());
        }
        // Builds one adapter row per user and remembers the position whose uid, as text, equals
        // toUserId, so that recipient starts selected; with no match position 0 is used. Example:
        // toUserId "42" and users with uid 7 and 42 give position 1.
        if (userList != null && userList.size() > 0) {
            int selectedPosition = 0;
            List<Map<String, Object>> list = new ArrayList<>();
            int index = 0;
            for (NameValuePair user : userList) {
                if (!StringUtil.isEmpty(toUserId) && toUserId.equals(user.uid + "")) {
                    selectedPosition = index;
                }
                index++;
                Map<String, Object> item = new HashMap<>();
                item.put("name", user.name);
                item.put("uid", user.uid);
                list.add(item);
            }
            // Both from-keys are "name", so the closed spinner and its dropdown rows show the same
            // user name.
            SimpleAdapter dataAdapter = new SimpleAdapter(context, list, R.layout.dropdownlist, new String[]{"name", "name"}
                    , new int[]{R.id.item_title, android.R.id.text1});
            userSpinner.setAdapter(dataAdapter);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Copies the chosen row's uid into toUserId as text, the same form the constructor
            // argument is compared in.
            userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Map<String, Object> selected = (Map<String, Object>) adapterView.getItemAtPosition(i);
                    GiftListDialog.this.toUserId = selected.get("uid") + "";
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            if (selectedPosition >= 0) {
                // With a null or empty user list this block is skipped, the spinner stays empty
                // and toUserId keeps the constructor value.
                userSpinner.setSelection(selectedPosition, true);
            }
        }

        // Loads the catalogue asynchronously; the tiles and count rows only exist after a success
        // reply, so a send before then stops at validation with a toast.
        RoomService.voiceRoomGifts(roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(getContext(), "获取礼物出错，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                // Any other code leaves the dialog without gifts and shows no message.
                int code = responseBody.getIntValue("code");
                if (RestRequestCallback.SUCCESS == code) {
                    JSONArray gifts = responseBody.getJSONObject("data").getJSONArray("gifts");
                    JSONArray freeGifts = responseBody.getJSONObject("data").getJSONArray("freeGifts");
                    // Holds every blue tile so each click listener can reset the borders of the
                    // others.
                    final List<View> giftList = new ArrayList<>();
                    for (int i = 0; i < gifts.size(); i++) {
                        final JSONObject gift = gifts.getJSONObject(i);
                        View view = View.inflate(getContext(), R.layout.item_gift, null);
                        final int giftId = gift.getInteger("giftId");
                        int price = gift.getInteger("price");
                        giftList.add(view);
                        // The gift id goes in the default tag and the price under R.id.price; the
                        // click handler reads them back from the tapped view.
                        view.setTag(giftId);
                        view.setTag(R.id.price, price);
                        final View selection = view.findViewById(R.id.selection);
                        ImageView giftImage = view.findViewById(R.id.gift_image);
                        ImageUtil.loadImage(getContext(), gift.getString("image"), R.drawable.image_place_hoder_round, giftImage);
                        TextView giftPrice = view.findViewById(R.id.gift_price);
                        giftPrice.setText(price + "");

                        if (i == 0) {//默认第一个选中
                            selection.setBackgroundResource(R.drawable.pink_border);
                            selectedGiftId[0] = giftId;
                            selectedPrice[0] = price;
                        }

                        // Gives the tapped tile the pink border and all others the gray one,
                        // records its id and price in slot 0, and reports the choice to
                        // MobclickAgent under an event name built from the gift id.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (View giftView : giftList) {
                                    View selection = giftView.findViewById(R.id.selection);
                                    if (view == giftView) {
                                        selectedGiftId[0] = (Integer) giftView.getTag();
                                        selectedPrice[0] = (Integer) giftView.getTag(R.id.price);
                                        selection.setBackgroundResource(R.drawable.pink_border);
                                        MobclickAgent.onEvent(getContext(), "voice_room_select_gift_" + selectedGiftId[0], VactorApplication.getInstance().createBaseStatMap());
                                    } else {
                                        selection.setBackgroundResource(R.drawable.gray_border);
                                    }
                                }
                            }
                        });
                        giftContainer.addView(view);
                    }

                    // Builds the white diamond tiles like the blue ones, but in their own list and
                    // slot 1 and with the white diamond icon; their clicks are not reported to
                    // MobclickAgent.
                    final List<View> freeGiftList = new ArrayList<>();
                    for (int i = 0; i < freeGifts.size(); i++) {
                        final JSONObject gift = freeGifts.getJSONObject(i);
                        View view = View.inflate(getContext(), R.layout.item_gift, null);
                        final int giftId = gift.getInteger("giftId");
                        int price = gift.getInteger("price");
                        freeGiftList.add(view);
                        view.setTag(giftId);
                        view.setTag(R.id.price, price);
                        final View selection = view.findViewById(R.id.selection);
                        ImageView giftImage = view.findViewById(R.id.gift_image);
                        ImageUtil.loadImage(getContext(), gift.getString("image"), R.drawable.image_place_hoder_round, giftImage);
                        TextView giftPrice = view.findViewById(R.id.gift_price);
                        ImageView diamonImg = view.findViewById(R.id.diamon_img);
                        diamonImg.setImageResource(R.mipmap.white_diamon);
                        giftPrice.setText(price + "");

                        if (i == 0) {//默认第一个选中
                            selection.setBackgroundResource(R.drawable.pink_border);
                            selectedGiftId[1] = giftId;
                            selectedPrice[1] = price;
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (View giftView : freeGiftList) {
                                    View selection = giftView.findViewById(R.id.selection);
                                    if (view == giftView) {
                                        selectedGiftId[1] = (Integer) giftView.getTag();
                                        selectedPrice[1] = (Integer) giftView.getTag(R.id.price);
                                        selection.setBackgroundResource(R.drawable.pink_border);
                                    } else {
                                        selection.setBackgroundResource(R.drawable.gray_border);
                                    }
                                }
                            }
                        });
                        freeGiftContainer.addView(view);
                    }

                    // Each count row is labelled as the number, a hyphen and the server's
                    // description, for example num 10 shows as "10-" followed by its desc;
                    // sendGift reads the numeric num key back.
                    JSONArray nums = responseBody.getJSONObject("data").getJSONArray("nums");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < nums.size(); i++) {
                        JSONObject numData = nums.getJSONObject(i);
                        int num = numData.getIntValue("num");
                        Map<String, Object> item = new HashMap<>();
                        item.put("name", num + "-" + numData.getString("desc"));
                        item.put("num", num);
                        list.add(item);
                    }
                    SimpleAdapter dataAdapter = new SimpleAdapter(getContext(), list, R.layout.dropdownlist, new String[]{"name", "name"}
                            , new int[]{R.id.item_title, android.R.id.text1});
                    numSpinner.setAdapter(dataAdapter);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    numSpinner.setAdapter(dataAdapter);
                    // The reply may name the initially selected count row; otherwise the first row
                    // is selected.
                    int numSelectIndex = 0;
                    if (responseBody.getJSONObject("data").containsKey("numSelectIndex")) {
                        numSelectIndex = responseBody.getJSONObject("data").getInteger("numSelectIndex");
                    }
                    numSpinner.setSelection(numSelectIndex, true);
                }
            }
        });

        // While registered, the two onEvent handlers refresh balanceText; dismiss() removes the
        // registration.
        EventBus.getDefault().register(this);

        WhiteDiamonBalance whiteDiamonBalance = UserInfoManager.getInstance().getWhiteDiamonBalance();
        // The currency tabs are made visible only when a positive white diamond balance is cached;
        // otherwise the layout's own visibility stays.
        if (whiteDiamonBalance != null && whiteDiamonBalance.getBalance() > 0){
            tabLayout.setVisibility(View.VISIBLE);
        }
        // Switching tabs changes coinType, the balance label and figure, and which gift row is
        // visible; both slots keep their selections, so switching back restores the earlier
        // choice.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                coinType = tab.getPosition();
                if (coinType == 0){
                    balanceLabelText.setText("蓝钻余额");
                    UserBalance userBalance = UserInfoManager.getInstance().getUserBalance();
                    if (userBalance != null) {
                        balanceText.setText(userBalance.getValue()+"");
                    }
                    giftContainer.setVisibility(View.VISIBLE);
                    freeGiftContainer.setVisibility(View.GONE);
                }else {
                    balanceLabelText.setText("白钻余额");
                    WhiteDiamonBalance whiteDiamonBalance = UserInfoManager.getInstance().getWhiteDiamonBalance();
                    if (whiteDiamonBalance != null) {
                        balanceText.setText(whiteDiamonBalance.getBalance()+"");
                    }
                    giftContainer.setVisibility(View.GONE);
                    freeGiftContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Checks in order the gift, the recipient and the count, then compares the total price with
     * the cached balance of the current currency before calling the server.
     */
    @OnClick(R.id.gift_btn)
    void sendGift() {
        int num = 0;
        // A missing or unexpected count row leaves num at 0, which the count check below turns
        // into a toast.
        try {
            num = (int) ((Map<String, Object>) numSpinner.getSelectedItem()).get("num");
        } catch (Exception e) {
        }

        if (selectedGiftId[coinType] <= 0) {
            Toast.makeText(getContext(), "没有选中有效的礼物", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(toUserId)) {
            Toast.makeText(getContext(), "没有选中赠送对象", Toast.LENGTH_LONG).show();
            return;
        }
        if (num <= 0) {
            Toast.makeText(getContext(), "礼物数量必须为大于0的整数", Toast.LENGTH_LONG).show();
            return;
        }

        // Example: a unit price of 10 and a count of 66 give 660, which must not exceed the cached
        // balance of the selected currency.
        final int totalPrice = selectedPrice[coinType] * num;
        // Only blue diamond sends are reported to MobclickAgent, and the report comes before the
        // balance check, so a send refused for low balance is still counted.
        if (coinType == 0) {
            Map<String, String> map = VactorApplication.getInstance().createBaseStatMap();
            map.put("num", num + "");
            map.put("totalPrice", totalPrice + "");
            MobclickAgent.onEvent(getContext(), "voice_room_send_gift_" + selectedGiftId[coinType], map);

            UserBalance userBalance = UserInfoManager.getInstance().getUserBalance();
            if (userBalance.getValue() < totalPrice) {
                Toast.makeText(getContext(), "蓝钻余额不足，请充值后重试", Toast.LENGTH_LONG).show();
                // A short blue balance also opens the charge dialog; a short white balance only
                // shows a toast.
                gotoCharge();
                return;
            }
        } else {
            WhiteDiamonBalance whiteDiamonBalance = UserInfoManager.getInstance().getWhiteDiamonBalance();
            if (whiteDiamonBalance.getBalance() < totalPrice) {
                Toast.makeText(getContext(), "白钻余额不足", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Balances are reduced locally only after the server reports code 200, by the same
        // totalPrice checked above, in the currency it was sent in.
        final int sentCoinType = coinType;
        // The check above uses only the cached balance; the code in the server's reply decides
        // whether the local balance is reduced.
        RoomService.sendGift(toUserId, selectedGiftId[coinType], num, vactorId, roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(getContext(), "送礼出错，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                int code = responseBody.getIntValue("code");
                if (RestRequestCallback.SUCCESS == code) {
                    if (sentCoinType == 0){
                        UserInfoManager.getInstance().getUserBalance().consume(totalPrice);
                        // The event reaches this dialog's onEvent handler and any other
                        // subscriber, so each can show the new blue balance.
                        EventBus.getDefault().post(new Event.BalanceChangeEvent(UserInfoManager.getInstance().getUserBalance()));
                    }else {
                        WhiteDiamonBalance whiteDiamonBalance = UserInfoManager.getInstance().getWhiteDiamonBalance();
                        whiteDiamonBalance.consume(totalPrice);
                        EventBus.getDefault().post(new Event.WhiteDiamonBalanceEvent(whiteDiamonBalance));
                    }

                } else {
                    // A non-success code leaves the cached balance unchanged.
                    Toast.makeText(getContext(), "送礼出错，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Goes through the overridden dismiss, so the EventBus registration is removed as well.
     */
    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    /**
     * Sets balanceText from a blue balance event without checking coinType; the label is not
     * touched.
     */
    @Subscribe
    public void onEvent(Event.BalanceChangeEvent event) {
        UserBalance userBalance = event.userBalance;
        if (userBalance != null) {
            balanceText.setText("" + userBalance.getValue());
        }
    }

    /**
     * Sets balanceText from a white balance event without checking coinType; the label is not
     * touched.
     */
    @Subscribe
    public void onEvent(Event.WhiteDiamonBalanceEvent event) {
        WhiteDiamonBalance whiteDiamonBalance = event.whiteDiamonBalance;
        if (whiteDiamonBalance != null) {
            balanceText.setText("" + whiteDiamonBalance.getBalance());
        }
    }

    /**
     * Unregisters before closing, so events posted after a send no longer reach a dismissed
     * dialog.
     */
    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    /**
     * Casts the owner activity to ChargeContainer, so the dialog's owner activity must implement
     * it; the width is set after show.
     */
    private void gotoCharge() {
        ChargeWebDialog chargeWebDialog = new ChargeWebDialog(getContext(), (ChargeContainer) getOwnerActivity());
        chargeWebDialog.setOwnerActivity(getOwnerActivity());
        chargeWebDialog.show();
        DialogUtil.Dialog_WidthSetting(chargeWebDialog);
    }

    /**
     * One selectable recipient: name is what the spinner shows, and uid is compared as text with
     * toUserId and stored when the row is chosen.
     */
    public static class NameValuePair {

        private String name;
        private long uid;

        public NameValuePair(String name, long uid) {
            this.name = name;
            this.uid = uid;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
