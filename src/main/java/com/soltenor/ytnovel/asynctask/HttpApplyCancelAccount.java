/*
 * Submits a request to cancel the current account. The body is a JSON object with openId when
 * signed in, a fixed app tag and the device id, passed through Cryptor.encode. parseJson hands the
 * response's "value" to the listener. It then resets the private, system and notice new-message
 * counters in GlobalManager and asks the main tab to refresh its badges if that activity is still
 * open.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注销申请http
 * 功能：提交账号注销申请
 */

public class HttpApplyCancelAccount extends HttpRequestBaseTask<String> {

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getStringEntryPostData() {
        JSONObject paramJson = new JSONObject();
        try {
            // With no account info, the request still goes out, carrying only app and deviceId.
            if (AccountManager.getInstance().getUserInfo() != null) {
                String openId = AccountManager.getInstance().getUserInfo().getOpenId();
                paramJson.put("openId", openId);
            }

            paramJson.put("app", "ytnovel");
            paramJson.put("deviceId", MethodsUtil.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postContent = paramJson.toString();
        postContent = Cryptor.encode(postContent);
        return postContent;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/applyCancelAccount.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // If "value" is missing, getString throws here, and the counters below are not reset.
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }

        // 注销成功，清除所有红点
        GlobalManager.getInstance().setHasNewPrivateMessage(0);
        // The counters are reset whether or not a listener is set.
        GlobalManager.getInstance().setHasNewSystemMessage(0);
        GlobalManager.getInstance().setHasNewNoticeMessage(0);

        // The static activity reference may be null or finishing, and updateHasNewMsg is called
        // only when it is live.
        if (ActivityMainTab.mInstance != null
                && !ActivityMainTab.mInstance.isFinishing()) {
            ActivityMainTab.mInstance.updateHasNewMsg();
        }
    }

    /**
     * Has no parameters of its own; the body is built from account and device state at send time.
     */
    public static HttpApplyCancelAccount runTask(OnHttpRequestListener<String> listener) {
        HttpApplyCancelAccount task = new HttpApplyCancelAccount();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }
}
