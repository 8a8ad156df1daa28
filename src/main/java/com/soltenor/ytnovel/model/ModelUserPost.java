package com.soltenor.ytnovel.model;

import java.io.Serializable;

/**
 * What a post (a topic reply, a lite novel) has in common: its id, its praise count and its
 * author's user fields.
 */
public class ModelUserPost implements Serializable {

    private int id;
    private int praiseCount;
    private String userCity;
    private String userHead;
    private int userId;
    private int userIsSigned;
    private String userName;
    private int userSex;
    private int userSignLevel;
    private boolean userIsTVip;
    private boolean userIsVip;
    private boolean userIsYVip;

    public int getId() {
        return id;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getUserHead() {
        return userHead;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserIsSigned() {
        return userIsSigned;
    }

    public String getUserName() {
        return userName;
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
