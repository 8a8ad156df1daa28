/*
 * Asks the server, by device id, whether topics are closed. It stores the answer in preferences
 * under "closeTopic" and passes the raw server value to the listener. runTask starts the task as a
 * background request with no post body and returns the instance.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 查询话题是否关闭
 */
public class HttpQueryTopicCloseState extends HttpRequestBaseTask<Integer> {
    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/queryTopicCloseState.php";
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
     * @param response 服务器返回的数据，value 为 0 时将话题记为关闭
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        // The preference is written only when a listener is set, so with a null listener the
        // stored flag stays as it was.
        if (mListener != null) {
            // The server value is inverted into the flag: value 0 stores closeTopic 1, and any
            // other value, e.g. 1 or 2, stores 0.
            if (response.getInt("value") == 0) {
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("closeTopic", 1);
            } else {
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("closeTopic", 0);
            }
            // The listener receives the server's value, not the stored flag, e.g. 0 here while
            // closeTopic now holds 1.
            mListener.responseSuccess(response.getInt("value"), this);
        }
    }

    /**
     * 描述: 调用查询话题关闭状态
     *
     * @param listener 接口
     */
    public static HttpQueryTopicCloseState runTask(OnHttpRequestListener<Integer> listener) {
        HttpQueryTopicCloseState instance = new HttpQueryTopicCloseState();
        // The query is keyed by device id alone, with no openId, so it works without a logged-in
        // user.
        instance.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
        instance.setBackgroundRequest(true);
        instance.setListener(listener);
        instance.executeMyExecutor();
        return instance;
    }

}
