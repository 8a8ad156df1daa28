/*
 * Row of the TablePlayHistory table, mapped through ahibernate annotations, that keeps where a
 * book was last listened to. AudioPlayerManager builds a fresh instance on each save, sets every
 * column but id, and passes it to PlayHistoryDao.updateHistory.
 */
package com.soltenor.ytnovel.audios.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TablePlayHistory")
public class ModelPlayHistory implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    @Column(name = "bookId")
    private int bookId;

    /**
     * When a chapter ends, the player stores the next chapter here with position 0, so the book
     * resumes there.
     */
    @Column(name = "lastPlayChapterId")
    private int lastPlayChapterId;

    @Column(name = "lastPlayChapterTitle")
    private String lastPlayChapterTitle;

    /**
     * Position in the chapter in ms; the player casts its long position to int, which covers about
     * 24 days.
     */
    @Column(name = "lastPlayPos")
    private int lastPlayPos;

    /**
     * Set by the player from System.currentTimeMillis() at save time.
     */
    @Column(name = "lastPlayTime")
    private long lastPlayTime;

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

    public int getLastPlayChapterId() {
        return lastPlayChapterId;
    }

    public void setLastPlayChapterId(int lastPlayChapterId) {
        this.lastPlayChapterId = lastPlayChapterId;
    }

    public String getLastPlayChapterTitle() {
        return lastPlayChapterTitle;
    }

    public void setLastPlayChapterTitle(String lastPlayChapterTitle) {
        this.lastPlayChapterTitle = lastPlayChapterTitle;
    }

    public int getLastPlayPos() {
        return lastPlayPos;
    }

    public void setLastPlayPos(int lastPlayPos) {
        this.lastPlayPos = lastPlayPos;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }
}
