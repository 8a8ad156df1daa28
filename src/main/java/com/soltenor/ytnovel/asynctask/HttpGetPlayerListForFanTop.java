/*
 * Fetches one page of the fan ranking as ModelPlayer objects with a GET request. runTask sets the
 * page and size URL parameters and starts the task. parseJson decodes the 'value' JSON array with
 * Gson and gives the list to the listener without the task.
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

public class HttpGetPlayerListForFanTop extends HttpRequestBaseTask<List<ModelPlayer>> {
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelPlayer>> iListener) {

        HttpGetPlayerListForFanTop task = new HttpGetPlayerListForFanTop();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        task.setListener(iListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getPlayerListForFanTop.php";
    }


    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        String json = mJson.getString("value");
        // The anonymous TypeToken subclass keeps List<ModelPlayer> at runtime, so Gson builds
        // ModelPlayer elements instead of generic maps.
        Type listType = new TypeToken<List<ModelPlayer>>() {
        }.getType();
        List<ModelPlayer> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers);
        }
    }
}
