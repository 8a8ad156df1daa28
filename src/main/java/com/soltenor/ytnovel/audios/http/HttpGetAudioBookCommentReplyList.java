/*
 * Fetches reply pages for one comment. runTask always sends page, size, commentId and needDetail,
 * then starts the task. parseJson decodes the replies and, when present, the parent comment. It
 * stores the comment on the task before the listener is called, so getComment works inside
 * responseSuccess.
 */
package com.soltenor.ytnovel.audios.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.audios.model.ModelAudioBookCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the replies to an audio book comment ("value", encoded, through
 * decodeKeyForObject). With needDetail 1 the reply also carries the comment itself ("comment", encoded
 * the same way), kept on the task.
 */
public class HttpGetAudioBookCommentReplyList extends HttpRequestBaseTask<List<ModelAudioBookCommentReply>> {
    /**
     * Null on a new task, and set only when the response carries "comment".
     */
    private ModelAudioBookComment comment;

    public static void runTask(int page, int size, int commentId, int needDetail, OnHttpRequestListener<List<ModelAudioBookCommentReply>> listener) {
        HttpGetAudioBookCommentReplyList task = new HttpGetAudioBookCommentReplyList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("commentId", commentId + "");
        // needDetail is always sent, even when it is 0. In the comment list request, by contrast,
        // chapterId is left out when it is 0.
        task.getUrlParameters().put("needDetail", needDetail + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/getAudioBookCommentReplyList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        // The TypeToken keeps the List element type, so Gson builds ModelAudioBookCommentReply
        // objects rather than maps.
        List<ModelAudioBookCommentReply> list = gson.fromJson(BusinessUtil.decodeKeyForObject(jo.getString("value")),
                new TypeToken<List<ModelAudioBookCommentReply>>() {
                }.getType());
        if (jo.has("comment")) {
            // The comment is parsed as a single object, not a list, after the same
            // decodeKeyForObject step used for the replies.
            comment = gson.fromJson(BusinessUtil.decodeKeyForObject(jo.getString("comment")), ModelAudioBookComment.class);
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public ModelAudioBookComment getComment() {
        return comment;
    }
}
