/*
 * Screen with no setup of its own that routes a launch coming from outside the app, then finishes,
 * all inside initOver. Without privacy consent it redirects to ActivityLoading. If ActivityMainTab
 * isn't alive, it first creates cache directories and starts the config, recommendation and
 * pending-upload loads. A push message of type 2 adds its ext as a "bookId" extra, and type 6
 * opens a chat detail screen built from a stored conversation. A SEND or VIEW intent that carries
 * a type or scheme is stored in GlobalManager, and ActivityMainTab is started.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetSnsRecommendBooks;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.chat.EMConversation;
import com.soltenor.ytnovel.chat.EMConversationDao;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.push.ModelPushMessage;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ActivityFromOutAppStart extends ActivityFragmentFrame {
	@Override
	protected void setMyContentView() {
		// The loading layout is the only thing shown while this screen routes.
		setContentView(R.layout.yt_activity_loading);
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setValuesForViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {
		// Checked before anything else, so no directory or network work starts without consent.
		if (!BusinessUtil.isAgreePrivacy()) {
			startActivity(new Intent(mActivityFrame, ActivityLoading.class));
			finish();
			return;
		}

		// Startup work runs only when ActivityMainTab.mInstance is null; with a live main tab it
		// is skipped.
		if (ActivityMainTab.mInstance == null) {
			MethodsUtil.createDir(ConstantsUtil.LOG_DIR);
			MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
			MethodsUtil.createDir(ConstantsUtil.DOWNLOAD_BOOK_DIR);
			MethodsUtil.createDir(ConstantsUtil.CACHE_BOOK_DIR);
			MethodsUtil.createDir(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR);
			MethodsUtil.createDir(ConstantsUtil.APK_DIR);
			// 这样做可以屏蔽媒体扫描程序扫描nomedia 文件
			File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
			try {
				// createNewFile returns false without error when the file already exists, so
				// repeat launches are harmless.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Called only to create the singleton; its result is discarded.
			GlobalManager.getInstance();
			OnlineConfigManager.getInstance().updateOnlineConfig();
			HttpGetSnsRecommendBooks.runTask(null);

			RecommendDataManager.getInstance().loadNotUploadData();
		}

		Intent intent = getIntent();

		// Null unless the launching intent carries a push message under "key_message".
		MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");
		if (miPushMessage != null) {
			// Gson returns null for null or empty content, which the checks below allow for.
			ModelPushMessage message = new Gson().fromJson(miPushMessage.getContent(), ModelPushMessage.class);

			if (message != null && message.getMsgType() == 2) {
				// Type 2 only adds this extra and falls through; the extra goes further only if
				// the SEND or VIEW branch below stores this same intent.
				intent.putExtra("bookId", message.getExt());
			}else if (message != null && message.getMsgType() == 6) {
				if (ActivityMainTab.mInstance == null) {
					startActivity(new Intent(mActivityFrame, ActivityMainTab.class));
				}

				try {
					// ext is JSON with fromAccount, toAccount and payload; payload is Base64 of a
					// second JSON holding msgType and content. A missing key makes getString
					// throw, which is caught below and ends in finish.
					JSONObject jsonObject = new JSONObject(message.getExt());
					EMChatMessage chatMessage = new EMChatMessage();
					chatMessage.setFromAccount(jsonObject.getString("fromAccount"));
					chatMessage.setToAccount(jsonObject.getString("toAccount"));

					String msg = jsonObject.getString("payload");
					msg = new String(Base64.decode(msg, Base64.DEFAULT), "UTF-8");

					JSONObject jsonObject2 = new JSONObject(msg);
					String msgType = jsonObject2.getString("msgType");
					String content = jsonObject2.getString("content");

					// Only text and image messages open the chat; ignored text messages are dropped
					if (!msgType.equals("TEXT") && !msgType.equals("IMAGE")
							|| msgType.equals("TEXT") && BusinessUtil.isIgnoreImMsg(content)) {
						finish();
						return;
					}

					EMConversationDao emConversationDao = new EMConversationDao();
					// With no stored conversation for this account pair there is no player data to
					// show, so nothing opens.
					EMConversation emConversation = emConversationDao.loadConversation(chatMessage.getToAccount(), chatMessage.getFromAccount());
					if (emConversation == null) {
						finish();
						return;
					}

					// The player is rebuilt from the cached conversation, not from the push
					// payload.
					ModelPlayer player = new ModelPlayer();
					player.setId(emConversation.getUserId());
					player.setNickName(emConversation.getNickName());
					player.setHeaderUrl(emConversation.getUserHeadUrl());
					player.setIsSigned(emConversation.getUserIsSigned());
					player.setSignLevel(emConversation.getUserSignLevel());
					player.setVip(emConversation.isUserIsVip());
					player.setYVip(emConversation.isUserIsYVip());
					player.setTVip(emConversation.isUserIsTVip());
					player.setSex(emConversation.getUserSex());

					Intent intent1 = new Intent(mActivityFrame, ActivityChatDetail.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.putExtra("player", player);

					// The message's toAccount is passed under the "fromAccount" key, and only when
					// it isn't null.
					if (chatMessage.getToAccount() != null) {
						intent1.putExtra("fromAccount", chatMessage.getToAccount());
					}

					startActivity(intent1);
				}catch (Exception e) {
					e.printStackTrace();
				}

				// Reached whether the chat opened or parsing failed; a type 6 message never
				// reaches the action handling below.
				finish();
				return;
			}
		}

		String action = intent.getAction();
		String type = intent.getType(); // 获取Intent的 type类型
		String scheme = intent.getScheme();

		// Needs a MIME type or URI scheme; only SEND and VIEW actions are handled, and anything
		// else falls through to finish.
		if ((type != null || scheme != null)) {
			// 判断Intent是否是SEND动作
			if (Intent.ACTION_SEND.equals(action)) {
				// The original intent is kept in GlobalManager because the new ActivityMainTab
				// intent carries none of its data.
				GlobalManager.getInstance().setFromOutAppIntent(intent);
				intent = new Intent(mActivityFrame, ActivityMainTab.class);
				mActivityFrame.startActivity(intent);
			}else if (Intent.ACTION_VIEW.equals(action)) {
				GlobalManager.getInstance().setFromOutAppIntent(intent);
				intent = new Intent(mActivityFrame, ActivityMainTab.class);
				mActivityFrame.startActivity(intent);
			}
		}

		// Like the earlier exits, this ends the screen, so it never stays in the back stack.
		finish();
	}

}
