/*
 * Stands in for the Baidu BCE SDK class com.baidubce.services.bos.model.PutObjectResponse (part of the
 * working replacement of the BOS upload): the stored object's ETag, the MD5 of its bytes in hex.
 */
package com.baidubce.services.bos.model;

public class PutObjectResponse {
    private final String eTag;

    public PutObjectResponse(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
