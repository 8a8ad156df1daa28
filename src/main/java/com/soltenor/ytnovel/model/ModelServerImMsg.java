/*
 * Holds one message: an int id, the content, the fromAccount string, a msgType string and a long
 * timestamp, all read-only.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelServerImMsg implements Serializable {

    private int id;
    private String content;
    private String fromAccount;
    private String msgType;
    private long timestamp;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getMsgType() {
        return msgType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
