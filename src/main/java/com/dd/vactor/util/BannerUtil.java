/*
 * Handles a tap on a banner. With a link, it opens the link in WebViewActivity. Without one, it
 * enters the configured voice room while the current time is inside the banner's daily window, or
 * else shows the banner title in a dialog with a single dismiss button.
 */
package com.dd.vactor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dd.vactor.activity.WebViewActivity;
import com.dd.vactor.bean.BannerConfig;

import java.sql.Time;
import java.util.Date;

public class BannerUtil {


    /**
     * config must be non-null; its start and end times are read as hh:mm:ss strings.
     */
    public static void click(final Context context, BannerConfig config) {
        if (StringUtil.isEmpty(config.getGotoUrl())) {
            // 地址为空：在开放时间段内进入语音房，否则弹出提示框
            boolean navigation2Room = false;
            // Both times must be set, otherwise the room is never entered.
            if(!StringUtil.isEmpty(config.getStartTime()) && !StringUtil.isEmpty(config.getEndTime())) {
                try {
                    // Time.valueOf accepts only hh:mm:ss; any other format throws, is caught
                    // below, and leaves the flag false.
                    Time startTime = Time.valueOf(config.getStartTime());
                    Time endTime = Time.valueOf(config.getEndTime());
                    Date now = new Date();
                    // The current clock time is built on the same epoch day as the parsed times,
                    // so only the time of day is compared.
                    Time time = new Time(now.getHours(), now.getMinutes(), now.getSeconds());
                    // An end before the start means the window crosses midnight: 22:00:00–02:00:00
                    // matches 23:30 or 01:15 but not 12:00. Both bounds are exclusive, so exactly
                    // 22:00:00 is outside.
                    if (endTime.before(startTime)) {
                        if (time.before(endTime) || time.after(startTime)) {
                            navigation2Room = true;
                        }
                    } else {
                        if (time.after(startTime) && time.before(endTime)) {
                            navigation2Room = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(navigation2Room) {
                // The room id is turned into a string, and an empty title is passed.
                ActivityUtil.gotoVoiceRoomConversation(context, ""+config.getGotoRoom(), "");
            }else{
                String title = config.getTitle();
                // With no title, the tap has no effect.
                if (!StringUtil.isEmpty(title)){
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("")
                            .setMessage(title)
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
        }else{
            // 地址不空：打开网页
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", config.getGotoUrl());
            context.startActivity(intent);
        }
    }
}
