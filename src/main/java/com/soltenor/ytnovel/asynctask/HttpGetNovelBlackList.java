/*
 * Fetches one page of ModelNovelBlackList entries for a given book and delivers them to the
 * listener. runTask sets the bookId, page and size parameters as strings and starts the task.
 * parseJson deserializes the "value" string with Gson and falls back to an empty list when reading
 * or parsing throws.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelNovelBlackList;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelBlackList extends HttpRequestBaseTask<List<ModelNovelBlackList>> {

    public static void runTask(int bookId,int page,int size,OnHttpRequestListener<List<ModelNovelBlackList>> listener){
        HttpGetNovelBlackList httpRequest = new HttpGetNovelBlackList();
        // No openId is attached; the book ID alone scopes the list. For example, bookId 15 is sent
        // as "15".
        httpRequest.getUrlParameters().put("bookId",bookId+"");
        httpRequest.getUrlParameters().put("page",page+"");
        httpRequest.getUrlParameters().put("size",size+"");
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v2/getNovelBlackList.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        Type listType = new TypeToken<List<ModelNovelBlackList>>() {
        }.getType();
        List<ModelNovelBlackList> users = new ArrayList<ModelNovelBlackList>();
        Gson gson = new Gson();
        // Exceptions are caught and printed here, so a set listener is called even after a failure
        // and receives the empty list.
        try {
            String value = jObj.getString("value");
            users = gson.fromJson(value, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(users);
        }
    }
}
