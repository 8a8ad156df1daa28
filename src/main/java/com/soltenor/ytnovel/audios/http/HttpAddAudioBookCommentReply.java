/*
 * runTask assigns the seven reply fields straight into a new task, with no setters, then starts it
 * and returns it. isPost, getUrl and getStringEntryPostData give the request its method, address
 * and body, and the body is built entirely by HttpAddCommentReply.encodeBody. parseJson hands the
 * parsed reply to the listener, if one is set.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.soltenor.ytnovel.asynctask.HttpAddCommentReply;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioBookCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to an audio book comment. The body is the one of HttpAddCommentReply, and the
 * response's "value" is decoded into a ModelAudioBookCommentReply.
 */
public class HttpAddAudioBookCommentReply extends HttpRequestBaseTask<ModelAudioBookCommentReply> {
    private String bookId;
    private String content;
    private int replyFloor;
    private String commentId;
    private String replyUserId;
    private String replyUserName;
    private String replyContentSimple;

    /**
     * Runs as a background request and returns the started task.
     */
    public static HttpAddAudioBookCommentReply runTask(String bookId, String content, int replyFloor, String commentId,
            String replyUserId, String replyUserName, String replyContentSimple,
            OnHttpRequestListener<ModelAudioBookCommentReply> listener) {
        HttpAddAudioBookCommentReply task = new HttpAddAudioBookCommentReply();
        task.bookId = bookId;
        task.content = content;
        task.replyFloor = replyFloor;
        task.commentId = commentId;
        task.replyUserId = replyUserId;
        task.replyUserName = replyUserName;
        task.replyContentSimple = replyContentSimple;
        // Same background flag and executor start as HttpAddAudioBookComment.runTask.
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // encodeBody takes commentId before content and replyFloor, unlike runTask's order;
        // swapping bookId, commentId or content here would still compile, since all three are
        // Strings, but would send each value under another field.
        return HttpAddCommentReply.encodeBody(bookId, commentId, content, replyFloor, replyUserId, replyUserName, replyContentSimple);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/addAudioBookCommentReply.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // "value" arrives encoded and goes through decodeKeyForObject before Gson parses it.
        String resultString = BusinessUtil.decodeKeyForObject(jsonObject.getString("value"));
        ModelAudioBookCommentReply result = new Gson().fromJson(resultString, ModelAudioBookCommentReply.class);
        // With no listener the reply is parsed and then discarded; a missing "value" key makes
        // getString throw a JSONException out of parseJson before this point.
        if (mListener != null) {
            mListener.responseSuccess(result, this);
        }
    }
}
