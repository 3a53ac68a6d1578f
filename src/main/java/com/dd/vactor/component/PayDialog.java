/*
 * Shows a bottom sheet asking the user to pay one Order from their stored balance, and sends the
 * payment to the server. The constructor reads the cached UserBalance, turns the order's decimal
 * cost into a whole amount, and registers with EventBus so later BalanceChangeEvents keep balance
 * and its label current. pay() compares balance with that amount and either opens the charge
 * dialog or calls OrderService. A success code lowers the cached balance and posts a
 * BalanceChangeEvent. dismiss() unregisters from EventBus, pairing with the constructor's
 * registration.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.Order;
import com.dd.vactor.bean.UserBalance;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.DialogUtil;
import com.dd.vactor.util.StringUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayDialog extends Dialog {

    @BindView(R.id.price)
    TextView price;

    @BindView(R.id.rmb)
    TextView rmb;

    @BindView(R.id.title)
    TextView titleText;

    @BindView(R.id.desc)
    TextView descText;

    @BindView(R.id.balance)
    TextView balanceText;

    private Order order;
    /**
     * balance and costValue are compared directly in pay(), so they are held in the same unit.
     * balance stays 0 when no UserBalance is cached.
     */
    private int balance = 0;
    private int costValue = 0;

    private ChargeContainer chargeContainer;

    public PayDialog(Context context, Order order, ChargeContainer chargeContainer) {
        // Passes empty strings for title and desc. The main constructor tests these with
        // StringUtil.isEmpty before overwriting the layout's texts.
        this(context, order, "", "", chargeContainer);
    }

    public PayDialog(Context context, Order order, String title, String desc, ChargeContainer chargeContainer) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.order = order;
        this.chargeContainer = chargeContainer;
        setContentView(R.layout.dialog_pay);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
        UserBalance userBalance = UserInfoManager.getInstance().getUserBalance();
        if( userBalance != null ) {
            this.balance = userBalance.getValue();
            balanceText.setText(balance + "");
        }
        // Cost is a decimal string scaled by 100 and rounded, e.g. "12.5" gives 1250.
        Double diamond = Double.parseDouble(order.getCost()) * 100;
        SpannableStringBuilder vactorNum = new SpannableStringBuilder();
        // Math.round before the cast keeps floating-point error from losing a unit: 0.29 * 100 is
        // 28.999999999999996, which a plain cast would turn into 28.
        costValue = (int) Math.round(diamond);
        vactorNum.append(costValue + "");
        // The span enlarges the whole number threefold, from index 0 to its length.
        vactorNum.setSpan(new RelativeSizeSpan(3.0f), 0, vactorNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(vactorNum);
        // Divides by 100.0 to get yuan for the secondary label, e.g. 1250 passes 12.5 to
        // StringUtil.getRmbString.
        rmb.setText( StringUtil.getRmbString(costValue / 100.0) + "元");
        EventBus.getDefault().register(this);
        if( !StringUtil.isEmpty(title) ) titleText.setText(title);
        if( !StringUtil.isEmpty(desc) ) descText.setText(desc);
    }

    @OnClick(R.id.btn_gotocharge)
    public void gotoCharge() {
        // The charge dialog gets this dialog's owner activity, and DialogUtil adjusts its width
        // only after show().
        ChargeWebDialog dialog = new ChargeWebDialog(getContext(), this.chargeContainer);
        dialog.setOwnerActivity(this.getOwnerActivity());
        dialog.show();
        DialogUtil.Dialog_WidthSetting(dialog);
    }

    @OnClick(R.id.btn_pay)
    public void pay() {
        // When the balance is short, a toast is shown and the charge dialog opens, and this dialog
        // is not dismissed, so the user can still pay afterwards.
        if( balance < costValue) {
            Toast.makeText(getContext(), "余额不足，可充值后再支付", Toast.LENGTH_LONG).show();
            gotoCharge();
        } else {
            OrderService.payOrder(order.getOrderId() + "", new RestRequestCallback() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    int code = responseBody.getIntValue("code");
                    if (RestRequestCallback.SUCCESS == code) {
                        // The cost is converted the same way as costValue, so the amount deducted
                        // matches the amount shown.
                        Double diamond = Double.parseDouble(order.getCost()) * 100;
                        UserBalance userBalance = UserInfoManager.getInstance().getUserBalance();
                        // The cached UserBalance is changed in place and then posted, so
                        // registered subscribers can show the new value.
                        userBalance.consume((int) Math.round(diamond));
                        EventBus.getDefault().post(new Event.BalanceChangeEvent(userBalance));
                    } else {
                        Toast.makeText(getContext(), responseBody.getString("desc"), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(getContext(), "支付出错，请稍后重试", Toast.LENGTH_LONG).show();
                }
            });
            // dismiss() runs as soon as payOrder returns, and only in the paying branch.
            dismiss();
        }
    }

    @Subscribe
    public void onEvent(Event.BalanceChangeEvent event) {
        UserBalance userBalance = event.userBalance;
        if( userBalance != null ) {
            this.balance = userBalance.getValue();
            balanceText.setText(userBalance.getValue() + "");
        }
    }

    @Override
    public void dismiss() {
        // Unregistering first stops further BalanceChangeEvents from reaching a closed dialog.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }
}
