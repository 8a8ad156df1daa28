/*
 * Fetches one page of topics posted by followed users. runTask puts page and size into the URL
 * parameters, adds openId when a user is signed in, and then starts the task. parseJson first
 * passes "value" through BusinessUtil.decodeKeyForObject and only then reads the result as a
 * ModelTopic list with Gson. It hands that list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取关注用户的动态
 *
 *
 */
public class HttpGetFollowUserTopicList extends HttpRequestBaseTask<List<ModelTopic>> {

    public HttpGetFollowUserTopicList() {
        super();
    }

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelTopic>> onHttpRequestListener) {
        HttpGetFollowUserTopicList task = new HttpGetFollowUserTopicList();
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        if(AccountManager.getInstance().getUserInfo() != null){
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }

        task.setListener(onHttpRequestListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getFollowUserTopicListV1.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // The raw "value" string is decoded first, and only the decoded result is parsed as JSON.
        String value = BusinessUtil.decodeKeyForObject(json.getString("value"));

        Type type = new TypeToken<List<ModelTopic>>() {}.getType();
        // The list starts out empty, so if Gson throws, the listener still receives an empty list
        // instead of no callback.
        List<ModelTopic> list = new ArrayList<>();
        Gson gson = new Gson();
        try{
            list = gson.fromJson(value, type);
        }catch(Exception e){
            e.printStackTrace();
        }


        if(mListener != null){
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
