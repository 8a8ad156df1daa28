package com.soltenor.ytnovel.readsns;

import java.io.Serializable;

public class ModelRSTopic implements Serializable {

    private int id;
    private int bookId;
    private String bookName;
    private String content;
    private long createtime;
    private int favoriteCount;
    private String images;
    private int praiseCount;
    private int replyCount;
    private String title;
    private int type;
    private String userHead;
    private int userId;
    private String userName;

    public int getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getImages() {
        return images;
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

    public String getTitle() {
        return title;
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
