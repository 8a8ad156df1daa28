/*
 * Wraps a single image URL string, read-only.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelIdeaImage implements Serializable {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
