/*
 * Holds one entry with a ModelBook, image and link URLs, a title, a topic id and an int type; all
 * fields are read-only, and book is null unless it is filled.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelPaoMaDeng implements Serializable {

    private ModelBook book;
    private String imageUrl;
    private String linkUrl;
    private String title;
    private int topicId;
    private int type;

    public ModelBook getBook() {
        return book;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getType() {
        return type;
    }
}
