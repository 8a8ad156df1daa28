/*
 * Describes an app update: its version name, change log, APK link, size and MD5, package name, a
 * store flag and whether an update exists. Every field is only read here.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelAppUpdate implements Serializable {

    private String apkSize;
    private String apkUrl;
    /**
     * appstoreEnable is an int, not a boolean, and its values are not interpreted here.
     */
    private int appstoreEnable;
    private String md5;
    private String packageName;
    private String updateLog;
    private String versionName;
    private boolean hasUpate;

    public String getApkSize() {
        return apkSize;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getAppstoreEnable() {
        return appstoreEnable;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isHasUpate() {
        return hasUpate;
    }
}
