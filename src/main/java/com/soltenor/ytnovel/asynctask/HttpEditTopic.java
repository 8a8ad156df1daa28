/*
 * Sends the edited text of a topic. runTask stores topicId and content and starts a background
 * POST. getStringEntryPostData packs them, with the logged-in user's openId, into a JSON object
 * and passes its text through Cryptor.encode to form the body. parseJson hands the reply's "value"
 * and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the new text of one of the user's own topics, as Cryptor-encoded JSON like HttpAddTopic.
 * The listener gets the response "value".
 */
public class HttpEditTopic extends HttpRequestBaseTask<String> {
    private int topicId;
    private String content;

    public static HttpEditTopic runTask(int topicId, String content, OnHttpRequestListener<String> listener) {
        HttpEditTopic task = new HttpEditTopic();
        task.setTopicId(topicId);
        task.setContent(content);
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
        // The fields travel as JSON keys rather than form pairs, so content needs no URL encoding
        // here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("topicId", topicId);
            jsonObject.put("content", content);
            if (AccountManager.getInstance().getUserInfo() != null) {
                jsonObject.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Cryptor.encode(jsonObject.toString());
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/editTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // optString yields "" when "value" is missing, so this reply never fails on that key,
            // unlike getString in the other tasks.
            mListener.responseSuccess(jo.optString("value"), this);
        }
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
