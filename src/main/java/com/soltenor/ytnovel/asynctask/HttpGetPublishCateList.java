/*
 * Fetches the list of publish categories as ModelCate objects with a GET request that takes no
 * parameters. runTask only attaches the listener and starts the task. parseJson decodes the
 * 'value' array with Gson and passes the list to the one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelCate;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPublishCateList extends HttpRequestBaseTask<List<ModelCate>> {
    public static void runTask(OnHttpRequestListener<List<ModelCate>> iListener) {
        // No URL parameters are added, so each call sends the same request.
        HttpGetPublishCateList mHttpGetPlayerList = new HttpGetPublishCateList();
        mHttpGetPlayerList.setListener(iListener);
        mHttpGetPlayerList.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/getGetPublishCateList.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        Type listType = new TypeToken<List<ModelCate>>() {
        }.getType();
        String json = mJson.getString("value");
        // The TypeToken keeps List<ModelCate> at runtime, so Gson decodes each element as a
        // ModelCate.
        List<ModelCate> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers);
        }
    }
}
