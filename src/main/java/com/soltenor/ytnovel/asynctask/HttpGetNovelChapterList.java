/*
 * Fetches one page of a novel's chapter list as ModelServerNovelChapter objects and passes it to
 * the listener. runTask sets page, size and bookId, adds openId when BusinessUtil.isBindAccount()
 * is true, and starts the task. parseJson replaces an empty default list with Gson's parse of
 * "value". Errors are caught and printed, so a failed parse still produces a callback with the
 * empty list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelChapterList extends HttpRequestBaseTask<List<ModelServerNovelChapter>>{

    public static void runTask(int bookId,int page,int size,OnHttpRequestListener<List<ModelServerNovelChapter>> listener){
        HttpGetNovelChapterList httpRequest = new HttpGetNovelChapterList();
        httpRequest.getUrlParameters().put("page",page+"");
        httpRequest.getUrlParameters().put("size",size+"");
        httpRequest.getUrlParameters().put("bookId",bookId+"");
        // The openId gate here is BusinessUtil.isBindAccount() rather than a null check on
        // AccountManager's user info, so only a bound account sends its openId.
        if(BusinessUtil.isBindAccount()){
            httpRequest.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getNovelChapterList.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ModelServerNovelChapter>>() {
        }.getType();
        List<ModelServerNovelChapter> modelNovelApps = new ArrayList<>();
        try {
            // If "value" is missing or Gson rejects it, the exception is printed and the empty
            // list from above is kept.
            String value = jObj.getString("value");
            modelNovelApps = gson.fromJson(value, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            // The one-argument callback is used, so the listener gets only the list.
            mListener.responseSuccess(modelNovelApps);
        }
    }

}
