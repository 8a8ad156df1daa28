/*
 * Serializable record of an image path with a width and a height. The setters store values as
 * given, with no check that they match the file or are positive.
 */
package com.soltenor.ytnovel.imageuploads;

import java.io.Serializable;

public class ModelScaledImage implements Serializable {

    private int imgHeight;
    private String imgPath;
    private int imgWidth;

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }
}
