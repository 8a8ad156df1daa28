/*
 * Holds a chapter's id, title, content, authorSay, order, publish id, type, word count, sequence
 * and updateTime, all read-only.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelServerNovelChapter implements Serializable {

    private int id;
    private String authorSay;
    private String content;
    private int orderId;
    private int publishId;
    /**
     * Both sequence and updateTime are Strings here, while ModelNovelChapter keeps sequence and
     * lastUpdateTime as longs, so moving a chapter between the two means parsing both values.
     */
    private String sequence;
    private String title;
    private int type;
    private String updateTime;
    private int wordCount;

    public int getId() {
        return id;
    }

    public String getAuthorSay() {
        return authorSay;
    }

    public String getContent() {
        return content;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getPublishId() {
        return publishId;
    }

    public String getSequence() {
        return sequence;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getWordCount() {
        return wordCount;
    }
}
