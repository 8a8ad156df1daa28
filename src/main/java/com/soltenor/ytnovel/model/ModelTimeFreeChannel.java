/*
 * Groups a titled list of ModelTimeFreeNovel entries, each with its own date range; the fields are
 * read-only and Serializable.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;
import java.util.List;

public class ModelTimeFreeChannel implements Serializable {

    private List<ModelTimeFreeNovel> books;
    private String title;

    public List<ModelTimeFreeNovel> getBooks() {
        return books;
    }

    public String getTitle() {
        return title;
    }
}
