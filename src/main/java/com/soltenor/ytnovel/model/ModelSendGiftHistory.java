/*
 * Holds one gift-history entry: an id, a count, a name, a ModelPlayer and a long time, all
 * read-only; player is null unless it is filled.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelSendGiftHistory implements Serializable {

    private int id;
    private int count;
    private String name;
    private ModelPlayer player;
    private long time;

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public ModelPlayer getPlayer() {
        return player;
    }

    public long getTime() {
        return time;
    }
}
