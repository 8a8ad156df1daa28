/*
 * Pairs a ModelPlayer with a coin amount kept as a String; both fields are read-only.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelNovelFanPop implements Serializable {

    private ModelPlayer player;
    private String coin;

    public ModelPlayer getPlayer() {
        return player;
    }

    public String getCoin() {
        return coin;
    }
}
