/*
 * Pairs two ModelSearchHistory entries read-only; either may be null if unset.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelHotSearch2 implements Serializable {

    private ModelSearchHistory search1;
    private ModelSearchHistory search2;

    public ModelSearchHistory getSearch1() {
        return search1;
    }

    public ModelSearchHistory getSearch2() {
        return search2;
    }
}
