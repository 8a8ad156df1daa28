package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.ConstantsUtil;

/**
 * Posts a reply to a circle topic. Same body and reply as HttpAddTopicReply (JSON encrypted with
 * Cryptor, "value" decoded into a ModelTopicReply); only the URL differs.
 */
public class HttpAddCircleTopicReply extends HttpAddTopicReply {

    /**
     * Runs as a background request and returns the started task.
     */
    public static HttpAddCircleTopicReply runTask(String content, int replyFloor, String topicId, int replyUserId,
            String replyUserName, String replyContentSimple, OnHttpRequestListener<ModelTopicReply> listener) {
        HttpAddCircleTopicReply task = new HttpAddCircleTopicReply();
        start(task, content, replyFloor, topicId, replyUserId, replyUserName, replyContentSimple, listener);
        return task;
    }

    /**
     * Fills in a task that sends HttpAddTopicReply's body and
     * starts it as a background request. HttpAddGiftSendReply starts the same way.
     */
    static void start(HttpAddTopicReply task, String content, int replyFloor, String topicId, int replyUserId,
            String replyUserName, String replyContentSimple, OnHttpRequestListener<ModelTopicReply> listener) {
        task.setTopicId(topicId);
        task.setReplyFloor(replyFloor);
        task.setReplyUserId(replyUserId);
        task.setReplyUserName(replyUserName);
        task.setReplyContentSimple(replyContentSimple);
        task.setContent(content);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/addTopicReply.php";
    }
}
