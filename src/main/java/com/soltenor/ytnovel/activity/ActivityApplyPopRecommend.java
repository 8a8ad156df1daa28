/*
 * Shows the bidding record for the pop-up recommendation of one book, with bookId and an optional
 * date taken from the intent. When date is null the screen is the current round: the title bar
 * offers the rules, btn4 opens ActivityApplyPopRecommendDate, and btn1 to btn3 place bids once the
 * server reports canApply as 1. With a date set, it shows the record for that date. startRequest
 * loads pages of 20 into popRecommends and also fills the header times, the rule text and
 * canApply. A pull-down refresh resets paging, and requestSerial makes callbacks from a superseded
 * request do nothing.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterApplyPopRecommend;
import com.soltenor.ytnovel.asynctask.HttpApplyPopRecommend;
import com.soltenor.ytnovel.asynctask.HttpGetApplyPopRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelApplyPopRecommend;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityApplyPopRecommend extends ActivityFrame {
    public static final String BOOK_ID = "bookId";
    public static final String DATE = "date";

    private PullToRefreshView pullToRefreshView;
    private LoadMoreListView listView;
    private AdapterApplyPopRecommend adapter;
    private TextView tvRecommendTime, tvEndTime;
    private Button btn1, btn2, btn3, btn4;

    private List<ModelApplyPopRecommend> popRecommends;
    private int bookId;
    private String date;

    /**
     * Page number sent with each history request, where 0 means the first page. It goes up by one
     * after each successful page, and the pull-down refresh sets it back to 0.
     */
    private int index;
    private boolean isRequesting;
    /**
     * Number of the newest history request. Each startRequest increments it, and each callback
     * compares its captured copy against it.
     */
    private int requestSerial;
    /**
     * Rule text passed to ActivityPopRecommendRule; it holds a placeholder until a successful
     * response overwrites it.
     */
    private String rule;
    /**
     * Server flag from the last successful response. It stays -1 until then, so item clicks do
     * nothing before any data arrives.
     */
    private int canApply = -1;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_apply_pop_recommend);
    }

    @Override
    protected void initValues() {
        rule = "没有获取到";
        // A missing bookId extra reads as 0. A missing date is null, which selects the
        // current-round layout in setValuesForViews.
        bookId = getIntent().getIntExtra(BOOK_ID, 0);
        date = getIntent().getStringExtra(DATE);

        popRecommends = new ArrayList<ModelApplyPopRecommend>();
        adapter = new AdapterApplyPopRecommend(popRecommends, mActivityFrame);
        adapter.setMyBookId(bookId);
    }

    @Override
    protected void initViews() {
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        pullToRefreshView.setNeedPullDownUpdate(true);// 是否需要下拉刷新
        pullToRefreshView.setNeedPullHighLoadMore(false);// 是否需要上拉加载更多

        listView = (LoadMoreListView) findViewById(R.id.listView);

        View header = LayoutInflater.from(mActivityFrame).inflate(
                R.layout.yt_view_pop_recommend_book_header, null);
        // The header takes list position 0, so every item position is one more than its index in
        // popRecommends.
        listView.addHeaderView(header);
        tvRecommendTime = (TextView) header.findViewById(R.id.tvRecommendTime);
        tvEndTime = (TextView) header.findViewById(R.id.tvEndTime);
        btn1 = (Button) header.findViewById(R.id.btn1);
        btn2 = (Button) header.findViewById(R.id.btn2);
        btn3 = (Button) header.findViewById(R.id.btn3);
        btn4 = (Button) header.findViewById(R.id.btn4);
    }

    @Override
    protected void setValuesForViews() {
        // The rules button and btn4 are made visible only for the current round. With a date, the
        // title shows that date and those two views keep their layout visibility.
        if (date == null) {
            btnRight.setText("查看竞拍规则");
            tvTitle.setText("申请弹窗推介");
            btnRight.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(date + "竞拍记录");
        }
        BusinessUtil.setButtonBackground(btn1);
        BusinessUtil.setButtonBackground(btn2);
        BusinessUtil.setButtonBackground(btn3);
        BusinessUtil.setButtonBackground(btn4);
    }

    @Override
    protected void setListeners() {
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Restarts from page 0 and forces isRequesting off, so a new request starts even
                // while one is running. startRequest then increments requestSerial, so callbacks
                // of the older request return without touching the list or the flag.
                index = 0;
                isRequesting = false;
                startRequest();
            }
        });


        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Asks for the next page at the current index; it does nothing while a request is
                // running.
                startRequest();
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three buttons bid 100, 500 or 1000 above the first record's coin; see
                // promptApply.
                promptApply(100);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptApply(500);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptApply(1000);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityApplyPopRecommendDate.class);
                // The literal key "bookId" is the same string as BOOK_ID.
                intent.putExtra("bookId", bookId);
                startActivity(intent);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityPopRecommendRule.class);
                // Passes the rule text from the last successful response, or the placeholder set
                // in initValues.
                intent.putExtra("rule", rule);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (canApply == 0 && position >= 1 && position <= popRecommends.size()) {
                    // List position 1 maps to popRecommends.get(0). Book info opens only when
                    // canApply is 0, and the range check skips the header and any footer row past
                    // the last record.
                    ModelApplyPopRecommend appPopRecommend = popRecommends.get(position - 1);
                    BusinessUtil.requestBookInfo(mActivityFrame, appPopRecommend.getBookId());
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // Starts the screen with a simulated pull-down, the same call used to reload after a bid.
        pullToRefreshView.simulatePullDown();
    }

    private void startRequest() {
        // Only one history request runs at a time. Every callback of the current request clears
        // the flag, and callbacks of a request replaced by a refresh are ignored.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Serial captured for this request. Example: request 3 is in flight when the user
        // refreshes, which starts request 4. When request 3's response arrives, 3 != 4, so its
        // callback returns at once.
        final int serial = ++requestSerial;

        HttpGetApplyPopRecommendHistory.runTask(bookId, date, index, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelApplyPopRecommend>>() {
                    @Override
                    public void responseSuccess(List<ModelApplyPopRecommend> result) {
                        if (serial != requestSerial) {
                            return;
                        }
                        pullToRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelApplyPopRecommend> result,
                                                HttpRequestBaseTask<List<ModelApplyPopRecommend>> requestTask) {
                        if (serial != requestSerial) {
                            return;
                        }
                        // 20 matches the page size requested above. A full page adds the load-more
                        // footer, and a shorter page removes it as the last one. A round of
                        // exactly 20 records therefore fetches one more, empty, page before the
                        // footer goes.
                        if (result.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }

                        HttpGetApplyPopRecommendHistory task = (HttpGetApplyPopRecommendHistory) requestTask;
                        // Page 0 replaces the list and later pages are appended. index still holds
                        // the value this request was sent with, because the flag blocks other
                        // requests and a refresh would have changed requestSerial.
                        if (index == 0) {
                            popRecommends.clear();
                        }
                        popRecommends.addAll(result);
                        adapter.setCanApply(task.getCanApply());
                        adapter.notifyDataSetChanged();

                        tvRecommendTime.setText("本期推介时间：" + task.getRecommendTime());
                        tvEndTime.setText("申请截止时间：" + task.getEndApplyTime());
                        rule = task.getRule();
                        canApply = task.getCanApply();
                        // Only a value of 1 shows the bid buttons; any other value hides them.
                        if (task.getCanApply() == 1) {
                            btn1.setVisibility(View.VISIBLE);
                            btn2.setVisibility(View.VISIBLE);
                            btn3.setVisibility(View.VISIBLE);

                        } else {
                            btn1.setVisibility(View.GONE);
                            btn2.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);
                        }

                        pullToRefreshView.onHeaderRefreshComplete();
                        // index advances only here, so a failed page is requested again with the
                        // same index.
                        index++;
                        isRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object obj) {
                        if (serial != requestSerial) {
                            return;
                        }
                        pullToRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;

                        // The list shows its refresh state so the user can retry; index is left
                        // unchanged.
                        listView.showRefresh();
                        listView.setEmptyViewRefresh();
                    }

                    @Override
                    public void responseException(Exception e, Object obj) {
                        if (serial != requestSerial) {
                            return;
                        }
                        pullToRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;

                        listView.showRefresh();
                        listView.setEmptyViewRefresh();
                    }
                });
    }

    private void promptApply(int money) {
        // The bid is the chosen increment plus the coin of the first record, or the increment
        // alone when the list is empty. Example: with the first record at 300 coins, btn2 gives
        // 500 + 300 = 800.
        final int finalCoin = money
                + (popRecommends.size() > 0 ? popRecommends.get(0).getCoin() : 0);

        String msg = "你确定出价" + finalCoin + "阅币参与此次竞拍吗？";
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startApplyRequest(finalCoin);
                    }
                }, "取消", null, true);
    }

    /**
     * Latest bid task. A callback acts only when it belongs to this task: success compares the
     * task passed in, and failure and exception compare obj, so a response from an older bid is
     * dropped.
     */
    private HttpApplyPopRecommend mHttpApplyPopRecommend;

    private void startApplyRequest(int coin) {
        showProgressDialog("正在发送请求", false, null);
        mHttpApplyPopRecommend = HttpApplyPopRecommend.runTask("" + bookId, coin,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result) {

                    }

                    @Override
                    public void responseSuccess(String result,
                                                HttpRequestBaseTask<String> requestTask) {
                        // Shows no dialog and starts no refresh once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        if (mHttpApplyPopRecommend == requestTask) {
                            dismissProgressDialog();
                            // Reloads from page 0 so the list, the header and the bid buttons
                            // match the server's state after the bid.
                            pullToRefreshView.simulatePullDown();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了",
                                    null, true);
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object obj) {
                        if (isFinishing()) {
                            return;
                        }
                        if (mHttpApplyPopRecommend == obj) {
                            dismissProgressDialog();
                            // A failed bid also reloads the list, and a dialog appears only when
                            // the failure carries a message.
                            pullToRefreshView.simulatePullDown();
                            if (failed != null && failed.getValue() != null) {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                        failed.getValue(), "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object obj) {
                        if (isFinishing()) {
                            return;
                        }
                        if (mHttpApplyPopRecommend == obj) {
                            dismissProgressDialog();
                            if (e != null && e.getMessage() != null) {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                        e.getMessage(), "知道了", null, true);
                            }
                        }

                    }
                });
    }

    /**
     * date is read by every startRequest, so a new value applies from the next request. The title
     * and buttons set in setValuesForViews do not change here.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
