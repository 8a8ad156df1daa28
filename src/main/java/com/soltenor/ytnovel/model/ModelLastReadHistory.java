/*
 * Records a book's id, name and type plus a chapter id, each set through a setter.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelLastReadHistory implements Serializable {

    private int bookId;
    private String bookName;
    private int bookType;
    private String chapterId;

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

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    /**
     * chapterId can be set but has no getter, so it is read back only reflectively or through
     * serialization.
     */
    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
