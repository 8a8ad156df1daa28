/*
 * Loads the user's follows page by page and shows those whose name matches a keyword, so some can
 * be picked as viewers of a topic. requestFollows fetches 20 follows at a time into mFollows.
 * filter then rebuilds mPlayers, the adapter's list, from all loaded follows, so a keyword entered
 * earlier still applies to later pages. isRequesting keeps at most one request running, and
 * pageIndex advances only on success, so a failed page is asked for again on the next load.
 */
package com.soltenor.ytnovel.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerListForAtTopic;
import com.soltenor.ytnovel.asynctask.HttpGetMyFollowPlayerList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the followed players who may see a new topic. The list holds the user's follows, 20 per
 * request, and the search box narrows it by name. Each row's button adds or removes the player in
 * GlobalManager's topic visible users; leaving returns RESULT_OK so the publish screen shows the
 * choice.
 */
public class ActivitySearchFollowTopicVisible extends ActivityFrame {

    private EditText etSearch;
    private Button btnSearch;
    private LoadMoreListView listView;
    /**
     * Every follow loaded so far; mPlayers is the part matching the keyword.
     */
    private List<ModelPlayer> mFollows;
    private List<ModelPlayer> mPlayers;
    private AdapterPlayerListForAtTopic adapter;
    /**
     * Next page to request, starting at 0; raised only after a successful reply.
     */
    private int pageIndex;
    /**
     * Set while a request is running; the success, failure and exception paths all clear it.
     */
    private boolean isRequesting;
    /**
     * The last applied keyword. It starts empty so every follow shows, and it is applied again to
     * each newly loaded page.
     */
    private String keyword = "";

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_search_common);
    }

    @Override
    protected void initValues() {
        mFollows = new ArrayList<>();
        mPlayers = new ArrayList<>();
        adapter = new AdapterPlayerListForAtTopic(mPlayers, mActivityFrame);
    }

    @Override
    protected void initViews() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择可见的人");
        etSearch.setHint("搜索我关注的人");
        btnRight.setText("完成");
        btnRight.setVisibility(View.VISIBLE);
        listView.getTvEmpty().setText("没有找到关注的人");
    }

    @Override
    protected void setListeners() {
        // Both 完成 and the back key go through onBackPressed, which reports RESULT_OK.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodsUtil.hideKeybord(mActivityFrame);
                // The text is trimmed, so a box holding only spaces shows every follow.
                filter(etSearch.getText().toString().trim());
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action filters; other actions return false so the keyboard
                // handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MethodsUtil.hideKeybord(mActivityFrame);
                    filter(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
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
                // Scrolling to the footer asks for the next page; a load already running makes
                // this a no-op.
                requestFollows();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestFollows();
    }

    /**
     * Keeps the follows whose name (or remark name) contains the keyword; an empty keyword keeps
     * them all.
     */
    private void filter(String keyword) {
        this.keyword = keyword;
        mPlayers.clear();
        for (ModelPlayer player : mFollows) {
            String name = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
            // Keeps a player when either the name getUserRemarkName returns or the raw nickname
            // contains the keyword. The test is case-sensitive.
            if (keyword.length() == 0 || (name != null && name.contains(keyword))
                    || (player.getNickName() != null && player.getNickName().contains(keyword))) {
                mPlayers.add(player);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void requestFollows() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Shows the loading state in the empty view while the page is fetched.
        listView.setEmptyViewPbLoading();
        HttpGetMyFollowPlayerList.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>() {
            @Override
            public void responseSuccess(List<ModelPlayer> result) {
            }

            @Override
            public void responseSuccess(List<ModelPlayer> result, HttpRequestBaseTask<List<ModelPlayer>> task) {
                if (isFinishing()) return;
                // A full page of 20 means more may follow, so the load-more footer stays; a
                // shorter page, say 7, is the last, and the footer goes.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mFollows.addAll(result);
                // Filters again over all loaded follows, so the new page is matched with the
                // current keyword.
                filter(keyword);
                pageIndex++;
                // The empty view switches to 没有找到关注的人 only after a successful load.
                listView.setEmptyViewEmpty();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing()) return;
                // Offers a refresh. pageIndex is unchanged, so the same page is requested again.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing()) return;
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every way out reports RESULT_OK; the screen has no cancel path.
        setResult(RESULT_OK);
        finish();
    }
}
