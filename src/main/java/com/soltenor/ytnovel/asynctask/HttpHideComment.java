/*
 * Posts a form body that sets the hide flag on one comment and sends it as a background request.
 * The current user's openId is added when someone is logged in. The "value" string of the reply
 * goes to the listener. The task is returned so the caller can keep a reference to it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHideComment extends HttpRequestBaseTask<String> {
    private int commentId;
    private int hide;

    /**
     * Both fields are set before executeMyExecutor, because getStringEntryPostData reads them when
     * the body is built.
     */
    public static HttpHideComment runTask(int hide, int commentId, OnHttpRequestListener<String> listener) {
        HttpHideComment task = new HttpHideComment();
        task.setCommentId(commentId);
        task.setHide(hide);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // Both values are ints, so no URL encoding is needed; hide=1 and commentId=42 give
        // "commentId=42&hide=1", followed by "&openId=…" when logged in.
        String data = "commentId=" + commentId + "&hide=" + hide;
        if (AccountManager.getInstance().getUserInfo() != null) {
            data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return data;
    }

    @Override
    protected String getUrl() {
        String url = ConstantsUtil.URL_BASE + "/BestNovel/v3/hideComment.php";
        return url;
    }

    @Override
    protected void parseJson(JSONObject jobj) throws JSONException {
        if (mListener != null) {
            // getString throws JSONException when "value" is absent, and then the listener is not
            // called from here.
            mListener.responseSuccess(jobj.getString("value"), this);
        }
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
