/*
 * Read-only message entry combining the message itself (id, type, content, creation time, source
 * content) with references to a book, comment, topic and floor, and the sender's profile (user id,
 * nickname, head URL, city, sex, sign fields, VIP flags). With no setters, every field is filled
 * reflectively or by deserialization and then only read.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelMessagePrivate implements Serializable {

    private int id;
    /**
     * bookId, commentId and topicId each read 0 when unset, so callers can't tell an absent
     * reference from an id of 0.
     */
    private int bookId;
    private int commentId;
    private String content;
    private long createTime;
    private int floor;
    private int fromUserId;
    private String headUrl;
    private String nickName;
    private String sourceContent;
    private int topicId;
    private int type;
    private String userCity;
    /**
     * The sign fields are ints while the VIP flags below are booleans, so unset values read 0 and
     * false respectively.
     */
    private int userIsSigned;
    private int userSex;
    private int userSignLevel;
    private boolean userIsTVip;
    private boolean userIsVip;
    private boolean userIsYVip;

    public int getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getFloor() {
        return floor;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getType() {
        return type;
    }

    public String getUserCity() {
        return userCity;
    }

    public int getUserIsSigned() {
        return userIsSigned;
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
