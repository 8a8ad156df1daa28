/*
 * Read-only holder of a chapter's id, title and content text plus an int a; values arrive only
 * reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelChapterContent implements Serializable {

    private int a;
    private int chapterId;
    private String content;
    private String title;

    public int getA() {
        return a;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
