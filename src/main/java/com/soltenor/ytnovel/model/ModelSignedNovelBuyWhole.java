/*
 * Same shape as ModelSignedNovelBuy without the title: coin amounts and time kept as strings, an
 * int history id, exposed only through getters.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelSignedNovelBuyWhole implements Serializable {

    private String authorCoin;
    private String coin;
    private int historyId;
    private String time;

    public String getAuthorCoin() {
        return authorCoin;
    }

    public String getCoin() {
        return coin;
    }

    public int getHistoryId() {
        return historyId;
    }

    public String getTime() {
        return time;
    }
}
