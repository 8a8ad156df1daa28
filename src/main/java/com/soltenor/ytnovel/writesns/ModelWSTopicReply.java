package com.soltenor.ytnovel.writesns;

/**
 * A write-sns answer: the common reply with its topic and its own answer count.
 */
public class ModelWSTopicReply extends ModelSnsTopicReply {

    private int replyCount;
    private String topicContent;
    private int topicId;

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public int getTopicId() {
        return topicId;
    }
}
