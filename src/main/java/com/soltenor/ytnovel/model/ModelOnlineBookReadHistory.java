/*
 * Holds one read-history entry: the author, the book id, the book name and a long createTime, all
 * read-only and filled without setters.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelOnlineBookReadHistory implements Serializable {

    private String author;
    private int bookId;
    private String bookName;
    private long createTime;

    public String getAuthor() {
        return author;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
