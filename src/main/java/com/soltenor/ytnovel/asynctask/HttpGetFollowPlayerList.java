/*
 * Loads one page of followed players for a given userId, and from the same response two further
 * player lists that are kept on the task. runTask sends page, size and userId as URL parameters,
 * adds openId when a user is signed in, and then starts the task. parseJson decodes "value",
 * "common" and "special" with one Gson list type. Only the "value" list goes to the listener; the
 * other two are stored in fields that can be read through the task passed back with the result.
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

/**
 * 获取关注的 player 列表
 *
 *
 */
public class HttpGetFollowPlayerList extends HttpRequestBaseTask<List<ModelPlayer>> {
    /**
     * These two lists are filled only in parseJson and stay null until a response has been parsed.
     */
    private List<ModelPlayer> commonArray;
    private List<ModelPlayer> specialArray;

    public HttpGetFollowPlayerList() {
        super();
    }

    public static void runTask(int page, int size, int userId, OnHttpRequestListener<List<ModelPlayer>> onHttpRequestListener) {
        HttpGetFollowPlayerList task = new HttpGetFollowPlayerList();
        // The ints are sent as decimal strings, for example page 2 becomes "2".
        task.getUrlParameters().put("page", page+"");
        task.getUrlParameters().put("size", size+"");

        task.getUrlParameters().put("userId", userId + "");
        // When no user info exists, openId is left out of the URL entirely rather than sent empty.
        if(AccountManager.getInstance().getUserInfo() != null){
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }

        task.setListener(onHttpRequestListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getFollowPlayerList.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        Type type = new TypeToken<List<ModelPlayer>>() {}.getType();
        Gson gson = new Gson();
        List<ModelPlayer> list = gson.fromJson(json.getString("value"), type);
        // getString throws JSONException when "common" or "special" is missing, so such a response
        // stops parsing before the listener is called.
        commonArray = gson.fromJson(json.getString("common"), type);
        specialArray = gson.fromJson(json.getString("special"), type);

        if(mListener != null){
            mListener.responseSuccess(list, this);
        }
    }

    public List<ModelPlayer> getCommonArray() {
        return commonArray;
    }

    public void setCommonArray(List<ModelPlayer> commonArray) {
        this.commonArray = commonArray;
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
