/*
 * Reports a writing session. runTask puts bookId, second and wordCount into the URL parameters as
 * decimal text, adds openId when BusinessUtil.isBindAccount returns true, and starts the task in
 * the background. There is no body. parseJson forwards "value" to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadWriteData extends HttpRequestBaseTask<String> {


    public static void runTask( int bookId, int second, int wordCount, OnHttpRequestListener<String> listener) {
        HttpUploadWriteData task = new HttpUploadWriteData();
        task.getUrlParameters().put("bookId", bookId+"");
        task.getUrlParameters().put("second", second+"");
        task.getUrlParameters().put("wordCount", wordCount+"");
        task.setBackgroundRequest(true);
        // Here the openId parameter depends on isBindAccount rather than a null check, so user
        // info is expected to exist whenever that call returns true.
        if(BusinessUtil.isBindAccount()) {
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
        return ConstantsUtil.URL_BASE+"/Novel/v3/uploadWriteData.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if(mListener != null) {
            mListener.responseSuccess(object.getString("value"),this);
        }
    }

}
