/*
 * Sends the crash log text as a form-encoded POST body with the single field log, built in
 * getStringEntryPostData from the value runTask stored; the listener receives the response's value
 * string.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the text of the crash log as the form field "log". The listener, if any, gets the
 * response "value".
 */
public class HttpAddCrashLog extends HttpRequestBaseTask<String> {
    private String log;

    public static void runTask(String log, OnHttpRequestListener<String> listener) {
        HttpAddCrashLog task = new HttpAddCrashLog();
        task.setLog(log);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        try {
            // URLEncoder turns spaces into + and escapes reserved characters as UTF-8 percent
            // codes, e.g. "a b&c" becomes "a+b%26c".
            return "log=" + URLEncoder.encode(log, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if encoding throws; an empty log field is still posted then.
        return "log=";
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/addCrashLog.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jo.optString("value"), this);
        }
    }

    public void setLog(String log) {
        this.log = log;
    }
}
