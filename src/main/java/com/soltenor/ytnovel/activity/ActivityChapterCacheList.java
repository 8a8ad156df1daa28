/*
 * Shows the chapters waiting in BookChapterDownloadManager's download queue. One button pauses or
 * resumes downloading, and another opens ActivityChapterCacheDelList for deletion. The activity
 * registers as a state listener in setListeners and removes itself in onDestroy. Each onChanged
 * call reloads the list, the title count and the prompt, and resets the download button label.
 * Tapping a chapter checks its failure message: a low-balance message only explains how to top up,
 * while a paid-chapter message offers to turn on automatic buying for that book.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterChapterCacheList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.BookChapterDownloadManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelChapterDownload;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityChapterCacheList extends ActivityFrame implements BookChapterDownloadManager.OnStateChangedListener {
    private LoadMoreListView listView;
    private Button btnCache, btnDel;
    private TextView tvPrompt;

    /**
     * Local copy of the manager's queue. refreshChapters clears and refills this same object,
     * because the adapter was built on it.
     */
    private List<ModelChapterDownload> cacheChapters;
    private AdapterChapterCacheList adapterChapterCache;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_cache_chapter_list);
    }

    @Override
    protected void initValues() {
        cacheChapters = new ArrayList<>();
        adapterChapterCache = new AdapterChapterCacheList(cacheChapters, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        btnCache = (Button) findViewById(R.id.btnCache);
        btnDel = (Button) findViewById(R.id.btnDel);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
    }

    /**
     * The download button label starts from the manager's current state: "暂停下载" while downloading,
     * otherwise "开始下载".
     */
    @Override
    protected void setValuesForViews() {
        listView.setEmptyViewEmpty();
        listView.getTvEmpty().setText("没有等待下载的章节");

        // 设置下载按钮显示的内容
        if (BookChapterDownloadManager.getInstance().isDownloading())
            btnCache.setText("暂停下载");
        else
            btnCache.setText("开始下载");
    }

    @Override
    protected void setListeners() {
        btnCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set here right away rather than waiting for onChanged. Resuming
                // clears the manual-pause flag before calling startDownload(true), so a pause set
                // earlier does not stay in force.
                if (BookChapterDownloadManager.getInstance().isDownloading()) {
                    btnCache.setText("开始下载");
                    BookChapterDownloadManager.getInstance().setManualPause(true);
                } else {
                    btnCache.setText("暂停下载");
                    BookChapterDownloadManager.getInstance().setManualPause(false);
                    BookChapterDownloadManager.getInstance().startDownload(true);
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty queue the delete screen is not opened at all.
                if (cacheChapters.size() == 0) {
                    MethodsUtil.showToast("没有等待下载的章节");
                    return;
                }

                // 如果正在下载则需要先停止下载
                if (BookChapterDownloadManager.getInstance().isDownloading()) {
                    // The label is switched here too, to match the manual pause applied before the
                    // delete screen opens.
                    btnCache.setText("开始下载");
                    BookChapterDownloadManager.getInstance().setManualPause(true);
                }

                Intent intent = new Intent(mActivityFrame, ActivityChapterCacheDelList.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= cacheChapters.size())
                    return;

                final ModelChapterDownload cache = cacheChapters.get(position);

                // 检测下载是否出错
                {
                    // Failure messages are matched by substring, and the balance check comes
                    // first, so a message containing both phrases gets the top-up hint. A chapter
                    // with no failure message, or with neither phrase, does nothing when tapped.
                    if (cache.getFailedMsg() != null && cache.getFailedMsg().contains("阅币余额不足")) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本章为付费章节,您的阅币余额不足,请回到软件主页,点'我的->购买'充值后再试.", "知道了", null, true);
                        return;
                    } else if (cache.getFailedMsg() != null && cache.getFailedMsg().contains("本章为付费章节")) {
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你需要设置自动购买本书的所有付费章节后,才能下载本书的付费章节?设置后可以去'我的->购买的书->管理自动购买付费章节的书'里取消.\n\n你确定现在要设置自动购买本书的所有付费章节吗?", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // setAutoBuy gets a ModelBook that carries only the chapter's book
                                // id and name. The chapter is not queued again here, which is why
                                // the dialog tells the user to restart the download.
                                ModelBook book = new ModelBook();

                                book.setBookId(cache.getBookId());
                                book.setBookName(cache.getBookName());

                                // 设置自动购买付费章节
                                BusinessUtil.setAutoBuy(book, true);

                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "设置成功.请点右上角'开始下载'按钮重新下载", "知道了", null, true);
                            }
                        }, "取消", null, true);
                    }
                }
            }
        });

        // 监听下载状态的变化
        BookChapterDownloadManager.getInstance().getListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapterChapterCache);
    }

    @Override
    protected void initOver() {
        refreshChapters();
    }

    private void refreshChapters() {
        cacheChapters.clear();
        cacheChapters.addAll(BookChapterDownloadManager.getInstance().getChapters());
        adapterChapterCache.notifyDataSetChanged();

        // The prompt is shown only while the queue has at least one chapter.
        if (cacheChapters.size() > 0)
            tvPrompt.setVisibility(View.VISIBLE);
        else
            tvPrompt.setVisibility(View.GONE);

        // The title shows the queue size; for example, five waiting chapters give "待下载章节(5)".
        tvTitle.setText("待下载章节(" + cacheChapters.size() + ")");
    }

    /**
     * The manager calls this on download state changes. It re-reads the whole queue instead of
     * updating single rows, then syncs the button label with the manager.
     */
    @Override
    public void onChanged() {
        refreshChapters();

        // 设置下载按钮显示的内容
        if (BookChapterDownloadManager.getInstance().isDownloading())
            btnCache.setText("暂停下载");
        else
            btnCache.setText("开始下载");
    }

    @Override
    protected void onDestroy() {
        // This removal pairs with the add in setListeners. Without it, the manager's listener list
        // would keep this destroyed activity and keep calling refreshChapters on it.
        super.onDestroy();

        // 取消监听下载状态的变化
        BookChapterDownloadManager.getInstance().getListeners().remove(this);
    }
}
