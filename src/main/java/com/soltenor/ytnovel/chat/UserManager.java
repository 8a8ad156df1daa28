/*
 * Runs the app's instant messaging on the MIMC SDK through one shared instance: it builds and logs
 * in the SDK user, sends text, image, withdraw and group messages, and receives packets, acks,
 * timeouts and status changes through the inner handler classes it registers. Each outgoing
 * single-chat message is stored through a per-peer EMChatMessageDao, and its packet id is mapped
 * to that dao so a later ack or timeout can find and update the stored row. Group messages are
 * tracked the same way, but only in memory. Incoming single-chat messages are filtered, stored,
 * added to the conversation list, broadcast to every registered OnSendMsgListener and may raise a
 * system notification. newUser must run first; until then the send methods return null or false,
 * and the group REST calls do nothing.
 */
package com.soltenor.ytnovel.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityChatDetail;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadImImage;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BitmapUtil;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesBlackListUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCOnlineStatusListener;
import com.xiaomi.mimc.MIMCRtsCallHandler;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCTokenFetcher;
import com.xiaomi.mimc.MIMCUnlimitedGroupHandler;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;
import com.xiaomi.mimc.data.LaunchedResponse;
import com.xiaomi.mimc.data.RtsChannelType;
import com.xiaomi.mimc.data.RtsDataType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all chat state in one instance created eagerly. Its maps and lists are plain HashMap and
 * ArrayList objects with no locking, and they are written both by the public send methods and by
 * the SDK handler callbacks.
 */
public class UserManager {
    //单例实例
    private static final UserManager instance = new UserManager();
    //appid（占位值，需替换为实际值）
    private long appId = 0L;
    //请求地址
    private String url;
    //临时token
    private String token;
    //发送和接收消息的listener
    private List<OnSendMsgListener> mOnSendMsgListeners = new ArrayList<>();
    //mimcuser
    private MIMCUser mUser;
    //appaccount
    private String appAccount;
    //messagedao
    private HashMap<String, EMChatMessageDao> mMessageDaoHash = new HashMap<>();
    //packetid和dao的对应关系列表，失败需要修改未已发送失败
    private HashMap<String, EMChatMessageDao> mPacketIdHash = new HashMap<>();
    //群packetid和msg的对应关系列表，发送群消息，失败需要未已发送失败
    private HashMap<String, EMGroupChatMessage> mGroupPacketIdHash = new HashMap<>();
    //未返回发送结果的群消息packetid列表
    private ArrayList<String> mGroupPacketIds = new ArrayList<>();
    //一个账号对应多个来宾账号的对话列表
    private EMConversationDao mConversationDao = new EMConversationDao();
    //上次播放消息提示音时间
    private long lastRingNotifyTime;

    //聊天界面列表（用于界面刷新）
    private HashMap<String,ActivityChatDetail> mChatActivityHash = new HashMap<>();

    //登录失败信息
    private String loginFailedMsg;

    /**
     * Written as the "version" field of each new payload built here. resendTextMsg, and
     * resendImageMsg when the image was already uploaded, reuse the message's stored version
     * instead. handleMessage drops incoming messages whose version is below the online
     * "minChatVersion" setting.
     */
    public static final int MESSAGE_VERSION = 2;

    //构造
    private UserManager() {
        // The constructor is private, so getInstance is the only way to get the manager.
        super();
    }

    //实例
    public static UserManager getInstance() {
        // The instance is created when the class is initialized, so this never returns null.
        return instance;
    }


    // 当前状态
    private MIMCConstant.OnlineStatus mStatus = MIMCConstant.OnlineStatus.OFFLINE;

    //获取当前登录的账号
    public String getAccount(){
        // Null until newUser runs. TokenFetcher later overwrites it with the account the token
        // server returns.
        return appAccount;
    }

    //获取当前状态
    public MIMCConstant.OnlineStatus getStatus() {
        // Starts as OFFLINE and changes only when the SDK calls OnlineStatusListener.statusChange.
        return mStatus;
    }

    /**
     * Iterates over a copy of the listener list, so a listener can add or remove itself during the
     * callback without a ConcurrentModificationException. Null entries are skipped. Every
     * broadcast in this class uses the same copy-then-notify pattern.
     */
    public void onMessageReceived(EMChatMessage msg){
        List<OnSendMsgListener> listeners = new ArrayList<>();
        listeners.addAll(mOnSendMsgListeners);
        for (OnSendMsgListener listener : listeners) {
            if (listener != null) {
                listener.onMessageReceived(msg);
            }
        }
    }

    /**
     * Called from handleMessage once a withdraw action has marked the stored message as withdrawn
     * and saved it.
     */
    public void onMessageWithdraw(EMChatMessage msg){
        List<OnSendMsgListener> listeners = new ArrayList<>();
        listeners.addAll(mOnSendMsgListeners);
        for (OnSendMsgListener listener : listeners) {
            if (listener != null) {
                listener.onMessageWithdraw(msg);
            }
        }
    }
    /**
     * Called for each incoming group message. Group messages are only broadcast here, never
     * stored.
     */
    public void onGroupMessageReceived(EMGroupChatMessage msg){
        List<OnSendMsgListener> listeners = new ArrayList<>();
        listeners.addAll(mOnSendMsgListeners);
        for (OnSendMsgListener listener : listeners) {
            if (listener != null) {
                listener.onGroupMessageReceived(msg);
            }
        }
    }

    /**
     * Resolves an SDK ack by packet id. Group ids are checked first against mGroupPacketIds;
     * otherwise mPacketIdHash gives the dao the single-chat message was stored in. In both cases
     * the message is marked delivered (1) with the server timestamp and sequence, listeners get
     * onServerAck, and the id is removed so a repeated ack does nothing. A single-chat ack whose
     * id was never mapped reaches no listener.
     */
    public void serverAck(MIMCServerAck ack) {
        String packetId = ack.getPacketId();
        //mimc消息的packetid
        if (mGroupPacketIds.contains(packetId)) {
            //是群消息
            EMGroupChatMessage msg = mGroupPacketIdHash.get(packetId);
            // The group message exists only in memory, so these setters change the same object
            // sendGroupTextMsg returned to its caller.
            msg.setDelivered(1);
            msg.setTimestamp(ack.getTimestamp());
            msg.setSequence(ack.getSequence());
            List<OnSendMsgListener> listeners = new ArrayList<>();
            listeners.addAll(mOnSendMsgListeners);
            for (OnSendMsgListener listener : listeners) {
                if (listener != null) {
                    listener.onServerAck(ack);
                }
            }
            mGroupPacketIds.remove(packetId);
            mGroupPacketIdHash.remove(packetId);
        } else {
            EMChatMessageDao messageDao = mPacketIdHash.get(packetId);
            if (messageDao != null) {
                // The row is reloaded from the dao by packet id and written back, so the database
                // is updated even if the caller still holds a different EMChatMessage object.
                EMChatMessage msg = messageDao.loadMessageByPacketId(packetId);
                if (msg != null) {
                    msg.setDelivered(1);
                    msg.setTimestamp(ack.getTimestamp());
                    // This sequence is what sendWithdrawMsg later sends. A message that was never
                    // acked has no positive sequence and can only be withdrawn locally.
                    msg.setSequence(ack.getSequence());
                    messageDao.update(msg);
                }
                // The map entry is removed after the row is updated and before listeners run, so
                // listeners reading the dao see the delivered state.
                mPacketIdHash.remove(packetId);
                List<OnSendMsgListener> listeners = new ArrayList<>();
                listeners.addAll(mOnSendMsgListeners);
                for (OnSendMsgListener listener : listeners) {
                    if (listener != null) {
                        listener.onServerAck(ack);
                    }
                }
            }
        }
    }

    /**
     * Marks a single-chat message as failed (-1) in its dao when the SDK gives up on it, and drops
     * its packet mapping. Listeners get onServerAckTimeOut with the packet id whether or not the
     * id was tracked.
     */
    public void sendMessageTimeout(MIMCMessage msg) {
        //发送消息超时或失败
        String packetId = msg.getPacketId();
        EMChatMessageDao messageDao = mPacketIdHash.get(packetId);
        if(messageDao != null) {
            EMChatMessage emChatMessage = messageDao.loadMessageByPacketId(packetId);
            if (emChatMessage != null) {
                emChatMessage.setDelivered(-1);
                messageDao.update(emChatMessage);
            }
            mPacketIdHash.remove(packetId);
        }
        List<OnSendMsgListener> listeners = new ArrayList<>();
        listeners.addAll(mOnSendMsgListeners);
        for (OnSendMsgListener listener : listeners) {
            if (listener != null) {
                listener.onServerAckTimeOut(packetId);
            }
        }
    }

    /**
     * Acts only on group packet ids still in mGroupPacketIds, then notifies listeners with the
     * packet id. Unlike serverAck, it leaves the id in mGroupPacketIds and mGroupPacketIdHash.
     */
    public void sendGroupMessageTimeout(MIMCGroupMessage msg) {
        //发送消息超时或失败
        String packetId = msg.getPacketId();
        if (mGroupPacketIds.contains(packetId)) {
            EMGroupChatMessage emChatMessage = mGroupPacketIdHash.get(packetId);
            emChatMessage.setDelivered(1);
            List<OnSendMsgListener> listeners = new ArrayList<>();
            listeners.addAll(mOnSendMsgListeners);
            for (OnSendMsgListener listener : listeners) {
                if (listener != null) {
                    listener.onServerAckTimeOut(packetId);
                }
            }
        }
    }

    //获取mimcuser
    public MIMCUser getUser() {
        // Null before newUser and after logout.
        return mUser;
    }

    //登录mimc
    public MIMCUser newUser(String account) {
        // Without an account, returns null and leaves the current user as it is.
        if (account == null) {
            return null;
        }
        // Switching to another account logs out and discards the old SDK user, so the new one gets
        // fresh handlers. Calling again with the same account reuses the existing user and returns
        // it.
        if (mUser != null && !account.equals(this.appAccount)) {
            //注销当前用户
            mUser.logout();
            mUser = null;
        }

        if (mUser == null) {
            // The SDK is given the app-specific external files directory as its cache path.
            String cachePath = MyApp.mInstance.getExternalFilesDir(null).getAbsolutePath();
            mUser = MIMCUser.newInstance(appId, account, cachePath);
            // The handlers are registered on the new user before any login() call, so token
            // requests, packets, status changes and group events all reach this manager's inner
            // classes.
            mUser.registerTokenFetcher(new TokenFetcher());
            mUser.registerMessageHandler(new MessageHandler());
            mUser.registerOnlineStatusListener(new OnlineStatusListener());
            mUser.registerRtsCallHandler(new RTSHandler());
            mUser.registerUnlimitedGroupHandler(new UnlimitedGroupHandler());
            // appAccount is set only when a new user is built. TokenFetcher may later replace it
            // with the account the server returns.
            this.appAccount = account;
        }
        return mUser;
    }

    //退出登录
    public void logout() {
        // Exceptions from the SDK's logout or destroy are printed and swallowed, so mUser is
        // always cleared. appAccount is kept, but because mUser is null, a later newUser with the
        // same account still builds a new SDK user.
        if (mUser != null) {
            try {
                mUser.logout();
                mUser.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUser = null;
        }
    }

    /**
     * Does nothing until newUser has created the SDK user. The outcome is reported later through
     * OnlineStatusListener, not returned here.
     */
    public void login() {
        if (mUser != null) {
            mUser.login();
        }
    }

    /*------------------------群操作---------------------------*/
    public void createGroup(String topicName, String accounts) {
        // Every REST group call below returns silently when no SDK user exists.
        if (mUser == null) {
            return;
        }
        // The shared url field is overwritten by every request method and by TokenFetcher, so it
        // only holds the most recent address.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId;

        // accounts goes into the body as one JSON string value, not as an array.
        String postBody = "{\"topicName\":\"" + topicName + "\", \"accounts\":\"" + accounts + "\"}";

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpClient client = new OkHttpClient();
        // The token is read from the SDK user and also saved in the shared token field. quitGroup,
        // kickGroup, updateGroup, dismissGroup and both history queries send that field as it
        // stands.
        token = mUser.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(RequestBody.create(MEDIA_TYPE_JSON, postBody))
                .build();
        try {
            // Enqueued on OkHttp's background dispatcher, so this method returns before the server
            // answers. The response is checked but not passed to any caller or listener.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryGroupInfo(String topicId) {
        if (mUser == null) {
            return;
        }
        // topicId is appended directly as a path segment after the app id.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId + "/" + topicId;

        OkHttpClient client = new OkHttpClient();

        token = mUser.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .get()
                .build();
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On success the raw body is only written to the log.
                    if (response.isSuccessful()) {
                        String a = "" + response.body().string();
                        LogUtil.writeLog("compcode", "queryGroupInfo=" + a);
                        //查询某个群的信息
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryGroupsOfAccount() {
        if (mUser == null) {
            return;
        }
        // The request path names no account; the only account information sent is the token
        // header.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId + "/account";

        OkHttpClient client = new OkHttpClient();

        token = mUser.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .get()
                .build();
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String a = "" + response.body().string();
                        LogUtil.writeLog("compcode", "queryGroupsOfAccount=" + a);
                        //查询某个账号所在的群列表
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void joinGroup(String topicId, String accounts) {
        //加入群聊
        if (mUser == null) {
            return;
        }
        // Adds members by posting to the topic's accounts sub-path, with accounts as one string
        // value in the body.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId + "/" + topicId + "/accounts";

        String postBody = "{\"accounts\":\"" + accounts + "\"}";

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpClient client = new OkHttpClient();
        token = mUser.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(RequestBody.create(MEDIA_TYPE_JSON, postBody))
                .build();
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void quitGroup(String topicId) {
        //退出群聊
        if (mUser == null) {
            return;
        }
        // Sends the token last stored in the shared field by another request method or by
        // TokenFetcher; it does not read a fresh one from mUser.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId + "/" + topicId + "/account";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .delete()
                .build();
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void kickGroup(String topicId, String accounts) {
        //踢人
        if (mUser == null) {
            return;
        }
        // The accounts to remove are passed as a query parameter, because this DELETE request has
        // no body.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId + "/" + topicId + "/accounts?accounts=" + accounts;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .delete()
                .build();
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateGroup(String topicId, String ownerUuid,
                            String topicName, String bulletin) {
        //更新群聊信息
        if (mUser == null) {
            return;
        }
        // Same address as queryGroupInfo and dismissGroup; the PUT method is what makes this
        // request an update.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId + "/" + topicId;

        // All four values are sent as JSON strings, and topicId appears in both the path and the
        // body.
        String postBody = "{\"topicId\":\"" + topicId + "\", \"ownerUuid\":\"" + ownerUuid + "\", " +
                "\"topicName\":\"" + topicName + "\", \"bulletin\":\"" + bulletin + "\"}";

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .put(RequestBody.create(MEDIA_TYPE_JSON, postBody))
                .build();
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void dismissGroup(String topicId) {
        //解散群聊
        if (mUser == null) {
            return;
        }
        // DELETE on the topic address itself, whereas quitGroup targets the topic's account
        // sub-path.
        url = "https://mimc.chat.xiaomi.net/api/topic/" + appId + "/" + topicId;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .delete()
                .build();
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*------------------------大群操作---------------------------*/
    public void createUnlimitedGroup(String topicName) {
        // Goes through the SDK rather than REST. The result arrives in
        // UnlimitedGroupHandler.handleCreateUnlimitedGroup.
        mUser.createUnlimitedGroup(topicName, null);
    }

    public void joinUnlimitedGroup(long topicId) {
        // The join result comes back to handleJoinUnlimitedGroup, which only logs the topic id.
        mUser.joinUnlimitedGroup(topicId, null);
    }

    /*------------------------查询历史消息---------------------------*/

    public void pullP2PHistory(String toAccount, String fromAccount, String utcFromTime, String utcToTime) {
        // Unlike the group calls, the history queries do not check for an SDK user. They post with
        // the stored token, and the returned history is not read.
        url = "https://mimc.chat.xiaomi.net/api/msg/p2p/query/";

        // appId is sent as a quoted string, and the time bounds are passed through exactly as
        // given.
        String postBody = "{\"appId\":\"" + appId + "\", \"toAccount\":\"" + toAccount + "\", " +
                "\"fromAccount\":\"" + fromAccount + "\", \"utcFromTime\":\"" + utcFromTime + "\", " +
                "\"utcToTime\":\"" + utcToTime + "\"}";

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json;charset=UTF-8")
                .addHeader("token", token)
                .post(RequestBody.create(MEDIA_TYPE_JSON, postBody))
                .build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pullP2THistory(String account, String topicId, String utcFromTime, String utcToTime) {
        // Queries one account's history in one topic, using the same body pattern and headers as
        // pullP2PHistory.
        url = "https://mimc.chat.xiaomi.net/api/msg/p2t/query/";

        String postBody = "{\"appId\":\"" + appId + "\", \"account\":\"" + account + "\", " +
                "\"topicId\":\"" + topicId + "\", \"utcFromTime\":\"" + utcFromTime + "\", " +
                "\"utcToTime\":\"" + utcToTime + "\"}";

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json;charset=UTF-8")
                .addHeader("token", token)
                .post(RequestBody.create(MEDIA_TYPE_JSON, postBody))
                .build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*-----------------------------操作dao-----------------------------*/
    public EMChatMessageDao getMessageDao(String toAccount) {
        //返回EMChatMessageDao
        LogUtil.writeLog("chat getMessageDao","getMessageDao appAccount="+appAccount);
        // Daos are cached under appAccount + "_" + peer, so each conversation gets one dao
        // instance. Sends, acks and withdraw lookups all share it.
        EMChatMessageDao dao = mMessageDaoHash.get(appAccount + "_" + toAccount);
        if (dao == null) {
            dao = new EMChatMessageDao(appAccount, toAccount);
            mMessageDaoHash.put(appAccount + "_" + toAccount, dao);
            // Runs only when the dao is first created in this process. Every send fetches its dao
            // before sending, so this reset cannot touch messages sent through this dao in the
            // current run.
            dao.updateAllMsgFailed();//设置所有刚发送的消息为失败
        }
        return dao;
    }

    /*-----------------------------操作dao-----------------------------*/
    public EMChatMessageDao getMessageDao(String myAccount, String toAccount) {
        LogUtil.writeLog("chat getMessageDao","getMessageDao myAccount="+myAccount);
        // Same caching and first-use reset as the one-argument version, but keyed by an explicit
        // account instead of appAccount.
        EMChatMessageDao dao = mMessageDaoHash.get(myAccount+"_" + toAccount);
        if (dao == null) {
            dao = new EMChatMessageDao(myAccount, toAccount);
            mMessageDaoHash.put(myAccount+"_" + toAccount, dao);
            dao.updateAllMsgFailed();
        }
        return dao;
    }

    public void removeChatMessageDb(String appAccount, String opUserId) {
        //移除数据库
        mMessageDaoHash.remove(appAccount + "_" + opUserId);
        // The database name is built from the same account and peer values as the cache key, with
        // a "chat_message_" prefix.
        String dbName = "chat_message_" + appAccount + "_" + opUserId;
        MyApp.mInstance.deleteDatabase(dbName);
    }

    /*-----------------------------发送大群消息-----------------------------*/
    public void sendUnlimitedGroupMessage(long topicId, String payload) {
        // The packet id is only logged. Unlimited-group sends are neither stored nor tracked for
        // acks.
        String packetId = mUser.sendUnlimitedGroupMessage(topicId, payload.getBytes());
        LogUtil.writeLog("UnlimitedGroup", "packetId=" + packetId);
    }


    /*-----------------------------发送消息-----------------------------*/
    //发送文本消息
    public EMChatMessage sendTextMsg(ModelPlayer player, String text) {
        LogUtil.writeLog("chat", "sendTextMsg " + text);
        // The peer account is the player id as a string, the same form used for dao keys and SDK
        // sends.
        String toAccount = "" + player.getId();
        //发送文本消息
        if (mUser == null) {
            return null;
        }
        // If building the JSON fails, the raw text is sent as the payload instead.
        String payload = text;
        try {
            JSONObject jo = new JSONObject();
            jo.put("version", MESSAGE_VERSION);
            jo.put("msgType", "TEXT");
            jo.put("content", text);
            payload = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EMChatMessageDao messageDao = getMessageDao(toAccount);
        // Wraps the payload in an SDK message object so the local record is built by the same
        // EMChatMessage constructor that handles incoming packets. Only the sender and payload are
        // filled in, and this object is never sent.
        MIMCMessage imMsg = new MIMCMessage(null, 0, appAccount, null, null, null, payload.getBytes(), 0);
        EMChatMessage chatMsg = new EMChatMessage(imMsg);
        chatMsg.setToAccount(toAccount);
        chatMsg.setTimestamp(System.currentTimeMillis());
        String packetId = null;
        // Three outcomes: a packet id means the message is waiting for an ack; a banned user sends
        // nothing and the row is stored as delivered (1); a null id from the SDK stores the row as
        // failed (-1).
        if (!GlobalManager.getInstance().isUserBebanned()) {
            packetId = mUser.sendMessage(toAccount, payload.getBytes());
        }
        if (packetId != null) {
            chatMsg.setPacketId(packetId);
        } else if (GlobalManager.getInstance().isUserBebanned()) {
            chatMsg.setDelivered(1);
        } else {
            chatMsg.setDelivered(-1);
        }

        // Only a real packet id is mapped to the dao, so only that message can later be resolved
        // by serverAck or sendMessageTimeout.
        if (packetId != null) {
            mPacketIdHash.put(packetId, messageDao);
        }
        // The message is stored and added to the conversation list whatever the send outcome, so
        // banned and failed messages still exist locally.
        messageDao.insert(chatMsg);
        mConversationDao.addConversation(appAccount, player, chatMsg);
        return chatMsg;
    }

    /*撤回消息*/
    public boolean sendWithdrawMsg(ModelPlayer player, EMChatMessage chatMsg) {
        if (mUser == null) {
            return false;
        }
        // A sequence is only set by serverAck or carried by received messages, so a message that
        // was never acked has none to send.
        long sequence = chatMsg.getSequence();
        LogUtil.writeLog("chat", "sendWithdrawMsg " + sequence);
        //更新当前对话最新消息
        if (chatMsg.getMsgType().equals("TEXT")) {
            // Only text messages change the conversation's last-message preview.
            mConversationDao.updateConversationLastMsgWhenWithdraw(appAccount, "" + player.getId(), chatMsg.getContent());
        }
        //发消息提醒WITHDRAW
        if (sequence <= 0) {
            // With no positive sequence the withdraw stays local and still counts as success.
            return true;
        }
        String toAppAccount = "" + player.getId();
        // The receiver's handleMessage splits this on ':' and expects exactly two parts. For
        // example, "withdraw:1234" becomes ["withdraw", "1234"].
        String payload = "withdraw:" + sequence;

        try {
            JSONObject jo = new JSONObject();
            jo.put("version", MESSAGE_VERSION);
            jo.put("msgType", "ACTION");
            jo.put("content", payload);
            payload = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike a text send, the withdraw packet id is not put in mPacketIdHash, so its ack
        // reaches no listener.
        String packetId = mUser.sendMessage(toAppAccount, payload.getBytes());
        if (packetId != null) {
            return true;
        } else {
            return false;
        }
    }

    /*发送图片消息*/
    public EMChatMessage sendImageMsg(ModelPlayer player, String filePath) {
        String toAccount = "" + player.getId();
        if (mUser == null) {
            return null;
        }
        // Built directly, not from an SDK message, because nothing is sent until the upload
        // finishes.
        final EMChatMessage chatMsg = new EMChatMessage();
        chatMsg.setToAccount(toAccount);
        chatMsg.setTimestamp(System.currentTimeMillis());
        chatMsg.setFromAccount(appAccount);
        chatMsg.setLocalPath(filePath);
        chatMsg.setFileMd5(FileUtil.getFileMd5(filePath));
        // Delivered states for images: 2 while waiting for the upload; uploadSuccess sets 0 before
        // sending, then -1 if the SDK returns no packet id; uploadFailed sets -2; serverAck later
        // sets 1. A banned user's row goes straight to 1 and is never uploaded.
        chatMsg.setDelivered(2);
        chatMsg.setMsgType("IMAGE");
        chatMsg.setVersion(MESSAGE_VERSION);
        if (GlobalManager.getInstance().isUserBebanned()) {
            chatMsg.setDelivered(1);
        }

        final EMChatMessageDao dao = getMessageDao(toAccount);
        // The row is inserted before the upload starts, so the upload callbacks always have a
        // stored row to update through dao.
        dao.insert(chatMsg);
        mConversationDao.addConversation(appAccount, player, chatMsg);
        if (!GlobalManager.getInstance().isUserBebanned()) {
            QiNiuUploadImImage image  = new QiNiuUploadImImage(filePath, new QiNiuUploadImImage.UploadPictureListener() {
                @Override
                public void uploadProgress(String progress) {

                }

                @Override
                public void uploadSuccess(String imageUrl, String imageId) {
                    // If the message was withdrawn during the upload, the uploaded image is not
                    // sent and the row is left unchanged.
                    if (chatMsg.getWithdraw() == 1) {
                        return;
                    }
                    // Content has the form "<url>;<id>". Because it is set only after a successful
                    // upload, resendImageMsg can test it for null to skip uploading again.
                    String content = imageUrl + ";" + imageId;
                    chatMsg.setDelivered(0);
                    chatMsg.setContent(content);
                    String imId = null;
                    String sendContent = null;
                    try {
                        //发送图片消息
                        JSONObject jo = new JSONObject();
                        jo.put("version", MESSAGE_VERSION);
                        jo.put("msgType", "IMAGE");
                        jo.put("content", content);
                        sendContent = jo.toString();
                        // The send is inside the try, so a JSON failure leaves imId null and the
                        // row becomes -1.
                        imId = mUser.sendMessage(toAccount, sendContent.getBytes());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (imId != null) {
                        chatMsg.setPacketId(imId);
                        // Maps the packet id so the later ack or timeout updates this row.
                        mPacketIdHash.put(imId, dao);
                    } else {
                        chatMsg.setDelivered(-1);
                    }
                    dao.update(chatMsg);
                }

                @Override
                public void uploadFailed() {
                    // A withdrawn message is neither marked failed nor reported to listeners.
                    if(chatMsg.getWithdraw() != 1) {
                        chatMsg.setDelivered(-2);
                        dao.update(chatMsg);
                        List<OnSendMsgListener> listeners = new ArrayList<>();
                        listeners.addAll(mOnSendMsgListeners);
                        for (OnSendMsgListener listener : listeners) {
                            if (listener != null) {
                                listener.onUploadImageFailed(chatMsg);
                            }
                        }
                    }
                }
            });
            // Starts the upload. The rest of the flow happens in the callbacks above, after this
            // method has returned the message object.
            image.startUpload();
        }
        return chatMsg;
    }

    public boolean resendTextMsg(EMChatMessage chatMsg) {
        if (mUser == null) {
            return false;
        }
        String payload = null;
        String packetId = null;
        try {
            //发送文本消息
            JSONObject jo = new JSONObject();
            // Rebuilds the payload from the stored content with the message's own version, not
            // MESSAGE_VERSION.
            jo.put("version", chatMsg.getVersion());
            jo.put("msgType", "TEXT");
            jo.put("content", chatMsg.getContent());
            payload = jo.toString();
            packetId = mUser.sendMessage(chatMsg.getToAccount(), payload.getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the row takes the new packet id, is reset to 0 and is mapped for ack
        // tracking. On failure the row is left as it was and false is returned.
        if (packetId != null) {
            chatMsg.setPacketId(packetId);
            chatMsg.setDelivered(0);
            // The dao comes from the cache by peer account, so it is the same instance that
            // serverAck will update.
            EMChatMessageDao messageDao = getMessageDao(chatMsg.getToAccount());
            messageDao.update(chatMsg);
            mPacketIdHash.put(packetId, messageDao);
            return true;
        }
        return false;
    }

    public boolean resendImageMsg(final EMChatMessage chatMsg) {
        if (mUser == null) {
            return false;
        }
        String payload;
        String packetId;
        // Content on an outgoing image is set only after a successful upload, so non-null content
        // means only the send has to be repeated.
        if (chatMsg.getContent() != null) {
            // 图片上传过成功，但是发送没成功，需要重新发一遍
            payload = null;
            packetId = null;
            try {
                //重新发送图片消息
                JSONObject jo = new JSONObject();
                jo.put("version", chatMsg.getVersion());
                jo.put("msgType", "IMAGE");
                jo.put("content", chatMsg.getContent());
                payload = jo.toString();
                packetId = mUser.sendMessage(chatMsg.getToAccount(), payload.getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (packetId != null) {
                chatMsg.setPacketId(packetId);
                chatMsg.setDelivered(0);
                EMChatMessageDao messageDao = getMessageDao(chatMsg.getToAccount());
                messageDao.update(chatMsg);
                mPacketIdHash.put(packetId, messageDao);
                return true;
            }
            return false;
        } else {
            // 图片没有上传过成功，需要从头开始走
            if (!new File(chatMsg.getLocalPath()).exists()) {
                MethodsUtil.showToast("图片不存在或无法访问");
                return false;
            }

            final String toAccount = chatMsg.getToAccount();
            final EMChatMessageDao dao = getMessageDao(toAccount);
            // Repeats the sendImageMsg upload flow and its delivered states.
            QiNiuUploadImImage image  = new QiNiuUploadImImage(chatMsg.getLocalPath(), new QiNiuUploadImImage.UploadPictureListener() {
                @Override
                public void uploadProgress(String progress) {

                }

                @Override
                public void uploadSuccess(String imageUrl, String imageId) {
                    String content = imageUrl + ";" + imageId;
                    chatMsg.setDelivered(0);
                    chatMsg.setContent(content);
                    String imId = null;
                    String sendContent = null;
                    try {
                        //发送图片消息
                        JSONObject jo = new JSONObject();
                        jo.put("version", MESSAGE_VERSION);
                        jo.put("msgType", "IMAGE");
                        jo.put("content", content);
                        sendContent = jo.toString();
                        imId = mUser.sendMessage(toAccount, sendContent.getBytes());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (imId != null) {
                        chatMsg.setPacketId(imId);
                        mPacketIdHash.put(imId, dao);
                    } else {
                        chatMsg.setDelivered(-1);
                    }
                    dao.update(chatMsg);
                }

                @Override
                public void uploadFailed() {
                    chatMsg.setDelivered(-2);
                    dao.update(chatMsg);
                    List<OnSendMsgListener> listeners = new ArrayList<>();
                    listeners.addAll(mOnSendMsgListeners);
                    for (OnSendMsgListener listener : listeners) {
                        if (listener != null) {
                            listener.onUploadImageFailed(chatMsg);
                        }
                    }
                }
            });
            image.startUpload();
            // True here only means the upload started. The outcome arrives later through the
            // callbacks.
            return true;
        }
    }

    public EMConversationDao getConversationDao() {
        return mConversationDao;
    }

    /**
     * Returns the live list, not a copy. Callers register and unregister listeners by changing it
     * directly, which is why every broadcast iterates over a copy.
     */
    public List<OnSendMsgListener> getOnSendMsgListeners() {
        return mOnSendMsgListeners;
    }

    public void showNotification(EMConversation em, String content) {
        // The "imMsgNotify" preference turns notifications off entirely; it defaults to on.
        if(!PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("imMsgNotify",true)){
            return;
        }

        // handleMessage calls this before updateUnReadMsgCount counts the new message, hence the
        // +1. With 2 unread, the text becomes "[3条]" followed by the content.
        if (em.getUnreadMsgCount() > 0) {
            content = "["+ (em.getUnreadMsgCount() + 1) +"条]" + content;
        }
        // A player model is rebuilt from the conversation's cached user fields so it can travel as
        // an Intent extra to MimcChatReceiver.
        ModelPlayer player = new ModelPlayer();
        player.setId(em.getUserId());
        player.setNickName(em.getNickName());
        player.setHeaderUrl(em.getUserHeadUrl());
        player.setIsSigned(em.getUserIsSigned());
        player.setSignLevel(em.getUserSignLevel());
        player.setVip(em.isUserIsVip());
        player.setYVip(em.isUserIsYVip());
        player.setTVip(em.isUserIsTVip());
        player.setSex(em.getUserSex());

        Intent intent = new Intent(MyApp.mInstance,MimcChatReceiver.class);
        intent.putExtra("player",player);
        if (em.getAppAccount() != null) {
            intent.putExtra("fromAccount",em.getAppAccount());
        }
        // The user id is both the request code and the notification id, so each sender has one
        // notification that newer messages replace. FLAG_CANCEL_CURRENT makes the replacement
        // carry the latest extras.
        PendingIntent pi = PendingIntent.getBroadcast(MyApp.mInstance,em.getUserId(),intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = null;
        if (em.getUserHeadUrl() != null) {
            // Builds the expected cache path from the head URL's hashCode, IMAGE_CACHE_DIR + hash
            // + ".jpg", and decodes it only if the file exists and is not empty.
            String headImageUrl = ConstantsUtil.IMAGE_CACHE_DIR + em.getUserHeadUrl().hashCode() + ".jpg";
            File headImageFile = new File(headImageUrl);
            if (headImageFile.exists() && headImageFile.length() > 0) {
                largeIcon = getDrawable(headImageUrl);
                largeIcon = BitmapUtil.toRoundBitmap(largeIcon);
            }
        }
        if (largeIcon == null) {
            // Falls back to the app logo when there is no head URL, no usable cached file, or no
            // bitmap was produced.
            largeIcon = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.logo_small);
        }
        Notification notification;
        // From Android O on, notifications need a channel, so this builder gets the "chat" channel
        // id; older versions use the constructor without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(MyApp.mInstance, "chat")
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.logo_small)
                    .setTicker("你收到一条新的消息")
                    .setContentTitle(BusinessUtil.getUserRemarkName(em.getUserId(),em.getNickName()))
                    .setContentText("" + content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setAutoCancel(true).setOngoing(false).build();
        } else {
            notification = new NotificationCompat.Builder(MyApp.mInstance)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.logo_small)
                    .setTicker("你收到一条新的消息")
                    .setContentTitle(BusinessUtil.getUserRemarkName(em.getUserId(),em.getNickName()))
                    .setContentText("" + content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setAutoCancel(true).setOngoing(false).build();
        }

        //距上次提醒超过2秒才响铃震动
        if (System.currentTimeMillis() - lastRingNotifyTime > 2000) {
            // Sound and vibration play at most once per 2000 ms. For example, five messages
            // arriving within one second make one sound, and the other four are posted silently.
            lastRingNotifyTime = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        } else {
            notification.defaults = 0;
        }
        NotificationManager notificationManager = (NotificationManager) MyApp.mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posted under the sender's user id, so it replaces that sender's previous chat
            // notification.
            notificationManager.notify(em.getUserId(), notification);
        }
    }

    public HashMap<String,ActivityChatDetail> getChatActivityHash() {
        return mChatActivityHash;
    }

    public void setChatActivityHash(HashMap<String,ActivityChatDetail> chatActivityHash){
        // Replaces the whole map, so a map previously returned by getChatActivityHash is no longer
        // the one this manager holds.
        mChatActivityHash = chatActivityHash;
    }

    /**
     * Chooses a downsampling factor from the file size before decoding: over 200 KB uses 2, over
     * 500 KB uses 4, over 1000 KB uses 8. For example, a 600 KB file passes the first two checks
     * and decodes at a quarter of its width and height. Files up to 200 KB decode at full size.
     */
    public Bitmap getDrawable(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int size = FileUtil.getFileSize(imagePath);
        if (size > 200 * 1024) {
            options.inSampleSize = 2;
        }
        if (size > 500 * 1024) {
            options.inSampleSize = 4;
        }
        if (size > 1000 * 1024) {
            options.inSampleSize = 8;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    /*-----------------------------发送群消息-----------------------------*/
    public EMGroupChatMessage sendGroupTextMsg(long topicId, String text) {
        if (mUser == null) {
            return null;
        }
        String payload = text;
        try {
            JSONObject jo = new JSONObject();
            jo.put("version", MESSAGE_VERSION);
            jo.put("msgType", "TEXT");
            jo.put("content", text);
            // ext is empty for plain text; the four-argument overload lets the caller fill it in.
            jo.put("ext", "");
            //附带发送者信息
            ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo != null) {
                ModelPlayer player = new ModelPlayer();
                player.setId(userInfo.getId());
                player.setHeaderUrl(userInfo.getHeaderUrl());
                player.setNickName(userInfo.getNickName());
                player.setIsSigned(userInfo.getIsSigned());
                player.setSignLevel(userInfo.getLevelInt());
                player.setVip(userInfo.isVip());
                jo.put("player", new Gson().toJson(player));
            } else {
                jo.put("player", "");
            }
            payload = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same payload-carrier pattern as sendTextMsg; this SDK object is only used to build the
        // local record.
        MIMCGroupMessage imMsg = new MIMCGroupMessage(null, 0, appAccount, null, topicId, payload.getBytes(), 0);
        EMGroupChatMessage chatMsg = new EMGroupChatMessage(imMsg);
        chatMsg.setTimestamp(System.currentTimeMillis());
        String packetId = null;
        if (!GlobalManager.getInstance().isUserBebanned()) {
            packetId = mUser.sendGroupMessage(topicId, payload.getBytes());
        }
        // Any null packet id, whether from a ban or a failed send, is recorded as delivered (1).
        // Single chat uses -1 for a failed send.
        if (packetId != null) {
            chatMsg.setPacketId(packetId);
        } else {
            chatMsg.setDelivered(1);
        }

        // Pending group messages live only in these two in-memory structures until serverAck
        // removes them.
        if (packetId != null) {
            mGroupPacketIdHash.put(packetId, chatMsg);
            mGroupPacketIds.add(packetId);
        }
        return chatMsg;
    }

    /**
     * Same flow as the text overload, but with caller-chosen msgType and ext and no sender
     * profile.
     */
    public EMGroupChatMessage sendGroupTextMsg(long topicId, String content, String msgType, String ext) {
        if (mUser == null) {
            return null;
        }
        String payload = content;
        try {
            JSONObject jo = new JSONObject();
            jo.put("version", MESSAGE_VERSION);
            jo.put("msgType", msgType);
            jo.put("content", content);
            jo.put("ext", ext);
            jo.put("player", "");
            payload = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MIMCGroupMessage imMsg = new MIMCGroupMessage(null, 0, appAccount, null, topicId, payload.getBytes(), 0);
        EMGroupChatMessage chatMsg = new EMGroupChatMessage(imMsg);
        chatMsg.setTimestamp(System.currentTimeMillis());
        String packetId = null;
        if (!GlobalManager.getInstance().isUserBebanned()) {
            packetId = mUser.sendGroupMessage(topicId, payload.getBytes());
        }
        if (packetId != null) {
            chatMsg.setPacketId(packetId);
        } else {
            chatMsg.setDelivered(1);
        }

        if (packetId != null) {
            mGroupPacketIdHash.put(packetId, chatMsg);
            mGroupPacketIds.add(packetId);
        }
        return chatMsg;
    }

    /**
     * Supplies the SDK's login token by asking the app's own backend. The backend answers with a
     * status and either an error message or the token data.
     */
    class TokenFetcher implements MIMCTokenFetcher {
        public TokenFetcher() {
        }

        /**
         * Blocks on call.execute(), so the calling thread waits for the backend's reply.
         */
        public String fetchToken() {
            url = ConstantsUtil.URL_BASE + "/BestNovel/v3/getMimcToken.php";
            // openId stays empty when no profile is loaded, and the request is still sent.
            String openId = "";
            if (AccountManager.getInstance().getUserInfo() != null) {
                openId = AccountManager.getInstance().getUserInfo().getOpenId();
            }
            String postBody = "app=ytnovel&openId=" + openId + "&deviceId=" + MethodsUtil.getDeviceID();

            MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MEDIA_TYPE_FORM, postBody))
                    .build();
            Call call = client.newCall(request);
            Response response;
            JSONObject obj = null;
            try {
                response = call.execute();
                String content = response.body().string();
                //解析数据
                JSONObject jsonObject = new JSONObject(content);
                String status = jsonObject.getString("status");
                // A non-SUCCESS status stores the server's value for getLoginFailedMsg; SUCCESS
                // clears it.
                if (!status.equals("SUCCESS")) {
                    String value = jsonObject.getString("value");
                    loginFailedMsg = value;
                } else {
                    loginFailedMsg = null;
                    obj = jsonObject.getJSONObject("value");
                    // The returned token and appAccount also overwrite the shared fields, so later
                    // REST calls and dao keys use the server's account.
                    token = obj.getString("token");
                    appAccount = obj.getString("appAccount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception or non-SUCCESS reply returns an empty string. Otherwise the whole
            // value object is handed to the SDK as JSON text.
            if (obj == null) {
                return "";
            } else {
                return obj.toString();
            }
        }
    }

    public String getLoginFailedMsg() {
        return loginFailedMsg;
    }

    public void setLoginFailedMsg(String loginFailedMsg) {
        this.loginFailedMsg = loginFailedMsg;
    }

    /**
     * Receives SDK callbacks for incoming packets, acks and timeouts. Acks and timeouts are
     * forwarded to the outer manager's methods.
     */
    class MessageHandler implements MIMCMessageHandler {
        public MessageHandler() {
        }

        //单聊消息到达回调
        public boolean handleMessage(List<MIMCMessage> packets) {
            // Walks the batch with a manual index. Every branch that keeps processing must
            // increment i, or the loop would handle the same packet again.
            int i = 0;
            while (i < packets.size()) {
                MIMCMessage imMsg = packets.get(i);
                String fromAccount = imMsg.getFromAccount();
                String toAccount = imMsg.getToAccount();
                ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();

                // With no profile loaded, every packet is skipped. Otherwise, packets neither from
                // nor to the logged-in user are skipped, and so are packets whose sender is
                // flagged in the blacklist preferences.
                if (userInfo == null || (!fromAccount.equals("" + userInfo.getId()) && !toAccount.equals("" + userInfo.getId()))) {
                    //不是当前用户的消息
                    i++;
                } else if (PreferencesBlackListUtil.getInstance(MyApp.mInstance).getBoolean(fromAccount)) {
                    //来源发送方在黑名单
                    i++;
                } else {
                    EMChatMessage chatMsg = new EMChatMessage(imMsg);
                    String msgType = chatMsg.getMsgType();
                    if (msgType == null) {//没有消息类型
                        i++;
                    } else {
                        // The minimum accepted version comes from the online config
                        // "minChatVersion", and falls back to 2 when it is missing or not a
                        // number.
                        int minVersion = 2;
                        try {
                            minVersion = Integer.valueOf(OnlineConfigManager.getConfigParams(MyApp.mInstance, "minChatVersion"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An old-version packet ends the handler at once with true, so that packet
                        // and every later packet in the same batch are dropped.
                        if (chatMsg.getVersion() < minVersion) {
                            return true;
                        }
                        // Content matched by BusinessUtil.isIgnoreImMsg is skipped before any type
                        // handling.
                        if (BusinessUtil.isIgnoreImMsg(chatMsg.getContent())) {
                            i++;
                        } else if (msgType.equals("ACTION")) {
                            //WITHDRAW 指令
                            String content = chatMsg.getContent();

                            // A "disableUser" action sets the ban flag that the send methods check
                            // before calling the SDK.
                            if (content != null && content.equals("disableUser")) {
                                GlobalManager.getInstance().setUserBebanned(true);
                            } else if (content != null && content.startsWith("withdraw")) {
                                // For example, "withdraw:1234" gives two parts and sequence 1234.
                                // Any other part count is ignored, and a non-numeric sequence
                                // throws and is only logged.
                                String[] payloads = content.split(":");
                                //payload : withdraw:sequence
                                if (payloads.length == 2) {
                                    try {
                                        long sequence = Long.valueOf(payloads[1]);
                                        if (sequence > 0) {
                                            //撤回消息处理
                                            EMChatMessageDao messageDao;
                                            String conversationIt;
                                            // The conversation is the other party: the recipient
                                            // when the logged-in user sent the packet, otherwise
                                            // the sender.
                                            if (chatMsg.getFromAccount().equals("" + userInfo.getId())) {
                                                messageDao = getMessageDao(chatMsg.getToAccount());
                                                conversationIt = imMsg.getToAccount();
                                            } else {
                                                messageDao = getMessageDao(chatMsg.getFromAccount());
                                                conversationIt = imMsg.getFromAccount();
                                            }
                                            // The target message is found by server sequence,
                                            // which is why sendWithdrawMsg only sends for messages
                                            // with a positive sequence.
                                            EMChatMessage imMessage = messageDao.loadMessageBySequence(sequence);
                                            if (imMessage != null) {
                                                imMessage.setWithdraw(1);
                                                messageDao.update(imMessage);
                                                onMessageWithdraw(imMessage);
                                                if (imMessage.getMsgType().equals("TEXT")) {
                                                    mConversationDao.updateConversationLastMsgWhenWithdraw(appAccount,conversationIt,imMessage.getContent());
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            i++;
                        } else {
                            LogUtil.writeLog("xmchat", chatMsg.getContent());
                            // Only TEXT and IMAGE messages are stored and shown; other types are
                            // skipped.
                            if (!chatMsg.getMsgType().equals("TEXT") && !chatMsg.getMsgType().equals("IMAGE")) {
                                i++;
                            } else {
                                EMChatMessageDao messageDao;
                                String conversationId;
                                // Incoming messages are stored as delivered (1).
                                chatMsg.setDelivered(1);
                                // 更新数据库
                                if (chatMsg.getFromAccount().equals("" + userInfo.getId())) {
                                    messageDao = getMessageDao(chatMsg.getToAccount());
                                    conversationId = imMsg.getToAccount();
                                } else {
                                    messageDao = getMessageDao(chatMsg.getFromAccount());
                                    conversationId = imMsg.getFromAccount();
                                }
                                // A packet whose sequence is already stored is treated as a
                                // duplicate, so it is neither stored nor announced again.
                                if (messageDao.checkIsExist(chatMsg.getSequence())) {
                                    i++;
                                } else {
                                    messageDao.insert(chatMsg);
                                    // addConversation returns the conversation, whose cached user
                                    // fields feed the notification.
                                    EMConversation conversation = mConversationDao.addConversation(appAccount, conversationId, chatMsg);
                                    //当前消息发布接收到的消息
                                    onMessageReceived(chatMsg);
                                    // 对方发来的消息：通知、未读数、主界面刷新
                                    if (!chatMsg.getFromAccount().equals("" + userInfo.getId())) {
                                        // Unread flag: anything other than 1 raises a
                                        // notification, and only 0 adds one to the unread counter.
                                        if (chatMsg.getUnreadFlag() != 1) {
                                            String showContent = chatMsg.getContent();
                                            if (chatMsg.getMsgType().equals("IMAGE")) {
                                                showContent = "[图片]";
                                            }
                                            showNotification(conversation, showContent);
                                        }
                                        if (chatMsg.getUnreadFlag() == 0) {
                                            try {
                                                // The unread counter is keyed by the sender's
                                                // account parsed as an int. A non-numeric account
                                                // throws and is only logged.
                                                int conversationIdInt = Integer.valueOf(imMsg.getFromAccount());
                                                mConversationDao.updateUnReadMsgCount(appAccount, conversationIdInt, false, 1);
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        // The main tab is refreshed only while its activity
                                        // instance exists and is not finishing.
                                        if (ActivityMainTab.mInstance != null && !ActivityMainTab.mInstance.isFinishing()) {
                                            ActivityMainTab.mInstance.onMessageReceived(chatMsg);
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                }
            }
            // Reports the whole batch as handled, including skipped packets.
            return true;
        }

        //group消息到达回调
        public boolean handleGroupMessage(List<MIMCGroupMessage> packets) {
            // Group messages are marked delivered and broadcast, with no filtering, storage or
            // notification.
            for (int i = 0; i < packets.size(); i++) {
                MIMCGroupMessage groupMessage = packets.get(i);
                EMGroupChatMessage chatMsg = new EMGroupChatMessage(groupMessage);
                chatMsg.setDelivered(1);
                onGroupMessageReceived(chatMsg);
            }
            return true;
        }

        public boolean handleUnlimitedGroupMessage(List<MIMCGroupMessage> list) {
            for (int i = 0; i < list.size(); i++) {
                MIMCGroupMessage groupMessage = list.get(i);
                // Unlimited-group payloads are decoded with the platform default charset and only
                // logged.
                String payload = new String(groupMessage.getPayload());
                LogUtil.writeLog("UnlimitedGroup", "receive " + groupMessage.getFromAccount() + " " + payload);
            }
            return true;
        }

        public void handleOnlineMessage(MIMCMessage packet) {
        }

        /**
         * Both single and group acks arrive here; serverAck tells them apart by packet id.
         */
        public void handleServerAck(MIMCServerAck serverAck) {
            //单聊消息回包回调
            serverAck(serverAck);
        }

        public void handleSendMessageTimeout(MIMCMessage message) {
            sendMessageTimeout(message);
        }

        public void handleSendGroupMessageTimeout(MIMCGroupMessage gmsg) {
            sendGroupMessageTimeout(gmsg);
        }

        public void handleSendUnlimitedGroupMessageTimeout(MIMCGroupMessage gmsg) {
        }

        public void handleOnlineMessageAck(MIMCOnlineMessageAck ack) {
        }

        /**
         * Returns false for every unlimited-group pull notification.
         */
        public boolean onPullNotification(long unlimitedGroupId, long seq) {
            return false;
        }
    }

    /**
     * Records the SDK's online status so getStatus reflects it, then tells every listener. The
     * error type, reason and description are not used.
     */
    class OnlineStatusListener implements MIMCOnlineStatusListener {
        public OnlineStatusListener() {
        }

        public void statusChange(MIMCConstant.OnlineStatus status, String errType, String errReason, String errDescription) {
            // 如果有需要，开发者可以在这里实现被踢通知、刷新当前登陆状态等功能
            mStatus = status;
            LogUtil.writeLog("xmchat", "mStatus=" + mStatus);
            List<OnSendMsgListener> listeners = new ArrayList<>();
            listeners.addAll(mOnSendMsgListeners);
            for (OnSendMsgListener listener : listeners) {
                if (listener != null) {
                    listener.onStatusChanged(status);
                }
            }
        }
    }

    /**
     * Every call callback does nothing, and onLaunched returns null for each incoming call.
     */
    class RTSHandler implements MIMCRtsCallHandler {
        public void onAnswered(long callId, boolean accepted, String errMsg) {
        }

        public void onClosed(long callId, String errMsg) {
        }

        public void onData(long callId, String fromAccount, String resourceId, byte[] data, RtsDataType dataType, RtsChannelType channelType) {
        }

        public void onSendDataSuccess(long callId, int sendSeq, Object ctx) {
        }

        public void onSendDataFailure(long callId, int sendSeq, Object ctx) {
        }

        public LaunchedResponse onLaunched(String fromAccount, String fromResource, long callId, byte[] data) {
            return null;
        }
    }

    public interface OnSendMsgListener {
        /**
         * Invoked from serverAck for both single and group acks.
         */
        void onServerAck(MIMCServerAck ack);

        /**
         * Invoked by both timeout paths with the SDK packet id.
         */
        void onServerAckTimeOut(String packetId);

        void onMessageReceived(EMChatMessage msg);

        void onMessageWithdraw(EMChatMessage msg);

        void onGroupMessageReceived(EMGroupChatMessage msg);

        /**
         * Invoked only when an image upload fails and the message was not withdrawn, after its row
         * was set to -2.
         */
        void onUploadImageFailed(EMChatMessage msg);

        /**
         * Invoked on every SDK status change, after getStatus already returns the new value.
         */
        void onStatusChanged(MIMCConstant.OnlineStatus status);


        void onCreateGroup(String result, boolean success);

        void onQueryGroupInfo(String result, boolean success);

        void onQueryGroupsOfAccount(String result, boolean success);

        void onJoinGroup(String result, boolean success);

        void onQuitGroup(String result, boolean success);

        void onKickGroup(String result, boolean success);

        void onUpdateGroup(String result, boolean success);

        void onDismissGroup(String result, boolean success);

        void onPullP2PHistory(String result, boolean success);

        void onPullP2THistory(String result, boolean success);

    }

    /**
     * Handles unlimited-group results; only the join result is logged.
     */
    class UnlimitedGroupHandler implements MIMCUnlimitedGroupHandler {
        public UnlimitedGroupHandler() {
        }

        public void handleCreateUnlimitedGroup(long topicId, String topicName, int code, String errMsg, Object ctx) {
        }

        public void handleJoinUnlimitedGroup(long topicId, int code, String errMsg, Object ctx) {
            LogUtil.writeLog("UnlimitedGroup", "handleJoinUnlimitedGroup topicId=" + topicId);
        }

        public void handleQuitUnlimitedGroup(long topicId, int code, String errMsg, Object ctx) {

        }

        public void handleDismissUnlimitedGroup(long topicId, int code, String errMsg, Object ctx) {

        }

        public void handleDismissUnlimitedGroup(long groupId) {

        }
    }

}
