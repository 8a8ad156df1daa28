/*
 * Bookmark entity for table "TableBookMark", keyed by id and tied to a book through bookId. It
 * holds a creation time, an integer autoCreate flag and a reading position: startPos,
 * startContent, percent and lastReadChapter. These position fields use the same column names and
 * types as the matching fields of ModelBook. The class is plain accessors with no logic.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableBookMark")
public class ModelBookMark implements Serializable {
    private static final long serialVersionUID = 9158220195420185809L;
    @Column(name = "bookId")
    private int bookId;

    @Column(name = "time")
    private long time;

    /**
     * Stored as an int rather than a boolean; this class does not check or restrict its values.
     */
    @Column(name = "autoCreate")
    private int autoCreate;

    @Column(name = "startPos")
    private int startPos;

    @Column(name = "startContent")
    private String startContent;

    /**
     * Position percentage kept as a String, as in ModelBook, so no numeric range is enforced here.
     */
    @Column(name = "percent")
    private String percent;

    @Column(name = "lastReadChapter")
    private int lastReadChapter;

    /**
     * Primary key; several bookmarks may share one bookId, because bookId is not part of the key.
     */
    @Column(name = "id")
    @Id
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAutoCreate() {
        return autoCreate;
    }

    public void setAutoCreate(int autoCreate) {
        this.autoCreate = autoCreate;
    }

    public String getStartContent() {
        return startContent;
    }

    public void setStartContent(String startContent) {
        this.startContent = startContent;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getLastReadChapter() {
        return lastReadChapter;
    }

    public void setLastReadChapter(int lastReadChapter) {
        this.lastReadChapter = lastReadChapter;
    }
}
