/*
 * Likes a novel-circle topic by sending topicId and, for a bound account, openId as URL
 * parameters; there is no post body. runTask starts the task as a background request; parseJson
 * ignores the response body and notifies the listener with a null result.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 给小说圈话题点赞
 */
public class HttpPraiseTopic extends HttpRequestBaseTask<String> {

    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/praiseTopic.php";
    }

    /**
     * 描述：获取post请求的数据
     */
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * 针对请求结构返回值进行分析
     *
     * @param response 服务器返回的数据
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // The null value means success carries no data; this task is handed over as the
            // source.
            mListener.responseSuccess(null, this);
        }
    }

    /**
     * 描述: 执行为话题点赞请求
     */
    public static void runTask(int topicId, OnHttpRequestListener<String> listener) {
        HttpPraiseTopic instance = new HttpPraiseTopic();
        instance.setListener(listener);
        instance.setBackgroundRequest(true);
        // The id is turned into a string, e.g. 9 becomes "9".
        instance.getUrlParameters().put("topicId", topicId + "");
        // Only a bound account adds openId, so getUserInfo() is read only in that case.
        if (BusinessUtil.isBindAccount()) {
            instance.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        instance.executeMyExecutor();
    }
}
