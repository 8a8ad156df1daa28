/*
 * Pairs a device id with a nickname, both read-only strings with no setters or constructor.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelNovelBlackList implements Serializable {

    private String deviceId;
    private String nickName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getNickName() {
        return nickName;
    }
}
