/*
 * Asks the server how a feedback message was handled and passes the integer status to the
 * listener. It also keeps the handler's name and the handling time on the task. runTask sends
 * openId and msgId as URL parameters with no post body. parseJson stores opUserName and doneTime
 * in fields before the callback, so the listener can read them through the task it receives.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 查询反馈处理结果
 */
public class HttpQueryDoneResult extends HttpRequestBaseTask<Integer> {
    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/queryDoneResult.php";
    }

    /**
     * 描述：获取post请求的数据
     */
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    /**
     * Set by parseJson from the response and null until a reply has been parsed; the getters
     * expose them to the listener.
     */
    private String opUserName;
    private String doneTime;

    /**
     * 针对请求结构返回值进行分析
     *
     * @param response 服务器返回的数据，成功时 value 字段为有意义的数据
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // All three keys are read before the callback, so if any is missing a JSONException is
            // thrown and the listener is not called.
            opUserName = response.getString("opUserName");
            doneTime = response.getString("doneTime");
            // The status arrives as the response's "value" and is boxed into an Integer for the
            // listener.
            Integer result = response.getInt("value");
            mListener.responseSuccess(result, this);
        }
    }

    /**
     * 描述: 查询反馈的处理状态
     *
     * @param msgId    反馈消息id
     * @param listener 接口
     */
    public static void runTask(int msgId, OnHttpRequestListener<Integer> listener) {
        HttpQueryDoneResult instance = new HttpQueryDoneResult();
        instance.setListener(listener);
        // Requires a logged-in user, since getUserInfo() is dereferenced without a null check.
        instance.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        instance.getUrlParameters().put("msgId", msgId + "");
        instance.executeMyExecutor();
    }

    public String getOpUserName() {
        return opUserName;
    }

    public void setOpUserName(String opUserName) {
        this.opUserName = opUserName;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(String doneTime) {
        this.doneTime = doneTime;
    }
}
