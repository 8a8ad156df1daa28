/*
 * Holds a search channel: a title, a list of key strings and a label flag, each with a setter.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;
import java.util.List;

public class ModelSearchChannel implements Serializable {

    /**
     * setKeys keeps the passed list itself rather than a copy, so later changes to that list show
     * through getKeys.
     */
    private List<String> keys;
    private String title;
    private boolean label;

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLabel() {
        return label;
    }

    public void setLabel(boolean label) {
        this.label = label;
    }
}
