/*
 * Stores one audio chapter both as a Gson target for chapter lists and, through the ahibernate
 * annotations, as a row of the local TableAudioChapter table. Each field maps to a column of the
 * same name.
 */
package com.soltenor.ytnovel.audios.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableAudioChapter")
public class ModelAudioChapter implements Serializable {

    @Column(name = "localId")
    @Id
    private int localId;

    /**
     * The server's chapter id, as used in the chapterId request parameter elsewhere in this code.
     */
    @Column(name = "id")
    private int id;

    @Column(name = "title")
    private String title;

    @Column(name = "audioUrl")
    private String audioUrl;

    /**
     * These int counts default to 0 when the JSON lacks them, so a chapter sent without price,
     * duration or counts reads as 0.
     */
    @Column(name = "price")
    private int price;

    @Column(name = "duration")
    private int duration;

    @Column(name = "playCount")
    private int playCount;

    @Column(name = "commentCount")
    private int commentCount;

    /**
     * createTime is a long, like ModelAudioBook's updateTime. An int would be too narrow for
     * values above 2147483647.
     */
    @Column(name = "createTime")
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
