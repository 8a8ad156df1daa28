/*
 * Entity for table "TableBookChapterAnalyseHistory", keyed by id, recording for a bookId the
 * modification time of the chapter file at its last analysis and a text timestamp of that
 * analysis. It holds no logic; callers set and compare the values.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableBookChapterAnalyseHistory")
public class ModelBookChapterAnalyseHistory implements Serializable {
    /**
     * The same number appears in ModelBookCharset; serial versions are checked per class, so the
     * two do not clash.
     */
    private static final long serialVersionUID = 1633106128349776826L;
    @Column(name = "bookId")
    private int bookId;

    /**
     * Kept as a long, separate from the String lastAnalyseTime. The two fields are stored
     * independently and are never derived from each other here.
     */
    @Column(name = "lastAnalyseChapterFileModifiedTime")
    private long lastAnalyseChapterFileModifiedTime;

    @Column(name = "lastAnalyseTime")
    private String lastAnalyseTime;

    @Column(name = "id")
    @Id
    private int id;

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

    public long getLastAnalyseChapterFileModifiedTime() {
        return lastAnalyseChapterFileModifiedTime;
    }

    public void setLastAnalyseChapterFileModifiedTime(long lastAnalyseChapterFileModifiedTime) {
        this.lastAnalyseChapterFileModifiedTime = lastAnalyseChapterFileModifiedTime;
    }

    public String getLastAnalyseTime() {
        return lastAnalyseTime;
    }

    public void setLastAnalyseTime(String lastAnalyseTime) {
        this.lastAnalyseTime = lastAnalyseTime;
    }
}
