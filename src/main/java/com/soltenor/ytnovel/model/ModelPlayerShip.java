/*
 * Pairs a ModelPlayer with an int ship value; both are read-only, and ship reads 0 if it was never
 * set.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelPlayerShip implements Serializable {

    private ModelPlayer player;
    private int ship;

    public ModelPlayer getPlayer() {
        return player;
    }

    public int getShip() {
        return ship;
    }
}
