package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterMyFollowPlayerList;
import com.soltenor.ytnovel.asynctask.HttpCancelFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpGetMyFollowPlayerListV1;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.asynctask.HttpSetSpecialFollow;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayerShip;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注: the players the user follows, 20 per request. The first page is grouped as special
 * follows, then mutual follows, then all follows. Each row offers special follow and unfollow.
 */
public class ActivityMyFollowPlayerList extends ActivityFrame {

    private LoadMoreListView listView;
    private AdapterMyFollowPlayerList adapter;
    private List<ModelPlayerShip> mFollows;
    private List<ModelPlayerShip> mSpecials;
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_player_list);
    }

    @Override
    protected void initValues() {
        mFollows = new ArrayList<>();
        mSpecials = new ArrayList<>();
        adapter = new AdapterMyFollowPlayerList(mFollows, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("我的关注");
        listView.getTvEmpty().setText("您还没有关注任何人");
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestFollows();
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
        requestFollows();
    }

    private void requestFollows() {
        listView.setEmptyViewPbLoading();
        HttpGetMyFollowPlayerListV1.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayerShip>>() {
            @Override
            public void responseSuccess(List<ModelPlayerShip> result) {
            }

            @Override
            public void responseSuccess(List<ModelPlayerShip> result, HttpRequestBaseTask<List<ModelPlayerShip>> task) {
                listView.setVisibility(View.VISIBLE);
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                // The special and mutual groups lead the list; they come with the first page.
                if (pageIndex == 0) {
                    List<ModelPlayerShip> specials = ((HttpGetMyFollowPlayerListV1) task).getSpecialArray();
                    if (specials != null) {
                        mSpecials.addAll(specials);
                    }
                    mFollows.addAll(mSpecials);
                    int commonCount = 0;
                    for (ModelPlayerShip ship : result) {
                        if (ship.getShip() == 2) {
                            mFollows.add(ship);
                            commonCount++;
                        }
                    }
                    adapter.setSpecialCount(mSpecials.size());
                    adapter.setCommonCount(commonCount);
                }
                mFollows.addAll(result);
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

    /**
     * Offers to add or remove the special follow, then to unfollow.
     */
    public void showFollowMoreOpDialog(final ModelPlayerShip follow) {
        final boolean special = isSpecial(follow);
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "" + follow.getPlayer().getNickName(),
                special ? "取消特别关注" : "设为特别关注", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSetSpecialRequest(follow, special ? 0 : 1);
                    }
                }, "取消关注", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCancelFollowRequest(follow);
                    }
                }, true);
    }

    private boolean isSpecial(ModelPlayerShip follow) {
        for (ModelPlayerShip ship : mSpecials) {
            if (ship.getPlayer().getId() == follow.getPlayer().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The groups are rebuilt from the server after a change.
     */
    private void reload() {
        pageIndex = 0;
        mFollows.clear();
        mSpecials.clear();
        adapter.notifyDataSetChanged();
        requestFollows();
    }

    private void startSetSpecialRequest(ModelPlayerShip follow, int special) {
        showProgressDialog("正在发送请求...", null);
        HttpSetSpecialFollow.runTask(follow.getPlayer().getId(), special, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                dismissProgressDialog();
                MethodsUtil.showToast("" + result);
                reload();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    private void startCancelFollowRequest(ModelPlayerShip follow) {
        showProgressDialog("正在发送请求...", null);
        HttpCancelFollowPlayer.runTask(follow.getPlayer().getId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer result) {
                dismissProgressDialog();
                MethodsUtil.showToast("已取消关注");
                reload();
            }

            @Override
            public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }
}
