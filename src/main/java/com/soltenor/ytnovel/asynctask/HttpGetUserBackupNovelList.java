package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists, page by page, the titles of the novels that another account which signed in on this
 * device (see HttpGetDeviceLoginUser) has backed up to the cloud.
 */
public class HttpGetUserBackupNovelList extends HttpRequestBaseTask<List<String>> {

    public static void runTask(int userId, int page, int size, OnHttpRequestListener<List<String>> listener) {
        HttpGetUserBackupNovelList task = new HttpGetUserBackupNovelList();
        task.getUrlParameters().put("userId", userId + "");
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // The device id lets the server check that this account really signed in on this phone.
        task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getUserBackupNovelList.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> titles = new ArrayList<String>();
        Gson gson = new Gson();
        // A missing "value" key or bad JSON is only logged; the listener then gets an empty list.
        try {
            titles = gson.fromJson(jsObject.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.mListener != null) {
            this.mListener.responseSuccess(titles, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
