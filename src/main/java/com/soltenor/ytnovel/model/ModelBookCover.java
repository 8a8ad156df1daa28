/*
 * Pairs a cover id with an image URL string through plain getters and setters; neither value is
 * validated or constrained here.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelBookCover implements Serializable {

    private int id;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
