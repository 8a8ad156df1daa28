/*
 * Extends ModelPost with one reply: the comment id, its text, device, floor and publish time, plus
 * replyUserName, replyFloor and replyContentSimple for the reply it answers.
 */
package com.soltenor.ytnovel.model;

public class ModelCommentReply extends ModelPost {

    private int commentId;
    private String content;
    private String device;
    private int floor;
    private long publishTime;
    private String replyContentSimple;
    /**
     * replyFloor reads 0 and replyUserName null when unset; no ordering between floor and
     * replyFloor is enforced here.
     */
    private int replyFloor;
    private String replyUserName;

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
}
