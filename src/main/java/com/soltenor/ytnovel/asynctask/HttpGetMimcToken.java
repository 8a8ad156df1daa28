/*
 * Obtains a Mimc token string with a POST request and returns the task to the caller. runTask
 * marks the task as a background request before starting it. The body comes from
 * getStringEntryPostData, and the token is the response's raw "value" string.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMimcToken extends HttpRequestBaseTask<String> {

    public static HttpGetMimcToken runTask(HttpRequestBaseTask.OnHttpRequestListener<String> listener){
        HttpGetMimcToken task = new HttpGetMimcToken();
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return  task;
    }


    @Override
    public String getStringEntryPostData() {
        // When logged out, the body is just "app=ytnovel"; otherwise openId is appended as a
        // second form field.
        if (AccountManager.getInstance().getUserInfo()!=null) {
            return "app=ytnovel&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }else{
            return "app=ytnovel";
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMimcToken.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        if(this.mListener!=null){
            String value = jsObject.getString("value");
            this.mListener.responseSuccess(value,this);
        }
    }

}
