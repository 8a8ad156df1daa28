/*
 * Fetches one page of the signed-in user's purchase history for one of three kinds of membership,
 * chosen by the type field. runTask stores type on the task before starting it, because getUrl
 * reads that field to pick the endpoint. parseJson then turns "value" into ModelBuyVipHistory
 * items for the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBuyVipHistory extends HttpRequestBaseTask<List<ModelBuyVipHistory>> {
    private int type;

    public static void runTask(int page, int size, int type,
                               OnHttpRequestListener<List<ModelBuyVipHistory>> l) {
        HttpGetBuyVipHistory task = new HttpGetBuyVipHistory();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.setType(type);
        // With no user info, the openId parameter is simply left out and the request still runs.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(l);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        // Types 1, 2 and 3 each map to their own endpoint; any other value, including the default
        // 0, returns an empty string.
        if (type == 1) {
            return ConstantsUtil.URL_BASE + "/BestNovel/v3/getBuyVipHistory.php";
        } else if (type == 2) {
            return ConstantsUtil.URL_BASE + "/BestNovel/vv/getBuyYVipHistory.php";
        } else if (type == 3) {
            return ConstantsUtil.URL_BASE + "/BestNovel/vv/getBuyTVipHistory.php";
        }
        return "";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // This local Type hides the int field of the same name inside this method.
        Type type = new TypeToken<List<ModelBuyVipHistory>>(){}.getType();
        List<ModelBuyVipHistory> buyVipHistories = new ArrayList<>();
        Gson gson = new Gson();
        // Parse errors are only printed, so the listener still gets a success with an empty list.
        try {
            buyVipHistories = gson.fromJson(jo.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(buyVipHistories, this);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
