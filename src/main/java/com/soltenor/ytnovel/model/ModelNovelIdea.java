/*
 * Stores one row of TableNovelIdea: a title and content, tied to a novel by both a local id and a
 * remote one. Each field maps to a column of the same name through the ahibernate annotations.
 * Every property has a getter and a setter for the mapper and for callers.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableNovelIdea")
public class ModelNovelIdea implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    @Column(name = "novelId")
    private int novelId;

    @Column(name = "remoteId")
    private int remoteId;

    @Column(name = "remoteNovelId")
    private int remoteNovelId;

    @Column(name = "title")
    private String title;

    @Column(name = "content")
    private String content;

    /**
     * The timestamps are longs, while ModelServerNovelIdea carries updateTime as a String, so a
     * copied value must be parsed to fit here.
     */
    @Column(name = "lastUpdateTime")
    private long lastUpdateTime;

    @Column(name = "lastUploadTime")
    private long lastUploadTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNovelId() {
        return novelId;
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getRemoteNovelId() {
        return remoteNovelId;
    }

    public void setRemoteNovelId(int remoteNovelId) {
        this.remoteNovelId = remoteNovelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }
}
