/*
 * Binds group chat messages to list rows that all use one layout with both a received block and a
 * sent block. Each row shows one block and hides the other, depending on whether the message's
 * sender account equals the current UserManager account. initViews looks up the views and caps the
 * bubble text width. setValuesForViews then fills them per message and decides timestamp
 * visibility from the previous message and loadMoreMsgCount. Tapping a chat image calls
 * showBigImages, which gathers every image message in the list and opens
 * ActivityChatBigImagePreview at the tapped one.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityChatBigImagePreview;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.chat.DateUtils;
import com.soltenor.ytnovel.chat.EMGroupChatMessage;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterGroupChatDetail extends AdapterBaseList<EMGroupChatMessage> {
	/**
	 * Position whose timestamp is always shown, even when the previous message is close in time.
	 * It defaults to 0, which adds nothing because row 0 always shows its time.
	 */
	private int loadMoreMsgCount;

	public AdapterGroupChatDetail(List<EMGroupChatMessage> items, Context cox) {
		super(items, cox);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		final MyViewHolder holder = (MyViewHolder) this.holder;
		holder.rlReceivedMsg = view.findViewById(R.id.rlReceivedMsg);
		holder.rlSentMsg = view.findViewById(R.id.rlSentMsg);
		holder.tvTimestamp = (TextView) view.findViewById(R.id.tvTimestamp);
		holder.tvNickNameR = (TextView) view.findViewById(R.id.tvNickNameR);
		holder.tvChatContentR = (TextView) view.findViewById(R.id.tvChatContentR);
		holder.ivChatImageR = (ImageView) view.findViewById(R.id.ivChatImageR);
		holder.ivUserHeadR = (ImageView) view.findViewById(R.id.ivUserHeadR);
		holder.tvNickNameS = (TextView) view.findViewById(R.id.tvNickNameS);
		holder.tvChatContentS = (TextView) view.findViewById(R.id.tvChatContentS);
		holder.ivChatImageS = (ImageView) view.findViewById(R.id.ivChatImageS);
		holder.ivUserHeadS = (ImageView) view.findViewById(R.id.ivUserHeadS);
		holder.ivMsgStatus = (ImageView) view.findViewById(R.id.ivMsgStatus);
		holder.ivUserFlagS = (ImageView) view.findViewById(R.id.ivUserFlagS);
		holder.ivUserFlagR = (ImageView) view.findViewById(R.id.ivUserFlagR);
		holder.pbSending = (ProgressBar) view.findViewById(R.id.pbSending);

		// Text bubbles are capped at the screen width less 95 density-scaled units. With a width
		// of 1080 and a density of 3, the cap is 1080 - 285 = 795.
		int maxWidth = (int)(MethodsUtil.getScreenWidth() - 95 * MethodsUtil.getScreenDensity());
		holder.tvChatContentR.setMaxWidth(maxWidth);
		holder.tvChatContentS.setMaxWidth(maxWidth);
	}

	@Override
	protected void setValuesForViews(View view, final int position) {
		final MyViewHolder holder = (MyViewHolder) this.holder;
		final EMGroupChatMessage msg = mItems.get(position);
		// The first row always shows its time. A later row hides it only when a previous message
		// exists, DateUtils.isCloseEnough accepts both timestamps, and the row is not at
		// loadMoreMsgCount. For example, with loadMoreMsgCount 20, row 20 shows its time even if
		// row 19 came moments earlier.
		if (position == 0) {
			holder.tvTimestamp.setText(DateUtils.getTimestampString(new Date(msg.getTimestamp())));
			holder.tvTimestamp.setVisibility(View.VISIBLE);
		} else {
			EMGroupChatMessage prevMessage = mItems.get(position - 1);
			if (prevMessage != null && DateUtils.isCloseEnough(msg.getTimestamp(), prevMessage.getTimestamp()) && position!=loadMoreMsgCount) {
				holder.tvTimestamp.setVisibility(View.GONE);
			} else {
				holder.tvTimestamp.setText(DateUtils.getTimestampString(new Date(msg.getTimestamp())));
				holder.tvTimestamp.setVisibility(View.VISIBLE);
			}
		}

		// Messages from the logged-in account use the sent block and all others use the received
		// block; each branch makes exactly one of the two visible.
		if(msg.getFromAccount().equals(UserManager.getInstance().getAccount())){   //发送的消息
			holder.rlReceivedMsg.setVisibility(View.GONE);
			holder.rlSentMsg.setVisibility(View.VISIBLE);

			// TEXT and any type starting with CC_ are shown as plain text, and IMAGE shows the
			// image view. Any other type shows a fixed upgrade notice instead of its content.
			if (!msg.getMsgType().equals("TEXT") && !msg.getMsgType().startsWith("CC_")) {
				if(msg.getMsgType().equals("IMAGE")){
					holder.ivChatImageS.setVisibility(View.VISIBLE);
					holder.tvChatContentS.setVisibility(View.GONE);
					// The local file is used only when its MD5 matches the stored fileMd5.
					// Otherwise content is parsed as name;width,height, so "a.jpg;640,480" gives
					// name a.jpg, width 640 and height 480.
					if(msg.getFileMd5()!=null && msg.getFileMd5().equals(FileUtil.getFileMd5(msg.getLocalPath()))){
						MethodsUtil.setChatImageViewImage(msg.getLocalPath(), holder.ivChatImageS);
					}else if(msg.getContent()!=null){
						String data = msg.getContent();
						String[] datas = data.split(";");
						String imageName = datas[0];
						String[] imageSize = datas[1].split(",");
						int width=0,height=0;
						// If a size fails to parse, the exception is logged and any value not yet
						// parsed stays 0, so "a.jpg;640,x" loads with width 640 and height 0.
						try{
							width = Integer.valueOf(imageSize[0]);
							height = Integer.valueOf(imageSize[1]);
						}catch (Exception e){
							e.printStackTrace();
						}

						MethodsUtil.setChatImageViewImage(imageName, holder.ivChatImageS, width, height);
					}else {
						// With neither a matching local file nor content, null is passed as the
						// image source.
						MethodsUtil.setChatImageViewImage(null, holder.ivChatImageS);
					}
				}else {
					holder.ivChatImageS.setVisibility(View.GONE);
					holder.tvChatContentS.setVisibility(View.VISIBLE);
					holder.tvChatContentS.setText("软件版本过低不支持此消息类型,请将软件升级到最新版本.");
				}
			} else {
				holder.ivChatImageS.setVisibility(View.GONE);
				holder.tvChatContentS.setVisibility(View.VISIBLE);
				// Concatenating with an empty string turns a null content into the text "null"
				// instead of throwing.
				holder.tvChatContentS.setText(""+msg.getContent());
			}

			// The listener is set on every bind, which replaces any listener from an earlier
			// binding of this view, and it captures this row's position for showBigImages.
			holder.ivChatImageS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showBigImages(position);
				}
			});
			// Sent rows take the avatar, flags and nickname from the current account's
			// ModelUserInfo, not from the message, and VIP users get the highlighted nickname
			// colour.
			ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
			if(userInfo!=null){
				MethodsUtil.setImageViewImageRound(userInfo.getHeaderUrl(), holder.ivUserHeadS);
				BusinessUtil.setUserFlagView(userInfo.getIsSigned(), userInfo.getLevelInt(), userInfo.isVip(), userInfo.isYVip(), userInfo.isTVip(), holder.ivUserFlagS);
				holder.tvNickNameS.setText(""+userInfo.getNickName());
				if(userInfo.isVip()){
					holder.tvNickNameS.setTextColor(Color.parseColor("#eb3d00"));
				}else {
					holder.tvNickNameS.setTextColor(Color.parseColor("#888888"));
				}
			}

			// 1: delivered, 0/2: sending, -1/-2: failed
			if(msg.getDelivered()==1){
				holder.pbSending.setVisibility(View.GONE);
				holder.ivMsgStatus.setVisibility(View.GONE);
			}else if(msg.getDelivered()==0 || msg.getDelivered()==2){
				holder.pbSending.setVisibility(View.VISIBLE);
				holder.ivMsgStatus.setVisibility(View.GONE);
			}else if(msg.getDelivered()==-1 || msg.getDelivered()==-2){
				holder.pbSending.setVisibility(View.GONE);
				holder.ivMsgStatus.setVisibility(View.VISIBLE);
			}

		}else {   //接受的消息

			holder.rlReceivedMsg.setVisibility(View.VISIBLE);
			holder.rlSentMsg.setVisibility(View.GONE);

			// Received images always parse content as name;width,height; unlike sent images, no
			// local-file MD5 check is made.
			if (!msg.getMsgType().equals("TEXT") && !msg.getMsgType().startsWith("CC_")) {
				if(msg.getMsgType().equals("IMAGE")){
					holder.ivChatImageR.setVisibility(View.VISIBLE);
					holder.tvChatContentR.setVisibility(View.GONE);

					String data = msg.getContent();
					String[] datas = data.split(";");
					String imageName = datas[0];
					String[] imageSize = datas[1].split(",");
					int width=0,height=0;
					try{
						width = Integer.valueOf(imageSize[0]);
						height = Integer.valueOf(imageSize[1]);
					}catch (Exception e){
						e.printStackTrace();
					}

					MethodsUtil.setChatImageViewImage(imageName, holder.ivChatImageR, width, height);

				}else {
					holder.ivChatImageR.setVisibility(View.GONE);
					holder.tvChatContentR.setVisibility(View.VISIBLE);
					holder.tvChatContentR.setText("软件版本过低不支持此消息类型,请将软件升级到最新版本.");
				}
			} else {
				holder.tvChatContentR.setText(""+msg.getContent());
				holder.ivChatImageR.setVisibility(View.GONE);
				holder.tvChatContentR.setVisibility(View.VISIBLE);
			}

			// The avatar, flags and nickname come from the player attached to the message. The
			// click handler below also checks for a null player and then does nothing.
			final ModelPlayer player = msg.getFromPlayer();
			if (player != null) {
				MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), holder.ivUserHeadR);
				BusinessUtil.setUserFlagView(player.getIsSigned(),player.getSignLevel(),player.isVip(), player.isYVip(), player.isTVip(), holder.ivUserFlagR);
				holder.tvNickNameR.setText(""+player.getNickName());
				if(player.isVip()){
					holder.tvNickNameR.setTextColor(Color.parseColor("#eb3d00"));
				}else {
					holder.tvNickNameR.setTextColor(Color.parseColor("#888888"));
				}
			}

			// Tapping the avatar requests that player's info through BusinessUtil, and the cast
			// requires mContext to be an ActivityFrame.
			holder.ivUserHeadR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (player != null) {
						BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, player.getId());
					}
				}
			});

			holder.ivChatImageR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showBigImages(position);
				}
			});
		}

	}

	public int getLoadMoreMsgCount() {
		return loadMoreMsgCount;
	}

	/**
	 * Takes effect on rows bound after the call, because setValuesForViews reads the field at bind
	 * time.
	 */
	public void setLoadMoreMsgCount(int loadMoreMsgCount) {
		this.loadMoreMsgCount = loadMoreMsgCount;
	}

	/**
	 * Walks all messages in order and adds one source for each IMAGE message. The source is the
	 * local path if its MD5 matches fileMd5, else the text before the first ';' in content, else
	 * the local path, else nothing. curIndex is where the clicked message landed: for [text, image
	 * A, text, image B] with clickIndex 3, the list is [A, B] and curIndex is 1. If the clicked
	 * message added nothing, curIndex stays 0.
	 */
	private void showBigImages(int clickIndex){
		List<String> images = new ArrayList<>();
		int curIndex = 0;
		for (int i=0; i<mItems.size(); i++){
			EMGroupChatMessage message = mItems.get(i);
			if(message.getMsgType().equals("IMAGE")){
				if(message.getLocalPath()!=null && message.getFileMd5()!=null){
					String localPicMd5 = FileUtil.getFileMd5(message.getLocalPath());
					if(message.getFileMd5().equals(localPicMd5)){
						images.add(message.getLocalPath());
						if(clickIndex==i){
							curIndex = images.size() - 1;
						}
						// Skips the content fallback, so a verified local image is added only
						// once.
						continue;
					}
				}
				String data = message.getContent();
				if(data!=null){
					String[] datas = data.split(";");
					images.add(datas[0]);
					if(clickIndex==i){
						curIndex = images.size() - 1;
					}
				}else if(message.getLocalPath()!=null){
					images.add(message.getLocalPath());

					if(clickIndex==i){
						curIndex = images.size() - 1;
					}
				}
			}
		}

		Intent intent = new Intent(mContext, ActivityChatBigImagePreview.class);
		// The list goes under "images" as a Serializable, which ArrayList satisfies, and the
		// position goes under "curIndex". Starting the activity requires mContext to be an
		// ActivityFrame.
		intent.putExtra("images", (Serializable)images);
		intent.putExtra("curIndex", curIndex);
		((ActivityFrame)mContext).startActivity(intent);
	}

	/**
	 * Fields ending in R belong to the received block and fields ending in S to the sent block;
	 * tvTimestamp serves both.
	 */
	class MyViewHolder extends ViewHolder {
		// 接受到消息
		TextView tvTimestamp;
		ImageView ivUserHeadR, ivChatImageR, ivUserFlagR;
		TextView tvChatContentR, tvNickNameR;
		View rlReceivedMsg;

		// 发送的消息
		View rlSentMsg;
		TextView tvChatContentS, tvNickNameS;
		ImageView ivUserHeadS, ivChatImageS, ivMsgStatus, ivUserFlagS;
		ProgressBar pbSending;
	}

	@Override
	protected int getLayResId() {
		// One layout serves sent and received messages alike, since binding toggles rlSentMsg and
		// rlReceivedMsg.
		return R.layout.yt_item_sent_group_message;
	}

}
