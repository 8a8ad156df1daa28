package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.writesns.HttpAddSnsTopic;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a readers' community topic: type, the book it is about (0 for none), title, content
 * and the keys of the images already uploaded to bucket. The listener gets the response "value".
 */
public class HttpAddRSTopic extends HttpAddSnsTopic {
    private int bookId;
    private String title;
    private String bucket;

    public static HttpAddRSTopic runTask(int type, int bookId, String title, String content, List<String> images,
            String bucket, OnHttpRequestListener<String> listener) {
        HttpAddRSTopic task = new HttpAddRSTopic();
        task.bookId = bookId;
        task.title = title;
        task.bucket = bucket;
        task.start(type, content, images, listener);
        return task;
    }

    @Override
    protected void putTopic(JSONObject jsonObject, String strImages) throws JSONException {
        jsonObject.put("bookId", bookId);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("images", strImages);
        if (bucket != null) {
            jsonObject.put("bucket", bucket);
        }
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/readsns/addRSTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jo.optString("value"), this);
        }
    }
}
