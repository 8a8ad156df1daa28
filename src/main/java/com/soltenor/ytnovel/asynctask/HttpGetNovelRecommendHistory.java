/*
 * Fetches a page of recommendation history for one book and delivers it as a list of
 * ModelRecommendHistory. runTask sets bookId, page and size, adds openId when a user is signed in,
 * and starts the task. parseJson decodes the "value" array with Gson and passes the list with the
 * task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelRecommendHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelRecommendHistory extends HttpRequestBaseTask<List<ModelRecommendHistory>> {

    public static void runTask(int bookId, int page, int size,
                               HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendHistory>> listener) {
        HttpGetNovelRecommendHistory task = new HttpGetNovelRecommendHistory();
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // Signed-out users send no openId key at all rather than an empty value.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getNovelRecommendHistory.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        Type type = new TypeToken<List<ModelRecommendHistory>>() {
        }.getType();
        List<ModelRecommendHistory> list = new ArrayList<ModelRecommendHistory>();
        Gson gson = new Gson();
        // A missing "value" key or malformed JSON is caught and printed, so the listener still
        // gets the empty list created above. If the field holds JSON null, Gson returns null and
        // that null is delivered.
        try {
            list = gson.fromJson(result.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
