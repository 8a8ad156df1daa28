/*
 * One reward record of a signed novel as four strings (both coin amounts, a device value and a
 * time), with getters only and Serializable.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelSignedNovelReward implements Serializable {

    private String authorCoin;
    private String coin;
    private String device;
    private String time;

    public String getAuthorCoin() {
        return authorCoin;
    }

    public String getCoin() {
        return coin;
    }

    public String getDevice() {
        return device;
    }

    public String getTime() {
        return time;
    }
}
