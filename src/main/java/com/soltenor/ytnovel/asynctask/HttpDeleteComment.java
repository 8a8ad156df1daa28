/*
 * Deletes a comment by posting a JSON string that holds openId and commentId, passed through
 * Cryptor.encode, to the deleteComment endpoint. runTask takes openId from its caller instead of
 * reading AccountManager. getContentType is overridden to return null, and parseJson returns the
 * "value" string with this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteComment extends HttpRequestBaseTask<String> {

    private String openId;
    private int commentId;

    public static void runTask(String openId, int commentId, OnHttpRequestListener<String> listener){
        HttpDeleteComment task = new HttpDeleteComment();
        task.setListener(listener);
        task.setCommentId(commentId);
        task.setOpenId(openId);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // With openId "abc" and commentId 7 this builds {"openId":"abc","commentId":7}; commentId
        // is written as a JSON number and openId as a quoted string.
        String data = "{\"openId\":\"" + openId + "\"," +
                "\"commentId\":" + commentId + "}";

        // The body returned is the output of Cryptor.encode, not the raw JSON text.
        return Cryptor.encode(data);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/deleteComment.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if(mListener != null) {
            String value = jo.getString("value");
            mListener.responseSuccess(value, this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String getContentType() {
        return null;
    }
}
