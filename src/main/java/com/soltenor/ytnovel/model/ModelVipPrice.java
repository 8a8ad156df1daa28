/*
 * One VIP purchase option: coin cost, day and month counts as ints, with discount, prices and type
 * as strings. Price, discountPrice and month have setters, so calling code can rewrite them after
 * loading. Because the prices are strings, any arithmetic on them needs parsing first.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelVipPrice implements Serializable {

    private int coin;
    private int day;
    private String discount;
    private String discountPrice;
    private int month;
    private String price;
    private String type;

    public int getCoin() {
        return coin;
    }

    public int getDay() {
        return day;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }
}
