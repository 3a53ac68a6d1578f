/*
 * Compares the installed app's version name with a given one, and asks the server whether an
 * update exists. checkVersion sends the OS release, device brand, model and current version name
 * through SystemService.checkVersion. On success it marks SystemInfoManager's shared instance as
 * checked and, when an update is reported, stores the new version and download URL there. It may
 * then build a dialog that lists the new features and offers a download. Forced updates make the
 * dialog non-cancelable and finish the activity on exit or back.
 */
package com.dd.vactor.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.SystemInfoManager;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.SystemService;

import java.util.List;

public class VersionUtil {

    public final static String VERSION_AUDIT_KEY = "audit_version_key";
    // 给定版本号是否与当前版本号不同
    public static boolean newVersion(Activity activity, String newVersion) {
        // Stays false for empty input or when the package lookup throws.
        boolean result = false;
        if (StringUtil.isEmpty(newVersion) == false) {
            try {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                String version = packInfo.versionName;
                // Only equality is tested, so an older newVersion such as "1.0.0" against an
                // installed "1.0.1" also returns true.
                if (version.equals(newVersion) == false) {
                    result = true;
                }
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * manual makes the user get a toast when no update exists, while an automatic check stays
     * silent in that case.
     */
    public static void checkVersion(final Activity activity, final boolean manual) {
        try {
            // 当前版本号
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            String version = packInfo.versionName;
            // 手机信息参数
            String osVersion = android.os.Build.VERSION.RELEASE;
            String brand = Build.BRAND;
            String model = Build.MODEL;
            // 发起版本更新请求
            SystemService.checkVersion(osVersion, brand, model, version, new RestRequestCallbackWrapper(activity) {
                @Override
                public void succeedProcess(JSONObject responseBody) {
                    JSONObject data = responseBody.getJSONObject("data");
                    boolean update = data.getBooleanValue("update");
                    boolean showDialog = data.getBooleanValue("showDialog");
                    boolean forceUpdate = data.getBooleanValue("forceUpdate");
                    // Set before branching, so a reply without an update still counts as checked.
                    SystemInfoManager.getInstance().checked = true;
                    // update false with manual false falls through both branches and shows
                    // nothing.
                    if ((update == false) && (manual == true)) {
                        Toast.makeText(activity, R.string.already_new_version, Toast.LENGTH_LONG).show();
                    } else if (update == true) {
                        // 新版本信息
                        String newVersion;
                        String url; // 下载地址
                        newVersion = data.getString("newVersion");
                        url = data.getString("url");
                        // 保存数据
                        SystemInfoManager.getInstance().newVersion = newVersion;
                        SystemInfoManager.getInstance().url = url;
                        // 是否显示新版本对话框
                        if (showDialog == true) {
                            // The feature array is converted to a list of strings so each entry
                            // can become one row.
                            JSONArray newFeatures = data.getJSONArray("newFeatures");
                            List<String> featureList = JSONObject.parseArray(newFeatures.toJSONString(), String.class);
                            // The title joins the localized label and the version, for example
                            // "<label> : 2.0".
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.version_update) + " : " + newVersion)
                                    .setCancelable(forceUpdate == false)
                                    .setPositiveButton(activity.getString(R.string.download),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Starts the download with the URL from this reply,
                                                    // then tells the user it has begun.
                                                    ActivityUtil.startDownload(activity, url);
                                                    Toast.makeText(activity, activity.getString(R.string.download_tips), Toast.LENGTH_LONG).show();
                                                }
                                            });
                            // A forced update offers exit instead of cancel, so the user cannot
                            // keep using the current version.
                            if (forceUpdate == true) {
                                dialogBuilder.setNegativeButton(activity.getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.finish();
                                            }
                                        }
                                );
                            } else {
                                // A null listener just dismisses the dialog.
                                dialogBuilder.setNegativeButton(activity.getString(R.string.cancel), null);
                            }
                            // Inflated without a parent because the dialog hosts it. Each feature
                            // gets a wrap-content TextView appended to feature_list in order.
                            View newVersionView = LayoutInflater.from(activity).inflate(R.layout.dialog_new_version, null);
                            ViewGroup featureListGroup = newVersionView.findViewById(R.id.feature_list);
                            for(String feature : featureList){
                                TextView tv = new TextView(activity);
                                tv.setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                tv.setText(feature);
                                featureListGroup.addView(tv);
                            }
                            dialogBuilder.setView(newVersionView);
                            AlertDialog dialog = dialogBuilder.create();
                            // The dialog is non-cancelable here, so back is caught explicitly and
                            // closes the activity. Other keys return false and keep their default
                            // handling.
                            if (forceUpdate == true) {
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        boolean handled = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            activity.finish();
                                            handled = true;
                                        }
                                        return handled;
                                    }
                                });
                            }
                            dialog.show();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // do nothing
        }
    }
}
