/*
 * Pairs two tag strings read-only; either is null when unset.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelHotTag2 implements Serializable {

    private String tag1;
    private String tag2;

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }
}
