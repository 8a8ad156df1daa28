/*
 * Posts a message type to the deleteAllMsg endpoint and returns the server's "value" string, with
 * this task, to the listener. runTask stores the type, marks the request as background and returns
 * the started task. The body is built from type, with openId appended only when AccountManager has
 * user info; type 1 gives "type=1".
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteAllMsg extends HttpRequestBaseTask<String> {

    private int type;

    public static HttpDeleteAllMsg runTask(int type, OnHttpRequestListener<String> listener){
        HttpDeleteAllMsg task = new HttpDeleteAllMsg();
        task.setType(type);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        String result = "type=" + type;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/deleteAllMsg.php";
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
