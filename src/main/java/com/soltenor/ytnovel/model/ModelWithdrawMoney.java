/*
 * One record of coins withdrawn as money: apply and done times, coin and money amounts and result
 * as strings, an int payment way, plus the qq and qqName strings. All fields are read-only, and
 * both amounts need parsing before any arithmetic.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelWithdrawMoney implements Serializable {

    private String applyTime;
    private String coin;
    private String doneTime;
    private String money;
    private int payWay;
    private String qq;
    private String qqName;
    private String result;

    public String getApplyTime() {
        return applyTime;
    }

    public String getCoin() {
        return coin;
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

    public String getQq() {
        return qq;
    }

    public String getQqName() {
        return qqName;
    }

    public String getResult() {
        return result;
    }
}
