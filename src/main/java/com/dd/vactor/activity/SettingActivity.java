/*
 * Builds the settings screen in code from inflated divider and wrapper layouts, filled with rows
 * made by MineMenuFactory: change password, clear cache, check for updates, blacklist and logout.
 * Each row carries its own action: a dialog for the password, a click handler for the cache,
 * update and logout rows, and a target activity for the blacklist. The cache row shows the
 * combined size of three external directories, measured once when the screen is created. The
 * update row behaves differently depending on whether SystemInfoManager already holds a newer
 * version.
 */
package com.dd.vactor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.SystemInfoManager;
import com.dd.vactor.component.MineMenuFactory;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.DataCleanUtil;
import com.dd.vactor.util.VersionUtil;

import java.io.File;

public class SettingActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.system_setting));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows are grouped: each wrapper is inflated against rootView for its layout params, added
        // to it, then filled, with dividers between groups.
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup rootView = findViewById(R.id.setting_root);
        rootView.addView(inflater.inflate(R.layout.view_mine_menu_divider, rootView, false));

        ViewGroup menuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, rootView, false);
        rootView.addView(menuWrapper);

        // The parent is null because the dialog supplies the container when it shows this view.
        final View v = inflater.inflate(R.layout.dialog_modify_password, null);
        final EditText oldEt = v.findViewById(R.id.old_password);
        final EditText newEt = v.findViewById(R.id.new_password);

        // Built once and handed to the password row; since it is not cancelable, only its two
        // buttons close it.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
                .setView(v).setTitle(getString(R.string.change_password))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldPassword = oldEt.getText().toString();
                        String newPassword = newEt.getText().toString();
                        // Both fields must be non-empty and must differ; otherwise a toast is
                        // shown and no request is sent.
                        if (oldPassword.length() < 1 || newPassword.length() < 1) {
                            Toast.makeText(SettingActivity.this, getString(R.string.no_password_error), Toast.LENGTH_SHORT).show();
                        } else {
                            if (oldPassword.equals(newPassword)) {
                                Toast.makeText(SettingActivity.this, getString(R.string.no_same_password), Toast.LENGTH_SHORT).show();
                            } else {
                                // On success, the server's desc text is shown as given.
                                UserService.updateUserPassword(oldPassword, newPassword, new RestRequestCallbackWrapper(SettingActivity.this) {
                                    @Override
                                    public void succeedProcess(com.alibaba.fastjson.JSONObject responseBody) {
                                        Toast.makeText(SettingActivity.this, responseBody.getString("desc"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).create();

        menuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.resetpwd,
                getString(R.string.change_password), dialog, true));

        menuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, rootView, false);
        rootView.addView(menuWrapper);

        final File download = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File cache = getExternalCacheDir();
        final File log = getExternalFilesDir("tnetlogs");

        // If a size call throws, the sizes already summed are kept; for example, a failure on the
        // cache directory leaves only the download size.
        long byteSize = 0;
        try {
            byteSize = DataCleanUtil.getFolderSize(download);
            byteSize += DataCleanUtil.getFolderSize(cache);
            byteSize += DataCleanUtil.getFolderSize(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Formatted once here; nothing measures the directories again while the screen is open.
        String size = DataCleanUtil.getFormatSize(byteSize);
        View menuView = MineMenuFactory.newInstance(this, inflater, R.mipmap.clear,
                getString(R.string.clear_cache), size, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Inside this handler, v is the tapped row rather than the dialog view
                        // above, so the lookup below finds the row's description.
                        ProgressDialog progressDialog = ProgressDialog.show(SettingActivity.this, "",
                                getString(R.string.common_submit_data_tips), true);
                        // The contents of the download and log directories and the external cache
                        // are deleted between showing and dismissing the progress dialog, and then
                        // the size text is blanked.
                        DataCleanUtil.deleteFolderFile(download.getPath(), false);
                        DataCleanUtil.deleteFolderFile(log.getPath(), false);
                        DataCleanUtil.cleanExternalCache(SettingActivity.this);
                        progressDialog.dismiss();
                        ((TextView) v.findViewById(R.id.mine_item_desc)).setText("");
                        Toast.makeText(SettingActivity.this, getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();
                    }
                });
        menuWrapper.addView(menuView);

        // When a version newer than this build is known, the row shows it, and a tap downloads
        // from the stored url and blanks the label; otherwise a tap asks VersionUtil to check.
        if (VersionUtil.newVersion(SettingActivity.this, SystemInfoManager.getInstance().newVersion)) {
            menuView = MineMenuFactory.newInstance(this, inflater, R.mipmap.update,
                    getString(R.string.check_update),
                    getString(R.string.new_version) + " : " + SystemInfoManager.getInstance().newVersion,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtil.startDownload(SettingActivity.this, SystemInfoManager.getInstance().url);
                            ((TextView) v.findViewById(R.id.mine_item_desc)).setText("");
                        }
                    });
        } else {
            menuView = MineMenuFactory.newInstance(this, inflater, R.mipmap.update,
                    getString(R.string.check_update), "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VersionUtil.checkVersion(SettingActivity.this, true);
                        }
                    });
        }
        menuWrapper.addView(menuView);

        menuView = MineMenuFactory.newInstance(this, inflater, R.mipmap.about,
                getString(R.string.blacklist), BlacklistActivity.class);
        // Only the blacklist row hides its icon.
        menuView.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        menuWrapper.addView(menuView);

        rootView.addView(inflater.inflate(R.layout.view_mine_menu_divider, rootView, false));

        menuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, rootView, false);
        rootView.addView(menuWrapper);

        // Logout sits in its own group between dividers; a tap hands control to
        // ActivityUtil.logout.
        menuView = MineMenuFactory.newInstance(this, inflater, R.mipmap.update,
                "退出登录", "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.logout(SettingActivity.this);
                    }
                });
        menuWrapper.addView(menuView);

        rootView.addView(inflater.inflate(R.layout.view_mine_menu_divider, rootView, false));
    }
}
