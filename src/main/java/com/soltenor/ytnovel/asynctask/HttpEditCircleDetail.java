/*
 * Saves a circle's edited settings. runTask copies the circle id, name, brief and the three open
 * flags onto a new task and starts a background POST. getStringEntryPostData URL-encodes the two
 * texts and joins every field, plus the logged-in user's openId, into one form body. parseJson
 * returns the reply's "value" text and the task to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a circle's new name, brief and three open flags, the same form as HttpCreateCircle plus
 * the circle's id. The listener gets the response "value".
 */
public class HttpEditCircleDetail extends HttpRequestBaseTask<String> {

    private int circleId;
    private String name;
    private String brief;
    /**
     * The three flags are sent as the integers given; nothing here checks their range.
     */
    private int openView;
    private int openReply;
    private int openPublish;

    public static HttpEditCircleDetail runTask(int circleId, String name, String brief, int openView, int openReply,
            int openPublish, OnHttpRequestListener<String> listener) {
        HttpEditCircleDetail task = new HttpEditCircleDetail();
        task.setCircleId(circleId);
        task.setName(name);
        task.setBrief(brief);
        task.setOpenView(openView);
        task.setOpenReply(openReply);
        task.setOpenPublish(openPublish);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // Both encoded values start as the raw texts, so they still hold something if encoding
        // fails.
        String encodedName = name;
        String encodedBrief = brief;
        // Both encodings share one try block, so if the first throws, the brief is left unencoded
        // too.
        try {
            encodedName = URLEncoder.encode(name, "utf-8");
            encodedBrief = URLEncoder.encode(brief, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The field order differs from runTask's argument order. For example, circleId 5, openView
        // 1, openReply 1, openPublish 0, name "My Circle" and brief "hi" give
        // "circleId=5&openView=1&openPublish=0&openReply=1&name=My+Circle&brief=hi".
        String result = "circleId=" + circleId + "&openView=" + openView + "&openPublish=" + openPublish
                + "&openReply=" + openReply + "&name=" + encodedName + "&brief=" + encodedBrief;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/editCircleDetail.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // The task goes to the listener with the text, so callers can match it to the task
            // that runTask returned.
            mListener.responseSuccess(jo.getString("value"), this);
        }
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setOpenView(int openView) {
        this.openView = openView;
    }

    public void setOpenReply(int openReply) {
        this.openReply = openReply;
    }

    public void setOpenPublish(int openPublish) {
        this.openPublish = openPublish;
    }
}
