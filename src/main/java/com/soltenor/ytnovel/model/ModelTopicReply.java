package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelTopicReply implements Serializable {

    private int id;
    private String content;
    private int floor;
    private String imageSize;
    private String images;
    private int praiseCount;
    private long publishTime;
    private String replyContentSimple;
    private int replyFloor;
    private String replyUserName;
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
    private int topicId;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getFloor() {
        return floor;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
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

    public int getTopicId() {
        return topicId;
    }
}
