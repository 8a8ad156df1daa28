package com.soltenor.ytnovel.writesns;

import java.io.Serializable;

public class ModelWSTopic implements Serializable {

    private int id;
    private String content;
    private long createtime;
    private int essence;
    private int favoriteCount;
    private String images;
    private int isHtml;
    private int isTop;
    private int praiseCount;
    private int replyCount;
    private int type;
    private String userHead;
    private int userId;
    private String userName;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getEssence() {
        return essence;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getImages() {
        return images;
    }

    public int getIsHtml() {
        return isHtml;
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

    public int getType() {
        return type;
    }

    public String getUserHead() {
        return userHead;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
