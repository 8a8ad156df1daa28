/*
 * Holds a tags string, a title and an int type, all read-only; type reads 0 when it was never set.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelNovelTag implements Serializable {

    private String tags;
    private String title;
    private int type;

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
