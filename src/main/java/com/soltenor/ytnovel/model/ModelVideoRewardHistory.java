/*
 * Records one video reward: the coins granted, the account coin total and the reward time, with a
 * display string for the total.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelVideoRewardHistory implements Serializable {
    private static final long serialVersionUID = 3488367473673148681L;

    /**
     * The granted amount is an int while the account total is a double, so only the total can
     * carry a fraction.
     */
    private int coin;
    private double accountCoin;
    private String rewardTime;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public double getAccountCoin() {
        return accountCoin;
    }

    public void setAccountCoin(double accountCoin) {
        this.accountCoin = accountCoin;
    }

    /**
     * Same rounding as ModelUserInfo.getCoinStr: 15.0 gives "15" and 15.26 gives "15.3".
     */
    public String getAccountCoinStr() {
        String coinStr = String.format("%.01f", accountCoin);
        return (coinStr.endsWith(".0") ? coinStr.replace(".0", "") : coinStr);
    }

    public String getRewardTime() {
        return rewardTime;
    }

    public void setRewardTime(String rewardTime) {
        this.rewardTime = rewardTime;
    }
}
