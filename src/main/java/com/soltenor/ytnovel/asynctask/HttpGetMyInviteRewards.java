/*
 * Fetches one page of the current user's invite rewards and delivers them to the listener as a
 * ModelInviteReward list. runTask fills the page, size and optional openId URL parameters, then
 * starts the task. parseJson reads the "value" string from the response and deserializes it with
 * Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelInviteReward;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyInviteRewards extends HttpRequestBaseTask<List<ModelInviteReward>> {

    public static void runTask(int page,int size,OnHttpRequestListener<List<ModelInviteReward>> listener){
        HttpGetMyInviteRewards httpRequest = new HttpGetMyInviteRewards();
        // Page and size become strings for the parameter map; for example page 2 is stored as "2".
        httpRequest.getUrlParameters().put("page",page+"");
        httpRequest.getUrlParameters().put("size",size+"");
        // openId is added only when AccountManager holds user info, so a logged-out request goes
        // out without it.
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
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getMyInviteRewards.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        String value = jObj.getString("value");
        Type listType = new TypeToken<List<ModelInviteReward>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelInviteReward> users = gson.fromJson(value, listType);
        if (mListener != null) {
            mListener.responseSuccess(users);
        }
    }
}
