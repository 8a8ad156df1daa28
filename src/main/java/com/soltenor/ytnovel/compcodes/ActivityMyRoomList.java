/*
 * Shows the user's rooms in a grid, fetched 20 per page through HttpGetMyRoomList; a pull-down
 * reloads from page 0 and a pull-up appends the next page. The refresh listeners and the response
 * callbacks share pageIndex and isRequesting, so only one request runs at a time and each success
 * advances the page. Tapping a room does one of three things: it reopens the current room, shows
 * the ranking of a finished room, or joins the room.
 */
package com.soltenor.ytnovel.compcodes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.compcodes.http.HttpGetMyRoomList;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.control.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyRoomList extends ActivityFrame {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_compcode_activity_my_room_list);
    }

    private GridView gridView;
    private PullToRefreshView pullRefreshView;
    /**
     * The adapter receives this list object when it is created, and the code only changes the list
     * in place (clear, addAll) before notifying the adapter.
     */
    private List<ModelRoom> mItems;

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = new AdapterRoomList(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        pullRefreshView.setNeedPullDownUpdate(true);
        pullRefreshView.setNeedPullHighLoadMore(true);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("我的拼字记录");
    }

    @Override
    protected void setListeners() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions that have no entry in mItems are ignored.
                if (position >= 0 && position < mItems.size()) {
                    final ModelRoom mRoom = mItems.get(position);
                    final ModelRoom curRoom = CompCodeManager.getInstance().getCurRoom();
                    // The room matches by id, and the current room is not in state 2, so its
                    // detail screen is reopened instead of joining it again.
                    if (curRoom != null && curRoom.getId() == mRoom.getId() && curRoom.getState() != 2) {//如果是当前的房间
                        CompCodeManager.getInstance().gotoRoomDetailActivity(mActivityFrame, false); //就进入
                    } else {
                        if (mRoom.getState() == 2) { //如果该房间已经结束了
                            CompCodeManager.getInstance().getPlayerRankingList(mActivityFrame, mRoom);
                        } else {
                            // Any other room that is not finished is joined with its stored number
                            // and password.
                            CompCodeManager.getInstance().joinRoom(mActivityFrame, mRoom.getRoomNumber(), mRoom.getPassword());
                        }
                    }
                }
            }
        });
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting to page 0 makes the next success clear the old rooms before adding the
                // new ones.
                // While a request is in flight it is left alone; its outcome ends this refresh too.
                if (isRequesting) {
                    return;
                }
                pageIndex = 0;
                getRoomList();
            }
        });
        pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // No page reset happens here; if a request is already running, getRoomList returns
                // at once, and that request's callbacks still end this footer refresh.
                getRoomList();
            }
        });
    }


    private AdapterRoomList adapter;

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // getRoomList is only reached from the two refresh listeners, so the first load relies on
        // this simulated pull-down.
        pullRefreshView.simulatePullDown();
    }

    /**
     * Set just before a request starts and cleared in every callback; without the clear, all later
     * loads would be refused.
     */
    private boolean isRequesting;
    /**
     * Zero-based index of the next page to request.
     */
    private int pageIndex;

    private void getRoomList() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // The page size 20 must match the 20 in the short-page check below.
        HttpGetMyRoomList.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRoom>>() {
            @Override
            public void responseSuccess(List<ModelRoom> response) {

            }

            @Override
            public void responseSuccess(List<ModelRoom> response, HttpRequestBaseTask<List<ModelRoom>> task) {
                // 判断是否已经没有更多数据了
                if (response.size() < 20) {
                    pullRefreshView.setNeedPullHighLoadMore(false);
                } else {
                    pullRefreshView.setNeedPullHighLoadMore(true);
                }
                // 先清除所有旧数据
                if (pageIndex == 0) {
                    mItems.clear();
                }
                // 更新数据源
                mItems.addAll(response);
                adapter.notifyDataSetChanged();
                // Only a success advances the page, so after a failure the next pull-up asks for
                // the same page again.
                ++pageIndex;
                // Both indicators are ended because the request may have started from either
                // gesture.
                pullRefreshView.onHeaderRefreshComplete();
                pullRefreshView.onFooterRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                pullRefreshView.onHeaderRefreshComplete();
                pullRefreshView.onFooterRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                pullRefreshView.onHeaderRefreshComplete();
                pullRefreshView.onFooterRefreshComplete();
                isRequesting = false;
            }
        });
    }
}
