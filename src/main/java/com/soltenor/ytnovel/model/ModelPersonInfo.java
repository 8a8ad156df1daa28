/*
 * Holds a name and detail string pair, both with setters, so instances can be built and changed in
 * code rather than only filled by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelPersonInfo implements Serializable {

    private String detail;
    private String name;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
