package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a player's circles: "value" holds the circles they own, "manageArray" and
 * "attendArray" those they manage and attend, and "hideCircle" is 1 when they hide them all. The
 * listener reads the extra parts from the task.
 */
public class HttpGetUserCircleList extends HttpRequestBaseTask<List<ModelCircle>> {
    private List<ModelCircle> manageArray = new ArrayList<>();
    private List<ModelCircle> attendArray = new ArrayList<>();
    private int hideCircle;

    public static void runTask(int userId, OnHttpRequestListener<List<ModelCircle>> listener) {
        HttpGetUserCircleList task = new HttpGetUserCircleList();
        task.getUrlParameters().put("userId", userId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/getUserCircleList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ModelCircle>>() {
        }.getType();
        List<ModelCircle> list = gson.fromJson(jo.getString("value"), type);
        if (jo.has("manageArray")) {
            manageArray = gson.fromJson(jo.getString("manageArray"), type);
        }
        if (jo.has("attendArray")) {
            attendArray = gson.fromJson(jo.getString("attendArray"), type);
        }
        hideCircle = jo.optInt("hideCircle");
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public List<ModelCircle> getManageArray() {
        return manageArray;
    }

    public List<ModelCircle> getAttendArray() {
        return attendArray;
    }

    public int getHideCircle() {
        return hideCircle;
    }
}
