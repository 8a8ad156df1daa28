/*
 * Holds one conversation entry as a row of the Conversation table. It stores a user's id,
 * nickname, head image URL and membership flags, the chat type and app account, and a summary of
 * the last message with an unread count and the isTop flag. Every field is bound to a column by
 * annotation and exposed through plain getters and setters with no validation. Flags are stored as
 * ints: the three VIP getters turn them into booleans, while isTop and userIsSigned come back as
 * raw ints. EMConversationDBHelper's upgrade steps add isTop, userSignLevel, userIsYVip and
 * userIsTVip to older databases.
 */
package com.soltenor.ytnovel.chat;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "Conversation")
public class EMConversation implements Serializable {

	private static final long serialVersionUID = 5197778822385663314L;

	/**
	 * Primary key of the Conversation table.
	 */
	@Id
    @Column(name = "id")
    private int id;

    @Column(name = "userId")
    private int userId;

	@Column(name = "nickName")
    private String nickName;

    @Column(name = "userHeadUrl")
    private String userHeadUrl;

    // 客户端基础数据
    @Column(name = "chatType")
    private int chatType;

    @Column(name = "appAccount")
    private String appAccount;

    @Column(name = "lastUpdateUserInfoTime")
    private long lastUpdateUserInfoTime;

    // 最后一条消息的信息

    @Column(name = "lastMsgTime")
    private long lastMsgTime;

    @Column(name = "lastMsgType")
    private String lastMsgType;

    @Column(name = "lastMsgContent")
    private String lastMsgContent;

    @Column(name = "unreadMsgCount")
    private int unreadMsgCount;

    /**
     * Databases created before version 2 lack this column until onUpgrade adds it.
     */
    @Column(name = "isTop")
    private int isTop;

    @Column(name = "userSex")
    private int userSex;
    /**
     * 是否VIP
     */
    @Column(name = "userIsVip")
    private int userIsVip;

    /**
     * 是否Y会员
     */
    @Column(name = "userIsYVip")
    private int userIsYVip;

    /**
     * 是否T会员
     */
    @Column(name = "userIsTVip")
    private int userIsTVip;

    @Column(name = "userIsSigned")
    private int userIsSigned;

    /**
     * This column comes from the version 3 upgrade step.
     */
    @Column(name = "userSignLevel")
    private int userSignLevel;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public String getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(String lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public String getLastMsgContent() {
        return lastMsgContent;
    }

    public void setLastMsgContent(String lastMsgContent) {
        this.lastMsgContent = lastMsgContent;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    /**
     * Only a stored value of exactly 1 reads as true; 0, 2 or any other int reads as false, though
     * the setter accepts any int.
     */
    public boolean isUserIsVip() {
        return userIsVip == 1;
    }

    public void setUserIsVip(int userIsVip) {
        this.userIsVip = userIsVip;
    }

    /**
     * Same rule as isUserIsVip: true only for 1. The column is added at version 4.
     */
    public boolean isUserIsYVip() {
        return userIsYVip == 1;
    }

    public void setUserIsYVip(int userIsYVip) {
        this.userIsYVip = userIsYVip;
    }

    /**
     * Same rule: true only for 1. The column is added at version 4 together with userIsYVip.
     */
    public boolean isUserIsTVip() {
        return userIsTVip == 1;
    }

    public void setUserIsTVip(int userIsTVip) {
        this.userIsTVip = userIsTVip;
    }

    /**
     * Returns the raw int, unlike the VIP getters, so callers compare the value themselves.
     */
    public int getUserIsSigned() {
        return userIsSigned;
    }

    public void setUserIsSigned(int userIsSigned) {
        this.userIsSigned = userIsSigned;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAppAccount() {
        return appAccount;
    }

    public void setAppAccount(String appAccount) {
        this.appAccount = appAccount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public long getLastUpdateUserInfoTime() {
        return lastUpdateUserInfoTime;
    }

    public void setLastUpdateUserInfoTime(long lastUpdateUserInfoTime) {
        this.lastUpdateUserInfoTime = lastUpdateUserInfoTime;
    }

    /**
     * Returns the raw int flag with no boolean conversion.
     */
    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getUserSignLevel() {
        return userSignLevel;
    }

    public void setUserSignLevel(int userSignLevel) {
        this.userSignLevel = userSignLevel;
    }
}
