/*
 * Keeps three int settings with plain accessors and no validation; since no serialVersionUID is
 * declared, changing its fields changes the computed id.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelSort implements Serializable {
    private int adUnion;

    /**
     * The explicit zeros match Java's default.
     */
    private int price = 0;
    private int cPrice = 0;

    public int getAdUnion() {
        return adUnion;
    }

    public void setAdUnion(int adUnion) {
        this.adUnion = adUnion;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCPrice() {
        return cPrice;
    }

    public void setCPrice(int cPrice) {
        this.cPrice = cPrice;
    }
}
