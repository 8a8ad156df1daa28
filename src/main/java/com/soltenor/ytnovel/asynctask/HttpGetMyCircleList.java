/*
 * Loads the current account's circles as ModelCircle objects and passes them to a listener.
 * runTask sets openId when an account is loaded and starts the task without returning it, so
 * callers keep no handle on it. parseJson builds the list from the response's "value" string with
 * Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyCircleList extends HttpRequestBaseTask<List<ModelCircle>> {

    public static void runTask(HttpRequestBaseTask.OnHttpRequestListener<List<ModelCircle>> listener){
        HttpGetMyCircleList task = new HttpGetMyCircleList();
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/getMyCircleList.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        Type type = new TypeToken<List<ModelCircle>>() {}.getType();
        // Fallback result: a missing "value" key or malformed JSON is caught, and this empty list
        // is delivered instead.
        List<ModelCircle> array = new ArrayList<ModelCircle>();
        Gson gson = new Gson();
        try {
            array = (List<ModelCircle>) gson.fromJson(jsObject.getString("value"), type);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Without a listener the parsed list is discarded.
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
