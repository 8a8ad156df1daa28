/*
 * Likes a circle comment by sending its commentId, plus openId when BusinessUtil.isBindAccount()
 * is true, as URL parameters with no post body. runTask sets the listener, marks the request as
 * background and starts it; parseJson does not read the response and only tells the listener the
 * call succeeded.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 给圈子的评论点赞
 */
public class HttpPraiseComment extends HttpRequestBaseTask<String> {

    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/praiseComment.php";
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
            // No data comes back, so the value is null; passing this lets the listener identify
            // the finished request.
            mListener.responseSuccess(null, this);
        }
    }

    /**
     * 描述：给评论点赞
     *
     * @param commentId 需要点赞的评论id
     * @param listener  接口
     */
    public static void runTask(int commentId, OnHttpRequestListener<String> listener) {
        HttpPraiseComment instance = new HttpPraiseComment();
        instance.setListener(listener);
        instance.setBackgroundRequest(true);
        // The int id becomes a decimal string parameter, e.g. 77 gives commentId "77".
        instance.getUrlParameters().put("commentId", commentId + "");
        // Guards the openId lookup; without a bound account the request carries only commentId.
        if (BusinessUtil.isBindAccount()) {
            instance.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        instance.executeMyExecutor();
    }
}
