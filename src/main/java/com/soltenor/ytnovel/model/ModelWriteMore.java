/*
 * Holds a start and end date as strings plus two int counts, cancel and failed; all are read-only
 * and Serializable.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelWriteMore implements Serializable {

    private int cancel;
    private String endDate;
    private int failed;
    private String startDate;

    public int getCancel() {
        return cancel;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getFailed() {
        return failed;
    }

    public String getStartDate() {
        return startDate;
    }
}
