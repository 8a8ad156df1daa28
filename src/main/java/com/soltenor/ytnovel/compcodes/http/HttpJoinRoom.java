/*
 * Joins a room by POSTing its number and password, then decodes the player list plus three
 * optional extras from the reply. runTask stores roomNumber and password on the task, sets the
 * listener and starts it. getStringEntryPostData builds the form body from those fields, and
 * parseJson fills ext, lastRoom and joinRoom before passing the players to responseSuccess. A
 * listener can read those extras through the getters on the task it receives.
 */
package com.soltenor.ytnovel.compcodes.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJoinRoom extends HttpRequestBaseTask<List<ModelRoomPlayer>> {

    /**
     * Holds the raw password until getStringEntryPostData replaces it with its URL-encoded form.
     */
    private String password;
    private String ext;
    /**
     * lastRoom and joinRoom stay null when the reply lacks the matching key or its text does not
     * parse.
     */
    private ModelRoom lastRoom;
    private ModelRoom joinRoom;
    private String roomNumber;

    @Override
    public String getStringEntryPostData() {
        // password must be non-null here, because URLEncoder.encode rejects null and only
        // UnsupportedEncodingException is caught.
        try {
            password = URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: roomNumber "1024" and password "a b" give roomNumber=1024&password=a+b,
        // followed by &openId= and the id when AccountManager has user info.
        String data = "roomNumber=" + roomNumber + "&password=" + password;
        if (AccountManager.getInstance().getUserInfo() != null) {
            data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return data;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/compcode/joinRoom.php";
    }

    @Override
    protected void parseJson(JSONObject js) throws JSONException {
        // The players list is parsed first and outside any try, so a missing "value" aborts
        // parsing before the extras are read.
        String value = js.getString("value");
        Type t = new TypeToken<List<ModelRoomPlayer>>(){}.getType();
        Gson gson = new Gson();
        List<ModelRoomPlayer> list = gson.fromJson(value, t);
        // Each extra has its own try block, so one that is absent or malformed leaves its field
        // null and does not stop the others or the callback.
        try {
            ext = js.getString("ext");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String lastRoomStr = js.getString("lastRoom");
            lastRoom = gson.fromJson(lastRoomStr, ModelRoom.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String joinRoomStr = js.getString("joinRoom");
            joinRoom = gson.fromJson(joinRoomStr, ModelRoom.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public static HttpJoinRoom runTask(String roomNumber, String password, OnHttpRequestListener<List<ModelRoomPlayer>> listener) {
        HttpJoinRoom task = new HttpJoinRoom();
        task.setPassword(password);
        task.setRoomNumber(roomNumber);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public ModelRoom getLastRoom() {
        return lastRoom;
    }

    public void setLastRoom(ModelRoom lastRoom) {
        this.lastRoom = lastRoom;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public ModelRoom getJoinRoom() {
        return joinRoom;
    }

    public void setJoinRoom(ModelRoom joinRoom) {
        this.joinRoom = joinRoom;
    }
}
