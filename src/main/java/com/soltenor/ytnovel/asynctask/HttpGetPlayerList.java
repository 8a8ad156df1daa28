/*
 * Loads one page of players for a user and a list kind given by play_type. parseJson stores the
 * decoded list in the shared array field and sends an empty message to mHandler. mHandler's
 * handleMessage then passes that list to the listener, so array must be assigned before the
 * message goes out.
 */
package com.soltenor.ytnovel.asynctask;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerList extends HttpRequestBaseTask<List<ModelPlayer>> {

    private List<ModelPlayer> array;

    public static void runTask(int page, int size, int playerId,
                               String openId, String play_type, OnHttpRequestListener<List<ModelPlayer>> iListener) {
        HttpGetPlayerList task = new HttpGetPlayerList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // A non-null openId wins; playerId is sent as userId only when openId is null, so the two
        // are never sent together.
        if (openId != null) {
            task.getUrlParameters().put("openId", openId);
        } else {
            task.getUrlParameters().put("userId", playerId + "");
        }
        task.getUrlParameters().put("type", play_type);

        task.setListener(iListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getPlayerList.php";
    }


    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        String json = mJson.getString("value");
        Type listType = new TypeToken<List<ModelPlayer>>() {
        }.getType();
        List<ModelPlayer> mModelPlayers = new Gson().fromJson(json, listType);
        array = mModelPlayers;
        if (mListener != null) {
            // The message carries no data; the result reaches the listener through the array
            // field.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the task, so
     * responseSuccess runs on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mListener.responseSuccess(array);
        }
    };

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
