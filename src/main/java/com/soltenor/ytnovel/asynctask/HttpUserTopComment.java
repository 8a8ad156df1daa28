/*
 * Posts a comment action to topBookComment.php. runTask sets cancel, bookId and commentId, runs
 * the task in the background and returns it. getStringEntryPostData builds a form body from these
 * ints and appends openId only when a user is signed in. parseJson forwards the "value" string to
 * the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUserTopComment extends HttpRequestBaseTask<String> {


    private int cancel;
    private int bookId;
    private int commentId;


    public static HttpUserTopComment runTask(int bookId, int cancel, int commentId, OnHttpRequestListener<String> listener) {
        HttpUserTopComment task = new HttpUserTopComment();
        task.setCancel(cancel);
        task.setBookId(bookId);
        task.setCommentId(commentId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();

        return task;
    }


    @Override
    public String getStringEntryPostData() {
        String str = "";
        // The ints need no encoding. commentId 12, cancel 0 and bookId 5 give
        // "commentId=12&cancel=0&bookId=5".
        str += "commentId=" + commentId + "&cancel=" + cancel + "&bookId=" + bookId;
        // When signed in, "&openId=<openId>" is appended. Otherwise the key is left out, rather
        // than sent empty.
        if (AccountManager.getInstance().getUserInfo() != null) {
            str += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }

        return str;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/topBookComment.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(object.getString("value"), this);
        }
    }

    public int getCancel() {
        return cancel;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }
}
