/*
 * Loads one page of the signed-in user's invite-recommend application history from the v3 endpoint
 * and gives the parsed list to the listener along with the task. runTask sets page and size, adds
 * openId when account info exists, then starts the request.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelApplyInviteRecommend;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplyInviteRecommendHistory extends HttpRequestBaseTask<List<ModelApplyInviteRecommend>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getApplyInviteRecommendHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        String value = jsonResult.getString("value");
        Type listType = new TypeToken<List<ModelApplyInviteRecommend>>(){}.getType();
        // There is no try/catch here, so a malformed value throws out of parseJson and the
        // listener is not called at all.
        List<ModelApplyInviteRecommend>  list = new Gson().fromJson(value, listType);

        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * Page and size are sent as decimal strings, so page 0 and size 20 give "0" and "20".
     */
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelApplyInviteRecommend>> listener){
        HttpGetApplyInviteRecommendHistory httpGetApplyInviteRecommendHistory = new HttpGetApplyInviteRecommendHistory();
        httpGetApplyInviteRecommendHistory.getUrlParameters().put("page",""+page);
        httpGetApplyInviteRecommendHistory.getUrlParameters().put("size",""+size);
        // Without account info no openId is sent, and the request still runs.
        if(AccountManager.getInstance().getUserInfo() != null)
            httpGetApplyInviteRecommendHistory.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpGetApplyInviteRecommendHistory.setListener(listener);
        httpGetApplyInviteRecommendHistory.executeMyExecutor();
    }
}
