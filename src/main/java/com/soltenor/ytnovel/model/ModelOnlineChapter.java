/*
 * Stores a chapter as a row of the table named chapter, where several fields map to columns with
 * other names. It also carries five values that are not mapped to any column. The mapped fields
 * have getters and setters; of the unmapped ones, only lockDown can be set, and the rest are
 * read-only.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.math.BigDecimal;

@Table(name = "chapter")
public class ModelOnlineChapter implements Serializable {

    /**
     * The Java field localId is stored in column id, so renaming the field leaves the schema
     * unchanged, but changing the column string stops rows already saved from loading into it.
     */
    @Column(name = "id")
    @Id
    private int localId;

    @Column(name = "sort")
    private int sort;

    /**
     * In the same way, publishTime lives in column time, and the other mapped fields keep their
     * column names.
     */
    @Column(name = "time")
    private long publishTime;

    @Column(name = "chapter_name")
    private String chapter_name;

    @Column(name = "nid")
    private String nid;

    @Column(name = "site")
    private String site;

    @Column(name = "ctype")
    private String ctype;

    @Column(name = "curl")
    private String curl;

    /**
     * price is an int column, unlike vipPrice below, a BigDecimal that holds exact decimal amounts
     * and is kept off the table.
     */
    @Column(name = "price")
    private int price;

    @Column(name = "wordCount")
    private int wordCount;

    @Column(name = "updateTime")
    private long updateTime;

    private BigDecimal vipPrice;
    private int lock;
    private int lockDown;
    private int readCount;
    private String earnCoin;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public BigDecimal getVipPrice() {
        return vipPrice;
    }

    public int getLock() {
        return lock;
    }

    public int getLockDown() {
        return lockDown;
    }

    public void setLockDown(int lockDown) {
        this.lockDown = lockDown;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getEarnCoin() {
        return earnCoin;
    }
}
