/*
 * Holds a signed novel's sign date, rate and two coin amounts, all as unparsed strings that read
 * null until set.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelSignedNovelInfo implements Serializable{
    /**
     * The id 1L must stay unchanged for previously serialized instances to deserialize; a new
     * value makes them throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String signDate;
    private String rate;
    private String earnCoin;
    private String rewardCoin;

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getEarnCoin() {
        return earnCoin;
    }

    public void setEarnCoin(String earnCoin) {
        this.earnCoin = earnCoin;
    }

    public String getRewardCoin() {
        return rewardCoin;
    }

    public void setRewardCoin(String rewardCoin) {
        this.rewardCoin = rewardCoin;
    }
}
