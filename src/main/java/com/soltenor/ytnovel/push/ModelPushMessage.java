/*
 * A push message as an int type plus an ext string; both fields are read-only.
 */
package com.soltenor.ytnovel.push;

import java.io.Serializable;

public class ModelPushMessage implements Serializable {

    private String ext;
    private int msgType;

    public String getExt() {
        return ext;
    }

    public int getMsgType() {
        return msgType;
    }
}
