/*
 * Replaces a book's tag text on the server. runTask stores the book id and tags, then starts a
 * background POST. getStringEntryPostData URL-encodes the tags and adds the id and login.
 * parseJson forwards the reply's "value" text to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a published book's new tag text. The listener's single-argument responseSuccess gets the
 * response "value", a message to show.
 */
public class HttpEditBookTag extends HttpRequestBaseTask<String> {
    private int bookId;
    private String tags;

    public static void runTask(int bookId, String tags, OnHttpRequestListener<String> listener) {
        HttpEditBookTag task = new HttpEditBookTag();
        task.setBookId(bookId);
        task.setTags(tags);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        // encodedTags starts as the raw text, so if encoding throws an
        // UnsupportedEncodingException, the unencoded tags are sent instead.
        String encodedTags = tags;
        try {
            encodedTags = URLEncoder.encode(tags, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, bookId 12 with tags "a,b" gives "bookId=12&tags=a%2Cb", because URLEncoder
        // turns the comma into %2C.
        String result = "bookId=" + bookId + "&tags=" + encodedTags;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/editBookTag.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        if (mListener != null) {
            // This is the single-argument callback, so no task reference reaches the listener.
            mListener.responseSuccess(jo.getString("value"));
        }
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
