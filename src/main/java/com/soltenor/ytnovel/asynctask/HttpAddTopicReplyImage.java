/*
 * Attaches images to an existing topic reply by posting three fields as a form-style string.
 * runTask sets images, imageSize and replyId and starts the task. getStringEntryPostData first
 * URL-decodes each field in place, then joins the three into the body. parseJson passes the whole
 * response object unchanged to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddTopicReplyImage extends HttpRequestBaseTask<JSONObject> {
    private String images;
    private String replyId;
    private String imageSize;

    public HttpAddTopicReplyImage() {
    }

    public static HttpAddTopicReplyImage runTask(String images, String replyId, String imageSize
            , OnHttpRequestListener<JSONObject> listener) {
        HttpAddTopicReplyImage task = new HttpAddTopicReplyImage();
        task.setListener(listener);
        task.setImages(images);
        task.setImageSize(imageSize);
        task.setReplyId(replyId);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/addTopicReplyImage.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // No field is read from the response here; the caller gets the raw JSONObject.
        if (mListener != null) {
            mListener.responseSuccess(jsonObject, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        try {
            // Decoding overwrites the field, so getImages returns the decoded text afterwards; for
            // example, "a%2Cb" becomes "a,b". The field must be non-null, because only
            // UnsupportedEncodingException is caught.
            images = URLDecoder.decode(images, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            replyId = URLDecoder.decode(replyId, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            imageSize = URLDecoder.decode(imageSize, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The decoded values are joined in the order imageSize, images, replyId, for example
        // "imageSize=10&images=a,b&replyId=7".
        String postData = "imageSize=" + imageSize
                + "&images=" + images + "&replyId=" + replyId;
        return postData;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }
}
