/*
 * Fetches a page of fan-popularity entries for one book and hands them to the listener as a list
 * of ModelNovelFanPop. runTask fills the URL parameters, attaches the listener and starts the
 * task; parseJson later decodes the JSON array held in the response's "value" field with Gson.
 * getStringEntryPostData returns null, so the request has no body.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelNovelFanPop;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelFanPop extends
        HttpRequestBaseTask<List<ModelNovelFanPop>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v22/getNovelFanPop.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        Gson gson = new Gson();
        String data = result.getString("value");
        Type type = new TypeToken<List<ModelNovelFanPop>>() {
        }.getType();
        List<ModelNovelFanPop> list = gson.fromJson(data, type);
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    /**
     * Each int goes into the parameter map as text through +"", so page 2 becomes "2" and bookId 0
     * is still sent as "0".
     */
    public static void runTask(int page,int size,int type,int bookId,
                               HttpRequestBaseTask.OnHttpRequestListener<List<ModelNovelFanPop>> listener) {
        HttpGetNovelFanPop task = new HttpGetNovelFanPop();
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");
        task.getUrlParameters().put("type", type+"");
        task.getUrlParameters().put("bookId", bookId+"");
        task.setListener(listener);
        task.executeMyExecutor();
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
