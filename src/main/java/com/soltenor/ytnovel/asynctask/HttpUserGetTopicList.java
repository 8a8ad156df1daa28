/*
 * Fetches one page of topics. runTask puts page, size, an optional userId and an optional openId
 * into the URL parameters and starts the task. Unlike the update tasks, it does not call
 * setBackgroundRequest. retryRequest returns true. parseJson decodes the "value" string with
 * BusinessUtil.decodeKeyForObject, and Gson parses the result into a List<ModelTopic> for the
 * listener.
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

public class HttpUserGetTopicList extends HttpRequestBaseTask<List<ModelTopic>> {

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected boolean retryRequest() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getUserTopicList.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {

        String jsonStr = object.getString("value");

        // This decoding must happen before Gson parses, because only the decoded text is JSON for
        // the list.
        jsonStr = BusinessUtil.decodeKeyForObject(jsonStr);

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ModelTopic objects rather than generic maps.
        Type type = new TypeToken<List<ModelTopic>>() {
        }.getType();
        // Parsing happens even when no listener is set. It is only the callback that is skipped.
        List<ModelTopic> list = new Gson().fromJson(jsonStr, type);

        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }


    public static void runTask(int userId, int page, int size, OnHttpRequestListener<List<ModelTopic>> listener) {
        HttpUserGetTopicList task = new HttpUserGetTopicList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // A userId of 0 or below leaves the parameter out. openId is likewise added only when a
        // user is signed in.
        if (userId > 0) {
            task.getUrlParameters().put("userId", userId + "");
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
