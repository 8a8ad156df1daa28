package com.soltenor.ytnovel.liteNovel;

import java.io.Serializable;

public class ModelLiteNovel implements Serializable {

    private int id;
    private String author;
    private String bookCover;
    private int bookId;
    private String bookName;
    private int collectCount;
    private long createtime;
    private int praiseCount;
    private int replyCount;
    private String simpleInfo;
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

    public String getAuthor() {
        return author;
    }

    public String getBookCover() {
        return bookCover;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public long getCreatetime() {
        return createtime;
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

    public String getSimpleInfo() {
        return simpleInfo;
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
