/*
 * Plain stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient): the push service can't be
 * had. Every command succeeds: its result (code 0) is broadcast within the app to the app's
 * PushMessageReceiver, as the SDK reports it. No push message ever arrives by itself.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        sendResult(context, "register", UUID.randomUUID().toString());
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        sendResult(context, "set-account", userAccount);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        sendResult(context, "unset-account", userAccount);
    }

    public static void subscribe(Context context, String topic, String category) {
        sendResult(context, "subscribe-topic", topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        sendResult(context, "unsubscibe-topic", topic);
    }

    /**
     * Removes the push notification with this id.
     */
    public static void clearNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }

    private static void sendResult(Context context, String command, String argument) {
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                new ArrayList<>(Arrays.asList(argument)), 0L, null);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
