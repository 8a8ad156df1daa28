/*
 * One book list as decoded by the book-list requests: Gson fills the private fields by name from
 * the JSON. Only getters exist, so the values are read-only after decoding. Being Serializable, it
 * travels as the "bl" intent extra.
 */
package com.soltenor.ytnovel.booklist;

import java.io.Serializable;

public class ModelBL implements Serializable {

    private int id;
    private int bookCount;
    private String brief;
    private String cover;
    private String name;
    private int userId;
    private String userName;

    public int getId() {
        return id;
    }

    public int getBookCount() {
        return bookCount;
    }

    public String getBrief() {
        return brief;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
