/*
 * One withdrawal record: payout account and holder name, apply and done times, amount and result
 * as strings, and an int payment way. Every field is read-only, and the money string must be
 * parsed before any arithmetic.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelWithdrawInviteSign implements Serializable {

    private String account;
    private String accountName;
    private String applyTime;
    private String doneTime;
    private String money;
    private int payWay;
    private String result;

    public String getAccount() {
        return account;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public String getMoney() {
        return money;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getResult() {
        return result;
    }
}
