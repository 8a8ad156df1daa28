package com.soltenor.ytnovel.writesns;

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
 * Publishes a writers' community topic: content (HTML when isHtml is 1), the keys of the images
 * already uploaded with upToken, and whether others may copy it. The body is JSON encrypted with
 * Cryptor. The reply body is not read; the listener gets null on success.
 */
public class HttpAddWSTopic extends HttpRequestBaseTask<String> {
    private int canCopy;
    private int type;
    private String content;
    private List<String> images;
    private String upToken;
    private int isHtml;

    public static HttpAddWSTopic runTask(int canCopy, int type, String content, List<String> images, String upToken,
            int isHtml, OnHttpRequestListener<String> listener) {
        HttpAddWSTopic task = new HttpAddWSTopic();
        task.setCanCopy(canCopy);
        task.setType(type);
        task.setContent(content);
        task.setImages(images);
        task.setUpToken(upToken);
        task.setIsHtml(isHtml);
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
            jsonObject.put("content", content);
            jsonObject.put("images", strImages);
            if (upToken != null) {
                jsonObject.put("upToken", upToken);
            }
            jsonObject.put("isHtml", isHtml);
            jsonObject.put("canCopy", canCopy);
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
        return ConstantsUtil.URL_BASE + "/BestNovel/writesns/addWSTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(null, this);
        }
    }

    public void setCanCopy(int canCopy) {
        this.canCopy = canCopy;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setUpToken(String upToken) {
        this.upToken = upToken;
    }

    public void setIsHtml(int isHtml) {
        this.isHtml = isHtml;
    }
}
