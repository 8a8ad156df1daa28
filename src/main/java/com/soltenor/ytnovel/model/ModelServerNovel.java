/*
 * Holds a novel's id, author, brief info, enable flag, name, publish id, a long sequence, an
 * updateTime String and an int version code. Only enable has a setter.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelServerNovel implements Serializable {

    private int id;
    private String author;
    private String briefInfo;
    private int enable;
    private String name;
    private int publishId;
    private long sequence;
    private String updateTime;
    /**
     * versionCode is an int like ModelNovelVersionCode's novelVersionCode, so it can go there
     * without conversion, while updateTime has to be parsed to become a long.
     */
    private int versionCode;

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getBriefInfo() {
        return briefInfo;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public int getPublishId() {
        return publishId;
    }

    public long getSequence() {
        return sequence;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
