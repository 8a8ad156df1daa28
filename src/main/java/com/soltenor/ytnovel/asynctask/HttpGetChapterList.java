/*
 * Requests a book's chapter list and handles the whole reply in its own onPostExecute rather than
 * in parseJson. onPostExecute routes each outcome to one listener call: responseException for an
 * Exception result or text that is not a JSON object, responseFailed for status "FAILED", and
 * responseSuccess with a List<ModelOnlineChapter> otherwise. Both runTask overloads set the URL
 * parameters, start the task and return it. The task is passed to every callback, so getBookId
 * tells which book a result belongs to. retryRequest is overridden to return true.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetChapterList extends HttpRequestBaseTask<List<ModelOnlineChapter>> {

    private int bookId;

    /**
     * includeTimePublish is sent as the text "true" or "false".
     */
    public static HttpGetChapterList runTask(boolean includeTimePublish, int bookId, boolean isBackgroundRequest, OnHttpRequestListener<List<ModelOnlineChapter>> listener) {
        HttpGetChapterList htl = new HttpGetChapterList();
        htl.getUrlParameters().put("bookId", bookId + "");
        htl.setBookId(bookId);
        htl.getUrlParameters().put("includeTimePublish", includeTimePublish + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            htl.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        htl.setListener(listener);
        htl.setBackgroundRequest(isBackgroundRequest);
        htl.executeMyExecutor();
        return htl;
    }

    /**
     * Same as the overload above, except that no includeTimePublish parameter is sent.
     */
    public static HttpGetChapterList runTask(int bookId, boolean isBackgroundRequest, OnHttpRequestListener<List<ModelOnlineChapter>> listener) {
        HttpGetChapterList htl = new HttpGetChapterList();
        htl.getUrlParameters().put("bookId", bookId + "");
        htl.setBookId(bookId);
        htl.setListener(listener);
        htl.setBackgroundRequest(isBackgroundRequest);
        if (AccountManager.getInstance().getUserInfo() != null) {
            htl.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        htl.executeMyExecutor();
        return htl;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getChapterList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {

    }

    @Override
    protected boolean retryRequest() {
        return true;
    }

    @Override
    protected void onPostExecute(Object o) {
        //请求异常
        if (o instanceof Exception) {
            if (mListener != null) {
                mListener.responseException((Exception) o, this);
            }
        } else {
            try {
                JSONObject jo = new JSONObject((String) o);
                // status stays null when the reply has no "status" key, and that case falls
                // through to the success branch.
                String status = null;
                try {
                    status = jo.getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                //请求错误
                if (status != null && status.equals("FAILED")) {
                    ModelHttpFailed hf = null;
                    try {
                        // If the reply cannot be mapped to ModelHttpFailed, a new one carries the
                        // raw reply text as its value, so the toast and the listener still get a
                        // message.
                        hf = gson.fromJson((String) o, ModelHttpFailed.class);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        hf = new ModelHttpFailed();
                        hf.setValue((String) o);
                    }
                    // A toast appears only for foreground requests that have a message; background
                    // requests fail silently.
                    if (!isBackgroundRequest && hf.getValue() != null) {
                        MethodsUtil.showToast(hf.getValue());
                    }
                    if (mListener != null) {
                        mListener.responseFailed(hf, this);
                    }
                } else {
                    Type type = new TypeToken<List<ModelOnlineChapter>>() {
                    }.getType();
                    // Starts as an empty list, so a missing or malformed "value" still reaches
                    // responseSuccess as an empty list.
                    List<ModelOnlineChapter> res = new ArrayList<>();
                    try {
                        res = gson.fromJson(jo.getString("value"), type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mListener != null) {
                        mListener.responseSuccess(res, this);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.responseException(e, this);
                    MethodsUtil.showToast(e.getMessage());
                }
            }
        }
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
