/*
 * Posts a reply id to the deleteGiftSendReply endpoint and returns the server's "value" string,
 * with this task, to the listener. The body is built from replyId when it is called, with openId
 * appended only when user info is available.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteGiftSendReply extends HttpRequestBaseTask<String> {

    private int replyId;

    /**
     * The argument named reportId is stored with setReplyId and sent under the key replyId, so 12
     * becomes "replyId=12". runTask also sets background mode and returns the started task.
     */
    public static HttpDeleteGiftSendReply runTask(int reportId ,OnHttpRequestListener<String> listener){
        HttpDeleteGiftSendReply task = new HttpDeleteGiftSendReply();
        task.setReplyId(reportId);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String result = "replyId=" + replyId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/deleteGiftSendReply.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if(mListener != null) {
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }
}
