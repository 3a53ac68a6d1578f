/*
 * Second step of paying for a session. It shows the provider and the chosen duration and price,
 * which it reads from the activity's intent, and it offers three pay channels. gotoPay asks
 * OrderService for a pay order. A free order is sent straight to onActivityResult as a success;
 * otherwise the returned charge is given to Pingpp, which reports back through onActivityResult.
 * On success the order id is returned to the calling activity, the activity finishes, and a
 * private conversation with the provider opens unless the flow came from chat.
 */
package com.dd.vactor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.activity.PayOrderActivity;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.ImageUtil;
import com.pingplusplus.android.Pingpp;

import java.io.IOException;

public class PayOrderChannelFragment extends UmengBaseFragment {
    private View contentView;
    private SquareItem squareItem;

    @BindView(R.id.vactor_avatar)
    ImageView avatarImageView;

    @BindView(R.id.vactor_name)
    TextView vactorName;

    @BindView(R.id.vactor_min)
    TextView vactorMin;

    @BindView(R.id.total_price)
    TextView totalPrice;

    @BindViews({R.id.wx_selected, R.id.alipay_selected, R.id.qq_selected})
    ImageView[] selectedImages;

    /**
     * The channel sent with the pay order; a row click replaces it with that row's view tag, which
     * the layout defines.
     */
    private String payChannel = "alipay";

    @OnClick({R.id.wx_row, R.id.alipay_row, R.id.qq_row})
    void payChannelChange(View view) {
        // The check icon is shown only on the image whose direct parent is the clicked row, and
        // the other images are cleared, so each check image must sit directly inside its row.
        payChannel = (String) view.getTag();
        for(ImageView iv : selectedImages) {
            if(iv.getParent() == view) {
                iv.setImageResource(R.mipmap.ic_check_on);
            }
            else {
                iv.setImageDrawable(null);
            }
        }
    }

    /**
     * Set from the genPayOrder response and read later in onActivityResult to return it to the
     * caller.
     */
    private String orderId;
    @OnClick(R.id.goto_pay)
    void gotoPay() {
        // The dialog blocks the screen while the request runs; the failure callback dismisses it,
        // and the success callback dismisses it after every branch.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        // If the earlier step put no "minutes" extra, 5 minutes is sent.
        OrderService.genPayOrder(squareItem.getUid(), getActivity().getIntent().getIntExtra("minutes", 5), payChannel,
                    getActivity().getIntent().getStringExtra("memo"),
                new RestRequestCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), R.string.common_submit_data_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(JSONObject responseBody) {
                        if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                            orderId = responseBody.getJSONObject("data").getString("orderId");
                            // A free order skips the payment SDK: a result intent with "success"
                            // is built and given to onActivityResult under the SDK's request code,
                            // so both paths finish the same way.
                            if(responseBody.getJSONObject("data").getIntValue("free") == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("pay_result", "success");
                                onActivityResult(Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, intent);
                            }
                            else {
                                JSONObject charge = responseBody.getJSONObject("data").getJSONObject("charge");
                                // The fragment is passed as host, so the SDK's result comes back
                                // to this fragment's onActivityResult.
                                Pingpp.createPayment(PayOrderChannelFragment.this, charge.toJSONString());

                            }
                        } else {
                            Toast.makeText(getContext(), responseBody.getString("desc"), Toast.LENGTH_LONG).show();
                        }

                        progressDialog.dismiss();

                    }

                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }

        // Read in onCreate so that onCreateView can show the nickname and the avatar.
        squareItem = (SquareItem) getActivity().getIntent().getSerializableExtra("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_pay_channel, container, false);
            ButterKnife.bind(this, contentView);

            vactorName.setText(squareItem.getNick());
            ImageUtil.loadImageWithRoundedCorners(getContext(), squareItem.getAvatar(), R.drawable.image_place_hoder_round, avatarImageView, false);
            vactorMin.setText(getActivity().getIntent().getStringExtra("duration"));
            totalPrice.setText(getActivity().getIntent().getStringExtra("price"));
        }

        return contentView;
    }



    // ping++

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to the payment request code is handled; any other code or result
        // is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // 处理返回值
                // "success" - payment succeed
                // "fail"    - payment failed
                // "cancel"  - user canceld
                // "invalid" - payment plugin not installed
                if ("success".equals(result)) {
                    // The caller receives the order id under PayOrderActivity.ORDER_ID_RESULT.
                    Intent payIntent = new Intent();
                    payIntent.putExtra(PayOrderActivity.ORDER_ID_RESULT, orderId);
                    getActivity().setResult(Activity.RESULT_OK, payIntent);
                    getActivity().finish();

                    // If the "from" extra is absent or is anything other than "chat" (case
                    // ignored), a private conversation with the provider is opened.
                    String fromActivity = getActivity().getIntent().getStringExtra("from");
                    if(fromActivity == null || !fromActivity.equalsIgnoreCase("chat")) {
                        // goto chat
                        ActivityUtil.gotoPrivateConversation(getActivity(), "" + squareItem.getUid(), squareItem.getNick(), squareItem);
                    }
                } else if(!"cancel".equals(result)) {
                    // A cancel is silent; any other non-success result shows the SDK's error_msg.
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
