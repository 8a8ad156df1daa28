/*
 * Holds the fields shared by every community topic; ModelWSTopic extends it with its own flags.
 * Every field here is read-only except praiseCount, the one value that can change after the object
 * is built. Being Serializable, a topic can be put into an Intent or Bundle.
 */
package com.soltenor.ytnovel.writesns;

import java.io.Serializable;

/**
 * What the topics of both community forums (read-sns and write-sns) have in common.
 */
public class ModelSnsTopic implements Serializable {

    private int id;
    private String content;
    private long createtime;
    private int favoriteCount;
    /**
     * One string, not a list; HttpAddWSTopic likewise sends a topic's images under a single string
     * field.
     */
    private String images;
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

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getImages() {
        return images;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * The only setter here, so the praise count can be changed in place without building a new
     * topic.
     */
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
