package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches players by keyword (nickname or id), one page; "value" is the list. A message from the
 * server about the search ("prompt", "" when absent) is kept on the task. Returns the started task.
 */
public class HttpSearchPlayerList extends HttpRequestBaseTask<List<ModelPlayer>> {
    private String prompt = "";

    public static HttpSearchPlayerList runTask(int page, int size, String keyword, OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpSearchPlayerList task = new HttpSearchPlayerList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        if (keyword != null) {
            task.getUrlParameters().put("keyword", keyword);
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/searchPlayerList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        List<ModelPlayer> list = new Gson().fromJson(jo.getString("value"), new TypeToken<List<ModelPlayer>>() {
        }.getType());
        prompt = jo.optString("prompt");
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public String getPrompt() {
        return prompt;
    }
}
