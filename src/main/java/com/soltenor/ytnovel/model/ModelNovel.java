/*
 * Maps one row of TableLocalNovel through the ahibernate annotations, keyed by localId, and keeps
 * a remoteId and a publishId beside it, so one local novel can carry two further ids. It also
 * stores title, author, info, a sequence long and two times, lastUpdateTime and lastUploadTime,
 * each with a plain getter and setter and no checks.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableLocalNovel")
public class ModelNovel implements Serializable {

    /**
     * localId is the table key; remoteId and publishId are ordinary columns that read 0 until set,
     * so 0 there can't be told from a real id of 0.
     */
    @Column(name = "localId")
    @Id
    private int localId;

    @Column(name = "remoteId")
    private int remoteId;

    @Column(name = "publishId")
    private int publishId;

    @Column(name = "title")
    private String title;

    @Column(name = "author")
    private String author;

    @Column(name = "info")
    private String info;

    /**
     * sequence is a long with no ordering rule enforced here; callers sorting by it must keep it
     * consistent themselves.
     */
    @Column(name = "sequence")
    private long sequence;

    /**
     * Comparing lastUpdateTime with lastUploadTime only makes sense if both are written from the
     * same clock and unit, which this class doesn't enforce.
     */
    @Column(name = "lastUpdateTime")
    private long lastUpdateTime;

    @Column(name = "lastUploadTime")
    private long lastUploadTime;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getPublishId() {
        return publishId;
    }

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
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
