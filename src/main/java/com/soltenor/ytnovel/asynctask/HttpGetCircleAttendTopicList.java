/*
 * Loads a page of topics from a circle's attend-topic endpoint for a given circle, page and size,
 * adding openId when a user is signed in. The listener receives the list of ModelTopic with the
 * task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCircleAttendTopicList extends HttpRequestBaseTask<List<ModelTopic>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/getAttendTopicList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

        Type type = new TypeToken<List<ModelTopic>>() {
        }.getType();
        // A parsing failure is logged, and the listener then receives this empty list rather than
        // an error.
        List<ModelTopic> res = new ArrayList<>();
        Gson g = new Gson();
        try {
            res = g.fromJson(jo.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            mListener.responseSuccess(res, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * runTask returns nothing, so the task can be reached only through the callback.
     */
    public static void runTask(int circleId, int page, int size, OnHttpRequestListener<List<ModelTopic>> listener) {
        HttpGetCircleAttendTopicList task = new HttpGetCircleAttendTopicList();
        task.getUrlParameters().put("circleId", circleId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // Without a signed-in user, the request carries only circleId, page and size.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }
}
