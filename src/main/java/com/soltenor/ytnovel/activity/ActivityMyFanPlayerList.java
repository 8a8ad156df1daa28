package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterMyFanPlayerList;
import com.soltenor.ytnovel.asynctask.HttpCancelFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpGetMyFanPlayerList;
import com.soltenor.ytnovel.asynctask.HttpRemoveFan;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayerShip;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝: the user's fans, 20 per request. Each row offers following back (or unfollowing a
 * mutual fan) and removing the fan.
 */
public class ActivityMyFanPlayerList extends ActivityFrame {

    private LoadMoreListView listView;
    private AdapterMyFanPlayerList adapter;
    private List<ModelPlayerShip> mFans;
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_player_list);
    }

    @Override
    protected void initValues() {
        mFans = new ArrayList<>();
        adapter = new AdapterMyFanPlayerList(mFans, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("我的粉丝");
        listView.getTvEmpty().setText("您还没有粉丝哦");
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestFans();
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
        requestFans();
    }

    private void requestFans() {
        listView.setEmptyViewPbLoading();
        HttpGetMyFanPlayerList.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayerShip>>() {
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
                mFans.addAll(result);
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
     * Ship 2 (mutual) offers to stop following the fan; any other ship offers to follow back.
     */
    public void showFanMoreOpDialog(final ModelPlayerShip fan) {
        if (fan.getShip() == 2) {
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定不再关注\"" + fan.getPlayer().getNickName() + "\"吗?",
                    "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startCancelFollowRequest(fan);
                        }
                    }, true);
        } else {
            startFollowRequest(fan);
        }
    }

    public void showRemoveFanDialog(final ModelPlayerShip fan) {
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定移除粉丝\"" + fan.getPlayer().getNickName() + "\"吗?",
                "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRemoveFanRequest(fan);
                    }
                }, true);
    }

    /**
     * The ship states come from the server, so the list is loaded again after a change.
     */
    private void reload() {
        pageIndex = 0;
        mFans.clear();
        adapter.notifyDataSetChanged();
        requestFans();
    }

    private void startFollowRequest(final ModelPlayerShip fan) {
        showProgressDialog("正在发送请求...", null);
        HttpFollowPlayer.runTask(fan.getPlayer().getId(), new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {
            @Override
            public void responseSuccess(JSONObject result) {
                dismissProgressDialog();
                MethodsUtil.showToast("关注成功");
                reload();
            }

            @Override
            public void responseSuccess(JSONObject result, HttpRequestBaseTask<JSONObject> task) {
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

    private void startCancelFollowRequest(final ModelPlayerShip fan) {
        showProgressDialog("正在发送请求...", null);
        HttpCancelFollowPlayer.runTask(fan.getPlayer().getId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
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

    private void startRemoveFanRequest(final ModelPlayerShip fan) {
        showProgressDialog("正在发送请求...", null);
        HttpRemoveFan.runTask(fan.getPlayer().getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                dismissProgressDialog();
                mFans.remove(fan);
                adapter.notifyDataSetChanged();
                MethodsUtil.showToast("" + result);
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
