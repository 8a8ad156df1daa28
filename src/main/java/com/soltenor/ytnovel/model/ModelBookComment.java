/*
 * Extends ModelPost with one comment's fields: text, chapter title, device, hide flag, praise and
 * reply counts, score and a publish time held as a long. Only hide and praiseCount have setters,
 * so these two are the only values callers can change after the object is filled; every other
 * field is read-only here.
 */
package com.soltenor.ytnovel.model;

public class ModelBookComment extends ModelPost {

    private String chapterTitle;
    private String comment;
    private String device;
    private int hide;
    private int praiseCount;
    private long publishTime;
    private int replyCount;
    private int score;

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getComment() {
        return comment;
    }

    public String getDevice() {
        return device;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getScore() {
        return score;
    }
}
