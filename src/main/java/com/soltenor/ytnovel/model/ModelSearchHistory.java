/*
 * Stores one row of TableSearchHistory: an @Id int key, the keyword string and a long time, each
 * in a column of the same name with a getter and a setter.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableSearchHistory")
public class ModelSearchHistory implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    @Column(name = "keyword")
    private String keyword;

    /**
     * Nothing in these annotations keeps keywords unique, so one keyword can fill several rows
     * that differ only in key and time.
     */
    @Column(name = "time")
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
