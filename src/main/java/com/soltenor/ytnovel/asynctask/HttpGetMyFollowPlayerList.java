/*
 * Loads a page of followed players as ModelPlayer objects, plus a second list read from the
 * response's "special" key. parseJson stores that second list on the task before calling the
 * listener, which receives the task itself, so a listener can read getSpecialArray during the
 * callback. runTask returns the task for the same purpose.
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

public class HttpGetMyFollowPlayerList extends HttpRequestBaseTask<List<ModelPlayer>> {

    public static HttpGetMyFollowPlayerList runTask(int page, int size, HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener){
        HttpGetMyFollowPlayerList task = new HttpGetMyFollowPlayerList();
        task.getUrlParameters().put("page",page+"");
        task.getUrlParameters().put("size",size+"");
        if (AccountManager.getInstance().getUserInfo()!=null){
            task.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }


    /**
     * Null until parseJson runs; reassigned from "special" on each parse.
     */
    private List<ModelPlayer> specialArray;

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMyFollowPlayerList.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        Type type = new TypeToken<List<ModelPlayer>>() {}.getType();
        Gson gson = new Gson();
        // Both keys are read with getString outside any try, so a response missing "value" or
        // "special" throws JSONException and no listener is called.
        List<ModelPlayer> array = gson.fromJson(jsObject.getString("value"), type);
        specialArray = gson.fromJson(jsObject.getString("special"), type);
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    public List<ModelPlayer> getSpecialArray() {
        return specialArray;
    }

    public void setSpecialArray(List<ModelPlayer> specialArray) {
        this.specialArray = specialArray;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
