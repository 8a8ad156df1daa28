/*
 * Fetches one page of the sign ranking as ModelPlayer objects via GET. runTask, placed after
 * parseJson here, sets page and size and starts the task. parseJson decodes 'value' with Gson and
 * calls the two-argument responseSuccess, so the listener also gets this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerListForSignTop extends HttpRequestBaseTask<List<ModelPlayer>> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getPlayerListForSignTop.php";
    }


    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        String json = mJson.getString("value");
        Type listType = new TypeToken<List<ModelPlayer>>() {
        }.getType();
        // Gson builds each element from its JSON object by field name; keys that ModelPlayer has
        // no field for are skipped.
        List<ModelPlayer> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers, this);
        }
    }

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelPlayer>> iListener) {
        HttpGetPlayerListForSignTop task = new HttpGetPlayerListForSignTop();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setListener(iListener);
        task.executeMyExecutor();
    }

}
