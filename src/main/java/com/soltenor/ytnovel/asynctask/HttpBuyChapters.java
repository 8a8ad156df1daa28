/*
 * Buys a set of chapters of a book and hands the purchased chapter list to the listener. runTask
 * stores the chapter ids and the book id, flags the request as background, and starts it. The form
 * body is posted to getUrl. parseJson decodes the chapters and writes the reply's remaining coin
 * balance both onto the task and into the logged-in user's info.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBuyChapters extends HttpRequestBaseTask<List<ModelOnlineChapter>>{

    private String chapterIds;
    private int bookId;
    /**
     * Coin balance left after the purchase, filled in by parseJson.
     */
    private Double leftCoin;

    @Override
    public String getStringEntryPostData() {
        String ret = "";
        // chapterIds and openId are inserted as given, without URL encoding, so they must already
        // be form-safe.
        ret += "chapterIds=" + chapterIds;
        ret += "&bookId=" + bookId;
        if (AccountManager.getInstance().getUserInfo() != null) {
            ret += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }

        return ret;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/buyChapters.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        String value = response.getString("value");
        Gson gson = new Gson();
        // "value" holds the chapters as JSON text; the TypeToken gives Gson the full
        // List<ModelOnlineChapter> type, which a plain class literal cannot carry.
        Type type = new TypeToken<List<ModelOnlineChapter>>(){}.getType();
        List<ModelOnlineChapter> chapters = gson.fromJson(value, type);

        // The balance is saved to the account before the listener is called, so the listener
        // already sees the new coin count, and it is saved even when no listener is set.
        leftCoin = response.getDouble("leftCoin");
        if (AccountManager.getInstance().getUserInfo() != null) {
            AccountManager.getInstance().getUserInfo().setCoin(leftCoin);

        }

        if (mListener != null) {
            mListener.responseSuccess(chapters, this);
        }
    }

    public static HttpBuyChapters runTask(String chapterIds, int bookId, OnHttpRequestListener<List<ModelOnlineChapter>> listener) {
        HttpBuyChapters task = new HttpBuyChapters();
        task.setChapterIds(chapterIds);
        task.setBookId(bookId);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();

        return task;
    }

    public String getChapterIds() {
        return chapterIds;
    }

    public void setChapterIds(String chapterIds) {
        this.chapterIds = chapterIds;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public Double getLeftCoin() {
        return leftCoin;
    }

    public void setLeftCoin(Double leftCoin) {
        this.leftCoin = leftCoin;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
