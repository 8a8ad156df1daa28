/*
 * Maps one row of the BookReadHistory table through the ahibernate annotations: the primary key
 * id, the book's id, name and author, and a lastTime long. Each column has a plain getter and
 * setter with no checks, so any value a caller sets is what gets stored in that column.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "BookReadHistory")
public class ModelBookReadHistory implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    @Column(name = "bookId")
    private int bookId;

    @Column(name = "bookName")
    private String bookName;

    @Column(name = "author")
    private String author;

    /**
     * lastTime is a long whose unit this class doesn't fix; ordering rows by it gives recency only
     * if every writer uses one clock.
     */
    @Column(name = "lastTime")
    private long lastTime;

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

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
