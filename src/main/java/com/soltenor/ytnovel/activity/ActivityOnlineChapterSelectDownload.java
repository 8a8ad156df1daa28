/*
 * Lets the reader pick chapters of one online book for offline download, and buys priced,
 * still-locked chapters first when the selection contains any. The book comes in through the
 * intent, the chapter list is fetched from the server into mChapters, and the adapter keeps the
 * selected chapters, which the click handlers, the prompt text and the download button all read
 * and change. Pressing download either hands the selection straight to the download manager or
 * asks the user to confirm a purchase and queues the selection once the purchase succeeds. The
 * activity registers with the download and account managers in setListeners and unregisters in
 * onDestroy, so it can repaint on download changes and reload after an account is bound.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterOnlineChapterSelectDownload;
import com.soltenor.ytnovel.asynctask.HttpBuyChapters;
import com.soltenor.ytnovel.asynctask.HttpGetChapterList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.BookChapterDownloadManager;
import com.soltenor.ytnovel.manager.OnlineReadContentManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The two implemented interfaces are the callbacks onChanged and bindSuccess at the end of the
 * class, reached through the listener lists of the two singletons.
 */
public class ActivityOnlineChapterSelectDownload extends ActivityFrame implements BookChapterDownloadManager.OnStateChangedListener, AccountManager.OnBindListener
{
    private ModelBook mBook;
    private List<ModelOnlineChapter> mChapters;
    private AdapterOnlineChapterSelectDownload mAdapter;
    private LoadMoreListView listView;
    private TextView tvPrompt;
    private TextView tvSelectAll;
    private Button btnDownload;
    /**
     * Guards against overlapping chapter-list fetches: it is set before a fetch and cleared only
     * in the success, failure and exception handlers, and only when the activity is not finishing.
     */
    private boolean isRequesting;
    /**
     * Holds the most recent purchase task; purchase responses are acted on only when they belong
     * to this task, so a newer purchase replaces an older one.
     */
    private HttpBuyChapters mHttpBuyChapters;
    /**
     * Priced, locked chapters found by the last startDownload, keyed by nid; it is rebuilt on each
     * download attempt and used after a purchase to mark those chapters as bought.
     */
    private HashMap<String, ModelOnlineChapter> mNeedPayChapters;

    /**
     * Intent extra key under which callers must pass the Serializable ModelBook this screen shows.
     */
    public static final String BOOK = "book";

    @Override
    protected void setMyContentView()
    {
        setContentView(R.layout.yt_activity_online_chapter_list_select_download);
    }

    @Override
    protected void initValues()
    {
        // The views read mBook without a null check, so the BOOK extra is required.
        mBook = (ModelBook)getIntent().getSerializableExtra(BOOK);
        mChapters = new ArrayList<>();
        // The adapter is built on the same mChapters list, so this class updates the list in place
        // and then calls notifyDataSetChanged instead of replacing the list.
        mAdapter = new AdapterOnlineChapterSelectDownload(mChapters, mActivityFrame);
        mAdapter.setBook(mBook);
        mNeedPayChapters = new HashMap<>();
    }

    @Override
    protected void initViews()
    {
        btnDownload = (Button)findViewById(R.id.btnDownload);
        tvPrompt = (TextView)findViewById(R.id.tvPrompt);
        tvSelectAll = (TextView)findViewById(R.id.tvSelectAll);
        listView = (LoadMoreListView)findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews()
    {
        tvTitle.setText(mBook.getBookName());
        btnBack.setVisibility(View.VISIBLE);
        tvPrompt.setText("");
        // The tag stores the select-all state as an int, 0 for off and 1 for on; the click handler
        // casts it to int, so it must be set before the first click.
        tvSelectAll.setTag(0);
        BusinessUtil.setButtonBackground(btnDownload);
    }

    @Override
    protected void setListeners()
    {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
        {
            @Override
            public void doLoadData()
            {
                ActivityOnlineChapterSelectDownload.this.requestChapterList(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clicks on rows past the end of the chapter data are ignored.
                if (position >= mChapters.size())
                    return;
                ModelOnlineChapter chapter = mChapters.get(position);
                // A selected chapter is always deselected; an unselected one is added only if it
                // is not yet downloaded for its current update time and not already queued in the
                // download manager.
                if (mAdapter.getSelectedChapters().contains(chapter))
                {
                    mAdapter.getSelectedChapters().remove(chapter);
                }
                else
                {
                    //章节已下载或已经加入到下载列表则不能加
                    boolean isDownloaded = BusinessUtil.isChapterDownloaded(mBook.getBookId(), chapter.getNid(), chapter.getUpdateTime());
                    boolean isExist = BookChapterDownloadManager.getInstance().isExist(chapter);
                    if (!isDownloaded && !isExist)
                        mAdapter.getSelectedChapters().add(chapter);
                }
                mAdapter.notifyDataSetChanged();
                setChapterCount();
            }
        });

        tvSelectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // First tap turns select-all on and adds each eligible loaded chapter; the next
                // tap turns it off again.
                if ((int) tvSelectAll.getTag() == 0)
                {
                    tvSelectAll.setTag(1);
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_selected_white, 0);
                    for (ModelOnlineChapter chapter : mChapters)
                    {
                        //章节已下载或已经加入到下载列表则不能加
                        boolean isDownloaded = BusinessUtil.isChapterDownloaded(mBook.getBookId(), chapter.getNid(), chapter.getUpdateTime());
                        boolean isExist = BookChapterDownloadManager.getInstance().isExist(chapter);
                        if (!isDownloaded && !isExist)
                            mAdapter.getSelectedChapters().add(chapter);
                    }
                }
                else
                {
                    tvSelectAll.setTag(0);
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_unselected_white, 0);
                    // Removes every loaded chapter from the selection, including chapters that
                    // were picked one by one.
                    mAdapter.getSelectedChapters().removeAll(mChapters);
                }
                mAdapter.notifyDataSetChanged();
                setChapterCount();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startDownload();
            }
        });
        // Registration is paired with removal in onDestroy, so the singletons stop calling back
        // into this activity once it is destroyed.
        BookChapterDownloadManager.getInstance().getListeners().add(this);
        AccountManager.getInstance().getBindListeners().add(this);
    }

    @Override
    protected void setAdapters()
    {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver()
    {
        requestChapterList(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BookChapterDownloadManager.getInstance().getListeners().remove(this);
        AccountManager.getInstance().getBindListeners().remove(this);
    }

    /**
     * 请求章节列表
     * @param userClick 是不是由用户手动点击刷新
     */
    private void requestChapterList(final boolean userClick)
    {
        // A request already in progress makes this return at once, so load-more triggers during a
        // fetch are dropped.
        if (isRequesting)
            return ;
        isRequesting = true;
        // A manual refresh shows a blocking progress dialog; an automatic load shows the loading
        // state in the list's empty view instead.
        if (userClick)
        {
            showProgressDialog("正在刷新目录...", null);
        }
        else
        {
            listView.setEmptyViewPbLoading();
        }
        HttpGetChapterList.runTask(false, mBook.getBookId(), false, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>>()
        {
            @Override
            public void responseSuccess(List<ModelOnlineChapter> result, HttpRequestBaseTask<List<ModelOnlineChapter>> task)
            {
                // Responses that arrive after the activity has started finishing are discarded
                // without touching the views.
                if (isFinishing())
                {
                    return ;
                }
                if (userClick)
                    dismissProgressDialog();
                // The list is refilled rather than replaced because the adapter holds a reference
                // to this same list object.
                mChapters.clear();
                mChapters.addAll(result);
                // Selected chapters are carried over to the new objects by nid; any that are gone
                // are dropped.
                HashMap<String, ModelOnlineChapter> byNid = new HashMap<>();
                for (ModelOnlineChapter chapter : result)
                    byNid.put(chapter.getNid(), chapter);
                List<ModelOnlineChapter> selected = mAdapter.getSelectedChapters();
                // Walks backwards so removing by index does not skip entries; e.g. selected [A, B,
                // C] with B missing from the result: C is swapped for its new object, B is
                // removed, A is swapped, giving [A', C'].
                for (int i = selected.size() - 1; i >= 0; i--)
                {
                    ModelOnlineChapter fresh = byNid.get(selected.get(i).getNid());
                    if (fresh == null)
                        selected.remove(i);
                    else
                        selected.set(i, fresh);
                }
                mAdapter.notifyDataSetChanged();
                listView.setEmptyViewEmpty();
                // With a 120-chapter result the title becomes 目录列表(共120章).
                tvTitle.setText("目录列表(共" + result.size() + "章)");
                scrollToCurChapter();
                setChapterCount();
                // Cleared last, after the list, title and counts are updated.
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object context)
            {
                if (isFinishing())
                {
                    return ;
                }
                if (userClick)
                    dismissProgressDialog();
                // Failure and exception are handled the same way: the list shows its refresh
                // controls so the user can retry.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object context)
            {
                if (isFinishing())
                {
                    return ;
                }
                if (userClick)
                    dismissProgressDialog();
                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelOnlineChapter> result)
            {

            }
        });
    }

    /**
     * Scrolls to the chapter open in the online reader, but only when the reader's current book is
     * this book; chapters are matched by sort value and the first match wins.
     */
    private void scrollToCurChapter()
    {
        ModelBook curBook = OnlineReadContentManager.getInstance().getCurBook();
        ModelOnlineChapter curChapter = OnlineReadContentManager.getInstance().getCurChapter();
        if (curBook == null || curChapter == null)
            return ;
        if (curBook.getBookId() != mBook.getBookId())
        {
            return ;
        }
        for (int index = 0; index < mChapters.size(); index++)
        {
            ModelOnlineChapter chapter = mChapters.get(index);
            if (curChapter.getSort() == chapter.getSort())
            {
                listView.setSelection(index);
                break;
            }
        }
    }

    private void startDownload()
    {
        // An empty selection only shows a toast.
        if (mAdapter.getSelectedChapters().size() == 0)
        {
            MethodsUtil.showToast("请选择要下载的章节");
            return ;
        }
        List<ModelOnlineChapter> list = mAdapter.getSelectedChapters();
        int needPayCount = 0;
        int yBiCount = 0;
        BigDecimal vipPriceCount = new BigDecimal(0);
        mNeedPayChapters.clear();
        String chapterIds = "";
        // A chapter needs payment when its price is above zero and lockDown is 1; e.g. locked
        // chapters nid 11 (price 10, vip 8) and nid 12 (price 5, vip 4) give needPayCount 2,
        // yBiCount 15, vipPriceCount 12 and chapterIds 11#12.
        for (ModelOnlineChapter chapter : list)
        {
            //LockDown: 1未购买  0已购买
            if (chapter.getPrice() > 0 && chapter.getLockDown() == 1)
            {
                needPayCount++;
                yBiCount += chapter.getPrice();
                vipPriceCount = vipPriceCount.add(chapter.getVipPrice());
                if (chapterIds.length() == 0)
                    chapterIds = "" + chapter.getNid();
                else
                    chapterIds += "#" + chapter.getNid();
                mNeedPayChapters.put(chapter.getNid(), chapter);
            }
        }
        // With nothing to buy, the whole selection is queued right away and the selection is
        // cleared.
        if (needPayCount == 0)
        {
            BookChapterDownloadManager.getInstance().addChapterToDownload(mBook, list);
            mAdapter.getSelectedChapters().clear();
            setChapterCount();
            return ;
        }
        // Login is required only when at least one chapter must be bought.
        ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo == null)
        {
            //未登录则提示登录
            AccountManager.promptLogin(mActivityFrame);
            return ;
        }
        // VIP users get a two-button confirm dialog; other users get three buttons, the extra one
        // opening the VIP center. Both confirm buttons send the same chapterIds.
        if (userInfo.isYVip())
        {
            //VIP用户
            String prompt = "你选中的章节其中有 "+ needPayCount + " 章需要购买后才能下载，共需 "
                    + yBiCount+" 阅币，您是尊贵的读书会员享8折优惠仅需 " + vipPriceCount.toString()
                    + " 阅币，你确定要购买吗?";
            // chapterIds is reassigned in the loop, so the anonymous listener can only capture
            // this final copy.
            final String tempChapterIds = chapterIds;
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startBuyChaptersRequest(tempChapterIds);
                }
            }, "取消", null, true);
        }
        else
        {
            //非VIP用户
            String prompt = "你选中的章节其中有 "+ needPayCount + " 章需要购买后才能下载，共需 "
                    + yBiCount + " 阅币，成为读书会员享8折优惠仅需 " + vipPriceCount.toString()
                    + " 阅币，你确定要购买吗?";
            final String tempChapterIds = chapterIds;
            DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", prompt, "直接购买", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startBuyChaptersRequest(tempChapterIds);
                }
            }, "成为读书会员", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    BusinessUtil.gotoVipCenter(mActivityFrame, 2);
                }
            }, "取消", null, true);
        }
    }

    /**
     * Recomputes the prompt and the button label from the current selection on each call; the
     * total shown is mBook.getChapterCount(), not the number of loaded chapters. E.g. 3 selected
     * with 2 locked at 10 each gives 已选择 3 章 and 2 章需要购买, 共需 20 阅币.
     */
    public void setChapterCount()
    {
        int needPayCount = 0;
        int yBiCount = 0;
        for (ModelOnlineChapter chapter : mAdapter.getSelectedChapters())
        {
            //LockDown: 1未购买  0已购买
            if (chapter.getPrice() > 0 && chapter.getLockDown() == 1)
            {
                needPayCount++;
                yBiCount += chapter.getPrice();
            }
        }

        String str1 = "共 <font color=\"#ff8400\">" + mBook.getChapterCount() + "</font> 章,已选择 <font color=\"#ff8400\">"
                + mAdapter.getSelectedChapters().size() +"</font> 章";
        String str2 = "";
        if (needPayCount > 0)
        {
            str2 = str1 + ",其中 <font color=\"#ff8400\">"+ needPayCount + "</font> 章需要购买,共需 <font color=\"#ff8400\">"
                    + yBiCount+"</font> 阅币";
        }
        else
        {
            str2 = str1;
        }
        // Html.fromHtml turns the font tags into colored spans on the number values.
        tvPrompt.setText(Html.fromHtml(str2));
        btnDownload.setText("下载(" + mAdapter.getSelectedChapters().size()+ ")");
    }

    /**
     * Sends the '#'-joined nids of the chapters to buy, shows a non-cancelable progress dialog and
     * records the task so that stale responses can be recognized.
     */
    public void startBuyChaptersRequest(final String chapterIds)
    {
        showProgressDialog("正在发送请求...", false, null);
        mHttpBuyChapters = HttpBuyChapters.runTask(chapterIds, mBook.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>>()
        {
            @Override
            public void responseSuccess(List<ModelOnlineChapter> result, HttpRequestBaseTask<List<ModelOnlineChapter>> task)
            {
                if (isFinishing())
                {
                    return ;
                }
                // Responses from an older purchase task are ignored, so only the latest purchase
                // closes the dialog and queues chapters.
                if (mHttpBuyChapters == task)
                {
                    dismissProgressDialog();
                    // The map holds the chapter objects that were in the selection when download
                    // was pressed, so setting lockDown to 0 here also marks those selected
                    // chapters as bought for setChapterCount and the adapter.
                    for (ModelOnlineChapter chapter : result)
                    {
                        ModelOnlineChapter offLineChapter = mNeedPayChapters.get(chapter.getNid());
                        if (offLineChapter != null)
                            offLineChapter.setLockDown(0);
                    }
                    //购买成功
                    BookChapterDownloadManager.getInstance().addChapterToDownload(mBook, mAdapter.getSelectedChapters());
                    mAdapter.getSelectedChapters().clear();
                    mAdapter.notifyDataSetChanged();
                    setChapterCount();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "已加入下载", "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object context)
            {
                if (isFinishing())
                {
                    return ;
                }
                if (mHttpBuyChapters == context)
                {
                    dismissProgressDialog();
                    //购买失败
                    String msg = failed.getValue();
                    // An insufficient-balance message is read as three '#'-separated parts: the
                    // text shown first, the current balance, which is stored into the cached user
                    // info, and the total coins needed.
                    if (msg != null && msg.contains("阅币余额不足"))
                    {
                        String[] pices = msg.split("#");
                        String prefix = pices[0];
                        Double coin = Double.valueOf(pices[1]);
                        AccountManager.getInstance().getUserInfo().setCoin(coin);
                        String prompt = prefix +"，当前阅币余额" + coin + "，总共需要" + pices[2] + "阅币";
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "购买阅币", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                BusinessUtil.showBuyCoinDialog(mActivityFrame);
                            }
                        }, "领取阅币", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Accounts that are already bound go to the check-in screen;
                                // others are asked to log in.
                                if (BusinessUtil.isBindAccount())
                                {
                                    //已绑定则进入签到页
                                    startActivity(new Intent(mActivityFrame, ActivityCheckIn.class));
                                }
                                else
                                {
                                    //未绑定账号要求用户绑定
                                    AccountManager.promptLogin(mActivityFrame);
                                }
                            }
                        }, true);
                    }
                    else
                    {
                        // Appending an empty string turns a null message into the text null rather
                        // than passing null to the dialog.
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg+"", "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object context)
            {
                if (isFinishing())
                {
                    return ;
                }
                // Same latest-task check as above before closing the dialog and showing the
                // exception message.
                if (mHttpBuyChapters == context)
                {
                    dismissProgressDialog();
                    //购买失败
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage()+"", "知道了", null, true);
                }
            }

            @Override
            public void responseSuccess(List<ModelOnlineChapter> result)
            {

            }
        });
    }

    /**
     * Called by the download manager when download state changes; repainting refreshes the
     * downloaded and queued marks in the rows.
     */
    @Override
    public void onChanged()
    {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindSuccess()
    {
        //账户绑定成功后刷新整个目录
        mChapters.clear();
        // The selection is cleared along with the list so that no chapter loaded before the bind
        // stays selected; the reload goes through the same isRequesting guard, so it is skipped if
        // a fetch is already running.
        mAdapter.getSelectedChapters().clear();
        mAdapter.notifyDataSetChanged();
        setChapterCount();
        requestChapterList(false);
    }
}
