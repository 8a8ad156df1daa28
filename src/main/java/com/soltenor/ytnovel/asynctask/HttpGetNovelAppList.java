/*
 * Fetches the list of ModelNovelApp entries with no request parameters and passes it to the
 * listener along with the task. parseJson starts from an empty list and replaces it with Gson's
 * result for the "value" string. Any exception there is caught and printed, so the listener is
 * still called with whatever list is held.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelNovelApp;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelAppList extends HttpRequestBaseTask<List<ModelNovelApp>> {
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getNovelAppList.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ModelNovelApp>>() {
        }.getType();
        List<ModelNovelApp> modelNovelApps = new ArrayList<>();
        // A missing "value" key or malformed JSON yields the empty list in the callback instead of
        // aborting parseJson.
        try {
            String value = jObj.getString("value");
            modelNovelApps = gson.fromJson(value, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(modelNovelApps,this);
        }
    }

    public static void runTask(OnHttpRequestListener<List<ModelNovelApp>> listener) {
        HttpGetNovelAppList httpRequest = new HttpGetNovelAppList();
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();
    }
}
