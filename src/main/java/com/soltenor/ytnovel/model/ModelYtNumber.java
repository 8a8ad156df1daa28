/*
 * Pairs a number string with a coin string; both are read-only and the class is Serializable.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelYtNumber implements Serializable {

    private String coin;
    private String number;

    public String getCoin() {
        return coin;
    }

    public String getNumber() {
        return number;
    }
}
