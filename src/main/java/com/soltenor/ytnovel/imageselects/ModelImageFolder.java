/*
 * Serializable pair of a folder name and its list of image paths, one entry of the folder filter.
 */
package com.soltenor.ytnovel.imageselects;

import java.io.Serializable;
import java.util.List;

public class ModelImageFolder implements Serializable {

    /**
     * For the all-images folder the list may begin with the two action entries, which the filter
     * adapter skips when counting.
     */
    private List<String> images;
    private String name;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The label shown on the folder filter: the folder name.
     */
    public String getDisplayName() {
        return name;
    }
}
