/*
 * Fetches one page of ModelInviteSignNovel entries for the current user and passes the list to the
 * listener together with the task. runTask sets page, size and, when available, openId as URL
 * parameters before starting. parseJson reads the "value" string and deserializes it with Gson.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelInviteSignNovel;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMyInviteSignNovel extends HttpRequestBaseTask<List<ModelInviteSignNovel>> {

    public static void runTask(int page,int size,OnHttpRequestListener<List<ModelInviteSignNovel>> listener){
        HttpGetMyInviteSignNovel httpRequest = new HttpGetMyInviteSignNovel();
        httpRequest.getUrlParameters().put("page",page+"");
        httpRequest.getUrlParameters().put("size",size+"");
        // Without user info the openId parameter is left out rather than sent empty.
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
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getMyInviteSignNovel.php";
    }

    @Override
    protected void parseJson(JSONObject jObj) throws JSONException {
        // getString throws JSONException when "value" is missing, which leaves parseJson before
        // the listener is called.
        String value = jObj.getString("value");
        Type listType = new TypeToken<List<ModelInviteSignNovel>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelInviteSignNovel> users = gson.fromJson(value, listType);
        if (mListener != null) {
            // The task itself is passed as the second argument of the callback.
            mListener.responseSuccess(users,this);
        }
    }
}
