package com.soltenor.ytnovel.audios.model;

import java.io.Serializable;

public class ModelAudioBookCommentReply implements Serializable {

    private String content;
    private String device;
    private int floor;
    private long publishTime;
    private String replyContentSimple;
    private int replyFloor;
    private String replyUserName;
    private String userHead;
    private int userId;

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

    public String getUserHead() {
        return userHead;
    }

    public int getUserId() {
        return userId;
    }
}
