/*
 * Fetches one page of the gift ranking as ModelPlayer objects. runTask puts page and size into the
 * URL parameters and starts the task. parseJson reads the 'value' array, decodes it with Gson and
 * passes the list to the listener through the one-argument responseSuccess.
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

public class HttpGetPlayerListForGiftTop extends HttpRequestBaseTask<List<ModelPlayer>> {
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelPlayer>> iListener) {

        HttpGetPlayerListForGiftTop task = new HttpGetPlayerListForGiftTop();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        task.setListener(iListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getPlayerListForGiftTop.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        // getString throws JSONException when 'value' is absent, so the listener is not called for
        // such a reply.
        String json = mJson.getString("value");
        Type listType = new TypeToken<List<ModelPlayer>>() {
        }.getType();
        List<ModelPlayer> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers);
        }
    }
}
