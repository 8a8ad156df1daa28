/*
 * Holds a topic id and an int type as a serializable pair, with a plain getter and setter for each
 * and no check on either value.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelBanTopicReply implements Serializable {

    private int topicId;
    private int type;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
