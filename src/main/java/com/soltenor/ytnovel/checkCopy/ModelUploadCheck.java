/*
 * A Serializable holder of a check URL and content; only setters exist, so nothing reads these
 * values back in this class.
 */
package com.soltenor.ytnovel.checkCopy;

import java.io.Serializable;

public class ModelUploadCheck implements Serializable {

    private String checkUrl;
    private String content;

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
