/*
 * Creates a circle by POSTing its name, its brief and three integer permission flags, then returns
 * the server's "value" string through the listener. runTask copies its arguments into fields and
 * starts the task. getStringEntryPostData URL-encodes the two text fields as UTF-8 and joins
 * everything into a form body, and parseJson delivers the result with this task.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCreateCircle extends HttpRequestBaseTask<String> {

    // 圈子名称
    private String name;
    // 简介
    private String brief;
    /**
     * Filled through setOpen and read through getOpen, and sent under the key openView.
     */
    private int openView;
    private int openPublish;
    private int openReply;

    /**
     * The argument order is open, reply, publish, while the body lists openView, openPublish,
     * openReply; reply goes to setOpenReply and publish goes to setOpenPublish.
     */
    public static HttpCreateCircle runTask(String name, String brief, int open, int reply, int publish,
                                           OnHttpRequestListener<String> listener){
        HttpCreateCircle task = new HttpCreateCircle();
        task.setListener(listener);
        task.setName(name);
        task.setBrief(brief);
        task.setOpen(open);
        task.setOpenPublish(publish);
        task.setOpenReply(reply);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {

        try {
            // Encoding replaces the field itself, so after the body is built getName and getBrief
            // return the encoded text; a name such as "a b" becomes "a+b".
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this branch is not expected to run; if it
            // did, the field would keep its raw text.
            e.printStackTrace();
        }
        try {
            brief = URLEncoder.encode(brief, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // getUserInfo() is read here without a null check, so a user must be set in AccountManager
        // before the body is built.
        String result = "openId=" + AccountManager.getInstance().getUserInfo().getOpenId()
                + "&openView=" + openView + "&openPublish=" + openPublish +
                "&openReply=" + openReply + "&name=" + name + "&brief=" + brief;

        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/createCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if(mListener != null) {
            String value = jo.getString("value");
            mListener.responseSuccess(value, this);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getOpen() {
        return openView;
    }

    public void setOpen(int open) {
        this.openView = open;
    }

    public int getOpenPublish() {
        return openPublish;
    }

    public void setOpenPublish(int openPublish) {
        this.openPublish = openPublish;
    }

    public int getOpenReply() {
        return openReply;
    }

    public void setOpenReply(int openReply) {
        this.openReply = openReply;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
