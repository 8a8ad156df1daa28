/*
 * Holds one audio book as the requests here deliver it. Gson fills it by field name from the
 * "value", "othersBooks" and "recommendNovel" JSON, and Serializable lets a whole book be
 * serialized.
 */
package com.soltenor.ytnovel.audios.model;

import java.io.Serializable;

public class ModelAudioBook implements Serializable {

    /**
     * Gson matches JSON keys to these field names directly, as no naming annotations are used, so
     * renaming a field stops it from being filled.
     */
    private int id;
    private String anchor;
    private String author;
    /**
     * Missing numeric keys leave these fields at 0, for example an avScore of 0.0 for a book sent
     * without a score.
     */
    private float avScore;
    private int chapterCount;
    private String coverImage;
    private int end;
    private String lastChapterTitle;
    private String name;
    private String overView;
    private int txtBookId;
    private String typeName;
    /**
     * avScore, end, txtBookId, typeName, updateTime and vipFree have no setters. Gson writes them
     * by reflection, so after parsing only Gson changes them.
     */
    private long updateTime;
    private int vipFree;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public float getAvScore() {
        return avScore;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getEnd() {
        return end;
    }

    public String getLastChapterTitle() {
        return lastChapterTitle;
    }

    public void setLastChapterTitle(String lastChapterTitle) {
        this.lastChapterTitle = lastChapterTitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOverView() {
        return overView;
    }

    public void setOverView(String overView) {
        this.overView = overView;
    }

    public int getTxtBookId() {
        return txtBookId;
    }

    public String getTypeName() {
        return typeName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getVipFree() {
        return vipFree;
    }
}
