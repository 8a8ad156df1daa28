/*
 * One vote option of a topic: id, text and a tally. Only count has a setter, so the tally can
 * change locally while id and content stay fixed.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelTopicVoteItem implements Serializable {

    private int id;
    private String content;
    private int count;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
