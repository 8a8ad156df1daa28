/*
 * Exposes a code, creation and end times as strings, and a canBind flag, read-only: with no
 * setters, fields fill only reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelBindStatus implements Serializable {

    private String code;
    private String createTime;
    private String endTime;
    private boolean canBind;

    public String getCode() {
        return code;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isCanBind() {
        return canBind;
    }
}
