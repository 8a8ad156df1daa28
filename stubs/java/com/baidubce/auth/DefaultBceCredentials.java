/*
 * Stands in for the Baidu BCE SDK class com.baidubce.auth.DefaultBceCredentials (part of the working
 * replacement of the BOS upload): holds the key pair; the stand-in upload does not use it.
 */
package com.baidubce.auth;

public class DefaultBceCredentials {
    private final String accessKeyId;
    private final String secretKey;

    public DefaultBceCredentials(String accessKeyId, String secretKey) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }
}
