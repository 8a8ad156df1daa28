/*
 * Same flow as the follow-list task, but with ModelPlayerShip entries and a different endpoint.
 * One page of followed players goes to the listener, and the list under "special" is kept on the
 * task. Because specialArray is assigned before responseSuccess, the listener can read it through
 * the task it is passed.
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

public class HttpGetMyFollowPlayerListV1 extends HttpRequestBaseTask<List<ModelPlayerShip>> {

    public static HttpGetMyFollowPlayerListV1 runTask(int page, int size, HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayerShip>> listener){
        HttpGetMyFollowPlayerListV1 task = new HttpGetMyFollowPlayerListV1();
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
     * Holds the "special" list from the latest parse; null before any response has been parsed.
     */
    private List<ModelPlayerShip> specialArray;

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getMyFollowPlayerListV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsObject) throws JSONException {
        Type type = new TypeToken<List<ModelPlayerShip>>() {}.getType();
        Gson gson = new Gson();
        List<ModelPlayerShip> array = gson.fromJson(jsObject.getString("value"), type);
        // Parsed with the same list type as "value". If this key is missing, JSONException is
        // thrown and the main list is never delivered.
        specialArray = gson.fromJson(jsObject.getString("special"), type);
        if(this.mListener!=null){
            this.mListener.responseSuccess(array,this);
        }
    }

    public List<ModelPlayerShip> getSpecialArray() {
        return specialArray;
    }

    public void setSpecialArray(List<ModelPlayerShip> specialArray) {
        this.specialArray = specialArray;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
