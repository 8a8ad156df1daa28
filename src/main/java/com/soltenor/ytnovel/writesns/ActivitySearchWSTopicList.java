package com.soltenor.ytnovel.writesns;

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
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches write-sns topics by keyword, 20 per request. A topic opens in ActivityReplyWSTopic.
 */
public class ActivitySearchWSTopicList extends ActivityFrame {

    private EditText etSearch;
    private Button btnSearch;
    private LoadMoreListView listView;
    private List<ModelWSTopic> mTopics;
    private AdapterWSTopicList adapter;
    private int pageIndex;
    private String keyword;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_search_common);
    }

    @Override
    protected void initValues() {
        mTopics = new ArrayList<>();
        adapter = new AdapterWSTopicList(mTopics, mActivityFrame);
    }

    @Override
    protected void initViews() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("搜索帖子");
        etSearch.setHint("输入关键字搜索帖子");
        listView.getTvEmpty().setText("没有找到相关帖子");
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
                if (position >= mTopics.size()) return;
                Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
                intent.putExtra("topic", (Serializable) mTopics.get(position));
                intent.putExtra("topicPos", position);
                startActivity(intent);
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
                if (keyword != null) requestTopics();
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
        mTopics.clear();
        adapter.notifyDataSetChanged();
        requestTopics();
    }

    private void requestTopics() {
        final String requestKeyword = keyword;
        listView.setEmptyViewPbLoading();
        HttpGetWSTopicListBySearch.runTask(pageIndex, 20, keyword, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>() {
            @Override
            public void responseSuccess(List<ModelWSTopic> result) {
            }

            @Override
            public void responseSuccess(List<ModelWSTopic> result, HttpRequestBaseTask<List<ModelWSTopic>> task) {
                // A response for an older keyword is dropped.
                if (isFinishing() || !requestKeyword.equals(keyword)) return;
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mTopics.addAll(result);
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
