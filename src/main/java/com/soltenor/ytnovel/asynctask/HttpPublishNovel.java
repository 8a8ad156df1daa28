/*
 * Submits a whole novel as a form-encoded POST and returns the server's "value" string to the
 * listener. The body carries the current user's openId, the remote id, three category fields, a
 * sequence number and the URL-encoded name, author, introduction and tags. runTask copies every
 * argument into fields, marks the request as background and starts it. The base task then calls
 * getStringEntryPostData to build the body and parseJson to read the reply. getStringEntryPostData
 * needs a logged-in user, since openId is read without a check.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 投稿一本云征文
 */
public class HttpPublishNovel extends HttpRequestBaseTask<String> {
    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/publishNovel.php";
    }

    @Override
    protected boolean isPost() {
        //该请求为post请求
        return true;
    }

    /**
     * 描述：获取post请求的数据
     */
    @Override
    public String getStringEntryPostData() {
        // type1, type2 and type3 are appended as given, without encoding, so their values must
        // already be safe in a form body. remoteId and sequence are written in decimal, e.g.
        // "&remoteId=12" and "&sequence=3".
        String result = "openId=" + AccountManager.getInstance().getUserInfo().getOpenId()
                + "&remoteId=" + remoteId + "&type1=" + type1 + "&type2=" + type2 + "&type3=" + type3
                + "&sequence=" + sequence;
        // bookName, author, briefInfo and tags must be non-null. URLEncoder.encode throws
        // NullPointerException on null, and these catches only handle
        // UnsupportedEncodingException.
        try {
            // The field itself is replaced by its encoded form, so afterwards getBookName returns
            // the encoded text, e.g. "a b" becomes "a+b". The same holds for author, briefInfo and
            // tags below.
            bookName = URLEncoder.encode(bookName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result = result + "&bookName=" + bookName;
        // Every Java platform must support UTF-8, so these UnsupportedEncodingException handlers
        // are not expected to run.
        try {
            author = URLEncoder.encode(author, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result = result + "&author=" + author;
        try {
            briefInfo = URLEncoder.encode(briefInfo, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result = result + "&briefInfo=" + briefInfo;
        try {
            tags = URLEncoder.encode(tags, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // tags is appended last, and the finished string has no leading '&' because it starts with
        // openId.
        result = result + "&tags=" + tags;
        return result;
    }

    /**
     * runTask sets all of these before the task starts. The four free-text fields are overwritten
     * with encoded text once the body is built.
     */
    private String bookName, author, briefInfo, tags, type1, type2, type3;
    /**
     * Sent as a long in decimal, so values beyond the int range still go through unchanged.
     */
    private long sequence;
    private int remoteId;

    /**
     * 针对请求结构返回值进行分析
     *
     * @param response 服务器返回的数据，成功时 value 字段为有意义的数据
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // Uses the single-argument callback: the listener gets the "value" string but no
            // reference to this task.
            mListener.responseSuccess(response.getString("value"));
        }
    }

    /**
     * 描述: 投稿一本小说
     *
     * @param remoteId  内置书籍id
     * @param bookName  书名
     * @param author    作者名
     * @param briefInfo 书籍介绍
     * @param type1     第1级分类
     * @param type2     第2级分类
     * @param type3     第3级分类
     * @param tags      标签
     * @param sequence  序列号
     * @param listener  接口
     */
    public static void runTask(int remoteId, long sequence, String bookName, String author, String briefInfo, String type1,
                               String type2, String type3, String tags, OnHttpRequestListener<String> listener) {
        // Setter order does not matter, but every field must be set before executeMyExecutor,
        // because the body is built from the fields after the task starts.
        HttpPublishNovel instance = new HttpPublishNovel();
        instance.setAuthor(author);
        instance.setBookName(bookName);
        instance.setBriefInfo(briefInfo);
        instance.setRemoteId(remoteId);
        instance.setTags(tags);
        instance.setType1(type1);
        instance.setType2(type2);
        instance.setType3(type3);
        instance.setSequence(sequence);
        instance.setBackgroundRequest(true);
        instance.setListener(listener);
        instance.executeMyExecutor();
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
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

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
