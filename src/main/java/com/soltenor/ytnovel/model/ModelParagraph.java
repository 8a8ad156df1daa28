/*
 * Marks a span of lines by its start and end indices; nothing here checks that startLine does not
 * exceed endLine.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelParagraph implements Serializable {

    private int endLine;
    private int startLine;

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public int getStartLine() {
        return startLine;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }
}
