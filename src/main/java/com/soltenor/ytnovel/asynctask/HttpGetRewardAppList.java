/*
 * Requests the apps whose install earns coins and passes them to the listener. runTask adds the
 * signed-in user's openId when there is one, marks the request as background and starts it.
 * parseJson decodes the "value" string into ModelAppReward objects with Gson and hands them on
 * together with the task.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelAppReward;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the apps whose install earns coins; "value" is the list.
 */
public class HttpGetRewardAppList extends HttpRequestBaseTask<List<ModelAppReward>> {

    public static void runTask(OnHttpRequestListener<List<ModelAppReward>> listener) {
        HttpGetRewardAppList task = new HttpGetRewardAppList();
        // Without a signed-in user, the request still goes out, just with no openId.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRewardAppList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ModelAppReward objects and not plain maps.
        List<ModelAppReward> list = new Gson().fromJson(jo.getString("value"),
                new TypeToken<List<ModelAppReward>>() {
                }.getType());
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
