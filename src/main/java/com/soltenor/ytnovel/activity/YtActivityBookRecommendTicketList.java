/*
 * Lists the recommend-ticket records for one book, 20 per page, and lets a signed-in user cast a
 * ticket for that book. requestPlayers feeds the list: pull-down resets pageIndex to 0 and loads a
 * fresh first page, and load-more appends the next page. isRequesting and requestSerial decide
 * which overlapping requests may run and whose response counts. The vote button goes through a
 * login check and a confirmation dialog to startSendRequest. On success that stores the returned
 * ticket count on the account and calls simulatePullDown, the same call initOver uses for the
 * first load, so the list reloads from page 0.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecommendTicketPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetBookRecommendTicketList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSendRecommendTicket;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelRecommendTicketPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书投票记录列表
 */
public class YtActivityBookRecommendTicketList extends ActivityFrame {

    /**
     * Intent extra key for the book id. getIntExtra falls back to 0 when it is missing, and that 0
     * is then sent in both the list request and the vote request.
     */
    public static final String BOOK_ID = "bookId";

    private LoadMoreListView listView;

    private PullToRefreshView pullToRefreshView;

    /**
     * Keeps load-more from starting while another request runs. All three list callbacks clear it.
     */
    private boolean isRequesting;

    /**
     * Incremented for each list request; responses from an older request are ignored.
     */
    private int requestSerial;

    /**
     * Zero-based index of the next page to request. The header refresh listener resets it to 0,
     * and each accepted success advances it by one, so only a response handled at index 0 clears
     * the old rows.
     */
    private int pageIndex;

    private AdapterRecommendTicketPlayerList adapter;

    private List<ModelRecommendTicketPlayer> mPlayers;

    private int bookId;

    @Override protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_recommend_ticket_list);
    }

    @Override protected void initValues() {
        bookId = getIntent().getIntExtra(BOOK_ID, 0);
        mPlayers = new ArrayList<ModelRecommendTicketPlayer>();
        adapter = new AdapterRecommendTicketPlayerList(mPlayers, mActivityFrame);
    }

    @Override protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        // Pull-down refresh is enabled and pull-up loading is off, so paging comes only from
        // LoadMoreListView's load-more callback.
        pullToRefreshView.setNeedPullDownUpdate(true);
        pullToRefreshView.setNeedPullHighLoadMore(false);
    }

    @Override protected void setValuesForViews() {
        tvTitle.setText("投票记录");
        listView.getTvEmpty().setText("还没有人投点赞票");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("投 票");
    }

    @Override protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mPlayers.get would throw IndexOutOfBoundsException for a position at or beyond
                // the list size, so such clicks are ignored.
                if (position >= mPlayers.size()) {
                    return;
                }
                ModelRecommendTicketPlayer player = mPlayers.get(position);
                BusinessUtil.requestPlayerInfo(mActivityFrame, player.getId());
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override public void doLoadData() {
                requestPlayers(false);
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override public void onHeaderRefresh(PullToRefreshView view) {
                // pageIndex is reset before the call so that the response clears the old rows.
                // requestPlayers(true) skips the isRequesting guard, so a pull-down is never
                // dropped because a load-more is pending.
                pageIndex = 0;
                requestPlayers(true);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Voting needs a bound account; without one the login prompt is shown and no
                // dialog opens.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // The vote is sent only from the confirm button; the cancel button has no
                // listener.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要给本书投点赞票吗?\n同一本小说每个帐号每天只能投一票.", "确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        startSendRequest();
                    }
                }, "取消", null, true);
            }
        });
    }

    @Override protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override protected void initOver() {
        pullToRefreshView.simulatePullDown();
    }

    /**
     * isUpdate lets a pull-down start even while another request runs; the older response is
     * then ignored. Whether old rows are dropped depends only on pageIndex.
     */
    private void requestPlayers(final boolean isUpdate) {
        // Example: a load-more for page 2 is pending as serial 3 when the user pulls down.
        // pageIndex becomes 0 and this call takes serial 4, so the late serial-3 response is
        // dropped, and the serial-4 response clears the list and leaves pageIndex at 1.
        if (isRequesting && !isUpdate) {
            return;
        }
        isRequesting = true;
        final int serial = ++requestSerial;
        listView.setEmptyViewNone();
        HttpGetBookRecommendTicketList.runTask(bookId, pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendTicketPlayer>>() {
            @Override public void responseSuccess(List<ModelRecommendTicketPlayer> players) {
                if (serial != requestSerial) {
                    return;
                }
                listView.setVisibility(View.VISIBLE);
                // A full page of 20 shows the load-more footer and a shorter page removes it. If
                // the last page holds exactly 20 rows, the footer stays until a later, shorter
                // page removes it.
                if (players.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                if (pageIndex == 0) {
                    mPlayers.clear();
                }
                mPlayers.addAll(players);
                adapter.notifyDataSetChanged();
                // pageIndex advances only after an accepted success, so a page that failed is
                // requested again with the same index.
                pageIndex++;
                listView.setEmptyViewEmpty();
                isRequesting = false;
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void responseSuccess(List<ModelRecommendTicketPlayer> modelRecommendTicketPlayers, HttpRequestBaseTask<List<ModelRecommendTicketPlayer>> task) {

            }

            @Override public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {
                if (serial != requestSerial) {
                    return;
                }
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override public void responseException(Exception e, Object tag) {
                if (serial != requestSerial) {
                    return;
                }
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
                pullToRefreshView.onHeaderRefreshComplete();
            }
        });
    }

    private void startSendRequest() {
        showProgressDialog("正在发送请求...", null);
        HttpSendRecommendTicket.runTask(bookId, new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            // Only the overload that also receives the task acts on the vote result; this one is
            // empty.
            @Override public void responseSuccess(Integer integer) {

            }

            @Override
            public void responseSuccess(Integer integer, HttpRequestBaseTask<Integer> task) {
                // The account's ticket count is updated before the isFinishing check, so it
                // changes even when the screen is closing. An error in that update is only printed
                // and does not stop the toast or the reload.
                try {
                    AccountManager.getInstance().getUserInfo().setRecommendTicket(integer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                MethodsUtil.showToast("投票成功");
                // Reloads the list from page 0 so that the rows reflect the records after the
                // vote.
                pullToRefreshView.simulatePullDown();
            }

            @Override public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // The server message is shown only when it is present and non-empty; otherwise the
                // progress dialog just closes with no message.
                if (modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", modelHttpFailed.getValue(), "知道了", null, true);
                }
            }

            @Override public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    try {
                        // String.valueOf of a Class gives "class " followed by the class name, so
                        // the dialog shows the exception type, not its message.
                        String text = "" + String.valueOf(e.getClass());
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", text, "知道了", null, true);
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
