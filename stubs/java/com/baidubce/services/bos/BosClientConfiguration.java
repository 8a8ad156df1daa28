/*
 * Stands in for the Baidu BCE SDK class com.baidubce.services.bos.BosClientConfiguration (part of the
 * working replacement of the BOS upload): credentials and endpoint, which the stand-in upload ignores,
 * since it stores in the stand-in server.
 */
package com.baidubce.services.bos;

import com.baidubce.auth.DefaultBceCredentials;

public class BosClientConfiguration {
    private DefaultBceCredentials credentials;
    private String endpoint;

    public void setCredentials(DefaultBceCredentials credentials) {
        this.credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
