/*
 * Fetches one page of invited users as ModelPlayer objects and passes the list to the listener.
 * runTask puts page, size and an optional openId into the URL parameters and starts the task.
 * parseJson reads "value" from the response and deserializes it with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyInviteUsers extends HttpRequestBaseTask<List<ModelPlayer>>{

    public static void runTask(int page,int size,OnHttpRequestListener<List<ModelPlayer>> listener){
        HttpGetMyInviteUsers httpRequest = new HttpGetMyInviteUsers();
        httpRequest.getUrlParameters().put("page",page+"");
        httpRequest.getUrlParameters().put("size",size+"");
        // openId is sent only when AccountManager has user info.
        if(AccountManager.getInstance().getUserInfo() != null){
            httpRequest.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        httpRequest.setListener(listener);
        httpRequest.executeMyExecutor();
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getMyInviteUsers.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        // A missing "value" key throws JSONException here, so the listener is not called.
        String value = jObj.getString("value");
        Type listType = new TypeToken<List<ModelPlayer>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelPlayer> users = gson.fromJson(value, listType);
        if (mListener != null) {
            // The one-argument callback is used, so the listener gets the list without the task.
            mListener.responseSuccess(users);
        }
    }
}
