/*
 * Describes one topic image as an image string plus an int width and height. All three have
 * setters, so calling code can fill or change an entry itself.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelTopicImage implements Serializable {

    private int height;
    private String image;
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
