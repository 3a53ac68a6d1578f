/*
 * Lets the user tip another user by typing a whole amount, checked against their cached balance,
 * and sends it as a gift through GiftService. The constructor reads the cached UserBalance and
 * registers with EventBus. onEvent keeps balance current while the dialog is open, and dismiss()
 * unregisters. As the text changes, moneyChange shows the amount in yuan in the tips line.
 * rewards() validates the amount, opens the charge dialog when the balance is short, and otherwise
 * sends the gift, deducting it locally on a success code.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.UserBalance;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.GiftService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.DialogUtil;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RewardsDialog extends Dialog {

    @BindView(R.id.money_num)
    EditText moneyNum;

    @BindView(R.id.balance)
    TextView balanceText;

    @BindView(R.id.tips)
    TextView tipsText;


    /**
     * Held in the same unit the user types, because rewards() compares the parsed input with it
     * directly. Stays 0 when no UserBalance is cached.
     */
    private int balance = 0;

    private String vactorId;

    private ChargeContainer chargeContainer;

    public RewardsDialog(Context context, String vactorId, ChargeContainer chargeContainer) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.chargeContainer = chargeContainer;
        setContentView(R.layout.dialog_rewards);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
        UserBalance userBalance = UserInfoManager.getInstance().getUserBalance();
        if( userBalance != null ) {
            this.balance = userBalance.getValue();
            balanceText.setText(balance + "");
        }
        // Places the cursor after any text the layout preset in the field.
        moneyNum.setSelection(moneyNum.getText().length());
        this.vactorId = vactorId;
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.charge_btn)
    void gotoCharge() {
        MobclickAgent.onEvent(getContext(), "android_show_charge_web_click",
                VactorApplication.getInstance().createBaseStatMap());
        ChargeWebDialog dialog = new ChargeWebDialog(getContext(), this.chargeContainer);
        dialog.setOwnerActivity(this.getOwnerActivity());
        dialog.show();
        DialogUtil.Dialog_WidthSetting(dialog);
    }

    @Subscribe
    public void onEvent(Event.BalanceChangeEvent event) {
        UserBalance userBalance = event.userBalance;
        if( userBalance != null ) {
            this.balance = userBalance.getValue();
            balanceText.setText(userBalance.getValue() + "");
        }
    }

    @OnClick(R.id.rewards_btn)
    void rewards() {
        String value = moneyNum.getText().toString().trim();
        if( StringUtil.isEmpty(value) ) {
            tipsText.setText("打赏金额不能为空哦");
            return;
        }
        // Input that does not parse, such as letters or a number beyond int range, leaves
        // consumeValue at 0, which the minimum check then rejects.
        int consumeValue = 0;
        try {
            consumeValue = Integer.parseInt(value);
        } catch (Exception e) {

        }
        final int finalValue = consumeValue;
        // The minimum is checked before the balance. For example, 500 fails here even if the
        // balance is also short, while 700 with a balance of 600 goes on to charging.
        if( finalValue < 690 ) {
            tipsText.setText("打赏金额不能少于690个蓝钻哦");
        } else if( consumeValue > balance) {
            tipsText.setText("蓝钻金额不足，可充值后再打赏");
            gotoCharge();
        } else {
            Map<String, String> map = VactorApplication.getInstance().createBaseStatMap();
            map.put("balance", "" + consumeValue);
            // Joins the base map's channel_mobile value and the current balance with a space; a
            // missing key shows up as the text null.
            map.put("channel_mobile_balance", map.get("channel_mobile") + " " + balance);
            MobclickAgent.onEvent(getContext(), "android_do_reward_click", map);
            // finalValue is a final copy so the anonymous callback can read it.
            GiftService.sendGift(1, vactorId, finalValue, new RestRequestCallback() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    int code = responseBody.getIntValue("code");
                    if( RestRequestCallback.SUCCESS == code) {
                        // The dialog's field and the cached UserBalance are both lowered by the
                        // same amount, and the posted event then reaches registered subscribers.
                        balance -= finalValue;
                        balanceText.setText(balance + "");
                        UserBalance userBalance = UserInfoManager.getInstance().getUserBalance();
                        userBalance.consume(finalValue);
                        EventBus.getDefault().post(new Event.BalanceChangeEvent(userBalance));
                        InputUtil.softInputHideWithEText(getContext(), moneyNum);
                    }
                    // Any server reply closes the dialog, and a non-success code shows no message.
                    // Only onFailure keeps it open, with an error tip.
                    dismiss();
                }

                @Override
                public void onFailure(IOException e) {
                    tipsText.setText("打赏失败，请稍后重试");
                }
            });
        }
    }

    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @OnTextChanged(R.id.money_num)
    void moneyChange(CharSequence text) {
        // tipsText is shared with rewards() messages, so every edit replaces an earlier error with
        // the yuan amount or with blank text.
        String moneyString = text.toString();
        try {
            int money = Integer.parseInt(moneyString);
            // Divides by 100.0 to show yuan, e.g. 690 becomes 6.9 before StringUtil.getRmbString.
            // Empty or unparseable text clears the tip instead.
            double rmb = money / 100.0;
            tipsText.setText(StringUtil.getRmbString(rmb) + "元");
        } catch (Exception e) {
            tipsText.setText("");
        }
    }
}
