/*
 * Fetches the ids of the current account's circles as a list of strings, as a background request
 * whose task is returned to the caller. parseJson parses the "value" string with Gson and passes
 * the list to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyCircleIds extends HttpRequestBaseTask<List<String>> {

    /**
     * openId is sent only when AccountManager has user info. setBackgroundRequest is called before
     * executeMyExecutor, so the flag is already set when the task starts.
     */
    public static HttpGetMyCircleIds runTask(HttpRequestBaseTask.OnHttpRequestListener<List<String>> listener){
        HttpGetMyCircleIds task = new HttpGetMyCircleIds();
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/getMyCircleIds.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        Type type = new TypeToken<List<String>>() {}.getType();
        // The listener gets this empty list if reading or parsing "value" throws.
        List<String> array = new ArrayList<String>();
        Gson gson = new Gson();
        try {
            array = (List<String>) gson.fromJson(jsObject.getString("value"), type);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
