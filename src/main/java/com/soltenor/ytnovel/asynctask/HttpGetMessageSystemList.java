/*
 * Loads a page of system messages, optionally filtered by title, and delivers them as
 * ModelMessageSystem objects. runTask sets the query parameters and starts the task. parseJson
 * decodes "value" with BusinessUtil.decodeKeyForObject before Gson builds the list, then notifies
 * the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelMessageSystem;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统通知列表
 */
public class HttpGetMessageSystemList extends HttpRequestBaseTask<List<ModelMessageSystem>> {

    /**
     * A null search leaves out the title parameter, while an empty string is still sent as title.
     * openId is added only when AccountManager has user info.
     */
    public static void runTask(String search,int page,int size,HttpRequestBaseTask.OnHttpRequestListener<List<ModelMessageSystem>> listener){
        HttpGetMessageSystemList task = new HttpGetMessageSystemList();
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        if (search!=null){
            task.getUrlParameters().put("title", search);
        }
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMessageSystemListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        // Outside the try: a missing "value" key throws JSONException out of this method before
        // any listener call.
        String jsonString = BusinessUtil.decodeKeyForObject(jsObject.getString("value"));
        Type type = new TypeToken<List<ModelMessageSystem>>() {}.getType();
        // Returned unchanged if Gson fails on the decoded string.
        List<ModelMessageSystem> array = new ArrayList<ModelMessageSystem>();
        Gson gson = new Gson();
        try {
            array = (List<ModelMessageSystem>) gson.fromJson(jsonString, type);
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
