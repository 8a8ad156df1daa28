/*
 * Read-only record of a name, count, coin string and time long, filled only reflectively or by
 * deserialization, having no setters.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelGiftExchangeHistory implements Serializable {

    private String coin;
    private int count;
    private String name;
    private long time;

    public String getCoin() {
        return coin;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
