/*
 * Carries one reply under a topic, adding the reply text, its floor, images, a long publish time
 * and the topic id to ModelUserPost. replyFloor, replyUserName and replyContentSimple match the
 * values ActivityReplyRSTopic.addReply sends with a new reply. Only imageSize and images have
 * setters; the image data is kept as strings, so callers split it.
 */
package com.soltenor.ytnovel.model;

public class ModelTopicReply extends ModelUserPost {

    private String content;
    private int floor;
    private String imageSize;
    private String images;
    private long publishTime;
    private String replyContentSimple;
    private int replyFloor;
    private String replyUserName;
    private int topicId;

    public String getContent() {
        return content;
    }

    public int getFloor() {
        return floor;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getReplyContentSimple() {
        return replyContentSimple;
    }

    public int getReplyFloor() {
        return replyFloor;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public int getTopicId() {
        return topicId;
    }
}
