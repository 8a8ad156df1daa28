package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelTopic implements Serializable {

    private int id;
    private String additionalBook;
    private String additionalUser;
    private int canCopy;
    private String content;
    private long createtime;
    private String deviceId;
    private int disable;
    private int favoriteCount;
    private String imageSize;
    private String images;
    private int isTop;
    private int praiseCount;
    private int replyCount;
    private String typeName;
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

    public String getAdditionalBook() {
        return additionalBook;
    }

    public String getAdditionalUser() {
        return additionalUser;
    }

    public int getCanCopy() {
        return canCopy;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDisable() {
        return disable;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getImages() {
        return images;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getTypeName() {
        return typeName;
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
