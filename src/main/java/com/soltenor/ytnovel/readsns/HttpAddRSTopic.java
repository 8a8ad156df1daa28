package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a readers' community topic: type, the book it is about (0 for none), title, content
 * and the keys of the images already uploaded to bucket. The body is JSON encrypted with Cryptor.
 * The listener gets the response "value".
 */
public class HttpAddRSTopic extends HttpRequestBaseTask<String> {
    private int type;
    private int bookId;
    private String title;
    private String content;
    private List<String> images;
    private String bucket;

    public static HttpAddRSTopic runTask(int type, int bookId, String title, String content, List<String> images,
            String bucket, OnHttpRequestListener<String> listener) {
        HttpAddRSTopic task = new HttpAddRSTopic();
        task.setType(type);
        task.setBookId(bookId);
        task.setTitle(title);
        task.setContent(content);
        task.setImages(images);
        task.setBucket(bucket);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // The image keys are joined with ';', e.g. [a, b] gives "a;b".
        String strImages = "";
        if (images != null && images.size() > 0) {
            for (String str : images) {
                strImages = strImages + ";" + str;
            }
            strImages = strImages.substring(1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("bookId", bookId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("images", strImages);
            if (bucket != null) {
                jsonObject.put("bucket", bucket);
            }
            jsonObject.put("deviceId", MethodsUtil.getDeviceID());
            jsonObject.put("city", BusinessUtil.getLocation());
            if (AccountManager.getInstance().getUserInfo() != null) {
                jsonObject.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Cryptor.encode(jsonObject.toString());
    }

    @Override
    protected boolean isPost() {
        return true;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
