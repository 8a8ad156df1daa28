/*
 * Holds one dated record of a signed novel's statistics: a word count and six author or platform
 * totals. The totals stay as the strings they were set with; nothing here parses, sums or defaults
 * them, so callers do any arithmetic or formatting themselves.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelSignedNovelData implements Serializable {
    /**
     * A fixed id keeps earlier serialized copies readable after compatible field changes; altering
     * it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7976853497282986143L;

    private String date;

    /**
     * The only field held as a number; it starts at 0 and is limited to the int range.
     */
    private int totalWord;

    /**
     * Unlike ModelUserInfo.getTotalReward, these getters give null, not "0", when a total was
     * never set.
     */
    private String totalAuthorBuy;
    private String totalPlatformBuy;
    private String totalAuthorReward;
    private String totalPlatformReward;
    private String totalAuthorAd;
    private String totalAuthorVip;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotalWord() {
        return totalWord;
    }

    public void setTotalWord(int totalWord) {
        this.totalWord = totalWord;
    }

    public String getTotalAuthorBuy() {
        return totalAuthorBuy;
    }

    public void setTotalAuthorBuy(String totalAuthorBuy) {
        this.totalAuthorBuy = totalAuthorBuy;
    }

    public String getTotalPlatformBuy() {
        return totalPlatformBuy;
    }

    public void setTotalPlatformBuy(String totalPlatformBuy) {
        this.totalPlatformBuy = totalPlatformBuy;
    }

    public String getTotalAuthorReward() {
        return totalAuthorReward;
    }

    public void setTotalAuthorReward(String totalAuthorReward) {
        this.totalAuthorReward = totalAuthorReward;
    }

    public String getTotalPlatformReward() {
        return totalPlatformReward;
    }

    public void setTotalPlatformReward(String totalPlatformReward) {
        this.totalPlatformReward = totalPlatformReward;
    }

    public String getTotalAuthorAd() {
        return totalAuthorAd;
    }

    public void setTotalAuthorAd(String totalAuthorAd) {
        this.totalAuthorAd = totalAuthorAd;
    }

    public String getTotalAuthorVip() {
        return totalAuthorVip;
    }

    public void setTotalAuthorVip(String totalAuthorVip) {
        this.totalAuthorVip = totalAuthorVip;
    }
}
