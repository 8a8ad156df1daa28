/*
 * Fetches one page of the send-gift ranking as ModelPlayer objects. runTask sets page and size and
 * starts the task. parseJson decodes the 'value' array with Gson and hands it to the listener
 * without the task reference.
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

public class HttpGetPlayerListForSendGiftTop extends HttpRequestBaseTask<List<ModelPlayer>> {
    /**
     * The task is not returned, so callers keep no reference to it once it has started.
     */
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelPlayer>> iListener) {

        HttpGetPlayerListForSendGiftTop task = new HttpGetPlayerListForSendGiftTop();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        task.setListener(iListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {

        return ConstantsUtil.URL_BASE + "/BestNovel/getPlayerListForSendGiftTop.php";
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
        // If 'value' holds JSON null, Gson returns null and the listener receives null.
        List<ModelPlayer> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers);

        }
    }
}
