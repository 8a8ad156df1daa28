package com.soltenor.ytnovel.writesns;

import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpAddCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a topic of either community forum (HttpAddWSTopicReply, HttpAddRSTopicReply). The body is
 * HttpAddCommentReply.encodeReply's JSON with topicId, led by an optional bookId (null leaves it out); the response's
 * "value" is decoded into the forum's reply model.
 */
public abstract class HttpAddSnsTopicReply<T extends ModelSnsTopicReply> extends HttpRequestBaseTask<T> {
    private final Class<T> modelClass;
    private String bookId;
    private String topicId;
    private String content;
    private int replyFloor;
    private int replyUserId;
    private String replyUserName;
    private String replyContentSimple;

    protected HttpAddSnsTopicReply(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Fills in the reply and starts it as a background request.
     */
    protected void start(String bookId, String content, int replyFloor, String topicId, int replyUserId,
            String replyUserName, String replyContentSimple, OnHttpRequestListener<T> listener) {
        this.bookId = bookId;
        this.content = content;
        this.replyFloor = replyFloor;
        this.topicId = topicId;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.replyContentSimple = replyContentSimple;
        setBackgroundRequest(true);
        setListener(listener);
        executeMyExecutor();
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        JSONObject jsonObject = new JSONObject();
        if (bookId != null) {
            try {
                jsonObject.put("bookId", bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return HttpAddCommentReply.encodeReply(jsonObject, topicId, content, replyFloor, replyUserId, replyUserName,
                replyContentSimple);
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // "value" arrives encoded and goes through decodeKeyForObject before Gson parses it.
        String resultString = BusinessUtil.decodeKeyForObject(jsonObject.getString("value"));
        T result = new Gson().fromJson(resultString, modelClass);
        if (mListener != null) {
            mListener.responseSuccess(result, this);
        }
    }
}
