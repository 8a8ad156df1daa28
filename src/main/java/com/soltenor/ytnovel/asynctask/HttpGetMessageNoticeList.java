/*
 * Loads a page of system notices as ModelMessageSystem objects and passes the list to a listener.
 * runTask sets page, size and an optional openId, then starts the task; parseJson turns the
 * response's "value" string into the list through Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelMessageSystem;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统通知
 */
public class HttpGetMessageNoticeList extends HttpRequestBaseTask<List<ModelMessageSystem>> {
    /**
     * With no user info loaded, the request carries only page and size, for example "1" and "10"
     * for the first ten notices.
     */
    public static void runTask(int page,int size,HttpRequestBaseTask.OnHttpRequestListener<List<ModelMessageSystem>> listener){
        HttpGetMessageNoticeList task = new HttpGetMessageNoticeList();
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMessageNoticeList.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        Type type = new TypeToken<List<ModelMessageSystem>>() {}.getType();
        // Empty default: a missing "value" key or malformed JSON is caught below, and the listener
        // then receives this empty list.
        List<ModelMessageSystem> array = new ArrayList<ModelMessageSystem>();
        Gson gson = new Gson();
        try {
            array = (List<ModelMessageSystem>) gson.fromJson(jsObject.getString("value"), type);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Without a listener the parsed list is dropped.
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
