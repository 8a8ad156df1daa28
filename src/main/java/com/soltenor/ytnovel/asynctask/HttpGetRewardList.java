package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelRewardNovel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of coin rewards: those given to one book (bookId), or all those an author
 * (openId) received when bookId is null; "value" is the list, handed to the single-argument
 * responseSuccess.
 */
public class HttpGetRewardList extends HttpRequestBaseTask<List<ModelRewardNovel>> {

    public static void runTask(String bookId, String openId, int page, int size, OnHttpRequestListener<List<ModelRewardNovel>> listener) {
        HttpGetRewardList task = new HttpGetRewardList();
        if (bookId != null) {
            task.getUrlParameters().put("bookId", bookId);
        }
        if (openId != null) {
            task.getUrlParameters().put("openId", openId);
        }
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRewardList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelRewardNovel> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelRewardNovel>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(list);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
