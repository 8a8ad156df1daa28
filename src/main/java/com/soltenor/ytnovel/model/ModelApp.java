/*
 * Holds one app entry: its name, package, icon, description, download count, download link and a
 * local path. Only the link, the local path and the name have setters; the other fields are only
 * read. Being Serializable, it can travel in an Intent or a Bundle.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelApp implements Serializable {

    private String description;
    /**
     * The count is kept as text, exactly as given, not as a number.
     */
    private String downloadCount;
    private String downloadUrl;
    private String iconImage;
    private String localPath;
    private String name;
    private String packageName;

    public String getDescription() {
        return description;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }
}
