/*
 * Fetches a page of the account's fans as ModelPlayerShip entries. runTask sets page, size and,
 * when logged in, openId, then starts the task. parseJson parses the "value" string with Gson and
 * hands the list to the listener. The task also returns true from retryRequest.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayerShip;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的粉丝
 */
public class HttpGetMyFanPlayerList extends HttpRequestBaseTask<List<ModelPlayerShip>>{
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMyFanPlayerListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        // This is not guarded by a try. A missing "value" key throws JSONException, and a Gson
        // failure throws an unchecked exception, both before the listener call.
        String listString = jsObject.getString("value");

        Type type = new TypeToken<List<ModelPlayerShip>>() {}.getType();
        Gson gson = new Gson();
        List<ModelPlayerShip> array = gson.fromJson(listString, type);
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    /**
     * Page 1 with size 20 is sent as "1" and "20".
     */
    public static void runTask(int page,int size,HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayerShip>> listener){
        HttpGetMyFanPlayerList task = new HttpGetMyFanPlayerList();
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }


    @Override
    protected boolean retryRequest() {
        return true;
    }
}
