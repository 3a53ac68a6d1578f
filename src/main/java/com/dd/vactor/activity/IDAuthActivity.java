/*
 * Runs the identity verification screen: it fetches the user's existing verification record, shows
 * its name, ID number, account and three ID photos, and lets the user upload photos and submit the
 * form. The response from loadData is reposted on EventBus and applied on the main thread by
 * onMessageEvent, which replaces realAuth and decides which controls stay editable. A photo click
 * records a slot in type, and PhotoUtils returns the picked image through onActivityResult. The
 * upload callback then stores the returned URL in realAuth, which onSubmitBtnClick validates and
 * sends.
 */
package com.dd.vactor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.RealAuth;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RealAuthService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UploadService;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.PhotoUtils;
import com.dd.vactor.util.StringUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IDAuthActivity extends UmengBaseActivity {

    @BindView(R.id.real_name) TextInputEditText realNameText;

    @BindView(R.id.id_card) TextInputEditText idCardText;

    @BindView(R.id.alipay_account) TextInputEditText alipayAccountText;

    @BindView(R.id.img_front) ImageView imgFront;

    @BindView(R.id.img_back) ImageView imgBack;

    @BindView(R.id.img_hand) ImageView imgHand;

    @BindView(R.id.button) Button submitBtn;

    /**
     * Holds the record being edited. It is replaced whole when auth info loads, and the photo URLs
     * that uploads write into it are what submission checks and sends.
     */
    private RealAuth realAuth = new RealAuth();

    /**
     * Created in initPhotoUploader before loadData runs, so it exists before any click or activity
     * result can dereference it.
     */
    private PhotoUtils photoUploader;

    /**
     * Slot for the next uploaded photo: 0 is front, 1 is back, and any other value is hand. Click
     * handlers set it, and it is read only when an upload response arrives, so the slot filled is
     * whichever one was chosen last.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idauth);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.id_auth));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The uploader must exist before loadData, because the views enabled by loaded data can
        // immediately trigger photo selection.
        initPhotoUploader();
        loadData();
    }

    @OnClick(R.id.photo_front)
    void onPhotoFrontClick() {
        // Photo picking is ignored while canEdit is false, so the stored URLs of a locked record
        // cannot be replaced.
        if (canEdit()) {
            type = 0;
            photoUploader.selectPicture(this);
        }
    }

    @OnClick(R.id.photo_back)
    void onPhotoBackClick() {
        if (canEdit()) {
            type = 1;
            photoUploader.selectPicture(this);
        }
    }

    @OnClick(R.id.photo_hand)
    void onPhotoHandClick() {
        if (canEdit()) {
            type = 2;
            photoUploader.selectPicture(this);
        }
    }

    // Photos are locked while the submission is under review (0) or approved (1)
    private boolean canEdit() {
        boolean canEdit = false;
        // Any status value other than these two returns true, including values that onMessageEvent
        // gives no label.
        if (realAuth.getVerifyStatus() != 0 && realAuth.getVerifyStatus() != 1) {
            canEdit = true;
        }
        return canEdit;
    }

    @OnClick(R.id.button)
    void onSubmitBtnClick() {
        String realName = realNameText.getText().toString();
        String idCard = idCardText.getText().toString();
        String alipayAcount = alipayAccountText.getText().toString();
        // Checks run in order and only the first failure shows a dialog; for example, a
        // 17-character ID number passes the empty check but fails the length check, so the later
        // checks are never reached.
        if (StringUtil.isEmpty(realName)) {
            showAlertDialog("请填写真实姓名！");
        } else if (StringUtil.isEmpty(idCard)) {
            showAlertDialog("请填写身份证号码！");
        } else if (idCard.length() != 15 && idCard.length() != 18) {
            showAlertDialog("身份证号码必须为15位或18位！");
        } else if (StringUtil.isEmpty(alipayAcount)) {
            showAlertDialog("请填写支付宝账号！");
        } else if (StringUtil.isEmpty(realAuth.getIdCardFront())) {
            showAlertDialog("请上传身份证正面照片！");
        } else if (StringUtil.isEmpty(realAuth.getIdCardBack())) {
            showAlertDialog("请上传身份证背面照片！");
        } else if (StringUtil.isEmpty(realAuth.getIdCardHand())) {
            showAlertDialog("请上传手持身份证半身照片！");
        } else {
            // The indeterminate, non-cancelable progress dialog is dismissed in both callbacks
            // before any message is shown.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true);
            RealAuthService.submitAuth(realName, idCard, realAuth.getIdCardFront(), realAuth.getIdCardBack(), realAuth.getIdCardHand(), alipayAcount, new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                    progressDialog.dismiss();
                    Toast.makeText(IDAuthActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(JSONObject responseBody) {
                    progressDialog.dismiss();
                    // Any other code keeps the activity open and shows the server's desc text in a
                    // toast.
                    if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                        String title = "完成";
                        String msg = "数据提交成功！";
                        new AlertDialog.Builder(IDAuthActivity.this)
                                .setTitle(title)
                                .setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(IDAuthActivity.this, responseBody.getString("desc"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void showAlertDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提交数据不完整")
                .setMessage(msg)
                .setPositiveButton(getString(R.string.confirm), null)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.IDAuthActivityAuthInfoEvent event) {
        JSONObject responseBody = event.responseBody;
        // A null data.realAuth means no record exists yet; a fresh RealAuth takes its place so
        // later uploads and submission have an object to use.
        realAuth = responseBody.getJSONObject("data").getObject("realAuth", RealAuth.class);
        if (realAuth == null) {
            realAuth = new RealAuth();
            realNameText.requestFocus();
            submitBtn.setClickable(true);
            InputUtil.showInput(this);
        } else {
            // Status 0 keeps the button visible but unclickable with a new caption, while status 1
            // removes it; both disable the text fields, and canEdit also blocks photo picks.
            if (realAuth.getVerifyStatus() == 0) {
                submitBtn.setText(getString(R.string.verify_info_commit));
                submitBtn.setClickable(false);
                realNameText.setEnabled(false);
                idCardText.setEnabled(false);
                alipayAccountText.setEnabled(false);
            } else if (realAuth.getVerifyStatus() == 1) {
                submitBtn.setVisibility(View.GONE);
                realNameText.setEnabled(false);
                idCardText.setEnabled(false);
                alipayAccountText.setEnabled(false);
            } else {
                submitBtn.setClickable(true);
            }
            // Fields are filled for every loaded record, including editable ones, so an editable
            // record starts from its previous values and images.
            realNameText.setText(realAuth.getRealName());
            idCardText.setText(realAuth.getIdCard());
            alipayAccountText.setText(realAuth.getAlipay());
            ImageUtil.loadImageWithRoundedCorners(this, realAuth.getIdCardFront(), R.drawable.image_place_hoder_round, imgFront, false);
            ImageUtil.loadImageWithRoundedCorners(this, realAuth.getIdCardBack(), R.drawable.image_place_hoder_round, imgBack, false);
            ImageUtil.loadImageWithRoundedCorners(this, realAuth.getIdCardHand(), R.drawable.image_place_hoder_round, imgHand, false);
        }
    }

    private void loadData() {
        // Success does not update views here; it is reposted on EventBus so onMessageEvent applies
        // it on the main thread.
        RealAuthService.getAuthInfo(new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                EventBus.getDefault().post(new Event.IDAuthActivityAuthInfoEvent(responseBody));
            }
        });
    }

    private void initPhotoUploader() {
        photoUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                // A null result or one with an empty path is dropped silently, the same way
                // onPhotoCancel drops a cancel.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    UploadService.upload(uri, "image", new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(IDAuthActivity.this, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(JSONObject responseBody) {
                            if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                                String url = responseBody.getJSONObject("data").getString("url");
                                // Defaults to imgHand, so any type other than 0 or 1 fills the
                                // hand slot.
                                ImageView imgView = imgHand;
                                if (type == 0) {
                                    realAuth.setIdCardFront(url);
                                    imgView = imgFront;
                                } else if (type == 1) {
                                    realAuth.setIdCardBack(url);
                                    imgView = imgBack;
                                } else {
                                    realAuth.setIdCardHand(url);
                                }
                                // Made visible before loading, so the uploaded image shows even if
                                // the view was hidden.
                                imgView.setVisibility(View.VISIBLE);
                                ImageUtil.loadImageWithRoundedCorners(IDAuthActivity.this, url, R.drawable.image_place_hoder_round, imgView, false);
                                Toast.makeText(IDAuthActivity.this, getString(R.string.upload_photo) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(IDAuthActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotoCancel() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 2 to 4 go to photoUploader, with the fixed argument 600; any other
        // code reaches only super.
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
                photoUploader.onActivityResult(this, requestCode, resultCode, data, 600);
                break;
        }
    }
}
