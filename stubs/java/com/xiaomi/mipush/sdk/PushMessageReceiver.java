/*
 * Plain stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver): the base of the
 * app's push receiver. It hands on what is broadcast to it, with the message in the extra EXTRA_MESSAGE:
 * ACTION_RECEIVE_MESSAGE with a MiPushCommandMessage goes to onCommandResult (and a "register" result
 * first to onReceiveRegisterResult), with a MiPushMessage to onNotificationMessageClicked when it was
 * notified, else to onReceivePassThroughMessage; ACTION_MESSAGE_ARRIVED with a MiPushMessage goes to
 * onNotificationMessageArrived. MiPushClient broadcasts its command results this way; messages come only
 * when a run or test broadcasts one.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (message instanceof MiPushCommandMessage) {
                MiPushCommandMessage command = (MiPushCommandMessage) message;
                if ("register".equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
            } else if (message instanceof MiPushMessage) {
                MiPushMessage pushMessage = (MiPushMessage) message;
                if (pushMessage.isNotified()) {
                    onNotificationMessageClicked(context, pushMessage);
                } else {
                    onReceivePassThroughMessage(context, pushMessage);
                }
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction()) && message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
