/*
 * Fetches one page of the invite-reward ranking with a GET request. It uses the same element type,
 * ModelInviteRewardTop, as the invite-count task and differs from it only in the endpoint. runTask
 * sets page and size and starts the task, and parseJson decodes 'value' with Gson and forwards the
 * list.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelInviteRewardTop;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerListForInviteRewardTop extends HttpRequestBaseTask<List<ModelInviteRewardTop>> {
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelInviteRewardTop>> iListener) {
        HttpGetPlayerListForInviteRewardTop task = new HttpGetPlayerListForInviteRewardTop();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        task.setListener(iListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getPlayerListForInviteRewardTop.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        String json = mJson.getString("value");
        // An anonymous TypeToken subclass carries the generic List<ModelInviteRewardTop> type,
        // which Gson needs because a plain class literal loses it.
        Type listType = new TypeToken<List<ModelInviteRewardTop>>() {
        }.getType();
        List<ModelInviteRewardTop> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers);
        }
    }
}
