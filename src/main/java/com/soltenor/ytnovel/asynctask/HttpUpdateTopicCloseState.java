/*
 * Posts a change to the topic close state and copies the server's answer into local preferences.
 * runTask sets state, hour and force and starts a background task. getStringEntryPostData builds a
 * form body from those values, the device id and the openId. parseJson reads the integer "value",
 * stores the matching "closeTopic" flag and then passes the integer to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateTopicCloseState extends HttpRequestBaseTask<Integer> {

    private int state;
    private int hour;
    private int force;

    /**
     * @param hour 整数小时数
     */
    public static HttpUpdateTopicCloseState runTask(int state, int hour, int force, OnHttpRequestListener<Integer> listener) {
        HttpUpdateTopicCloseState task = new HttpUpdateTopicCloseState();
        task.setListener(listener);
        task.setState(state);
        task.setForce(force);
        task.setHour(hour);
        task.setBackgroundRequest(true);

        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // openId defaults to the empty string, so when no user is signed in the body still ends
        // with the key "openId=" and an empty value.
        String openId = "";
        if(AccountManager.getInstance().getUserInfo() != null) {
            openId = AccountManager.getInstance().getUserInfo().getOpenId();
        }

        // The values are not URL-encoded. With hour 24, state 1 and force 0, the body is
        // "hour=24&state=1&deviceId=<id>&force=0&openId=<openId>".
        String str = "hour=" + hour + "&state=" + state + "&deviceId=" + MethodsUtil.getDeviceID() + "&force=" + force + "&openId=" + openId;

        return str;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/updateTopicCloseState.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        // The preference is written only when a listener is set. Without a listener the response
        // is ignored and "closeTopic" keeps its old value.
        if (mListener != null) {

            int value = object.getInt("value");

            // The mapping is inverted: a value of 0 stores closeTopic 1, and any other value, such
            // as 1 or -1, stores 0.
            if(value == 0) {
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("closeTopic", 1);
            } else {
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("closeTopic", 0);
            }

            mListener.responseSuccess(value, this);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
