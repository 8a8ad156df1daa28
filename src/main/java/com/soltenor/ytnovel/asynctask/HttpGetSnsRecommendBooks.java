/*
 * Fetches several recommendation sets in one response and stores them all in GlobalManager: the
 * "value" book list, the "mineBottom" list of ModelPaoMaDeng entries, the "malePop" and
 * "femalePop" single entries, and the "updateChannel" channel. Each book decoded from the response
 * is marked not local before it is stored. A listener is attached, but parseJson never calls it,
 * so results reach callers only through GlobalManager. runTask does nothing when
 * BusinessUtil.noBook() returns true.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetSnsRecommendBooks extends HttpRequestBaseTask<List<ModelBook>> {
    /**
     * 开启获取推荐阅读任务
     *
     * @param listener 请求回调
     */
    public static void runTask( OnHttpRequestListener<List<ModelBook>> listener) {
        // When this check is true, no task is created and the listener is never called.
        if (BusinessUtil.noBook()) {
            return;
        }
        HttpGetSnsRecommendBooks task = new HttpGetSnsRecommendBooks();
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getSnsRecommendBooks.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Type type = new TypeToken<List<ModelBook>>() {
        }.getType();
        Gson gson = new Gson();
        List<ModelBook> recommendBooks = gson.fromJson(jsonObject.getString("value"),
                type);
        // 服务器进来的书籍
        for (ModelBook book : recommendBooks) {
            book.setLocalBook(false);
        }
        // This set is stored before the later keys are parsed, so if a later key is missing or
        // malformed, the sets stored so far stay in GlobalManager while the rest keep their
        // earlier values.
        GlobalManager.getInstance().setSnsBooks(recommendBooks);

        type = new TypeToken<List<ModelPaoMaDeng>>() {
        }.getType();

        List<ModelPaoMaDeng> pmdBooks = gson.fromJson(jsonObject.getString("mineBottom"), type);
        // 服务器进来的书籍
        for (ModelPaoMaDeng bookPmd : pmdBooks) {
            // Each "mineBottom" entry's book is marked without a null check, unlike the single
            // entries below.
            bookPmd.getBook().setLocalBook(false);
        }
        GlobalManager.getInstance().setPmdBooks(pmdBooks);

        // One TypeToken serves both single entries. Their book may be absent, so it is checked for
        // null before being marked.
        type = new TypeToken<ModelPaoMaDeng>() {
        }.getType();
        ModelPaoMaDeng malePopBook = gson.fromJson(jsonObject.getString("malePop"), type);
        if (malePopBook.getBook() != null) {
            malePopBook.getBook().setLocalBook(false);
        }
        GlobalManager.getInstance().setMalePopBook(malePopBook);

        ModelPaoMaDeng femalePopBook = gson.fromJson(jsonObject.getString("femalePop"), type);
        if (femalePopBook.getBook() != null) {
            femalePopBook.getBook().setLocalBook(false);
        }
        GlobalManager.getInstance().setFemalePopBook(femalePopBook);

        ModelRecommendChannel updateChannel = gson.fromJson(jsonObject.getString("updateChannel"), ModelRecommendChannel.class);
        // Every book in the channel's list is marked not local before the channel is stored.
        for (ModelBook bookPmd : updateChannel.getBooks()) {
            bookPmd.setLocalBook(false);
        }
        GlobalManager.getInstance().setUpdateChannel(updateChannel);

    }
}
