/*
 * Holds a name and a send time as read-only strings, the same fields as
 * ModelRecommendTicketSendHistory.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelSendRecommendTicketHistory implements Serializable {

    private String name;
    private String sendTime;

    public String getName() {
        return name;
    }

    public String getSendTime() {
        return sendTime;
    }
}
