/*
 * Holds the fields shared by every community reply. HttpAddSnsTopicReply builds a subclass such as
 * ModelWSTopicReply from the decoded "value" JSON with Gson, which fills these private fields by
 * their names, so renaming a field changes which JSON key it reads. Every field is read-only
 * except praiseCount.
 */
package com.soltenor.ytnovel.writesns;

import java.io.Serializable;

/**
 * What the replies of both community forums (read-sns and write-sns) have in common: the floor, the quoted floor and the author.
 */
public class ModelSnsTopicReply implements Serializable {

    private int id;
    private String content;
    private int floor;
    private int praiseCount;
    private long publishTime;
    private String replyContentSimple;
    /**
     * The floor being quoted, the same value as the replyFloor that HttpAddSnsTopicReply sends
     * when posting.
     */
    private int replyFloor;
    private String replyUserName;
    private String userHead;
    private int userId;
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

    /**
     * The only setter here, so the count can be changed in place after a praise or its withdrawal.
     */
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
