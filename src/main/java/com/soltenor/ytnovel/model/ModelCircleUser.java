/*
 * Read-only profile of one circle member: user id, nickname, header URL, job title, sex, last
 * speak time, creator and manager flags, sign fields and three VIP flags. Flags are split between
 * int fields and boolean ones, so an int flag reads 0 when unset while a boolean one reads false.
 * Without setters, values arrive only reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelCircleUser implements Serializable {

    private String headerUrl;
    private int isCreator;
    private int isManager;
    private String jobTitle;
    private long lastSpeakTime;
    private String nickName;
    private int sex;
    private int userId;
    private int userIsSigned;
    private int userSignLevel;
    /**
     * The three VIP flags are independent booleans; nothing here keeps them mutually exclusive, so
     * several may be true at once.
     */
    private boolean userIsTVip;
    private boolean userIsVip;
    private boolean userIsYVip;

    public String getHeaderUrl() {
        return headerUrl;
    }

    public int getIsCreator() {
        return isCreator;
    }

    public int getIsManager() {
        return isManager;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public long getLastSpeakTime() {
        return lastSpeakTime;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public int getUserId() {
        return userId;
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
