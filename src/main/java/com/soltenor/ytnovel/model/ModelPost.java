package com.soltenor.ytnovel.model;

import java.io.Serializable;

/**
 * What every post (a topic, a topic reply, a lite novel, a book comment, a comment reply) has: its id
 * and its author's user fields, the name aside (comments leave it out; see ModelUserPost).
 */
public class ModelPost implements Serializable {

    private int id;
    private String userCity;
    private String userHead;
    private int userId;
    private int userIsSigned;
    private int userSex;
    private int userSignLevel;
    private boolean userIsTVip;
    private boolean userIsVip;
    private boolean userIsYVip;

    public int getId() {
        return id;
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
