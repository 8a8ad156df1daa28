package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelBookComment implements Serializable {

    private int id;
    private String chapterTitle;
    private String comment;
    private String device;
    private int hide;
    private int praiseCount;
    private long publishTime;
    private int replyCount;
    private int score;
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

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getComment() {
        return comment;
    }

    public String getDevice() {
        return device;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getScore() {
        return score;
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
