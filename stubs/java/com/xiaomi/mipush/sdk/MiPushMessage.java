/*
 * Plain stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage): a push message. The
 * stand-in receives none from a server; a run or test builds one and delivers it through the app's
 * receiver (see PushMessageReceiver).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * True for a message shown as a notification, false for a pass-through message.
     */
    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
