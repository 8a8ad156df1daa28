/*
 * Requests one page of the replies that form a conversation inside a topic. The floor range and
 * the reply id go out only as URL parameters, and getStringEntryPostData returns null, so no body
 * is sent. Gson turns "value" into the reply list for the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the conversation around one reply of a topic: the replies between floor lastFloor and
 * the reply floorId (on floor replyFloor). "value" is the list, handed to the single-argument
 * responseSuccess.
 */
public class HttpGetTopicReplyConversation extends HttpRequestBaseTask<List<ModelTopicReply>> {

    public static void runTask(int page, int size, int topicId, int lastFloor, int floorId, int replyFloor, OnHttpRequestListener<List<ModelTopicReply>> listener) {
        HttpGetTopicReplyConversation task = new HttpGetTopicReplyConversation();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("topicId", topicId + "");
        // The argument lastFloor is sent under the key "floor", not "lastFloor".
        task.getUrlParameters().put("floor", lastFloor + "");
        task.getUrlParameters().put("floorId", floorId + "");
        task.getUrlParameters().put("replyFloor", replyFloor + "");
        task.setListener(listener);
        // runTask returns nothing, so a caller cannot keep this task to tell its own result from a
        // stale one.
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getTopicReplyConversation.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelTopicReply> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelTopicReply>>() {
                }.getType());
        if (mListener != null) {
            // Only the single-argument responseSuccess is called, so the listener does not get
            // this task back.
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
