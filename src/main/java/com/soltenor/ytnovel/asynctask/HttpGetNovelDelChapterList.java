/*
 * Fetches one page of chapter entries for a book from the getNovelDelChapterList endpoint, as
 * ModelServerNovelChapter objects, and passes them to the listener. runTask sets page, size and
 * bookId, adds openId when BusinessUtil.isBindAccount() is true, and starts the task. parseJson
 * parses "value" with Gson into a list that defaults to empty. Exceptions are caught, so the
 * callback still runs after a failure.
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

public class HttpGetNovelDelChapterList extends HttpRequestBaseTask<List<ModelServerNovelChapter>> {

    public static void runTask(int bookId,int page,int size,OnHttpRequestListener<List<ModelServerNovelChapter>> listener){
        HttpGetNovelDelChapterList httpRequest = new HttpGetNovelDelChapterList();
        httpRequest.getUrlParameters().put("page",page+"");
        httpRequest.getUrlParameters().put("size",size+"");
        httpRequest.getUrlParameters().put("bookId",bookId+"");
        // The openId is gated on BusinessUtil.isBindAccount(), not on a null check of the user
        // info, so only a bound account sends it.
        if(BusinessUtil.isBindAccount()){
            httpRequest.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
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
        return ConstantsUtil.URL_BASE+"/Novel/v3/getNovelDelChapterList.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ModelServerNovelChapter>>() {
        }.getType();
        List<ModelServerNovelChapter> modelNovelApps = new ArrayList<>();
        // Both a missing "value" key and a Gson parse error are caught and printed, leaving the
        // empty list in place.
        try {
            String value = jObj.getString("value");
            modelNovelApps = gson.fromJson(value, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            // Only the list is passed; the task is not handed to this callback.
            mListener.responseSuccess(modelNovelApps);
        }
    }
}
