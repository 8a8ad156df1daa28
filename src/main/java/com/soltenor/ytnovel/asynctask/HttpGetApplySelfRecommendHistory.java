/*
 * Fetches one page of self-recommend application history for a book from the v3 endpoint and gives
 * the parsed list to the listener along with the task. runTask sends page, size and bookId as
 * decimal strings, adds openId when account info exists, then starts the request.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelApplySelfRecommend;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplySelfRecommendHistory extends HttpRequestBaseTask<List<ModelApplySelfRecommend>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getApplySelfRecommendHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        String value = jsonResult.getString("value");
        Type listType = new TypeToken<List<ModelApplySelfRecommend>>(){}.getType();
        // There is no try/catch, so a malformed value throws out of parseJson and the listener is
        // never called.
        List<ModelApplySelfRecommend>  list = new Gson().fromJson(value, listType);

        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * For bookId 7, page 1 and size 10, the parameters are "7", "1" and "10".
     */
    public static void runTask(int bookId, int page, int size, OnHttpRequestListener<List<ModelApplySelfRecommend>> listener){
        HttpGetApplySelfRecommendHistory httpGetApplySelfRecommendHistory = new HttpGetApplySelfRecommendHistory();
        httpGetApplySelfRecommendHistory.getUrlParameters().put("page",""+page);
        httpGetApplySelfRecommendHistory.getUrlParameters().put("size",""+size);
        httpGetApplySelfRecommendHistory.getUrlParameters().put("bookId",""+bookId);
        // Guests are sent no openId, and the request still runs.
        if(AccountManager.getInstance().getUserInfo() != null)
            httpGetApplySelfRecommendHistory.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpGetApplySelfRecommendHistory.setListener(listener);
        httpGetApplySelfRecommendHistory.executeMyExecutor();
    }
}
