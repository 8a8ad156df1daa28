/*
 * Submits a head image link for the user. runTask puts imageUrl, add and force (the ints as
 * decimal text) into the URL parameters, adds openId when a user is signed in, and starts the task
 * in the background. There is no body. parseJson forwards the "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateUserHead extends HttpRequestBaseTask<String> {


    /**
     * @param imageUrl 图片链接
     */
    public static void runTask(int add, String imageUrl, int force, OnHttpRequestListener<String> listener) {
        HttpUpdateUserHead task = new HttpUpdateUserHead();
        task.getUrlParameters().put("imageUrl", imageUrl);
        task.getUrlParameters().put("add",add + "");
        task.getUrlParameters().put("force",force + "");
        task.setBackgroundRequest(true);
        // With no user info the "openId" parameter is left out entirely, rather than sent empty.
        if(AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/updateUserHeadV1.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(object.getString("value"), this);
        }
    }
}
