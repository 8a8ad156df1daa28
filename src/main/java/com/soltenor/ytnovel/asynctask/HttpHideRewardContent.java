/*
 * Posts a form body that sets the hide flag on one reward entry, as a background request. The
 * current user's openId is added when someone is logged in. The reply's "value" string is passed
 * to the listener, and the task is returned to the caller.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHideRewardContent extends HttpRequestBaseTask<String> {
    private int rewardId;
    private int hide;

    /**
     * The rewardId and hide fields must be set before executeMyExecutor, because
     * getStringEntryPostData builds the body from them.
     */
    public static HttpHideRewardContent runTask(int hide, int rewardId, OnHttpRequestListener<String> listener) {
        HttpHideRewardContent task = new HttpHideRewardContent();
        task.setRewardId(rewardId);
        task.setHide(hide);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // Both fields are ints and need no encoding; hide=0 and rewardId=7 give
        // "rewardId=7&hide=0", with "&openId=…" added when a user is logged in.
        String data = "rewardId=" + rewardId + "&hide=" + hide;
        if (AccountManager.getInstance().getUserInfo() != null) {
            data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return data;
    }

    @Override
    protected String getUrl() {
        String url = ConstantsUtil.URL_BASE + "/BestNovel/v3/hideRewardContent.php";
        return url;
    }

    @Override
    protected void parseJson(JSONObject jobj) throws JSONException {
        if (mListener != null) {
            // A missing "value" key makes getString throw JSONException, so no success callback is
            // made here.
            mListener.responseSuccess(jobj.getString("value"), this);
        }
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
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
