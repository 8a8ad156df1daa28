/*
 * Carries one community topic on top of ModelUserPost's author name and praise count: text, image
 * data, counts, int flags and a creation time. Most fields can only be read. Only content, disable
 * and isTop have setters, so these three are the values callers can change on a topic they already
 * hold. Images and their sizes are each a single string, so any splitting into separate entries is
 * left to the caller.
 */
package com.soltenor.ytnovel.model;

public class ModelTopic extends ModelUserPost {

    private String additionalBook;
    private String additionalUser;
    private int canCopy;
    private String content;
    /**
     * A long, unlike the string times of the other records, so it holds a numeric time value
     * rather than formatted text.
     */
    private long createtime;
    private String deviceId;
    private int disable;
    private int favoriteCount;
    private String imageSize;
    private String images;
    private int isTop;
    private int replyCount;
    private String typeName;

    public String getAdditionalBook() {
        return additionalBook;
    }

    public String getAdditionalUser() {
        return additionalUser;
    }

    public int getCanCopy() {
        return canCopy;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDisable() {
        return disable;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getImages() {
        return images;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getTypeName() {
        return typeName;
    }
}
