/*
 * Removes a player from a room by POSTing the room id together with the player's id and nickname,
 * and passes the server's "value" text to the listener. runTask stores roomId and the player on
 * the task, sets background mode and the listener, and starts it. getStringEntryPostData later
 * reads those fields to build the form body.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpKickPlayer extends HttpRequestBaseTask<String> {
    private int roomId;
    private ModelRoomPlayer roomPlayer;

    @Override
    public String getStringEntryPostData() {
        // roomPlayer and its getPlayer() must be non-null when the body is built, or this line
        // throws NullPointerException.
        String playerName = roomPlayer.getPlayer().getNickName();
        // Only the nickname is URL-encoded; if encoding throws, the exception is logged and the
        // unencoded name is sent.
        try {
            playerName = URLEncoder.encode(playerName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: roomId 7, player id 42 and nickname "Ann Lee" give
        // roomId=7&playerId=42&playerName=Ann+Lee, plus &openId= and the id when AccountManager
        // has user info.
        String data = "roomId=" + roomId +
                "&playerId=" + roomPlayer.getPlayer().getId() +
                "&playerName=" + playerName;
        if (AccountManager.getInstance().getUserInfo() != null) {
            data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return data;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/compcode/kickPlayer.php";
    }

    @Override
    protected void parseJson(JSONObject js) throws JSONException {
        if (mListener != null) {
            // A missing "value" throws JSONException and skips the callback.
            mListener.responseSuccess(js.getString("value"), this);
        }
    }

    public static HttpKickPlayer runTask(int roomId, ModelRoomPlayer player, OnHttpRequestListener<String> listener) {
        HttpKickPlayer task = new HttpKickPlayer();
        task.setListener(listener);
        task.setRoomId(roomId);
        task.setBackgroundRequest(true);
        task.setRoomPlayer(player);
        task.executeMyExecutor();
        return task;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public ModelRoomPlayer getRoomPlayer() {
        return roomPlayer;
    }

    public void setRoomPlayer(ModelRoomPlayer roomPlayer) {
        this.roomPlayer = roomPlayer;
    }
}
