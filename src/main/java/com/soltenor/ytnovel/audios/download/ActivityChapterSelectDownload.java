/*
 * Lets the user check chapters of one audio book and queue them for download. Chapters come from
 * the book's chapter DAO, or from the server when the DAO has none, and a server result replaces
 * the stored list. startDownload sorts the checked chapters: those with an audio URL go straight
 * into DownloadManager, and the rest wait in mBuyingChapters, where buyNextChapter fetches one at
 * a time and each success queues the chapter and starts the next. selectedChapters keeps only
 * chapters not yet queued, so the prompt and button show what is left. The screen listens to
 * DownloadManager from setListeners until onDestroy to redraw each row's download state.
 */
package com.soltenor.ytnovel.audios.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCheckIn;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.AudioBookChapterManager;
import com.soltenor.ytnovel.audios.http.HttpGetAudioChapterList;
import com.soltenor.ytnovel.audios.http.HttpGetAudioUrl;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择下载 for an audio book, the audio counterpart of the text chapter download screen: chapters
 * are checked (one by one or all) and queued in DownloadManager. Chapters whose audio URL is known
 * are queued at once and free ones get it from the server first; paid chapters not yet bought need
 * login and a confirmation, and are then bought one by one while their audio URL is asked for. A short balance offers buying or earning coins.
 */
public class ActivityChapterSelectDownload extends ActivityFrame implements DownloadManager.OnDownloadListener {

    /**
     * Intent extra key for the ModelAudioBook; initValues reads it unchecked, so any caller must
     * put a book under this key.
     */
    public static final String BOOK = "book";

    private ModelAudioBook mBook;
    private List<ModelAudioChapter> mChapters;
    private SelectAdapter mAdapter;
    private LoadMoreListView listView;
    private TextView tvPrompt;
    private TextView tvSelectAll;
    private Button btnDownload;
    /**
     * True while a chapter list request runs, so requestChapters ignores repeat calls; each
     * callback clears it unless the screen is finishing.
     */
    private boolean isRequesting;
    /**
     * Paid chapters still to be bought in the running purchase, in order.
     */
    private List<ModelAudioChapter> mBuyingChapters = new ArrayList<>();

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_online_chapter_list_select_download);
    }

    @Override
    protected void initValues() {
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mChapters = new ArrayList<>();
        mAdapter = new SelectAdapter(mChapters, mActivityFrame);
    }

    @Override
    protected void initViews() {
        btnDownload = (Button) findViewById(R.id.btnDownload);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getName());
        btnBack.setVisibility(View.VISIBLE);
        tvPrompt.setText("");
        // The tag must hold an int before the first select-all tap, which casts it; 0 means off.
        tvSelectAll.setTag(0);
        BusinessUtil.setButtonBackground(btnDownload);
        listView.getTvEmpty().setText("本书没有目录");
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Loading from the list's own load trigger goes through requestChapters, so the
                // isRequesting guard applies to it too.
                requestChapters();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mChapters.size()) {
                    return;
                }
                ModelAudioChapter chapter = mChapters.get(position);
                // A chapter already queued or downloaded can be unchecked but not checked.
                if (mAdapter.selectedChapters.contains(chapter)) {
                    mAdapter.selectedChapters.remove(chapter);
                } else if (!DownloadManager.getInstance().isExist(chapter)) {
                    mAdapter.selectedChapters.add(chapter);
                }
                mAdapter.notifyDataSetChanged();
                setChapterCount();
            }
        });
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the select-all state: 0 off, 1 on.
                if ((int) tvSelectAll.getTag() == 0) {
                    tvSelectAll.setTag(1);
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_selected_white, 0);
                    // Select-all skips chapters already in DownloadManager and ones already
                    // checked, so no chapter is added twice.
                    for (ModelAudioChapter chapter : mChapters) {
                        if (!DownloadManager.getInstance().isExist(chapter) && !mAdapter.selectedChapters.contains(chapter)) {
                            mAdapter.selectedChapters.add(chapter);
                        }
                    }
                } else {
                    tvSelectAll.setTag(0);
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox_unselected_white, 0);
                    // Turning select-all off clears every check, including chapters checked one by
                    // one.
                    mAdapter.selectedChapters.clear();
                }
                mAdapter.notifyDataSetChanged();
                setChapterCount();
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        // Paired with the removal in onDestroy; download changes redraw the rows' states.
        DownloadManager.getInstance().getListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // Stored chapters are shown at once; the server is asked only when the DAO has none.
        List<ModelAudioChapter> chapters = AudioBookChapterManager.getInstance().getBookChapterDao(mBook.getId()).getBookChapters();
        if (chapters.size() > 0) {
            mChapters.addAll(chapters);
            mAdapter.notifyDataSetChanged();
            setChapterCount();
        } else {
            requestChapters();
        }
    }

    @Override
    protected void onDestroy() {
        DownloadManager.getInstance().getListeners().remove(this);
        super.onDestroy();
    }

    @Override
    public void onDownloadChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private void requestChapters() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        listView.setEmptyViewPbLoading();
        HttpGetAudioChapterList.runTask(0, 10000, mBook.getId(), 0, true,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
                    @Override
                    public void responseSuccess(List<ModelAudioChapter> result, HttpRequestBaseTask<List<ModelAudioChapter>> task) {
                        // When the screen is finishing, callbacks do no UI work and leave
                        // isRequesting as it is.
                        if (isFinishing()) {
                            return;
                        }
                        mChapters.clear();
                        mChapters.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        // resetChapters deletes all stored rows and inserts the result, so the
                        // next visit reads this list without a request.
                        AudioBookChapterManager.getInstance().getBookChapterDao(mBook.getId()).resetChapters(result);
                        // Switches the empty view from loading to the 本书没有目录 text, which shows
                        // only if the result is empty.
                        listView.setEmptyViewEmpty();
                        setChapterCount();
                        isRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelAudioChapter> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing()) {
                            return;
                        }
                        // Failure leaves a refresh state in the empty view and clears isRequesting
                        // so the list can ask again.
                        listView.setEmptyViewRefresh();
                        isRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing()) {
                            return;
                        }
                        listView.setEmptyViewRefresh();
                        isRequesting = false;
                    }
                });
    }

    /**
     * A paid chapter without an audio URL is not bought yet.
     */
    private static boolean needBuy(ModelAudioChapter chapter) {
        // Example: price 5 with no URL needs buying; price 5 with a URL counts as bought; price 0
        // never needs buying.
        return chapter.getPrice() > 0 && (chapter.getAudioUrl() == null || chapter.getAudioUrl().length() == 0);
    }

    private void startDownload() {
        if (mAdapter.selectedChapters.size() == 0) {
            MethodsUtil.showToast("请选择要下载的章节");
            return;
        }
        final List<ModelAudioChapter> needBuy = new ArrayList<>();
        List<ModelAudioChapter> needUrl = new ArrayList<>();
        // Total price of the chapters to buy; chapters priced 3 and 5 give 8, shown in the
        // confirmation.
        int coin = 0;
        for (ModelAudioChapter chapter : mAdapter.selectedChapters) {
            if (needBuy(chapter)) {
                needBuy.add(chapter);
                coin += chapter.getPrice();
            } else if (chapter.getAudioUrl() == null || chapter.getAudioUrl().length() == 0) {
                needUrl.add(chapter);
            } else {
                // Chapters that already have an audio URL are queued at once and drop out of the
                // selection below.
                DownloadManager.getInstance().addDownloadFile(mBook, chapter);
            }
        }
        // The selection now holds only chapters still waiting for a URL, so they stay checked and
        // counted until fetched.
        mAdapter.selectedChapters.clear();
        mAdapter.selectedChapters.addAll(needUrl);
        mAdapter.selectedChapters.addAll(needBuy);
        mAdapter.notifyDataSetChanged();
        setChapterCount();
        // Free chapters whose audio URL is not known yet get it from the server first.
        fetchChapters(needUrl);
        // The success toast here covers only the case where everything was queued directly;
        // otherwise buyNextChapter shows it when its list empties.
        if (needBuy.size() == 0) {
            if (needUrl.size() == 0) {
                MethodsUtil.showToast("已加入下载列表");
            }
            return;
        }
        // Paid chapters need a logged-in user; the free ones are already queued.
        if (AccountManager.getInstance().getUserInfo() == null) {
            // Returning here leaves the paid chapters checked, so download can be tapped again
            // after login.
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        String prompt = "你选中的章节其中有 " + needBuy.size() + " 章需要购买后才能下载，共需 " + coin + " 阅币，你确定要购买吗?";
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the free chapters are still being fetched, the paid ones are appended behind
                // them and handled in the same run.
                fetchChapters(needBuy);
            }
        }, "取消", null, true);
    }

    /**
     * Adds chapters to the ones whose audio URL is being asked for, and starts asking when
     * nothing is asked yet.
     */
    private void fetchChapters(List<ModelAudioChapter> chapters) {
        if (chapters.size() == 0) {
            return;
        }
        // Idleness is read before adding, so a second call during a run only appends and the run
        // keeps one progress dialog and one chain of requests.
        boolean idle = mBuyingChapters.size() == 0;
        mBuyingChapters.addAll(chapters);
        if (idle) {
            showProgressDialog("正在获取章节...", false, null);
            buyNextChapter();
        }
    }

    /**
     * Asks for the audio URL of the next chapter (a paid one with the one-shot buy flag, which
     * buys it), then queues it. The first failure ends the run.
     */
    private void buyNextChapter() {
        // An empty list ends the run: the progress dialog closes and the success toast shows.
        if (mBuyingChapters.size() == 0) {
            dismissProgressDialog();
            MethodsUtil.showToast("已加入下载列表");
            return;
        }
        // Always the head of the list; a success removes it, so the next call moves on.
        final ModelAudioChapter chapter = mBuyingChapters.get(0);
        // The BUY_AUDIO_CHAPTER_ONCE preference is set only for chapters that still need buying,
        // right before their request.
        if (needBuy(chapter)) {
            PreferencesUtil.getInstance(MyApp.mInstance).putBoolean(PreferencesUtil.BUY_AUDIO_CHAPTER_ONCE, true);
        }
        HttpGetAudioUrl.runTask(chapter.getId(), mBook.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String url) {
            }

            @Override
            public void responseSuccess(String url, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                // The chapter leaves both lists and gets its URL, so needBuy is false for it from
                // now on and the prompt no longer counts it.
                mBuyingChapters.remove(chapter);
                mAdapter.selectedChapters.remove(chapter);
                chapter.setAudioUrl(url);
                DownloadManager.getInstance().addDownloadFile(mBook, chapter);
                setChapterCount();
                // The next request starts only from this success, so requests run one after
                // another, never in parallel.
                buyNextChapter();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing()) {
                    return;
                }
                // A failure drops the rest of the run; those chapters stay in selectedChapters and
                // stay checked for another try.
                dismissProgressDialog();
                mBuyingChapters.clear();
                String text = failed != null ? failed.getValue() : null;
                // Without a message from the server nothing further is shown.
                if (text == null) {
                    return;
                }
                // A short-balance message offers buying coins or opening the check-in screen to
                // earn them; other messages get a plain dialog.
                if (text.contains("阅币余额不足")) {
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", text, "购买阅币",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BusinessUtil.showBuyCoinDialog(mActivityFrame);
                                }
                            }, "领取阅币",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(mActivityFrame, ActivityCheckIn.class));
                                }
                            }, true);
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", text, "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                mBuyingChapters.clear();
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null, true);
            }
        });
    }

    private void setChapterCount() {
        // Counts checked chapters that still need buying and their total price. Example: 10
        // chapters, 3 checked, one unbought at 5 gives 共 10 章,已选择 3 章,其中 1 章需要购买,共需 5 阅币 and a
        // button reading 下载(3).
        int needPayCount = 0;
        int coin = 0;
        for (ModelAudioChapter chapter : mAdapter.selectedChapters) {
            if (needBuy(chapter)) {
                needPayCount++;
                coin += chapter.getPrice();
            }
        }
        String text = "共 <font color=\"#ff8400\">" + mChapters.size() + "</font> 章,已选择 <font color=\"#ff8400\">"
                + mAdapter.selectedChapters.size() + "</font> 章";
        if (needPayCount > 0) {
            text += ",其中 <font color=\"#ff8400\">" + needPayCount + "</font> 章需要购买,共需 <font color=\"#ff8400\">"
                    + coin + "</font> 阅币";
        }
        tvPrompt.setText(Html.fromHtml(text));
        btnDownload.setText("下载(" + mAdapter.selectedChapters.size() + ")");
    }

    /**
     * Chapter rows with price, length and either a check box or the download state.
     */
    class SelectAdapter extends AdapterBaseList<ModelAudioChapter> {

        /**
         * Read and changed directly by the activity; membership is tested with contains, so each
         * chapter should appear at most once.
         */
        final List<ModelAudioChapter> selectedChapters = new ArrayList<>();

        SelectAdapter(List<ModelAudioChapter> items, Context context) {
            super(items, context);
        }

        @Override
        protected ViewHolder getViewHolder() {
            return new MyViewHolder();
        }

        @Override
        protected void initViews(View view) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvDownloadState = (TextView) view.findViewById(R.id.tvDownloadState);
            holder.ivCheckBox = (ImageView) view.findViewById(R.id.ivCheckBox);
            // The selector icon follows the view's selected state, which setValuesForViews sets
            // per row.
            holder.ivCheckBox.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        }

        @Override
        protected void setValuesForViews(View view, int position) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            ModelAudioChapter chapter = mItems.get(position);
            // Duration example: 125 seconds shows as 时长:02:05.
            holder.tvTitle.setText(chapter.getTitle());
            // Duration is in seconds, shown as mm:ss.
            holder.tvTime.setText(String.format("时长:%02d:%02d", chapter.getDuration() / 60, chapter.getDuration() % 60));
            if (chapter.getPrice() > 0) {
                // A paid chapter that already has an audio URL is marked as bought.
                holder.tvPrice.setText(chapter.getPrice() + (needBuy(chapter) ? "阅币" : "阅币(已购)"));
            } else {
                holder.tvPrice.setText("免费");
            }
            // Rows known to DownloadManager show their state instead of a check box, which matches
            // the click rule that they cannot be checked.
            if (DownloadManager.getInstance().isExist(chapter)) {
                holder.tvDownloadState.setVisibility(View.VISIBLE);
                holder.ivCheckBox.setVisibility(View.GONE);
                // isDownloadOver tells finished files (已下载) from ones still queued (下载中).
                holder.tvDownloadState.setText(DownloadManager.getInstance().isDownloadOver(mBook.getId(), chapter) ? "已下载" : "下载中");
            } else {
                holder.tvDownloadState.setVisibility(View.GONE);
                holder.ivCheckBox.setVisibility(View.VISIBLE);
                holder.ivCheckBox.setSelected(selectedChapters.contains(chapter));
            }
        }

        @Override
        protected int getLayResId() {
            return R.layout.yt_item_online_chapter_select_download;
        }

        class MyViewHolder extends ViewHolder {
            TextView tvTitle, tvTime, tvPrice, tvDownloadState;
            ImageView ivCheckBox;
        }
    }
}
