/*
 * Holds an idea's id, content, title and an updateTime String, all read-only; the time must be
 * parsed to fit ModelNovelIdea's long field.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelServerNovelIdea implements Serializable {

    private int id;
    private String content;
    private String title;
    private String updateTime;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
