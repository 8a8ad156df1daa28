package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerListForInviteCountTop;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerListForInviteCountTop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelInviteRewardTop;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请人数榜: players ranked by how many users they invited, 20 per request. Tapping a row opens
 * the player's home page. The invite reward board reuses this screen.
 */
public class ActivityPlayerListForInviteCountTop extends ActivityFrame {

    protected int pageIndex;
    private LoadMoreListView listView;
    private BaseAdapter adapter;
    protected List<ModelInviteRewardTop> mItems;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_player_list);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = createAdapter();
    }

    protected BaseAdapter createAdapter() {
        return new AdapterPlayerListForInviteCountTop(mItems, mActivityFrame);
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
        return "邀请人数榜";
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mItems.size()) return;
                Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                intent.putExtra("player", mItems.get(position).getPlayer());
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

    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelInviteRewardTop>> listener) {
        HttpGetPlayerListForInviteCountTop.runTask(pageIndex, 20, listener);
    }

    private void requestPlayers() {
        listView.setEmptyViewPbLoading();
        runRequest(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelInviteRewardTop>>() {
            @Override
            public void responseSuccess(List<ModelInviteRewardTop> result) {
                listView.setVisibility(View.VISIBLE);
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(result);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelInviteRewardTop> result, HttpRequestBaseTask<List<ModelInviteRewardTop>> task) {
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
