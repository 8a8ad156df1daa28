/*
 * Likes a circle topic by sending its topicId as a URL parameter, with no post body. The user's
 * openId is added when BusinessUtil.isBindAccount() is true. runTask fills the parameters, marks
 * the request as background and starts it; parseJson ignores the reply's content and just notifies
 * the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 赞一个圈子话题
 */
public class HttpPraiseCircleTopic extends HttpRequestBaseTask<String> {

    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/praiseTopic.php";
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
            // The result is null. The task itself is passed so the caller can tell which request
            // finished.
            mListener.responseSuccess(null, this);
        }
    }

    /**
     * 描述: 给一个圈子话题点赞
     *
     * @param topicId  所要点赞的话题id
     * @param listener 接口
     */
    public static void runTask(int topicId, OnHttpRequestListener<String> listener) {
        HttpPraiseCircleTopic instance = new HttpPraiseCircleTopic();
        instance.setListener(listener);
        instance.setBackgroundRequest(true);
        instance.getUrlParameters().put("topicId", topicId + "");
        // openId is read only after this check, so getUserInfo() is not dereferenced when the
        // check fails.
        if (BusinessUtil.isBindAccount()) {
            instance.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        instance.executeMyExecutor();
    }
}
