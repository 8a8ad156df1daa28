/*
 * Fetches a fixed HTML page outside URL_BASE as a background request. The raw response text goes
 * straight to the listener with no JSON parsing.
 */
package com.soltenor.ytnovel.asynctask;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetYinSi extends HttpRequestBaseTask<String> {

    public static void runTask(final OnHttpRequestListener<String> listener) {
        HttpGetYinSi task = new HttpGetYinSi();
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        String url = "http://m.novel-site.example/pages/Html/yinsi/yinsiYt.html";
        return url;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A result that is an Exception makes no listener call from here. Any other result is cast
        // to String and delivered as is.
        if (!(result instanceof Exception)) {
            String jobj = (String) result;
            if (mListener != null) {
                mListener.responseSuccess(jobj, this);
            }
        }
    }

    @Override
    protected void parseJson(JSONObject jobj) throws JSONException {
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

}
