/*
 * Read-only ranking row: a ModelPlayer, an invite count and a total coin string.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelInviteRewardTop implements Serializable {

    private int inviteCount;
    private ModelPlayer player;
    private String totalCoin;

    public int getInviteCount() {
        return inviteCount;
    }

    public ModelPlayer getPlayer() {
        return player;
    }

    public String getTotalCoin() {
        return totalCoin;
    }
}
