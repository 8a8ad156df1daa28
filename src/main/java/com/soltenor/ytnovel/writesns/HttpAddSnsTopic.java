package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a topic in either community forum (HttpAddWSTopic, HttpAddRSTopic). The body is JSON encrypted with
 * Cryptor: "type", then the forum's own keys (putTopic), then deviceId, city and, for a logged-in user, openId.
 */
public abstract class HttpAddSnsTopic extends HttpRequestBaseTask<String> {
    protected int type;
    protected String content;
    protected List<String> images;

    /**
     * Puts the forum's own keys, content and the image keys among them. strImages is the image keys joined
     * with ';', e.g. [a, b] gives "a;b".
     */
    protected abstract void putTopic(JSONObject jsonObject, String strImages) throws JSONException;

    /**
     * Fills in the common fields and starts the task as a background request.
     */
    protected void start(int type, String content, List<String> images, OnHttpRequestListener<String> listener) {
        this.type = type;
        this.content = content;
        this.images = images;
        setBackgroundRequest(true);
        setListener(listener);
        executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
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
            putTopic(jsonObject, strImages);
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
}
