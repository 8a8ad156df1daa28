/*
 * One record of coins, days, months, money as a string, a time long and a ModelPlayer, all
 * read-only, filled reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelBuyVipHistory implements Serializable {

    private int coin;
    private int day;
    private String money;
    private int month;
    private ModelPlayer player;
    private long time;

    public int getCoin() {
        return coin;
    }

    public int getDay() {
        return day;
    }

    public String getMoney() {
        return money;
    }

    public int getMonth() {
        return month;
    }

    public ModelPlayer getPlayer() {
        return player;
    }

    public long getTime() {
        return time;
    }
}
