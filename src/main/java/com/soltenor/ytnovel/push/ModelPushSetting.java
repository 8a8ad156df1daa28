/*
 * A serializable holder of eleven int push-notification settings, one per kind of event named in
 * the field comments. Each field has a getter and a setter, and the class holds no other logic.
 */
package com.soltenor.ytnovel.push;

import java.io.Serializable;

/**
 * 类名：ModelPushSetting.java
 * 描述：消息推送设置
 */
public class ModelPushSetting implements Serializable {

	/**
	 * Keeping this value fixed lets instances serialized earlier still deserialize after the class
	 * changes. A different value makes those older forms fail to read.
	 */
	private static final long serialVersionUID = 4226628962373990143L;

	/**
	 * No setter checks its argument, so any int passed in is stored as given and returned
	 * unchanged by the matching getter.
	 */
	private int follow;//有人关注我

	private int applyJoinCircle;//有人申请加入圈子

	private int rewardNovel;//有人赏你小说

	private int inviteJoinCircle;//圈子成员邀请我加入圈子

	private int sendGift;//有人送出礼物

	private int novelComment;//小说评论

	private int topicReply;//有人回复了你的圈子帖子

	private int novelCommentReply;//小说评论回复

	private int chatMessage;//有人发私信给你

	private int inviteReply;//邀请对方回复私信

	private int praise;//有人赞了你的帖子

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public int getApplyJoinCircle() {
		return applyJoinCircle;
	}

	public void setApplyJoinCircle(int applyJoinCircle) {
		this.applyJoinCircle = applyJoinCircle;
	}

	public int getRewardNovel() {
		return rewardNovel;
	}

	public void setRewardNovel(int rewardNovel) {
		this.rewardNovel = rewardNovel;
	}

	public int getInviteJoinCircle() {
		return inviteJoinCircle;
	}

	public void setInviteJoinCircle(int inviteJoinCircle) {
		this.inviteJoinCircle = inviteJoinCircle;
	}

	public int getSendGift() {
		return sendGift;
	}

	public void setSendGift(int sendGift) {
		this.sendGift = sendGift;
	}

	public int getNovelComment() {
		return novelComment;
	}

	public void setNovelComment(int novelComment) {
		this.novelComment = novelComment;
	}

	public int getTopicReply() {
		return topicReply;
	}

	public void setTopicReply(int topicReply) {
		this.topicReply = topicReply;
	}

	public int getNovelCommentReply() {
		return novelCommentReply;
	}

	public void setNovelCommentReply(int novelCommentReply) {
		this.novelCommentReply = novelCommentReply;
	}

	public int getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(int chatMessage) {
		this.chatMessage = chatMessage;
	}

	public int getInviteReply() {
		return inviteReply;
	}

	public void setInviteReply(int inviteReply) {
		this.inviteReply = inviteReply;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}
}
