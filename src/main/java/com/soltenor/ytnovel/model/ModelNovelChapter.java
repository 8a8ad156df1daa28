/*
 * Stores one chapter as a row of TableNovelChapter, mapping each field to a column of the same
 * name through the ahibernate annotations. The row holds a local key, remote and publish ids, a
 * book id, an order, a word count, the title, content and authorSay texts, a sequence, a type and
 * two timestamps. Every property has a getter and a setter, so the mapper and callers can both
 * fill and read any of them.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * The table name is part of the stored schema: changing it points the mapper at a different table,
 * and rows saved under the old name are no longer read.
 */
@Table(name = "TableNovelChapter")
public class ModelNovelChapter implements Serializable {

    @Column(name = "localId")
    @Id
    private int localId;

    @Column(name = "remoteId")
    private int remoteId;

    @Column(name = "publishId")
    private int publishId;

    @Column(name = "bookId")
    private int bookId;

    @Column(name = "orderId")
    private int orderId;

    @Column(name = "wordCount")
    private int wordCount;

    @Column(name = "title")
    private String title;

    @Column(name = "content")
    private String content;

    @Column(name = "authorSay")
    private String authorSay;

    /**
     * sequence is a long here, while ModelServerNovelChapter carries sequence as a String, so a
     * value copied between the two must be parsed.
     */
    @Column(name = "sequence")
    private long sequence;

    @Column(name = "type")
    private int type;

    /**
     * Both timestamps are longs that read 0 until they are set.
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

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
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

    public String getAuthorSay() {
        return authorSay;
    }

    public void setAuthorSay(String authorSay) {
        this.authorSay = authorSay;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
