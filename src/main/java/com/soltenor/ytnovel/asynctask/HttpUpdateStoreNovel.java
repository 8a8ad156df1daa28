/*
 * Sends edits to a stored novel as a URL-encoded form body. runTask fills a new task, starts it in
 * the background and returns nothing, so the caller keeps no handle to it. getStringEntryPostData
 * later reads the task's fields and the current user's openId to build the body. parseJson
 * forwards the response's "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateStoreNovel extends HttpRequestBaseTask<String> {

    private String name;
    private String author;
    private String briefInfo;
    private int remoteId;
    private int publishId;

    /**
     * The storeId argument is stored as publishId. remoteId keeps its name.
     */
    public static void runTask(int storeId, int remoteId, String name, String author, String briefInfo, OnHttpRequestListener<String> listener) {
        HttpUpdateStoreNovel task = new HttpUpdateStoreNovel();
        task.setAuthor(author);
        task.setBriefInfo(briefInfo);
        task.setName(name);
        task.setRemoteId(remoteId);
        task.setPublishId(storeId);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }


    @Override
    public String getStringEntryPostData() {
        String str = "";

        // getUserInfo is dereferenced with no check, so a signed-in user is a precondition when
        // the body is built.
        String openId = AccountManager.getInstance().getUserInfo().getOpenId();
        str += "openId=" + openId;

        // Both ids are ints, so they go in as plain digits with no encoding, for example
        // "&remoteId=7&publishId=3".
        str += "&remoteId=" + remoteId + "&publishId=" + publishId;

        // Each text field is appended only when it is non-null. Each is encoded as UTF-8, so a
        // name like "A&B" goes out as "A%26B" and cannot split the form. If encoding throws, only
        // that field is dropped and the rest of the body is still sent.
        if (name != null) {
            try {
                str += "&name=" + URLEncoder.encode(name, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (author != null) {
            try {
                str += "&author=" + URLEncoder.encode(author, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (briefInfo != null) {
            try {
                str += "&briefInfo=" + URLEncoder.encode(briefInfo, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/updateStoreNovel.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(object.getString("value"), this);
        }
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBriefInfo() {
        return briefInfo;
    }

    public void setBriefInfo(String briefInfo) {
        this.briefInfo = briefInfo;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getPublishId() {
        return publishId;
    }

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }
}
