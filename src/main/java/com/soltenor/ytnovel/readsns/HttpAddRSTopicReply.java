package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.writesns.HttpAddSnsTopicReply;

/**
 * Posts a reply to a readers' community topic. bookId is optional (null leaves it out). The reply
 * comes back as a ModelRSTopicReply.
 */
public class HttpAddRSTopicReply extends HttpAddSnsTopicReply<ModelRSTopicReply> {

    public HttpAddRSTopicReply() {
        super(ModelRSTopicReply.class);
    }

    /**
     * Runs as a background request and returns the started task.
     */
    public static HttpAddRSTopicReply runTask(String bookId, String content, int replyFloor, String topicId, int replyUserId,
            String replyUserName, String replyContentSimple, OnHttpRequestListener<ModelRSTopicReply> listener) {
        HttpAddRSTopicReply task = new HttpAddRSTopicReply();
        task.start(bookId, content, replyFloor, topicId, replyUserId, replyUserName, replyContentSimple, listener);
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/readsns/addRSTopicReply.php";
    }
}
