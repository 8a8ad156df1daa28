/*
 * Fetches one page of the current user's topics as ModelTopic objects, with retries enabled.
 * runTask fills the page, size and optional openId parameters and starts the task. parseJson runs
 * the "value" string through BusinessUtil.decodeKeyForObject before Gson parses it, then passes
 * the list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyTopicList extends HttpRequestBaseTask<List<ModelTopic>> {
    /**
     * Returning true opts this request into the base task's retry handling.
     */
    @Override
    protected boolean retryRequest() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMyTopicList.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        // Gson parses the result of decodeKeyForObject, not the raw "value" text from the
        // response.
        String value = BusinessUtil.decodeKeyForObject(jObj.getString("value"));
        Type listType = new TypeToken<List<ModelTopic>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelTopic> books = gson.fromJson(value, listType);
        if (mListener != null) {
            mListener.responseSuccess(books,this);
        }
    }

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelTopic>> listener) {
        HttpGetMyTopicList httpRequest = new HttpGetMyTopicList();
        httpRequest.getUrlParameters().put("page", page + "");
        httpRequest.getUrlParameters().put("size", size + "");
        // openId is included only when user info exists; otherwise only page and size are sent.
        if(AccountManager.getInstance().getUserInfo() != null){
            httpRequest.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();
    }
}
