package com.soltenor.ytnovel.model;

import java.io.Serializable;

/**
 * One coin pack of the buy-coin dialog, built from the "money,coin" pairs of the coinPrice
 * config (e.g. "30,3150"): money is the price in yuan, coin the coins the pack gives in all.
 */
public class ModelCoinPrice implements Serializable {

    private int money;
    private int coin;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /**
     * The coins bought at the base rate of 100 coins per yuan: 30 yuan buy 3000.
     */
    public int getBuyCoin() {
        return money * 100;
    }

    /**
     * The bonus on top of the bought coins: "30,3150" gives 150, "1,100" gives 0.
     */
    public int getSendCoin() {
        return coin - getBuyCoin();
    }
}
