package com.soltenor.ytnovel.audios.model;

import java.io.Serializable;

public class ModelAudioBookComment implements Serializable {

    private int id;
    private String comment;
    private int userId;
    private String chapterTitle;
    private String device;
    private long publishTime;
    private int replyCount;
    private int score;
    private String userCity;
    private String userHead;
    private int userSex;
    private boolean userIsVip;

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public int getUserId() {
        return userId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getDevice() {
        return device;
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

    public int getUserSex() {
        return userSex;
    }

    public boolean isUserIsVip() {
        return userIsVip;
    }
}
