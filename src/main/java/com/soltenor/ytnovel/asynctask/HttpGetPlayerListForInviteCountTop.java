/*
 * Fetches one page of the invite-count ranking, decoded as ModelInviteRewardTop items rather than
 * ModelPlayer. runTask sets page and size as URL parameters and starts the task. parseJson turns
 * the 'value' array into a list with Gson and forwards it to the listener.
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

public class HttpGetPlayerListForInviteCountTop extends HttpRequestBaseTask<List<ModelInviteRewardTop>> {
    /**
     * No check is made on page or size; they are sent as decimal strings, e.g. page 2 becomes "2".
     */
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelInviteRewardTop>> iListener) {
        HttpGetPlayerListForInviteCountTop task = new HttpGetPlayerListForInviteCountTop();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");

        task.setListener(iListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getPlayerListForInviteCountTop.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        String json = mJson.getString("value");
        // The TypeToken fixes the element type, so the list assigned to mModelPlayers holds
        // ModelInviteRewardTop items.
        Type listType = new TypeToken<List<ModelInviteRewardTop>>() {
        }.getType();
        List<ModelInviteRewardTop> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers);
        }
    }
}
