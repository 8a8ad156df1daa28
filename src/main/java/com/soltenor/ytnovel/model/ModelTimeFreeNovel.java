/*
 * Pairs a ModelBook with a start and end date kept as plain strings, so any date parsing or range
 * check is done by calling code.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelTimeFreeNovel implements Serializable {

    private String endDate;
    private ModelBook novel;
    private String startDate;

    public String getEndDate() {
        return endDate;
    }

    public ModelBook getNovel() {
        return novel;
    }

    public String getStartDate() {
        return startDate;
    }
}
