/*
 * Reports a book by sending its id, its name, an extra text and this device's id as URL parameters
 * to the report-book endpoint, with no openId and a null body. parseJson hands the reply's value
 * string to the listener through the one-argument responseSuccess.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReportBook extends HttpRequestBaseTask<String> {
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/reportBook.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"));
        }
    }

    public static void runTask(int bookId, String bookName, String ext, OnHttpRequestListener<String> onHttpRequestListener) {
        HttpReportBook httpReportBook = new HttpReportBook();
        // The int id becomes text by concatenation, so 15 gives "15"; the other values are put as
        // given.
        httpReportBook.getUrlParameters().put("bookId", "" + bookId);
        httpReportBook.getUrlParameters().put("bookName", bookName);
        httpReportBook.getUrlParameters().put("ext", ext);
        httpReportBook.getUrlParameters().put("device", MethodsUtil.getDeviceID());
        httpReportBook.setListener(onHttpRequestListener);
        httpReportBook.executeMyExecutor();

    }
}
