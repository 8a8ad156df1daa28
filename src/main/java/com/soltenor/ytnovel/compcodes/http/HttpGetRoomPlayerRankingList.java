/*
 * Fetches the player ranking for a room identified by its room number and delivers the decoded
 * players to the listener. runTask adds roomNumber, and openId when AccountManager has user info,
 * to the URL parameters before starting the task. parseJson turns the response's "value" field
 * into a list of ModelRoomPlayer with Gson.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRoomPlayerRankingList extends HttpRequestBaseTask<List<ModelRoomPlayer>> {
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/compcode/getRoomPlayerRankingList.php";
    }

    @Override
    protected void parseJson(JSONObject js) throws JSONException {
        // Nothing here is caught: a missing "value" or invalid JSON ends parseJson with an
        // exception, and the listener is not called.
        String value = js.getString("value");
        Type t = new TypeToken<List<ModelRoomPlayer>>(){}.getType();
        Gson gson = new Gson();
        List<ModelRoomPlayer> list = gson.fromJson(value, t);
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    public static HttpGetRoomPlayerRankingList runTask(String roomNumber, OnHttpRequestListener<List<ModelRoomPlayer>> listener) {
        HttpGetRoomPlayerRankingList task = new HttpGetRoomPlayerRankingList();
        task.setBackgroundRequest(true);
        // The room is keyed by its number string, not by the numeric roomId that HttpGetRoomInfo,
        // HttpKickPlayer and HttpReadyMatch send.
        task.getUrlParameters().put("roomNumber", roomNumber);
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }
}
