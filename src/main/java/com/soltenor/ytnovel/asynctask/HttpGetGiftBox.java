/*
 * Fetches the signed-in user's gift boxes as a ModelGiftBox list. The only request parameter is
 * openId. runTask adds it only when user info exists, so without a signed-in user the request goes
 * out with no parameters at all. parseJson decodes "value" with Gson and falls back to an empty
 * list when parsing throws. It hands the list and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelGiftBox;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取礼品盒
 *
 *
 */
public class HttpGetGiftBox extends HttpRequestBaseTask<List<ModelGiftBox>> {

    public HttpGetGiftBox() {
        super();
    }

    public static void runTask(OnHttpRequestListener<List<ModelGiftBox>> onHttpRequestListener) {
        HttpGetGiftBox task = new HttpGetGiftBox();
        task.setListener(onHttpRequestListener);
        // Without user info, no openId is sent.
        if(AccountManager.getInstance().getUserInfo() != null){
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }

        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getGiftBox.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        Type type = new TypeToken<List<ModelGiftBox>>() {}.getType();
        // An empty list is delivered instead when Gson throws.
        List<ModelGiftBox> list = new ArrayList<>();
        Gson gson = new Gson();
        try {
            list = gson.fromJson(json.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mListener != null){
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
