/*
 * Blocks a user by sending URL parameters with no request body. The parameters are the blocked
 * user's id, the ids of the topic reply, book comment and book comment reply it stems from, and
 * the current user's openId when someone is signed in. The response's value string goes to the
 * listener. The two runTask overloads build the same parameters and differ only in whether the
 * background flag is set explicitly.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddBlackList extends HttpRequestBaseTask<String> {
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/addBlackListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * This overload leaves the background-request flag at the base class default. Ids are sent as
     * decimal strings, so an unused id of 0 still appears in the URL as "0".
     */
    public static HttpAddBlackList runTask(int blackUserId, int topicReplyId, int bookCommentId, int bookCommentReplyId, OnHttpRequestListener<String> listener) {
        HttpAddBlackList task = new HttpAddBlackList();
        // Without a signed-in user, openId is left out rather than sent empty.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.getUrlParameters().put("blackUserId", blackUserId + "");
        task.getUrlParameters().put("topicReplyId", topicReplyId + "");
        task.getUrlParameters().put("bookCommentId", bookCommentId + "");
        task.getUrlParameters().put("bookCommentReplyId", bookCommentReplyId + "");
        task.getUrlParameters().put("channel", "ytnovel");
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    /**
     * Same parameters as the other overload, plus a background flag that the caller sets before
     * execution.
     */
    public static HttpAddBlackList runTask(boolean isBackground, int blackUserId, int topicReplyId, int bookCommentId, int bookCommentReplyId, OnHttpRequestListener<String> listener) {
        HttpAddBlackList task = new HttpAddBlackList();
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.getUrlParameters().put("blackUserId", blackUserId + "");
        task.getUrlParameters().put("topicReplyId", topicReplyId + "");
        task.getUrlParameters().put("bookCommentId", bookCommentId + "");
        task.getUrlParameters().put("bookCommentReplyId", bookCommentReplyId + "");
        task.getUrlParameters().put("channel", "ytnovel");
        task.setBackgroundRequest(isBackground);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }
}
