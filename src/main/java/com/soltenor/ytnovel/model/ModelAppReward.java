/*
 * Holds one app offered for a reward: its id, name, package, icon, download link, a comment flag,
 * and whether the reward was received.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelAppReward implements Serializable {

    private int id;
    private String appName;
    private String downloadUrl;
    private String iconUrl;
    private String pkgName;
    private boolean comment;
    private boolean received;

    public int getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isComment() {
        return comment;
    }

    public boolean isReceived() {
        return received;
    }

    /**
     * received is the only field with a setter, so a held object can be marked once the reward is
     * claimed.
     */
    public void setReceived(boolean received) {
        this.received = received;
    }
}
