/*
 * Read-only description of a circle: id, name, brief, creator id and name, creation time as a
 * long, user count, and int flags for disable, manager status and whether publishing, replying and
 * viewing are open. Having no setters, it is filled only reflectively or by deserialization and
 * then only read.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelCircle implements Serializable {

    private int id;
    private String brief;
    private long createTime;
    private int creatorUserId;
    private String creatorUserName;
    private int disable;
    private int isManager;
    private String name;
    /**
     * The open* flags are plain ints with no meaning fixed here, so callers decide which values
     * count as open.
     */
    private int openPublish;
    private int openReply;
    private int openView;
    private int userCount;

    public int getId() {
        return id;
    }

    public String getBrief() {
        return brief;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCreatorUserId() {
        return creatorUserId;
    }

    public String getCreatorUserName() {
        return creatorUserName;
    }

    public int getDisable() {
        return disable;
    }

    public int getIsManager() {
        return isManager;
    }

    public String getName() {
        return name;
    }

    public int getOpenPublish() {
        return openPublish;
    }

    public int getOpenReply() {
        return openReply;
    }

    public int getOpenView() {
        return openView;
    }

    public int getUserCount() {
        return userCount;
    }
}
