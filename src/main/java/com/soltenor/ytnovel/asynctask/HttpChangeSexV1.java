/*
 * Sends the user's chosen sex value as a POST body rather than as URL parameters and reports a
 * numeric result. runTask stores sex on the task before starting it because getStringEntryPostData
 * reads the field when the body is built, and it returns the task so the caller can keep a handle
 * to it.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpChangeSexV1 extends HttpRequestBaseTask<Double> {

    public static HttpChangeSexV1 runTask(int sex, OnHttpRequestListener<Double> onHttpRequestListener) {
        HttpChangeSexV1 lThis = new HttpChangeSexV1();
        lThis.setBackgroundRequest(true);
        lThis.setSex(sex);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
        return lThis;
    }

    @Override
    public String getStringEntryPostData() {
        String lResult = "sex=" + sex;
        if (AccountManager.getInstance().getUserInfo() != null) {
            lResult += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return lResult;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/changeSexV1.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {

        if (mListener != null) {
            // A missing or non-numeric "value" raises JSONException before the listener is called.
            mListener.responseSuccess(json.getDouble("value"), this);
        }
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    private int sex;

    @Override
    protected boolean isPost() {
        return true;
    }
}
