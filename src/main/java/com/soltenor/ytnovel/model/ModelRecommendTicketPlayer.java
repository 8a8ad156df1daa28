/*
 * Holds one user who sent a ticket: an id, a header URL, a nickname, a send time as a String, sex,
 * the signing values and three boolean flags, all read-only. The signing and boolean fields use
 * the same userIs names as ModelServerConversation and ModelRewardNovel, while sex and headerUrl
 * follow ModelPlayer's names.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelRecommendTicketPlayer implements Serializable {

    private int id;
    private String headerUrl;
    private String nickName;
    private String sendTime;
    private int sex;
    private int userIsSigned;
    private int userSignLevel;
    private boolean userIsTVip;
    private boolean userIsVip;
    private boolean userIsYVip;

    public int getId() {
        return id;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public int getSex() {
        return sex;
    }

    public int getUserIsSigned() {
        return userIsSigned;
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
