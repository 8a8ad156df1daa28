/*
 * Receives Mi Push callbacks for the app. A notification click parses the message content into
 * ModelPushMessage and opens a page chosen by its msgType. The arrival of a type-6 chat
 * notification decodes the embedded message and stores it in the local chat tables, while filtered
 * or duplicate messages get their notification cleared. Command results are logged, and on success
 * their arguments are kept in instance fields. The pass-through and register-result callbacks do
 * nothing.
 */
package com.soltenor.ytnovel.push;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityChatDetail;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.activity.ActivityMessageCenter;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.chat.EMChatMessageDao;
import com.soltenor.ytnovel.chat.EMConversation;
import com.soltenor.ytnovel.chat.EMConversationDao;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 小米推送
 */
public class XMPushReceiver extends PushMessageReceiver {
	/**
	 * These fields are written only in onCommandResult, each from the arguments of the last
	 * successful command of its kind.
	 */
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;

	/**
	 * Formats the current time as month-day and 12-hour clock time with no AM/PM marker, for
	 * example "03-07 02:15:09".
	 */
	private static String getSimpleDate() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Gson gson = new Gson();
		ModelPushMessage pushMsg = gson.fromJson(message.getContent(), ModelPushMessage.class);
		LogUtil.writeLog("XMPushReceiver", "onNotificationMessageClicked pushMsg.getMsgType()="+pushMsg.getMsgType());
		// Types 0, 1 and 5 open the message center. Types 2 and 6 have their own branches, and
		// every other type opens the main tab.
		if (pushMsg.getMsgType() == 0 || pushMsg.getMsgType() == 1 || pushMsg.getMsgType() == 5) {//消息如果以推送方式收取，点击跳转消息中心页
			// When the main tab is absent or finishing, it is started before the target page.
			if (ActivityMainTab.mInstance == null || ActivityMainTab.mInstance.isFinishing()) {
				Intent intent = new Intent(context, ActivityMainTab.class);
				// A receiver context is not an Activity, so Android requires
				// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			Intent intent = new Intent(context, ActivityMessageCenter.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fromPushMsg", true);
			intent.putExtra("msgType", pushMsg.getMsgType());
			intent.putExtra("timeStamp", System.currentTimeMillis());
			// ActivityMessageCenter picks the page from the push message itself.
			intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
			context.startActivity(intent);
		} else if (pushMsg.getMsgType() == 2) {//书籍更新跳转阅读页
			if (ActivityMainTab.mInstance == null || ActivityMainTab.mInstance.isFinishing()) {
				Intent intent = new Intent(context, ActivityMainTab.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			Integer bookId = null;
			try {
				// ext must hold the book id as a decimal string. For example, "1024" requests book
				// 1024. A non-numeric ext throws NumberFormatException, which is caught, so only
				// the main-tab launch happens.
				bookId = Integer.valueOf(pushMsg.getExt());
				BusinessUtil.requestBookInfo(context, bookId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pushMsg.getMsgType() == 6) {//点击进入聊天详情页
			if (ActivityMainTab.mInstance == null || ActivityMainTab.mInstance.isFinishing()) {
				Intent intent = new Intent(context, ActivityMainTab.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			try {
				// ext is JSON holding fromAccount, toAccount and payload. The payload is Base64 of
				// UTF-8 JSON holding msgType and content. A missing key or bad encoding throws, is
				// caught, and nothing opens.
				JSONObject object = new JSONObject(pushMsg.getExt());
				EMChatMessage msg = new EMChatMessage();
				msg.setFromAccount(object.getString("fromAccount"));
				msg.setToAccount(object.getString("toAccount"));
				String payload = object.getString("payload");
				byte[] decode = Base64.decode(payload, Base64.DEFAULT);
				String payload_string = new String(decode, "utf-8");
				JSONObject payload_object = new JSONObject(payload_string);
				String msgType = payload_object.getString("msgType");
				String content = payload_object.getString("content");

				// Only TEXT and IMAGE messages open a chat. Other types, and TEXT that
				// BusinessUtil.isIgnoreImMsg rejects, end the click with no page opened.
				if (!msgType.equals("TEXT") && !msgType.equals("IMAGE")) {
					return;
				}
				if (msgType.equals("TEXT") && BusinessUtil.isIgnoreImMsg(content)) {
					return;
				}

				EMConversationDao conversationDao = new EMConversationDao();
				// The conversation is looked up by toAccount then fromAccount, the same key order
				// used when storing in onNotificationMessageArrived. If none is found, no page
				// opens.
				EMConversation conversation = conversationDao.loadConversation(msg.getToAccount(), msg.getFromAccount());
				if (conversation != null) {
					// The peer's profile is rebuilt from the fields cached on the conversation
					// rather than fetched.
					ModelPlayer player = new ModelPlayer();
					player.setId(conversation.getUserId());
					player.setNickName(conversation.getNickName());
					player.setHeaderUrl(conversation.getUserHeadUrl());
					player.setIsSigned(conversation.getUserIsSigned());
					player.setSignLevel(conversation.getUserSignLevel());
					player.setVip(conversation.isUserIsVip());
					player.setYVip(conversation.isUserIsYVip());
					player.setTVip(conversation.isUserIsTVip());
					player.setSex(conversation.getUserSex());

					Intent intent = new Intent(context, ActivityChatDetail.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("player", player);
					if (msg.getToAccount() != null) {
						// The extra keyed "fromAccount" receives the message's toAccount.
						intent.putExtra("fromAccount", msg.getToAccount());
					}
					context.startActivity(intent);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {//其他类型跳转主页
			Intent intent = new Intent(context, ActivityMainTab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fromPushMsg", true);
			intent.putExtra("msgType", pushMsg.getMsgType());
			intent.putExtra("timeStamp", System.currentTimeMillis());
			context.startActivity(intent);
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		LogUtil.writeLog("XMPushReceiver", "onNotificationMessageArrived ");
		Gson gson = new Gson();
		ModelPushMessage pushMsg = gson.fromJson(message.getContent(), ModelPushMessage.class);

		// Only chat notifications of type 6 are processed on arrival. The other types are left to
		// the system notification.
		if (pushMsg.getMsgType() == 6) {
			LogUtil.writeLog("xmpush", pushMsg.getExt());
			try {
				JSONObject object = new JSONObject(pushMsg.getExt());
				EMChatMessage msg = new EMChatMessage();
				msg.setFromAccount(object.getString("fromAccount"));
				msg.setToAccount(object.getString("toAccount"));
				// Unlike the click path, timestamp, sequence and packetId are required here. A
				// missing one throws, is caught, and the message is not stored.
				msg.setTimestamp(object.getLong("timestamp"));
				msg.setSequence(object.getLong("sequence"));
				msg.setPacketId(object.getString("packetId"));
				String payload = object.getString("payload");
				byte[] decode = Base64.decode(payload, Base64.DEFAULT);
				String payload_string = new String(decode, "utf-8");
				JSONObject payload_object = new JSONObject(payload_string);
				int version = payload_object.getInt("version");
				String msgType = payload_object.getString("msgType");
				String content = payload_object.getString("content");
				msg.setVersion(version);
				msg.setMsgType(msgType);
				msg.setContent(content);

				// The notification id is the sender's account parsed as a number, so "1234" gives
				// 1234. A non-numeric sender leaves it at 0, and the filters below then skip
				// clearNotification.
				int notificationId = 0;
				try {
					notificationId = Integer.valueOf(msg.getFromAccount());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A message type other than TEXT or IMAGE has its notification removed and is not
				// stored.
				if (!msg.getMsgType().equals("TEXT") && !msg.getMsgType().equals("IMAGE")) {
					if (notificationId > 0) {
						MiPushClient.clearNotification(context, notificationId);
					}
					return;
				}
				if (msg.getMsgType().equals("TEXT") && BusinessUtil.isIgnoreImMsg(msg.getContent())) {
					if (notificationId > 0) {
						MiPushClient.clearNotification(context, notificationId);
					}
					return;
				}

				// The message is marked delivered before it is inserted, so the stored row carries
				// that state.
				msg.setDelivered(1);

				EMConversationDao conversationDao = new EMConversationDao();
				EMChatMessageDao chatMessageDao = new EMChatMessageDao(msg.getToAccount(), msg.getFromAccount());
				// Duplicates are detected by sequence within this account pair. A message pushed
				// twice is stored once, and the second notification is cleared.
				if(chatMessageDao.checkIsExist(msg.getSequence())) {
					if (notificationId > 0) {
						MiPushClient.clearNotification(context, notificationId);
					}
					return;
				}

				// The steps run in order: insert the message, update the conversation, then pass 1
				// to the unread-count update for the sender.
				chatMessageDao.insert(msg);
				conversationDao.addConversation(msg.getToAccount(), msg.getFromAccount(), msg);
				// A non-numeric fromAccount throws here, after the message and conversation were
				// already saved, so the unread update is skipped.
				int userId = Integer.valueOf(msg.getFromAccount());
				conversationDao.updateUnReadMsgCount(msg.getToAccount(), userId, false, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		LogUtil.writeLog("XMPushReceiver", "onCommandResult 1");
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing arguments become null, so a command with one argument yields cmdArg2 == null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String log;
		if ("register".equals(command)) {
			// Each branch treats result code 0 as success, storing the arguments and formatting a
			// success string. Any other code formats the failure string with message.getReason().
			if (message.getResultCode() == 0L) {
				log = context.getString(R.string.register_success);
			} else {
				log = context.getString(R.string.register_fail);
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
				log = context.getString(R.string.set_alias_success, cmdArg1);
			} else {
				log = context.getString(R.string.set_alias_fail, message.getReason());
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				// The unset-alias branch also stores its argument into mAlias, as unset-account
				// does into mAccount.
				mAlias = cmdArg1;
				log = context.getString(R.string.unset_alias_success, cmdArg1);
			} else {
				log = context.getString(R.string.unset_alias_fail, message.getReason());
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
				log = context.getString(R.string.set_account_success, cmdArg1);
			} else {
				log = context.getString(R.string.set_account_fail, message.getReason());
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
				log = context.getString(R.string.unset_account_success, cmdArg1);
			} else {
				log = context.getString(R.string.unset_account_fail, message.getReason());
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
				log = context.getString(R.string.subscribe_topic_success, cmdArg1);
			} else {
				log = context.getString(R.string.subscribe_topic_fail, message.getReason());
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
				log = context.getString(R.string.unsubscribe_topic_success, cmdArg1);
			} else {
				log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				// accept-time is the only command whose two arguments are both kept, as start and
				// end times.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
				log = context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
			} else {
				log = context.getString(R.string.set_accept_time_fail, message.getReason());
			}
		} else {
			// Commands not matched above log only the reason text, which may be null.
			log = message.getReason();
		}
		LogUtil.writeLog("XMPushReceiver", "onCommandResult "+log);
	}
}
