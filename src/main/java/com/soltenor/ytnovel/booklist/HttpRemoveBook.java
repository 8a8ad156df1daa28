/*
 * Removes one book from a book list on the server: runTask configures an instance and starts it,
 * the base task posts the form built by getStringEntryPostData to getUrl, and parseJson hands the
 * response's "value" string to the listener.
 */
package com.soltenor.ytnovel.booklist;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemoveBook extends HttpRequestBaseTask<String>{

    private int booklistBookId;

    @Override
    protected boolean isPost() {
        return true;
    }

    public static HttpRemoveBook runTask(int bookId, OnHttpRequestListener<String> listener){
        HttpRemoveBook t = new HttpRemoveBook();
        t.setBooklistBookId(bookId);
        t.setListener(listener);
        // The id and listener are set before execution starts, so the request body and the
        // response callback see them.
        t.executeMyExecutor();
        return t;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/booklist/removeBook.php";
    }

    @Override
    public String getStringEntryPostData() {
        return "openId=" + AccountManager.getInstance().getUserInfo().getOpenId()
                + "&booklistBookId=" + booklistBookId;
    }

    @Override
    protected void parseJson(JSONObject obj) throws JSONException {
        if (mListener != null){
            mListener.responseSuccess(obj.getString("value"), this);
        }
    }

    public void setBooklistBookId(int booklistBookId) {
        this.booklistBookId = booklistBookId;
    }
}
