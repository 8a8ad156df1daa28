/*
 * Serializable titled group of audio books; the book list can be replaced through setBooks, while
 * the title can only be read.
 */
package com.soltenor.ytnovel.audios.model;

import java.io.Serializable;
import java.util.List;

public class ModelAudioRecommendChannel implements Serializable {

    private List<ModelAudioBook> books;
    private String title;

    public List<ModelAudioBook> getBooks() {
        return books;
    }

    public void setBooks(List<ModelAudioBook> books) {
        this.books = books;
    }

    public String getTitle() {
        return title;
    }
}
