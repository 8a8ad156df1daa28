package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelCommentReply implements Serializable {

    private int id;
    private int commentId;
    private String content;
    private String device;
    private int floor;
    private long publishTime;
    private String replyContentSimple;
    private int replyFloor;
    private String replyUserName;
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

    public int getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getDevice() {
        return device;
    }

    public int getFloor() {
        return floor;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getReplyContentSimple() {
        return replyContentSimple;
    }

    public int getReplyFloor() {
        return replyFloor;
    }

    public String getReplyUserName() {
        return replyUserName;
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
