/*
 * Stands in for the Qiniu SDK class com.qiniu.android.http.ResponseInfo (part of the working replacement
 * of the Qiniu upload): the outcome of one upload; error is null when it succeeded.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    public final String error;

    public ResponseInfo(String error) {
        this.error = error;
    }
}
