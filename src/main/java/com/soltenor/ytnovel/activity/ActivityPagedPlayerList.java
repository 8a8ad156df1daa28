/*
 * Provides a base screen that shows a list of players, loaded one page at a time. initValues
 * creates the shared mItems list and the adapter, setAdapters binds that adapter to the
 * LoadMoreListView, and initOver starts the first request. Each call to requestPlayers hands a
 * listener to the subclass's runRequest. On success, the page is appended through onPageLoaded,
 * the adapter is refreshed and pageIndex advances. reload and the unfollow request clear this
 * state and start again from the first page.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpCancelFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared screen of the player lists (follows, fans, leaderboards, praise lists): rows of T loaded
 * 20 per request, more on scrolling to the footer. Subclasses give the title, the adapter and the
 * request; getPlayer makes a row open the player's home page.
 */
public abstract class ActivityPagedPlayerList<T> extends ActivityFrame {

    /**
     * Counts the pages loaded successfully since the screen opened or last reloaded. It only grows
     * on success and goes back to 0 in reload; this class never reads it.
     */
    protected int pageIndex;
    protected LoadMoreListView listView;
    protected BaseAdapter adapter;
    /**
     * Holds every loaded row in arrival order, and row clicks index it by list position.
     */
    protected List<T> mItems;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_player_list);
    }

    @Override
    protected void initValues() {
        // The list is created before createAdapter runs, so a subclass adapter built over mItems
        // gets a non-null list.
        mItems = new ArrayList<>();
        adapter = createAdapter();
    }

    protected abstract BaseAdapter createAdapter();

    protected abstract String getScreenTitle();

    /**
     * Answers through the listener. All the page handling sits in the two-argument
     * responseSuccess, and the one-argument form forwards to it with a null task.
     */
    protected abstract void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<T>> listener);

    protected String getEmptyText() {
        return "还没有人";
    }

    /**
     * The player a tapped row opens, or null when rows open nothing themselves.
     */
    protected ModelPlayer getPlayer(T item) {
        return null;
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(getScreenTitle());
        listView.getTvEmpty().setText(getEmptyText());
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps past the data, such as on the footer row, are ignored.
                if (position >= mItems.size()) return;
                ModelPlayer player = getPlayer(mItems.get(position));
                if (player == null) return;
                Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Runs when the load-more footer is reached and requests the next page through the
                // same path as the first load.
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

    /**
     * Adds a loaded page to the list. The task is null for requests that answer without it.
     */
    protected void onPageLoaded(List<T> result, HttpRequestBaseTask<List<T>> task) {
        mItems.addAll(result);
    }

    protected void requestPlayers() {
        // Shows a spinner as the empty view while the request runs.
        listView.setEmptyViewPbLoading();
        runRequest(new HttpRequestBaseTask.OnHttpRequestListener<List<T>>() {
            @Override
            public void responseSuccess(List<T> result) {
                responseSuccess(result, null);
            }

            @Override
            public void responseSuccess(List<T> result, HttpRequestBaseTask<List<T>> task) {
                listView.setVisibility(View.VISIBLE);
                // A full page suggests more rows may follow. For example, 20 rows keep the footer,
                // while 7 rows remove it, so no further load is triggered. A final page of exactly
                // 20 leads to one more request, which returns fewer rows.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                // Rows are added before notifyDataSetChanged so the adapter redraws with the new
                // page included.
                onPageLoaded(result, task);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // Replaces the spinner with the getEmptyText message, so an empty result reads as
                // no players rather than as still loading.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // pageIndex is left unchanged on failure, so a refresh asks for the same page
                // again.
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

    /**
     * Loads the list again from the first page, e.g. after the server changed the rows' states.
     */
    protected void reload() {
        // Clearing the rows and notifying the adapter before the request keeps stale rows off
        // screen while the first page reloads.
        pageIndex = 0;
        mItems.clear();
        adapter.notifyDataSetChanged();
        requestPlayers();
    }

    /**
     * Unfollows a player of the list, then loads the list again.
     */
    protected void startCancelFollowRequest(ModelPlayer player) {
        showProgressDialog("正在发送请求...", null);
        HttpCancelFollowPlayer.runTask(player.getId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer result) {
                dismissProgressDialog();
                MethodsUtil.showToast("已取消关注");
                // The list is reloaded from the server so the unfollowed player's row reflects the
                // new state.
                reload();
            }

            // All success handling happens in the one-argument callback; this overload does
            // nothing.
            @Override
            public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // A failure only closes the dialog; no message is shown and the list stays as it
                // was.
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }
}
