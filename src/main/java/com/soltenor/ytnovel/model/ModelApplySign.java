/*
 * Holds an application's state, all as read-only text: when it was made, its result, and the reply
 * with the time it was given.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelApplySign implements Serializable {

    private String applyTime;
    private String reply;
    private String replyTime;
    private String result;

    public String getApplyTime() {
        return applyTime;
    }

    public String getReply() {
        return reply;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getResult() {
        return result;
    }
}
