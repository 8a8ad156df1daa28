/*
 * Holds an application's state as text: when it was made, when it was done, and its result.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelApplyOpen implements Serializable {

    private String applyTime;
    private String doneTime;
    private String result;

    public String getApplyTime() {
        return applyTime;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public String getResult() {
        return result;
    }
}
