/*
 * Holds one payment-history line: an info string and a long time, both read-only.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelPayHistory implements Serializable {

    private String info;
    private long time;

    public String getInfo() {
        return info;
    }

    public long getTime() {
        return time;
    }
}
