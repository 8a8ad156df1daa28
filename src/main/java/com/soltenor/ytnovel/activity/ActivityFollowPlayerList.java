package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetFollowPlayerList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Players that a user ("userId") follows, 20 per request. Tapping a player opens the player's
 * home page. The leaderboards and the praise and favorite lists reuse this screen with their own
 * title and request.
 */
public class ActivityFollowPlayerList extends ActivityFrame {

    public static final String USER_ID = "userId";

    protected int pageIndex;
    protected LoadMoreListView listView;
    protected AdapterPlayerList adapter;
    private List<ModelPlayer> mPlayers;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_player_list);
    }

    @Override
    protected void initValues() {
        mPlayers = new ArrayList<>();
        adapter = new AdapterPlayerList(mPlayers, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(getScreenTitle());
        listView.getTvEmpty().setText("还没有人");
    }

    protected String getScreenTitle() {
        return "TA的关注";
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps past the data, such as on the footer row, are ignored.
                if (position >= mPlayers.size()) return;
                Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                intent.putExtra("player", mPlayers.get(position));
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestPlayers();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestPlayers();
    }

    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetFollowPlayerList.runTask(pageIndex, 20, getIntent().getIntExtra(USER_ID, 0), listener);
    }

    private void requestPlayers() {
        listView.setEmptyViewPbLoading();
        // pageIndex advances only on success, so a failed page is retried with the same index.
        runRequest(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>() {
            @Override
            public void responseSuccess(List<ModelPlayer> result) {
                listView.setVisibility(View.VISIBLE);
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mPlayers.addAll(result);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelPlayer> result, HttpRequestBaseTask<List<ModelPlayer>> task) {
                responseSuccess(result);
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
