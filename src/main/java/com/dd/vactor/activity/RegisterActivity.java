/*
 * Collects a nickname and sex and sends them to the server. On a success code, they are written
 * into the User from the intent. The progress dialog, IM token and user then go to
 * ActivityUtil.gotoRefererActivity with a referer pointing at the main navigation screen's first
 * page. An empty nickname is rejected locally, a server error shows the response's desc, and a
 * network failure shows a generic error; both failure paths dismiss the progress dialog.
 */
package com.dd.vactor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.User;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.InputUtil;

import java.io.IOException;

/**
 * Completes a new user's profile (nick and sex) after the first login, then goes on as
 * LoginActivity does: IM connect and the user's main screen. Extras: "thirdType", "rongToken",
 * "user".
 */
public class RegisterActivity extends UmengBaseActivity {

    private EditText nickText;
    private RadioButton maleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register_title));

        nickText = findViewById(R.id.text_edit);
        maleButton = findViewById(R.id.rb_male);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The text is trimmed so a nickname of only spaces counts as empty and is rejected.
        final String nick = nickText.getText().toString().trim();
        if (nick.length() == 0) {
            Toast.makeText(this, getString(R.string.no_nick_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden before the modal progress dialog covers the screen.
        InputUtil.softInputHideWithEText(this, nickText);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true);
        // Only the male button decides: anything else, including nothing checked, sends female.
        final int sex = maleButton.isChecked() ? User.USER_SEX_MALE : User.USER_SEX_FEMALE;
        UserService.editUser(nick, String.valueOf(sex), new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                // onSuccess means a response arrived; only its code field tells whether the edit
                // was accepted.
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    User user = (User) getIntent().getSerializableExtra("user");
                    user.setNick(nick);
                    user.setSex(sex);
                    Bundle referer = new Bundle();
                    referer.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_MAIN_NAV);
                    referer.putInt(ActivityUtil.BUNDLE_KEY_PAGE, 0);
                    // On this path the progress dialog is not dismissed here; it is passed on
                    // together with the token and the updated user.
                    ActivityUtil.gotoRefererActivity(progressDialog, getIntent().getStringExtra("rongToken"),
                            user, null, RegisterActivity.this, referer);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
