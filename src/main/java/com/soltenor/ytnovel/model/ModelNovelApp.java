/*
 * Holds an app's name, icon URL and package name as strings; with getters only, its fields are
 * filled by reflection or deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelNovelApp implements Serializable {

    private String appName;
    private String iconUrl;
    private String pkgName;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPkgName() {
        return pkgName;
    }
}
