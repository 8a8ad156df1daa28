/*
 * Read-only holder of a subject's id, title, description and image URL; without setters its fields
 * fill only reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelBookSubject implements Serializable {

    private int id;
    private String description;
    private String imageUrl;
    private String title;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
