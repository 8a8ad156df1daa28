/*
 * Fetches one page of the write-data ranking as ModelWriteDataTop items via GET. runTask sets
 * page, size and a follow filter, adds the signed-in user's openId when there is one, and starts
 * the task. parseJson decodes the 'value' array with Gson and passes the list and this task to the
 * listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelWriteDataTop;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerListForWriteTop extends HttpRequestBaseTask<List<ModelWriteDataTop>> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getWriteDataPop.php";
    }


    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        String json = mJson.getString("value");
        Type listType = new TypeToken<List<ModelWriteDataTop>>() {
        }.getType();
        List<ModelWriteDataTop> mModelPlayers = new Gson().fromJson(json, listType);
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayers, this);
        }
    }

    public static void runTask(int page, int size, int followType, OnHttpRequestListener<List<ModelWriteDataTop>>
            iListener) {
        HttpGetPlayerListForWriteTop mHttpGetPlayerList = new HttpGetPlayerListForWriteTop();
        mHttpGetPlayerList.getUrlParameters().put("page", "" + page + "");
        mHttpGetPlayerList.getUrlParameters().put("size", "" + size + "");
        // followType is sent as the follow parameter without any check.
        mHttpGetPlayerList.getUrlParameters().put("follow", "" + followType + "");
        // Without a signed-in user no openId is sent, and the request goes out with page, size and
        // follow only.
        if (AccountManager.getInstance().getUserInfo() != null) {
            mHttpGetPlayerList.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo()
                    .getOpenId());
        }
        mHttpGetPlayerList.setListener(iListener);
        mHttpGetPlayerList.executeMyExecutor();
    }

}
