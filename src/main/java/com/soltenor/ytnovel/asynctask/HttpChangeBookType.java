/*
 * Asks the server to change a book's three type labels; runTask puts the book id, the three type
 * strings and, for a bound account, the openId into the URL parameters before starting the task,
 * and parseJson hands the string under "value" to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpChangeBookType extends HttpRequestBaseTask<String> {

    public static void runTask(int bookId, String type1, String type2, String type3, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpChangeBookType lThis = new HttpChangeBookType();

        lThis.getUrlParameters().put("bookId", "" + bookId);
        lThis.getUrlParameters().put("type1", type1);
        lThis.getUrlParameters().put("type2", type2);
        lThis.getUrlParameters().put("type3", type3);
        // openId is added only when BusinessUtil.isBindAccount() returns true; otherwise the
        // request goes out without it.
        if (BusinessUtil.isBindAccount())
            lThis.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        lThis.setListener(onHttpRequestListener);
        lThis.executeMyExecutor();
    }


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/changeBookType.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null)
            mListener.responseSuccess(json.getString("value"), this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }


}
