/*
 * Carries one record with an int id, a name, a url and a praise count, plus creation time, device
 * name and download app as strings. Each field has a plain getter and setter. The times are kept
 * as unparsed strings, so any parsing, ordering or formatting is left to the caller.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelBgMusicTopic implements Serializable {

    private int id;
    private String createTime;
    private String deviceName;
    private String downloadApp;
    private String name;
    /**
     * praiseCount is 0 until set, and the setter takes any int, negatives included, without a
     * range check.
     */
    private int praiseCount;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDownloadApp() {
        return downloadApp;
    }

    public void setDownloadApp(String downloadApp) {
        this.downloadApp = downloadApp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
