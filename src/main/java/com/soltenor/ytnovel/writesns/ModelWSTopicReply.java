package com.soltenor.ytnovel.writesns;

import java.io.Serializable;

public class ModelWSTopicReply implements Serializable {

    private int id;
    private String content;
    private int floor;
    private int praiseCount;
    private long publishTime;
    private String replyContentSimple;
    private int replyCount;
    private int replyFloor;
    private String replyUserName;
    private String topicContent;
    private int topicId;
    private int userId;
    private String userHead;
    private String userName;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getFloor() {
        return floor;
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

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getReplyFloor() {
        return replyFloor;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getUserName() {
        return userName;
    }
}
