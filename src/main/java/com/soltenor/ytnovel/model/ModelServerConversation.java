/*
 * Holds a conversation summary: the last message's content, its long time and its type string,
 * along with a user's nickname, head URL, id and profile values. All fields are read-only and
 * filled without setters.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelServerConversation implements Serializable {

    private String lastMsgContent;
    /**
     * lastMsgTime is a long, while lastMsgType is a String rather than a numeric code.
     */
    private long lastMsgTime;
    private String lastMsgType;
    private String nickName;
    private String userHeadUrl;
    private int userId;
    /**
     * userIsSigned and userSignLevel are ints, and the three booleans read false when they were
     * never set.
     */
    private int userIsSigned;
    private int userSex;
    private int userSignLevel;
    private boolean userIsTVip;
    private boolean userIsVip;
    private boolean userIsYVip;

    public String getLastMsgContent() {
        return lastMsgContent;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public String getLastMsgType() {
        return lastMsgType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserIsSigned() {
        return userIsSigned;
    }

    public int getUserSex() {
        return userSex;
    }

    public int getUserSignLevel() {
        return userSignLevel;
    }

    public boolean isUserIsTVip() {
        return userIsTVip;
    }

    public boolean isUserIsVip() {
        return userIsVip;
    }

    public boolean isUserIsYVip() {
        return userIsYVip;
    }
}
