package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilNewChapterCount;
import com.soltenor.ytnovel.util.PreferencesUtilOldChapterCount;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the latest chapter of each bookshelf book (bookIds: comma-separated ids) and stores it:
 * "value" lists each book's bookId, lastChapterName, lastChapterTime and chapterCount. A changed
 * book is saved in the bookshelf table, and its chapter count becomes the new-chapter count that
 * drives the update badge (the first count seen is also taken as the old one). The listener gets
 * true when any shelf book changed. The reply may also name a recommended book and its title.
 */
public class HttpGetLastChapterTitles extends HttpRequestBaseTask<Boolean> {

    private ModelBook recommendBook;
    private String recommendTitle;

    public static void runTask(String bookIds, OnHttpRequestListener<Boolean> listener) {
        HttpGetLastChapterTitles task = new HttpGetLastChapterTitles();
        task.getUrlParameters().put("bookIds", bookIds);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v2/getLastChapterTitles.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        Gson gson = new Gson();
        List<ModelBook> latest = gson.fromJson(jo.getString("value"), new TypeToken<List<ModelBook>>() {
        }.getType());
        boolean refresh = false;
        PreferencesUtilNewChapterCount newCounts = PreferencesUtilNewChapterCount.getInstance(MyApp.mInstance);
        PreferencesUtilOldChapterCount oldCounts = PreferencesUtilOldChapterCount.getInstance(MyApp.mInstance);
        for (ModelBook item : latest) {
            ModelBook book = BookDao.getInstance().getBook(item.getBookId());
            if (book == null) {
                continue;
            }
            String key = item.getBookId() + "";
            newCounts.putInt(key, item.getChapterCount());
            if (oldCounts.getInt(key) == 0) {
                oldCounts.putInt(key, item.getChapterCount());
            }
            boolean changed = item.getChapterCount() != book.getChapterCount()
                    || (item.getLastChapterName() != null && !item.getLastChapterName().equals(book.getLastChapterName()));
            if (changed) {
                book.setLastChapterName(item.getLastChapterName());
                book.setLastChapterTime(item.getLastChapterTime());
                book.setChapterCount(item.getChapterCount());
                BookDao.getInstance().updateBook(book);
                refresh = true;
            }
        }
        if (jo.has("recommendBook")) {
            recommendBook = gson.fromJson(jo.getString("recommendBook"), ModelBook.class);
            recommendBook.setLocalBook(false);
            recommendTitle = jo.optString("recommendTitle", null);
        }
        if (mListener != null) {
            mListener.responseSuccess(refresh, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public ModelBook getRecommendBook() {
        return recommendBook;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }
}
