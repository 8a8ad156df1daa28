/*
 * Turns the generic keyword-search screen into a book picker. Searches go to
 * HttpGetBestNovelListBySearch 20 per page, results show in YtAdapterBookList, and a tap ends the
 * screen with the tapped book as its result.
 */
package com.soltenor.ytnovel.readsns;

import android.content.Intent;

import com.soltenor.ytnovel.activity.ActivityKeywordSearchList;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelListBySearch;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelBook;

import java.util.List;

/**
 * Picks the book a read-sns topic recommends: searches the store by keyword (see
 * ActivityKeywordSearchList) and returns the tapped book as "book" with RESULT_OK.
 */
public class ActivitySearchResultForRecommend extends ActivityKeywordSearchList<ModelBook> {

    /**
     * Public so the screen that started this picker can read the result extra with the same key.
     */
    public static final String BOOK = "book";

    private YtAdapterBookList adapter;

    @Override
    protected AdapterBaseList<ModelBook> createAdapter(List<ModelBook> items) {
        // Kept in a field because onResultsAdded passes the keyword to this adapter.
        adapter = new YtAdapterBookList(items, mActivityFrame);
        return adapter;
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择书籍");
        etSearch.setHint("输入书名或作者搜索");
        listView.getTvEmpty().setText("没有找到相关书籍");
        listView.setEmptyViewNone();
    }

    @Override
    protected void onItemClicked(ModelBook book, int position) {
        Intent intent = new Intent();
        intent.putExtra(BOOK, book);
        // setResult comes before finish() so the caller receives RESULT_OK together with the book.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void runSearch(int pageIndex, String keyword, HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>> listener) {
        // The argument order differs from the topic search: keyword first, then page index and
        // size.
        HttpGetBestNovelListBySearch.runTask(keyword, pageIndex, 20, listener);
    }

    @Override
    protected void onResultsAdded(String keyword) {
        adapter.setSearchKeyword(keyword);
    }
}
