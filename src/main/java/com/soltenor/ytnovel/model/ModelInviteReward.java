/*
 * Read-only entry: a ModelPlayer, book name, reward type, reward and total coins as strings and a
 * creation time long, filled reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelInviteReward implements Serializable {

    private String bookName;
    private long createTime;
    private ModelPlayer player;
    private String rewardCoin;
    private int rewardType;
    private String totalCoin;

    public String getBookName() {
        return bookName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ModelPlayer getPlayer() {
        return player;
    }

    public String getRewardCoin() {
        return rewardCoin;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getTotalCoin() {
        return totalCoin;
    }
}
