/*
 * A Serializable data holder for a check: a check URL, its content, an integer result and a search
 * content, each with a getter and a setter. None of its fields are checked or derived here, so any
 * value, null included, is stored as given.
 */
package com.soltenor.ytnovel.checkCopy;

import java.io.Serializable;

public class ModelCheck implements Serializable {

    private String checkUrl;
    private String content;
    private int result;
    private String searchContent;

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }
}
