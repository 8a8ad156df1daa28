/*
 * Fetches one book's flower count as an Integer through a background request that sends only
 * bookId.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelYmFlower extends HttpRequestBaseTask<Integer> {


    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v22/getNovelYmFlower.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        // The number is read before the listener check, so a missing or non-numeric "value" throws
        // JSONException even when no listener is set.
        int number = result.getInt("value");
        if(mListener != null){
            mListener.responseSuccess(number, this);
        }
    }

    /**
     * Returns the started task so the caller can keep a reference to it and compare it with the
     * task passed back in the callback.
     */
    public static HttpGetNovelYmFlower runTask(int bookId,
                HttpRequestBaseTask.OnHttpRequestListener<Integer> listener){
        HttpGetNovelYmFlower task = new HttpGetNovelYmFlower();
        task.getUrlParameters().put("bookId", bookId+"");
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
