/*
 * Fetches one room's details and keeps the decoded room and player list on the task for the
 * listener to read. runTask puts roomId, and openId when AccountManager has user info, into the
 * URL parameters, then sets the listener and starts the task. parseJson fills players and room
 * before it calls responseSuccess with the response's "value" text. A listener can therefore read
 * getPlayers and getRoom from the task it is handed.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRoomInfo extends HttpRequestBaseTask<String> {

    private List<ModelRoomPlayer> players;
    private ModelRoom room;

    @Override
    public String getStringEntryPostData() {
        // No body data: roomId and openId are sent through getUrlParameters in runTask.
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/compcode/getRoomInfo.php";
    }

    @Override
    protected void parseJson(JSONObject js) throws JSONException {
        Gson g = new Gson();
        // Each optional part is parsed in its own try block, so a missing or malformed "players"
        // entry leaves players null without stopping the room parse or the callback.
        try {
            Type t = new TypeToken<List<ModelRoomPlayer>>(){}.getType();
            String ps = js.getString("players");
            players = g.fromJson(ps, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String rs = js.getString("room");
            room = g.fromJson(rs, ModelRoom.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the two optional parts, a missing "value" key throws JSONException out of
        // parseJson, and responseSuccess is not called.
        if (mListener != null) {
            mListener.responseSuccess(js.getString("value"), this);
        }
    }

    public static HttpGetRoomInfo runTask(int roomId, OnHttpRequestListener<String> listener) {
        HttpGetRoomInfo task = new HttpGetRoomInfo();
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("roomId", String.valueOf(roomId));
        // Without user info the request carries roomId alone.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    public ModelRoom getRoom() {
        return room;
    }

    public void setRoom(ModelRoom room) {
        this.room = room;
    }

    public List<ModelRoomPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<ModelRoomPlayer> players) {
        this.players = players;
    }
}
