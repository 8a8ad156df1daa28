/*
 * Loads one page of a circle's disabled users by circleId, page and size, and passes the list of
 * ModelCircleDisableUser to the listener with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelCircleDisableUser;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCircleDisableUsers extends HttpRequestBaseTask<List<ModelCircleDisableUser>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/getDisableUsers.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // There is no try/catch and no default list here, so a missing "value" or malformed JSON
        // throws out of parseJson and the listener is not called.
        String json = jo.getString("value");
        Type type = new TypeToken<List<ModelCircleDisableUser>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelCircleDisableUser> list = gson.fromJson(json, type);
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * Only circleId, page and size are sent; no openId is added.
     */
    public static void runTask(int circleId, int page, int size, OnHttpRequestListener<List<ModelCircleDisableUser>> listener) {
        HttpGetCircleDisableUsers task = new HttpGetCircleDisableUsers();
        task.getUrlParameters().put("circleId", circleId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(listener);
        task.executeMyExecutor();
    }

}
