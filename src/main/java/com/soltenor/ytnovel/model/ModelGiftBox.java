/*
 * Read-only record with count, name, image URL and two ids, giftId and giftDataId, which are
 * separate fields and need not match.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelGiftBox implements Serializable {

    private int count;
    private String imageUrl;
    private String name;
    private int giftDataId;
    private int giftId;

    public int getCount() {
        return count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getGiftDataId() {
        return giftDataId;
    }

    public int getGiftId() {
        return giftId;
    }
}
