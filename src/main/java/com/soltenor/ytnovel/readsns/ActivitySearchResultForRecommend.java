package com.soltenor.ytnovel.readsns;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelListBySearch;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the book a read-sns topic recommends: searches the store by keyword, 20 per request, and
 * returns the tapped book as "book" with RESULT_OK.
 */
public class ActivitySearchResultForRecommend extends ActivityFrame {

    public static final String BOOK = "book";

    private EditText etSearch;
    private Button btnSearch;
    private LoadMoreListView listView;
    private List<ModelBook> mBooks;
    private YtAdapterBookList adapter;
    private int pageIndex;
    private String keyword;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_search_common);
    }

    @Override
    protected void initValues() {
        mBooks = new ArrayList<>();
        adapter = new YtAdapterBookList(mBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择书籍");
        etSearch.setHint("输入书名或作者搜索");
        listView.getTvEmpty().setText("没有找到相关书籍");
        listView.setEmptyViewNone();
    }

    @Override
    protected void setListeners() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mBooks.size()) return;
                Intent intent = new Intent();
                intent.putExtra(BOOK, mBooks.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                if (keyword != null) requestBooks();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
    }

    private void startSearch() {
        String kw = etSearch.getText().toString().trim();
        if (kw.length() == 0) {
            MethodsUtil.showToast("请输入搜索关键字");
            return;
        }
        MethodsUtil.hideKeybord(mActivityFrame);
        keyword = kw;
        pageIndex = 0;
        mBooks.clear();
        adapter.notifyDataSetChanged();
        requestBooks();
    }

    private void requestBooks() {
        final String requestKeyword = keyword;
        listView.setEmptyViewPbLoading();
        HttpGetBestNovelListBySearch.runTask(keyword, pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> result) {
            }

            @Override
            public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                if (isFinishing() || !requestKeyword.equals(keyword)) return;
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mBooks.addAll(result);
                adapter.setSearchKeyword(keyword);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}
