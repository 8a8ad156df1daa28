/*
 * Read-only gift with id, name, image URL and a coin value kept as a string, so callers parse it
 * before arithmetic.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelGift implements Serializable {

    private int id;
    private String coin;
    private String imageUrl;
    private String name;

    public int getId() {
        return id;
    }

    public String getCoin() {
        return coin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
