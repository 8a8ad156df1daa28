/*
 * One block-list entry: a device id, an int type and a user id. Only type and userId have setters,
 * so deviceId can only be read.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelTopicBlackList implements Serializable {

    private String deviceId;
    private int type;
    private int userId;

    public String getDeviceId() {
        return deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
