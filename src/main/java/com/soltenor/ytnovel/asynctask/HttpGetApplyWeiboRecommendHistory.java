/*
 * Loads one page of Weibo-recommend application history for a book from the v3 endpoint and hands
 * the parsed list to the listener together with the task. runTask sends page, size and bookId as
 * decimal strings and adds openId only when account info exists.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelApplyWeiboRecommend;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetApplyWeiboRecommendHistory extends HttpRequestBaseTask<List<ModelApplyWeiboRecommend>> {

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/getApplyWeiboRecommendHistory.php";
    }

    @Override
    protected void parseJson(JSONObject jsonResult) throws JSONException {
        String value = jsonResult.getString("value");
        Type listType = new TypeToken<List<ModelApplyWeiboRecommend>>(){}.getType();
        // Gson errors are not caught, so malformed data throws out of parseJson and the listener
        // is not called.
        List<ModelApplyWeiboRecommend>  list = new Gson().fromJson(value, listType);

        if(mListener != null)
            mListener.responseSuccess(list, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * For bookId 12, page 2 and size 20, the parameters are "12", "2" and "20".
     */
    public static void runTask(int bookId, int page, int size, OnHttpRequestListener<List<ModelApplyWeiboRecommend>> 	listener){
        HttpGetApplyWeiboRecommendHistory httpGetApplyWeiboRecommendHistory = new HttpGetApplyWeiboRecommendHistory();
        httpGetApplyWeiboRecommendHistory.getUrlParameters().put("page",""+page);
        httpGetApplyWeiboRecommendHistory.getUrlParameters().put("size",""+size);
        httpGetApplyWeiboRecommendHistory.getUrlParameters().put("bookId",""+bookId);
        // Without account info the request goes out with no openId.
        if(AccountManager.getInstance().getUserInfo() != null)
            httpGetApplyWeiboRecommendHistory.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        httpGetApplyWeiboRecommendHistory.setListener(listener);
        httpGetApplyWeiboRecommendHistory.executeMyExecutor();
    }
}
