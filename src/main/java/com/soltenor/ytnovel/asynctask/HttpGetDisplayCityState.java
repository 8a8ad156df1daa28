/*
 * Asks the server for a display state integer plus two flags, followMsg and hideCircle. runTask
 * adds the user's openId only when user info exists. parseJson stores both flags in fields before
 * calling the listener with "value" and the task, so the listener reads the flags through
 * getFollowMsg and getHideCircle.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetDisplayCityState extends HttpRequestBaseTask<Integer>
{
    private int followMsg;
    private int hideCircle;

    @Override
    public String getStringEntryPostData()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getDisplayCityState.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException
    {
        // All three keys are read with getInt, which throws JSONException when a key is missing,
        // so in that case the listener is never called.
        followMsg = jsonObject.getInt("followMsg");
        hideCircle = jsonObject.getInt("hideCircle");
        if (mListener != null)
            mListener.responseSuccess(jsonObject.getInt("value"), this);
    }

    public static void runTask(OnHttpRequestListener<Integer> listener)
    {
        HttpGetDisplayCityState task = new HttpGetDisplayCityState();
        if (AccountManager.getInstance().getUserInfo() != null)
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.setListener(listener);
        task.executeMyExecutor();
    }

    public int getFollowMsg()
    {
        return followMsg;
    }

    public void setFollowMsg(int followMsg)
    {
        this.followMsg = followMsg;
    }

    public int getHideCircle()
    {
        return hideCircle;
    }

    public void setHideCircle(int hideCircle)
    {
        this.hideCircle = hideCircle;
    }
}
