/*
 * Reads the current account's bind status as a single ModelBindStatus object. runTask adds openId
 * when an account is loaded, starts the task and returns it. parseJson maps the "value" string
 * straight to the model class with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBindStatus;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的绑定状态
 */

public class HttpGetMyBindStatus extends HttpRequestBaseTask<ModelBindStatus> {

    public static HttpGetMyBindStatus runTask(HttpRequestBaseTask.OnHttpRequestListener<ModelBindStatus> httpListener ){
        HttpGetMyBindStatus task = new HttpGetMyBindStatus();
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(httpListener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMyBindStatus.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        // The response is parsed only when a listener is set; without one, "value" is never read,
        // so a missing key goes unnoticed.
        if(this.mListener!=null){
            Gson gson = new Gson();
            ModelBindStatus bindInfo = gson.fromJson(jsObject.getString("value"), ModelBindStatus.class);
            this.mListener.responseSuccess(bindInfo,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
