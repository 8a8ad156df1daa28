/*
 * Describes a web page to open: a title, a URL and two int fields, browser and x5. Only title and
 * URL have setters, so the two ints can only be read.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelWeb implements Serializable {

    private int browser;
    private String title;
    private String url;
    private int x5;

    public int getBrowser() {
        return browser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getX5() {
        return x5;
    }
}
