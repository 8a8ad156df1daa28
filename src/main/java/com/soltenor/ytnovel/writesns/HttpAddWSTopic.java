package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a writers' community topic: content (HTML when isHtml is 1), the keys of the images
 * already uploaded with upToken, and whether others may copy it. The reply body is not read; the
 * listener gets null on success.
 */
public class HttpAddWSTopic extends HttpAddSnsTopic {
    private int canCopy;
    private String upToken;
    private int isHtml;

    public static HttpAddWSTopic runTask(int canCopy, int type, String content, List<String> images, String upToken,
            int isHtml, OnHttpRequestListener<String> listener) {
        HttpAddWSTopic task = new HttpAddWSTopic();
        task.canCopy = canCopy;
        task.upToken = upToken;
        task.isHtml = isHtml;
        task.start(type, content, images, listener);
        return task;
    }

    @Override
    protected void putTopic(JSONObject jsonObject, String strImages) throws JSONException {
        jsonObject.put("content", content);
        jsonObject.put("images", strImages);
        if (upToken != null) {
            jsonObject.put("upToken", upToken);
        }
        jsonObject.put("isHtml", isHtml);
        jsonObject.put("canCopy", canCopy);
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/writesns/addWSTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(null, this);
        }
    }
}
