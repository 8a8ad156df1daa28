/*
 * Holds a keyword with start and end positions, each settable through plain setters.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelIllegalPos implements Serializable {

    /**
     * Nothing checks that startPos is at most endPos or that either lies inside any text.
     */
    private int endPos;
    private String keyword;
    private int startPos;

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }
}
