/*
 * Fetches the gift catalogue as a ModelGift list without any request parameters. The caller
 * decides the background flag through runTask's first argument. parseJson decodes "value" with
 * Gson and keeps an empty list if parsing throws. It reports through the one-argument
 * responseSuccess, so no task handle reaches the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelGift;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取礼物列表
 *
 *
 */
public class HttpGetGiftList extends HttpRequestBaseTask<List<ModelGift>> {

    public HttpGetGiftList() {
        super();
    }

    public static void runTask(boolean isBackgroundTask, OnHttpRequestListener<List<ModelGift>> onHttpRequestListener) {
        HttpGetGiftList task = new HttpGetGiftList();
        task.setListener(onHttpRequestListener);
        // The caller's flag is passed straight through; nothing here defaults it.
        task.setBackgroundRequest(isBackgroundTask);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getGiftList.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        Type type = new TypeToken<List<ModelGift>>() {}.getType();
        Gson gson = new Gson();
        // This empty list is kept when Gson throws, so the listener is still called.
        List<ModelGift> list = new ArrayList<>();
        try{
            list = gson.fromJson(json.getString("value"), type);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(mListener != null){
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
