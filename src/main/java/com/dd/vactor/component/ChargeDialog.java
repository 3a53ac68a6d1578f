/*
 * Bottom dialog offering four fixed products and a pay button. selectProduct highlights the tapped
 * product and records its 1-based index in productId. doCharge asks OrderService for an order of
 * that product on the "alipay" channel and hands the returned charge object to
 * Pingpp.createPayment on the owner activity.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;
import com.pingplusplus.android.Pingpp;

import java.io.IOException;

public class ChargeDialog extends Dialog {
    /**
     * Starts at 1, so paying without tapping a product orders product_1.
     */
    private int productId = 1;

    @BindViews({R.id.product_1,R.id.product_2,R.id.product_3,R.id.product_4}) LinearLayout[] products;
    @BindViews({R.id.price_1,R.id.price_2,R.id.price_3,R.id.price_4}) TextView[] prices;

    public ChargeDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_charge);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Counter i pairs each product with prices[i-1] and becomes productId: tapping product_3 sets
     * productId 3 and shows prices[2]. Prices of the other products become INVISIBLE, which keeps
     * their layout space.
     */
    @OnClick({R.id.product_1,R.id.product_2,R.id.product_3,R.id.product_4}) void selectProduct(View view){
        int i = 1;
        for(LinearLayout product:products){
            if(view.getId() == product.getId()){
                product.setBackgroundResource(R.drawable.select_red_border);
                productId = i;
                prices[i-1].setVisibility(View.VISIBLE);
            }else{
                product.setBackgroundResource(R.drawable.blue_diamon_border);
                prices[i-1].setVisibility(View.INVISIBLE);
            }
            i++;
        }
    }

    @OnClick(R.id.pay_btn) void doCharge(){
        // ProgressDialog.show already displays it; it stays up until one of the callbacks
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getOwnerActivity().getString(R.string.common_submit_data_tips), true);
        progressDialog.show();
        OrderService.genProductOrder(productId, "alipay", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(),"生成支付订单失败，请稍后重试",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                int resultCode = responseBody.getIntValue("code");
                // A non-success code shows the server's desc text instead of starting payment.
                if(RestRequestCallback.SUCCESS == resultCode){
                    JSONObject data = responseBody.getJSONObject("data");
                    JSONObject charge = data.getJSONObject("charge");
                    Pingpp.createPayment(getOwnerActivity(), charge.toJSONString());
                }else{
                    Toast.makeText(getContext(),responseBody.getString("desc"),Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });

        // Runs right after the request is sent, before any response; the callbacks still use this
        // dialog's context and owner activity.
        dismiss();
    }

}
