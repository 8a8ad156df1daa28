/*
 * Read-only check-in record whose time, coin, day count and account coin text are all strings, so
 * any arithmetic needs parsing.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelCheckInHistory implements Serializable {

    private String accountCoinStr;
    private String checkTime;
    private String coin;
    private String days;

    public String getAccountCoinStr() {
        return accountCoinStr;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCoin() {
        return coin;
    }

    public String getDays() {
        return days;
    }
}
