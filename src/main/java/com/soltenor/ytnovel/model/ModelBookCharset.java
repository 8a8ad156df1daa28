/*
 * Entity for table "TableBookCharset", keyed by id, caching a charset name for a book file. It
 * records the file path, an int hash of that path, the file modification time at analysis and the
 * analysis time as text. All accessors are plain and do no validation.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableBookCharset")
public class ModelBookCharset implements Serializable {
    private static final long serialVersionUID = 1633106128349776826L;
    @Column(name = "charset")
    private String charset;

    @Column(name = "lastAnalyseTime")
    private String lastAnalyseTime;

    @Column(name = "id")
    @Id
    private int id;

    /**
     * Long modification time of the file when its charset was recorded, stored separately from the
     * text lastAnalyseTime.
     */
    @Column(name = "lastFileModifiedTime")
    private long lastFileModifiedTime;

    @Column(name = "bookFilePath")
    private String bookFilePath;

    /**
     * Set independently of bookFilePath, since neither setter computes the other. A caller that
     * changes the path must update this value too, or lookups by hash and by path will disagree.
     */
    @Column(name = "pathHashCode")
    private int pathHashCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLastAnalyseTime() {
        return lastAnalyseTime;
    }

    public void setLastAnalyseTime(String lastAnalyseTime) {
        this.lastAnalyseTime = lastAnalyseTime;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public long getLastFileModifiedTime() {
        return lastFileModifiedTime;
    }

    public void setLastFileModifiedTime(long lastFileModifiedTime) {
        this.lastFileModifiedTime = lastFileModifiedTime;
    }

    public String getBookFilePath() {
        return bookFilePath;
    }

    public void setBookFilePath(String bookFilePath) {
        this.bookFilePath = bookFilePath;
    }

    public int getPathHashCode() {
        return pathHashCode;
    }

    public void setPathHashCode(int pathHashCode) {

        this.pathHashCode = pathHashCode;
    }
}
