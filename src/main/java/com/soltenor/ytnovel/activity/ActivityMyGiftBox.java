/*
 * Shows the gifts the user received, the user's coin balance, and a history of past gift
 * exchanges, as two tabs. The box is requested once at start. The paged history is fetched the
 * first time its tab opens, and then through the load-more footer. A gift tap opens a dialog for a
 * count from 1 to the number held, then an exchange request. On success the exchange request
 * stores the new balance, reloads the box and clears the history so it loads afresh.
 * mHttpExchangeGift lets only the latest, uncancelled exchange act on its reply.
 */
package com.soltenor.ytnovel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterMyGiftList;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelInfo;
import com.soltenor.ytnovel.asynctask.HttpExchangeGift;
import com.soltenor.ytnovel.asynctask.HttpGetExchangeGiftHistory;
import com.soltenor.ytnovel.asynctask.HttpGetGiftBox;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelGiftBox;
import com.soltenor.ytnovel.model.ModelGiftExchangeHistory;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物盒: the gifts this user received, which can be exchanged for coins, and the exchange
 * history. Reached from 我的 with a logged-in user.
 */
public class ActivityMyGiftBox extends ActivityFrame {

    private TextView tvCoin;
    private TextView tvTabBox, tvTabHistory;
    private ListView listViewBox;
    /**
     * Message shown in place of the box list, for an empty box or a failed load.
     */
    private TextView tvEmptyBox;
    private LinearLayout llHistory;
    private LoadMoreListView listViewHistory;

    private List<ModelGiftBox> mGifts;
    private AdapterMyGiftList adapterGift;
    /**
     * One display text per loaded exchange record.
     */
    private List<String> mHistorys;
    /**
     * Built on mHistorys, so the history rows are plain strings formatted in requestHistory.
     */
    private AdapterSignedNovelInfo adapterHistory;
    /**
     * Next history page; starts at 0 and advances only after a successful page.
     */
    private int pageIndexHistory;
    /**
     * Set before the first history request, so repeated taps on the tab send only one first
     * request.
     */
    private boolean historyLoaded;

    /**
     * The exchange whose reply is still awaited. It is null when none is running or after the
     * progress dialog was cancelled, so late replies are ignored.
     */
    private HttpExchangeGift mHttpExchangeGift;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_my_gift_box);
    }

    @Override
    protected void initValues() {
        mGifts = new ArrayList<>();
        adapterGift = new AdapterMyGiftList(mGifts, mActivityFrame);
        mHistorys = new ArrayList<>();
        adapterHistory = new AdapterSignedNovelInfo(mHistorys, mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvCoin = (TextView) findViewById(R.id.tvCoin);
        tvTabBox = (TextView) findViewById(R.id.tvTabBox);
        tvTabHistory = (TextView) findViewById(R.id.tvTabHistory);
        listViewBox = (ListView) findViewById(R.id.listViewBox);
        tvEmptyBox = (TextView) findViewById(R.id.tvEmptyBox);
        llHistory = (LinearLayout) findViewById(R.id.llHistory);
        listViewHistory = (LoadMoreListView) findViewById(R.id.listViewHistory);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("礼物盒");
        listViewHistory.getTvEmpty().setText("还没有兑换记录");
        // The balance comes from the cached account info, not from a request.
        updateCoin();
        selectTab(0);
    }

    @Override
    protected void setListeners() {
        tvTabBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        tvTabHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                // The history is loaded the first time its tab is shown.
                if (!historyLoaded) {
                    historyLoaded = true;
                    requestHistory();
                }
            }
        });
        listViewBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on rows beyond the gift list are ignored.
                if (position >= mGifts.size()) {
                    return;
                }
                showExchangeDialog(mGifts.get(position));
            }
        });
        listViewHistory.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                requestHistory();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewBox.setAdapter(adapterGift);
        listViewHistory.setAdapter(adapterHistory);
    }

    @Override
    protected void initOver() {
        // Only the box is fetched at start; the history waits for its tab.
        requestGiftBox();
    }

    private void updateCoin() {
        // With no cached user info, the coin text is left as it was.
        if (AccountManager.getInstance().getUserInfo() != null) {
            tvCoin.setText("我的阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr());
        }
    }

    /**
     * 0 shows the gift box, 1 the exchange history.
     */
    private void selectTab(int index) {
        // The unselected tab text is grey, #888888.
        tvTabBox.setTextColor(index == 0 ? BusinessUtil.getSelectedColor() : Color.parseColor("#888888"));
        tvTabHistory.setTextColor(index == 1 ? BusinessUtil.getSelectedColor() : Color.parseColor("#888888"));
        listViewBox.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        // Shown only on the box tab, with no gifts, and once a message has been set. showBoxEmpty
        // sets that message when the box request answers.
        tvEmptyBox.setVisibility(index == 0 && mGifts.size() == 0 && tvEmptyBox.getText().length() > 0 ? View.VISIBLE : View.GONE);
        llHistory.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }

    private void requestGiftBox() {
        // This request uses a blocking progress dialog, while the history uses the list's own
        // loading state.
        showProgressDialog("正在加载...", null);
        HttpGetGiftBox.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelGiftBox>>() {
            @Override
            public void responseSuccess(List<ModelGiftBox> result, HttpRequestBaseTask<List<ModelGiftBox>> task) {
                // The finishing check comes before the dismiss, so a closing screen touches
                // neither its dialog nor its views.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                mGifts.clear();
                // The box is replaced whole on each load; it is not paged.
                mGifts.addAll(result);
                adapterGift.notifyDataSetChanged();
                showBoxEmpty("礼物盒还是空的");
            }

            @Override
            public void responseSuccess(List<ModelGiftBox> result) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // On failure, the old gifts stay in the list; the message appears only if the list
                // is empty.
                showBoxEmpty("加载失败");
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                showBoxEmpty("加载失败");
            }
        });
    }

    private void showBoxEmpty(String text) {
        tvEmptyBox.setText(text);
        // Visibility follows the current list and tab, so a message set while the history tab is
        // open stays hidden.
        tvEmptyBox.setVisibility(mGifts.size() == 0 && listViewBox.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void requestHistory() {
        // Fetches page pageIndexHistory of 20 exchange records.
        listViewHistory.setEmptyViewPbLoading();
        HttpGetExchangeGiftHistory.runTask(pageIndexHistory, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelGiftExchangeHistory>>() {
            @Override
            public void responseSuccess(List<ModelGiftExchangeHistory> result) {
                // This request reacts in the one-argument success callback; the two-argument one
                // is empty.
                if (isFinishing()) {
                    return;
                }
                listViewHistory.setVisibility(View.VISIBLE);
                // A full page of 20 keeps the load-more footer; a shorter one, for example 12,
                // removes it and ends paging.
                if (result.size() >= 20) {
                    listViewHistory.addFooterLoadMore();
                } else {
                    listViewHistory.removeFooterLoadMore();
                }
                for (ModelGiftExchangeHistory item : result) {
                    // Each record becomes three lines: gift name followed by X and the count, the
                    // coins gained, and the formatted time. For example, name N with count 3
                    // starts with 兑换礼物: NX3.
                    mHistorys.add("兑换礼物: " + item.getName() + "X" + item.getCount() + "\n"
                            + "获得阅币: " + item.getCoin() + "\n"
                            + "兑换时间: " + MethodsUtil.formatTimeToString(item.getTime()));
                }
                adapterHistory.notifyDataSetChanged();
                // Advanced only on success, so a failed page is requested again with the same
                // index.
                pageIndexHistory++;
                listViewHistory.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelGiftExchangeHistory> result, HttpRequestBaseTask<List<ModelGiftExchangeHistory>> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Failure leaves the loaded rows and page index as they were; only the refresh
                // state is shown.
                listViewHistory.setEmptyViewRefresh();
                listViewHistory.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                listViewHistory.setEmptyViewRefresh();
                listViewHistory.showRefresh();
            }
        });
    }

    /**
     * Asks how many of this gift to exchange, all of them by default.
     */
    private void showExchangeDialog(final ModelGiftBox gift) {
        final EditText etCount = new EditText(mActivityFrame);
        etCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The count held is filled in, with the cursor at its end, so exchanging everything needs
        // no typing.
        etCount.setText(gift.getCount() + "");
        etCount.setSelection(etCount.getText().length());
        new AlertDialog.Builder(mActivityFrame)
                .setTitle("兑换阅币")
                .setMessage("将 " + gift.getName() + " 兑换成阅币, 你共有 " + gift.getCount() + " 个, 请输入兑换数量:")
                .setView(etCount)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int count = 0;
                        try {
                            // Text that is not a number leaves count at 0, which the range check
                            // below rejects.
                            count = Integer.parseInt(etCount.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Valid counts run from 1 to the number held. Example: with 5 held, 5
                        // passes while 0 or 6 shows the toast. Because the dialog closes on either
                        // button, the user must tap the gift again to retry.
                        if (count <= 0 || count > gift.getCount()) {
                            MethodsUtil.showToast("请输入1到" + gift.getCount() + "之间的数量");
                            return;
                        }
                        startExchangeRequest(gift, count);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void startExchangeRequest(ModelGiftBox gift, int count) {
        // Cancelling the progress dialog only forgets the task; the request itself keeps running,
        // but its reply is then ignored.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpExchangeGift = null;
            }
        });
        // The task is stored as soon as runTask returns, and each callback compares against it.
        mHttpExchangeGift = HttpExchangeGift.runTask(gift.getGiftId(), count, gift.getGiftDataId(), new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
            @Override
            public void responseSuccess(Double coin, HttpRequestBaseTask<Double> task) {
                // A reply from a cancelled or older exchange does nothing.
                if (isFinishing() || mHttpExchangeGift != task) {
                    return;
                }
                mHttpExchangeGift = null;
                dismissProgressDialog();
                // The reply is the new coin balance.
                AccountManager.getInstance().getUserInfo().setCoin(coin);
                updateCoin();
                MethodsUtil.showToast("兑换成功");
                // The box is fetched again so the exchanged count is reflected.
                requestGiftBox();
                // The history is reloaded from the first page the next time its tab opens.
                historyLoaded = false;
                pageIndexHistory = 0;
                mHistorys.clear();
                adapterHistory.notifyDataSetChanged();
            }

            @Override
            public void responseSuccess(Double coin) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing() || mHttpExchangeGift != tag) {
                    return;
                }
                mHttpExchangeGift = null;
                dismissProgressDialog();
                // A failure dialog appears only when the server sent a non-empty message;
                // otherwise the failure is silent apart from the closed progress dialog.
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing() || mHttpExchangeGift != tag) {
                    return;
                }
                mHttpExchangeGift = null;
                dismissProgressDialog();
                if (e != null) {
                    // The message names the exception's class, not its text.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "兑换失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
