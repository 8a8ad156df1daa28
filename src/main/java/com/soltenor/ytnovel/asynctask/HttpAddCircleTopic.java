/*
 * Posts a new circle topic. runTask copies its arguments into the task's fields, marks the task as
 * a background request, attaches the listener and starts it on the task executor.
 * getStringEntryPostData turns those fields, plus the device id, the location and the signed-in
 * user's openId, into an encrypted JSON body for the POST to addTopic.php. parseJson hands the
 * listener the response's value string.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求 -- 圈子发帖. The body is JSON encrypted with Cryptor. The images go as the stored form
 * (imagesForSave); the display URLs stay with the caller. The listener gets the response "value".
 */
public class HttpAddCircleTopic extends HttpRequestBaseTask<String> {
    private int canCopy;
    private int circleId;
    private String content;
    private String imagesForSave;
    private int typeId;
    private String voteItems;

    /**
     * runTask sets every field before executeMyExecutor, and the task it returns is already
     * running.
     */
    public static HttpAddCircleTopic runTask(int canCopy, int circleId, String content, List<String> imagesForShow,
            String imagesForSave, int typeId, String voteItems, OnHttpRequestListener<String> listener) {
        HttpAddCircleTopic task = new HttpAddCircleTopic();
        task.setCanCopy(canCopy);
        task.setCircleId(circleId);
        task.setContent(content);
        task.setImagesForSave(imagesForSave);
        task.setTypeId(typeId);
        task.setVoteItems(voteItems);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("circleId", circleId);
            jsonObject.put("type", typeId);
            jsonObject.put("content", content);
            // A null image string is sent as empty, so the images key is always present.
            jsonObject.put("images", imagesForSave == null ? "" : imagesForSave);
            jsonObject.put("canCopy", canCopy);
            jsonObject.put("deviceId", MethodsUtil.getDeviceID());
            jsonObject.put("city", BusinessUtil.getLocation());
            // voteItems and openId are optional keys.
            if (voteItems != null) {
                jsonObject.put("voteItems", voteItems);
            }
            // openId is sent only for a signed-in user; a guest's topic carries just the device
            // id.
            if (AccountManager.getInstance().getUserInfo() != null) {
                jsonObject.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            }
        } catch (Exception e) {
            // A failing put is only logged; the keys added before it are still encrypted and sent.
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
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/addTopic.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // optString yields an empty string when the response has no value key; with no
            // listener the result is dropped.
            mListener.responseSuccess(jo.optString("value"), this);
        }
    }

    public void setCanCopy(int canCopy) {
        this.canCopy = canCopy;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImagesForSave(String imagesForSave) {
        this.imagesForSave = imagesForSave;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setVoteItems(String voteItems) {
        this.voteItems = voteItems;
    }
}
