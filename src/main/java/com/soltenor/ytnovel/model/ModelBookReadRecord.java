/*
 * Maps one row of the BookReadRecord table through the ahibernate annotations, with id as the
 * primary key and bookId as its only other column.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "BookReadRecord")
public class ModelBookReadRecord implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    /**
     * Nothing here makes bookId unique, so one book can appear in several rows unless callers
     * check first.
     */
    @Column(name = "bookId")
    private int bookId;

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
}
