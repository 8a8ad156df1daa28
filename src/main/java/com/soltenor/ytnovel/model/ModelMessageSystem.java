/*
 * Read-only system message: id, int type, title, content and a creation time long; no setters, so
 * it is filled reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelMessageSystem implements Serializable {

    private int id;
    private String content;
    private long createTime;
    private String title;
    private int type;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
