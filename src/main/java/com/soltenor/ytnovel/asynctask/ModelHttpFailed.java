package com.soltenor.ytnovel.asynctask;

import java.io.Serializable;

/**
 * A reply whose "status" is "FAILED", parsed from the whole body. "value" is the server's message;
 * some requests add an "errorCode" that tells failures apart.
 */
public class ModelHttpFailed implements Serializable {
    private String value;
    private String errorCode;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
