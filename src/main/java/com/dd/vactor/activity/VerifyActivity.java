/*
 * Sets up the verification screen with a toolbar, asks the server for verification info, and picks
 * which step fragment goes into the join_content container. A response without a vactor object
 * gives Verify1Fragment; one with a vactor gives Verify2Fragment, added under the tag
 * "Verify2Fragment". Activity results are handed to that tagged fragment, so the tag used when
 * adding it and the one looked up in onActivityResult must stay the same.
 */
package com.dd.vactor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.fragment.Verify1Fragment;
import com.dd.vactor.fragment.Verify2Fragment;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.VactorService;

public class VerifyActivity extends UmengBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes when the soft keyboard opens, so input fields in the step fragments
        // stay visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_verify);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.join_auth));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No step is added until this response arrives, so the container stays empty while the
        // request is in flight.
        VactorService.getVerifyInfo(new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                // A step restored with the recreated screen stays, with what was typed in it.
                if (getSupportFragmentManager().findFragmentById(R.id.join_content) != null) {
                    return;
                }

                Vactor vactor = responseBody.getJSONObject("data").getObject("vactor", Vactor.class);

                if (vactor == null) {
                    Fragment fragment = Verify1Fragment.newInstance();
                    // commitAllowingStateLoss lets the add go through even if the callback runs
                    // after the activity saved its state.
                    getSupportFragmentManager().beginTransaction().add(R.id.join_content, fragment).commitAllowingStateLoss();
                } else {
                    Fragment fragment = Verify2Fragment.newInstance();
                    // The tag is what onActivityResult searches for below.
                    getSupportFragmentManager().beginTransaction().add(R.id.join_content, fragment, "Verify2Fragment").commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its requestCode; when the first step is showing, the
        // lookup returns null and the result is dropped.
        Verify2Fragment verify2Fragment = ((Verify2Fragment) getSupportFragmentManager().findFragmentByTag("Verify2Fragment"));
        if (verify2Fragment !=null) {
            verify2Fragment.onPhotoResult(requestCode, resultCode, data);
        }
    }
}
