/*
 * Shows the vactor's remaining income and handles withdrawal requests. On creation, loadData
 * stores the income in currentIncome and shows it. A tap on the withdraw button first fetches
 * real-name auth status. Only verifyStatus 1 goes on to check the typed amount; anything else
 * opens IDAuthActivity. A valid amount passes through a confirm dialog, then a transfer call
 * behind a progress dialog, and then a success dialog whose button reloads the income.
 */
package com.dd.vactor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.RealAuth;
import com.dd.vactor.remote.BalanceService;
import com.dd.vactor.remote.RealAuthService;
import com.dd.vactor.remote.RestRequestCallbackWrapper;

import java.io.IOException;

public class WalletActivity extends UmengBaseActivity {
    /**
     * The toolbar is looked up with findViewById rather than through the BindView fields.
     */
    private Toolbar toolbar;

    @BindView(R.id.tv_income)
    TextView incomeTextView;
    @BindView(R.id.take_money_amount)
    EditText amount;
    @BindView(R.id.btn_take_money)
    Button takeMoneyBtn;

    /**
     * This is a boxed Double so that null can mean the income has not loaded yet. It is written
     * only by loadData.
     */
    private Double currentIncome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Binding must follow setContentView, because the annotated fields are looked up in that
        // layout.
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.vactor_wallet));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        loadData();

    }
    @OnClick(R.id.btn_take_money)
    void onBtnTakeMoneyClick() {
        // Auth status is fetched fresh on every tap, before the amount is even read.
        RealAuthService.getAuthInfo(new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                RealAuth realAuth = responseBody.getJSONObject("data").getObject("realAuth", RealAuth.class);
                // Both a missing realAuth record and any status other than 1 fall through to the
                // else branch and open IDAuthActivity.
                if (realAuth !=null && realAuth.getVerifyStatus() == 1) {

                    // This is final because the dialog and transfer callbacks capture it. The raw
                    // text, not the parsed number, is what gets shown and sent. For example,
                    // "12.50" passes the checks as 12.5, but "12.50" goes to transfer.
                    final String value = WalletActivity.this.amount.getText().toString();
                    Double valieNumber = null;
                    try {
                        // Empty or non-numeric text makes parseDouble throw; the exception is
                        // swallowed, valieNumber stays null, and the error toast below shows.
                        valieNumber = Double.parseDouble(value);
                    } catch (Exception e) {

                    }
                    if (valieNumber == null) {
                        Toast.makeText(WalletActivity.this, WalletActivity.this.getString(R.string.take_money_amount_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The minimum is 0.1: 0.05 is rejected here, while 0.1 passes on to the income
                    // check.
                    if (valieNumber < 0.1) {
                        Toast.makeText(WalletActivity.this, WalletActivity.this.getString(R.string.take_money_too_smqll_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An amount greater than the loaded income is rejected, as is any amount while
                    // the income is not loaded; an amount exactly equal to it is allowed.
                    if (currentIncome == null || valieNumber.compareTo(currentIncome) > 0) {
                        Toast.makeText(WalletActivity.this, WalletActivity.this.getString(R.string.take_money_overload_error), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The dialog cannot be dismissed by back or an outside tap. Cancel just closes
                    // it, and nothing is sent.
                    new AlertDialog.Builder(WalletActivity.this)
                            .setCancelable(false)
                            .setTitle(WalletActivity.this.getString(R.string.tips))
                            .setMessage("确认提现" + value + "元？")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The indeterminate progress dialog stays up until one
                                            // of the transfer callbacks below dismisses it. Each
                                            // of the failure, error and success paths does so.
                                            final ProgressDialog progressDialog = ProgressDialog.show(WalletActivity.this, "", getString(R.string.common_submit_data_tips), true);
                                            progressDialog.show();
                                            BalanceService.transfer(value, new RestRequestCallbackWrapper(WalletActivity.this) {
                                                @Override
                                                public void onFailure(IOException e) {
                                                    progressDialog.dismiss();
                                                    // super.onFailure runs after the dismiss, so the
                                                    // wrapper's own failure handling still happens.
                                                    super.onFailure(e);
                                                }

                                                @Override
                                                public void errorProcess(JSONObject responseBody) {
                                                    progressDialog.dismiss();
                                                }

                                                @Override
                                                public void succeedProcess(JSONObject responseBody) {
                                                    String title = "完成";
                                                    String msg = "提现成功！";

                                                    progressDialog.dismiss();

                                                    new AlertDialog.Builder(WalletActivity.this)
                                                            .setTitle(title)
                                                            .setMessage(msg)
                                                            .setCancelable(false)
                                                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Until this button is pressed, currentIncome and
                                                                    // the shown income keep their pre-transfer values.
                                                                    // Reloading here brings both up to date.
                                                                    loadData();
                                                                }
                                                            }).show();
                                                }
                                            });

                                        }
                                    })
                            .create().show();
                } else {
                    Intent intent = new Intent(WalletActivity.this, IDAuthActivity.class);
                    startActivity(intent);
                }



            }
        });

    }

    private void loadData() {
        BalanceService.getLeftIncome(new RestRequestCallbackWrapper(WalletActivity.this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                // getDoubleValue yields 0 when "income" is absent, so a response without it shows
                // zero instead of failing.
                double income = responseBody.getJSONObject("data").getDoubleValue("income");
                currentIncome = income;
                // String.valueOf on a double always keeps a decimal part. For example, an income
                // of 100 shows as "100.0元".
                incomeTextView.setText(String.valueOf(income) + "元");
            }
        });
    }


}
