/*
 * Checks whether the user may use idea images for a book, sending the book id and, when user info
 * exists, the openId as URL parameters in a background request. parseJson reports the integer
 * result and keeps the optional ext string, which getExt() on the task handed to the listener
 * returns.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckNovelIdeaImagerRight extends HttpRequestBaseTask<Integer> {


    private String ext;

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/checkNovelIdeaImagerRight.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            // ext is read only when a listener is set and the key is present; otherwise it stays
            // null, since runTask builds a new task per call.
            if (json.has("ext")) {
                ext = json.getString("ext");
            }
            mListener.responseSuccess(json.getInt("value"), this);
        }

    }

    public static void runTask(int bookId, OnHttpRequestListener<Integer> onHttpRequestListener) {
        HttpCheckNovelIdeaImagerRight lThis = new HttpCheckNovelIdeaImagerRight();
        lThis.getUrlParameters().put("bookId", "" + bookId);
        if (AccountManager.getInstance().getUserInfo() != null) {
            lThis.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        lThis.setBackgroundRequest(true);
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
