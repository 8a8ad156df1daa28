/*
 * One selectable head image: an int id and its image URL string, read-only and Serializable.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelUserHead implements Serializable {

    private int id;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
