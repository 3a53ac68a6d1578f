/*
 * Handles incoming push notifications. For private conversations it reposts the sender id, name,
 * portrait and push text as a PushEvent on the default EventBus so other components can react.
 * Both callbacks return false, so neither claims the notification as handled.
 */
package com.dd.vactor.receiver;

import android.content.Context;

import com.dd.vactor.event.Event;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Push message receiver
 */
public class RongCloudPushMessageReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, final PushNotificationMessage pushNotificationMessage) {

        // Notifications from any other conversation type post no event.
        if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.PRIVATE) {
            EventBus.getDefault().post(
                    new Event.PushEvent(
                            pushNotificationMessage.getSenderId(),
                            pushNotificationMessage.getSenderName(),
                            pushNotificationMessage.getSenderPortrait(),
                            pushNotificationMessage.getPushContent()
                    )
            );
        }
        // Returns false even after posting, leaving the notification to the push library's own
        // handling.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        return false;
    }
}
