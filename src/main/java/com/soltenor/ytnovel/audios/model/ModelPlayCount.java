/*
 * Row of the TablePlayCount table, mapped field by field through ahibernate annotations, recording
 * that a chapter of a book was played at a given time.
 */
package com.soltenor.ytnovel.audios.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TablePlayCount")
public class ModelPlayCount implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    @Column(name = "bookId")
    private int bookId;

    @Column(name = "chapterId")
    private int chapterId;

    /**
     * Kept as a long, so values beyond the int range fit.
     */
    @Column(name = "playTime")
    private long playTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
