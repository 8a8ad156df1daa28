/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCUser): the IM service
 * can't be had. login asks the registered token fetcher off the main thread and goes online (the status
 * listener hears ONLINE) only when it answers a token; logout reports OFFLINE, and each message
 * sent while logged in gets a packet id and then its server ack through the registered message handler.
 * Callbacks are posted to the main thread, so they run after the sending code has finished. Nothing
 * arrives by itself: a run or test delivers an incoming message with deliverMessage/deliverGroupMessage.
 */
package com.xiaomi.mimc;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mimc.common.MIMCConstant;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MIMCUser {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() * 1000);
    /**
     * The user logged in last, who gets delivered messages.
     */
    private static volatile MIMCUser loggedInUser;

    private MIMCTokenFetcher tokenFetcher;
    private MIMCMessageHandler messageHandler;
    private MIMCOnlineStatusListener onlineStatusListener;
    private volatile boolean online;
    /**
     * Set by login, cleared by logout: a token that comes back after logout takes no one online.
     */
    private volatile boolean loggingIn;
    private volatile String token = "";

    public static MIMCUser newInstance(long appId, String appAccount, String cachePath) {
        return new MIMCUser();
    }

    public void registerTokenFetcher(MIMCTokenFetcher fetcher) {
        tokenFetcher = fetcher;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        messageHandler = handler;
    }

    public void registerOnlineStatusListener(MIMCOnlineStatusListener listener) {
        onlineStatusListener = listener;
    }

    public void registerRtsCallHandler(MIMCRtsCallHandler handler) {
    }

    public void registerUnlimitedGroupHandler(MIMCUnlimitedGroupHandler handler) {
    }

    public boolean login() {
        final MIMCTokenFetcher fetcher = tokenFetcher;
        loggingIn = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fetched = fetcher == null ? null : fetcher.fetchToken();
                if (fetched == null || fetched.isEmpty() || !loggingIn) {
                    return;
                }
                token = fetched;
                online = true;
                loggedInUser = MIMCUser.this;
                postStatus(MIMCConstant.OnlineStatus.ONLINE);
            }
        }, "mimc-login").start();
        return true;
    }

    public boolean logout() {
        loggingIn = false;
        online = false;
        if (loggedInUser == this) {
            loggedInUser = null;
        }
        postStatus(MIMCConstant.OnlineStatus.OFFLINE);
        return true;
    }

    public void destroy() {
        online = false;
    }

    /**
     * @return what the token fetcher answered at login, "" before
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the packet id, or null when not logged in
     */
    public String sendMessage(String toAppAccount, byte[] payload) {
        return send();
    }

    public String sendGroupMessage(long topicId, byte[] payload) {
        return send();
    }

    public String sendUnlimitedGroupMessage(long topicId, byte[] payload) {
        return send();
    }

    public void createUnlimitedGroup(String topicName, Object context) {
    }

    public void joinUnlimitedGroup(long topicId, Object context) {
    }

    private String send() {
        if (!online) {
            return null;
        }
        final MIMCServerAck ack = new MIMCServerAck(UUID.randomUUID().toString(), SEQUENCE.incrementAndGet(),
                System.currentTimeMillis());
        final MIMCMessageHandler handler = messageHandler;
        if (handler != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handler.handleServerAck(ack);
                }
            });
        }
        return ack.getPacketId();
    }

    private void postStatus(final MIMCConstant.OnlineStatus status) {
        final MIMCOnlineStatusListener listener = onlineStatusListener;
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.statusChange(status, null, null, null);
                }
            });
        }
    }

    /**
     * Hook for runs and tests: hands an incoming one-to-one message to the logged-in user's message
     * handler, on the calling thread.
     *
     * @return false when no user is logged in
     */
    public static boolean deliverMessage(MIMCMessage message) {
        MIMCUser user = loggedInUser;
        if (user == null || user.messageHandler == null) {
            return false;
        }
        return user.messageHandler.handleMessage(Collections.singletonList(message));
    }

    /**
     * Hook for runs and tests: hands an incoming group message to the logged-in user's message handler,
     * on the calling thread.
     *
     * @return false when no user is logged in
     */
    public static boolean deliverGroupMessage(MIMCGroupMessage message) {
        MIMCUser user = loggedInUser;
        if (user == null || user.messageHandler == null) {
            return false;
        }
        return user.messageHandler.handleGroupMessage(Collections.singletonList(message));
    }
}
