/*
 * Holds a pos string with start and end dates, all read-only strings; nothing checks that the
 * dates are in order.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelRecommendHistory implements Serializable {

    private String endDate;
    private String pos;
    private String startDate;

    public String getEndDate() {
        return endDate;
    }

    public String getPos() {
        return pos;
    }

    public String getStartDate() {
        return startDate;
    }
}
