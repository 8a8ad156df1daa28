/*
 * A thin subclass of HttpAddSnsTopicReply that supplies the reply model class and the endpoint,
 * while the base class builds the POST body, sends it in the background and decodes the answer.
 */
package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.util.ConstantsUtil;

/**
 * Posts a reply to a writers' community topic; the reply comes back as a ModelWSTopicReply.
 */
public class HttpAddWSTopicReply extends HttpAddSnsTopicReply<ModelWSTopicReply> {

    public HttpAddWSTopicReply() {
        // The class is handed up so the base parseJson can tell Gson which concrete type to build.
        super(ModelWSTopicReply.class);
    }

    public static HttpAddWSTopicReply runTask(String content, int replyFloor, String topicId, int replyUserId,
            String replyUserName, String replyContentSimple, OnHttpRequestListener<ModelWSTopicReply> listener) {
        HttpAddWSTopicReply task = new HttpAddWSTopicReply();
        // A null bookId keeps bookId out of the body, since the base class adds it only when it is
        // non-null.
        task.start(null, content, replyFloor, topicId, replyUserId, replyUserName, replyContentSimple, listener);
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/writesns/addWSTopicReply.php";
    }
}
