/*
 * Fetches one page of novels from the new-novel list endpoint, optionally for one channel, and
 * hands the books plus the task to the listener. runTask sets the page, size and channelId
 * parameters and starts the task. parseJson deserializes the "value" string into ModelBook objects
 * with Gson and marks each one as not local before the callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNewNovelList extends HttpRequestBaseTask<List<ModelBook>> {
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getNewNovelList.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        String value = jObj.getString("value");
        Type listType = new TypeToken<List<ModelBook>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelBook> books = gson.fromJson(value, listType);
        // Every book from the response is flagged with setLocalBook(false) before the listener
        // sees it.
        for(ModelBook book:books){
            book.setLocalBook(false);
        }
        if (mListener != null) {
            mListener.responseSuccess(books,this);
        }
    }

    public static void runTask(int page, int size,String channelId, OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetNewNovelList httpRequest = new HttpGetNewNovelList();
        httpRequest.getUrlParameters().put("page", page + "");
        httpRequest.getUrlParameters().put("size", size+"");
        // A null channelId leaves the parameter out entirely.
        if(channelId!=null){
            httpRequest.getUrlParameters().put("channelId", channelId);
        }
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();
    }
}
