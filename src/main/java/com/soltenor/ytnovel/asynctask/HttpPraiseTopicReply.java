/*
 * Likes a reply to a novel-circle topic by sending replyId, plus openId for a bound account, as
 * URL parameters with no post body. runTask wires the listener, runs the request in background
 * mode and starts it; parseJson skips the response content and only reports success with a null
 * value.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 给小说圈话题回复点赞
 */
public class HttpPraiseTopicReply extends HttpRequestBaseTask<String> {

    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/praiseTopicReply.php";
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
            // Success carries no payload, so null is sent along with this task as the source.
            mListener.responseSuccess(null, this);
        }
    }

    /**
     * 描述: 执行为话题回复点赞请求
     *
     * @param replyId  话题回复id
     * @param listener 接口
     */
    public static void runTask(int replyId, OnHttpRequestListener<String> listener) {
        HttpPraiseTopicReply instance = new HttpPraiseTopicReply();
        instance.setListener(listener);
        instance.setBackgroundRequest(true);
        // replyId is sent as text, e.g. reply 4051 gives "4051".
        instance.getUrlParameters().put("replyId", replyId + "");
        // openId is fetched only inside this branch, so the user info is never read when the
        // account check fails.
        if (BusinessUtil.isBindAccount()) {
            instance.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        instance.executeMyExecutor();
    }

}
