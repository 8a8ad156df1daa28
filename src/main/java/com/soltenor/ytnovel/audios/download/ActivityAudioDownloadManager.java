/*
 * Lets the user browse and delete finished audio downloads and control the chapters still queued,
 * all backed by DownloadManager. One screen holds two pages: curPage picks the downloaded or the
 * downloading list, and on the downloaded page mode switches between the book list, book editing
 * and one book's chapters. Every list is a field that refresh clears and refills in place, so the
 * adapters built once in initValues keep pointing at the same lists. updateViews then picks the
 * visible list, adapter, title and button labels. The screen is a DownloadManager listener from
 * setListeners until onDestroy, so download changes refresh the lists while it lives.
 */
package com.soltenor.ytnovel.audios.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelDownloadFile;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声下载管理. "已下载" lists the books with downloaded chapters; a book opens its downloaded
 * chapters, which can be checked and deleted, and "编辑" checks whole books to delete. "下载中"
 * lists the chapters still queued with start, pause and retry per row, start all and pause all,
 * and "批量删除" for the batch delete screen.
 */
public class ActivityAudioDownloadManager extends ActivityFrame implements DownloadManager.OnDownloadListener {

    /**
     * States of the downloaded page only. mode keeps its value while the downloading page is
     * shown, because every handler and updateViews checks curPage first, and it takes effect again
     * on return to page 0.
     */
    private static final int MODE_BOOKS = 0;
    private static final int MODE_BOOKS_EDIT = 1;
    private static final int MODE_CHAPTERS = 2;

    private TextView tvDownloaded;
    private TextView tvDownloading;
    private ListView listViewDownloaded;
    private ListView listViewDownloading;
    private TextView tvEmpty;
    private View llOp;
    private Button btnOpLeft;
    private Button btnOpRight;

    /**
     * Shared by mBooksAdapter and mBooksEditAdapter, so one refresh updates both the plain and the
     * editing book list.
     */
    private List<ModelAudioBook> mBooks;
    private AdapterBookDownloaded mBooksAdapter;
    private AdapterBookDownloadedEditor mBooksEditAdapter;
    /**
     * Finished files of mCurBook; refresh leaves this empty while mCurBook is null.
     */
    private List<ModelDownloadFile> mBookFiles;
    private AdapterChapterDownloadedEditor mChaptersAdapter;
    /**
     * Every file from getDownloadFiles whose state is not STATE_DONE, so paused and failed
     * chapters are listed here too.
     */
    private List<ModelDownloadFile> mDownloadingFiles;
    private AdapterChapterDownload mDownloadingAdapter;

    /**
     * 0 is the downloaded page, 1 the downloading page.
     */
    private int curPage;
    /**
     * The screen opens on the plain book list, where the bottom bar llOp is hidden.
     */
    private int mode = MODE_BOOKS;
    /**
     * The book whose chapters are shown in MODE_CHAPTERS.
     */
    private ModelAudioBook mCurBook;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_audio_activity_download_manager);
    }

    @Override
    protected void initValues() {
        mBooks = new ArrayList<>();
        // Both book adapters and the chapter adapter are created here but only one at a time is
        // set on listViewDownloaded, by updateViews.
        mBooksAdapter = new AdapterBookDownloaded(mBooks, mActivityFrame);
        mBooksEditAdapter = new AdapterBookDownloadedEditor(mBooks, mActivityFrame);
        mBookFiles = new ArrayList<>();
        mChaptersAdapter = new AdapterChapterDownloadedEditor(mBookFiles, mActivityFrame);
        mDownloadingFiles = new ArrayList<>();
        mDownloadingAdapter = new AdapterChapterDownload(mDownloadingFiles, mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvDownloaded = (TextView) findViewById(R.id.tvDownloaded);
        tvDownloading = (TextView) findViewById(R.id.tvDownloading);
        listViewDownloaded = (ListView) findViewById(R.id.listViewDownloaded);
        listViewDownloading = (ListView) findViewById(R.id.listViewDownloading);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        llOp = findViewById(R.id.llOp);
        btnOpLeft = (Button) findViewById(R.id.btnOpLeft);
        btnOpRight = (Button) findViewById(R.id.btnOpRight);
    }

    @Override
    protected void setValuesForViews() {
        BusinessUtil.setButtonBackground(btnOpLeft);
        BusinessUtil.setButtonBackground(btnOpRight);
        // The right title button is used on both pages (编辑 / 完成 or 批量删除), so it is shown from the
        // start.
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        tvDownloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPage = 0;
                updateViews();
            }
        });
        tvDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPage = 1;
                updateViews();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the downloading page the right button opens the batch delete screen; its
                // deletions are picked up by the refresh in onResume.
                if (curPage == 1) {
                    startActivity(new Intent(mActivityFrame, ActivityDownloadingChapterEditor.class));
                    return;
                }
                // Toggles editing of whole books.
                if (mode == MODE_BOOKS_EDIT) {
                    mode = MODE_BOOKS;
                } else {
                    // Old checks are cleared on entering edit mode so books checked in an earlier
                    // session do not carry over into a new delete.
                    mBooksEditAdapter.getCheckedBooks().clear();
                    mode = MODE_BOOKS_EDIT;
                }
                updateViews();
            }
        });
        listViewDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In chapter mode a tap toggles the chapter's check instead of opening anything;
                // positions past the end of the list are ignored.
                if (mode == MODE_CHAPTERS) {
                    if (position >= mBookFiles.size()) {
                        return;
                    }
                    ModelDownloadFile file = mBookFiles.get(position);
                    if (mChaptersAdapter.getCheckedChapters().contains(file)) {
                        mChaptersAdapter.getCheckedChapters().remove(file);
                    } else {
                        mChaptersAdapter.getCheckedChapters().add(file);
                    }
                    mChaptersAdapter.notifyDataSetChanged();
                    return;
                }
                if (position >= mBooks.size()) {
                    return;
                }
                ModelAudioBook book = mBooks.get(position);
                if (mode == MODE_BOOKS_EDIT) {
                    if (mBooksEditAdapter.getCheckedBooks().contains(book)) {
                        mBooksEditAdapter.getCheckedBooks().remove(book);
                    } else {
                        mBooksEditAdapter.getCheckedBooks().add(book);
                    }
                    mBooksEditAdapter.notifyDataSetChanged();
                } else {
                    // mCurBook must be set before refresh, because refresh fills mBookFiles from
                    // it; checks left from another book are cleared first.
                    mCurBook = book;
                    mChaptersAdapter.getCheckedChapters().clear();
                    mode = MODE_CHAPTERS;
                    refresh();
                    updateViews();
                }
            }
        });
        btnOpLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What the left button does depends on the page and mode; in MODE_BOOKS the bar is
                // hidden, so no branch handles it.
                if (curPage == 1) {
                    // 全部开始: every paused or failed chapter goes back in the queue.
                    for (ModelDownloadFile file : new ArrayList<>(mDownloadingFiles)) {
                        if (file.getDownloadState() == DownloadManager.STATE_PAUSED
                                || file.getDownloadState() == DownloadManager.STATE_FAILED) {
                            DownloadManager.getInstance().startDownload(file);
                        }
                    }
                } else if (mode == MODE_CHAPTERS) {
                    // 全选 / 取消全选
                    if (mChaptersAdapter.getCheckedChapters().size() == mBookFiles.size()) {
                        mChaptersAdapter.getCheckedChapters().clear();
                    } else {
                        mChaptersAdapter.getCheckedChapters().clear();
                        mChaptersAdapter.getCheckedChapters().addAll(mBookFiles);
                    }
                    mChaptersAdapter.notifyDataSetChanged();
                } else if (mode == MODE_BOOKS_EDIT) {
                    // Compares the number of checked books with the number of books to tell
                    // select-all from deselect-all.
                    if (mBooksEditAdapter.getCheckedBooks().size() == mBooks.size()) {
                        mBooksEditAdapter.getCheckedBooks().clear();
                    } else {
                        mBooksEditAdapter.getCheckedBooks().addAll(mBooks);
                    }
                    mBooksEditAdapter.notifyDataSetChanged();
                }
            }
        });
        btnOpRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curPage == 1) {
                    // 全部暂停
                    for (ModelDownloadFile file : new ArrayList<>(mDownloadingFiles)) {
                        // Pauses every row that is neither paused nor failed; finished files never
                        // reach this list, as refresh leaves out STATE_DONE.
                        if (file.getDownloadState() != DownloadManager.STATE_PAUSED
                                && file.getDownloadState() != DownloadManager.STATE_FAILED) {
                            DownloadManager.getInstance().stopDownload(file);
                        }
                    }
                } else {
                    // On the downloaded page the right button is only visible as 删除, in edit or
                    // chapter mode.
                    deleteChecked();
                }
            }
        });
        // Paired with the removal in onDestroy so the manager stops calling back into a destroyed
        // screen.
        DownloadManager.getInstance().getListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        // The downloaded list starts with the plain book adapter; updateViews swaps adapters when
        // the mode changes.
        listViewDownloaded.setAdapter(mBooksAdapter);
        listViewDownloading.setAdapter(mDownloadingAdapter);
    }

    @Override
    protected void initOver() {
        refresh();
        updateViews();
    }

    @Override
    protected void onDestroy() {
        DownloadManager.getInstance().getListeners().remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The batch delete screen may have removed files.
        refresh();
        updateViews();
    }

    @Override
    public void onBackPressed() {
        // Back leaves a book's chapters or the book editing first.
        if (curPage == 0 && mode != MODE_BOOKS) {
            mode = MODE_BOOKS;
            refresh();
            updateViews();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDownloadChanged() {
        // Refreshes data and the empty text only; page, mode, title and buttons stay as they are.
        refresh();
        updateEmpty();
    }

    /**
     * Rebuilds the three lists in place from the download manager.
     */
    private void refresh() {
        mBooks.clear();
        // Books are rebuilt first, then the current book's finished files, then the unfinished
        // queue.
        mBooks.addAll(DownloadManager.getInstance().getDownloadedBooks());
        mBookFiles.clear();
        if (mCurBook != null) {
            mBookFiles.addAll(DownloadManager.getInstance().getBookFinishFiles(mCurBook.getId()));
        }
        mDownloadingFiles.clear();
        for (ModelDownloadFile file : DownloadManager.getInstance().getDownloadFiles()) {
            // STATE_DONE files belong to the downloaded page, so only the rest go to the
            // downloading list.
            if (file.getDownloadState() != DownloadManager.STATE_DONE) {
                mDownloadingFiles.add(file);
            }
        }
        // All four adapters are notified, since any of the lists may have changed.
        mBooksAdapter.notifyDataSetChanged();
        mBooksEditAdapter.notifyDataSetChanged();
        mChaptersAdapter.notifyDataSetChanged();
        mDownloadingAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the page, list, title and buttons that belong to the current page and mode.
     */
    private void updateViews() {
        if (curPage == 0) {
            tvDownloaded.setTextColor(BusinessUtil.getSelectedColor());
            tvDownloading.setTextColor(getResources().getColor(R.color.un_selected_color));
            listViewDownloaded.setVisibility(View.VISIBLE);
            listViewDownloading.setVisibility(View.GONE);
            if (mode == MODE_CHAPTERS) {
                // mCurBook is always set before mode becomes MODE_CHAPTERS, so the book name is
                // available here.
                tvTitle.setText(mCurBook.getName());
                // The same ListView changes adapter by mode, so the item click handler reads the
                // list that matches the mode.
                listViewDownloaded.setAdapter(mChaptersAdapter);
                btnRight.setVisibility(View.GONE);
            } else {
                tvTitle.setText("下载管理");
                listViewDownloaded.setAdapter(mode == MODE_BOOKS_EDIT ? mBooksEditAdapter : mBooksAdapter);
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText(mode == MODE_BOOKS_EDIT ? "完成" : "编辑");
            }
            // The bottom bar is hidden only on the plain book list; edit and chapter modes both
            // offer 全选 and 删除.
            if (mode == MODE_BOOKS) {
                llOp.setVisibility(View.GONE);
            } else {
                llOp.setVisibility(View.VISIBLE);
                btnOpLeft.setText("全选");
                btnOpRight.setText("删除");
            }
        } else {
            tvTitle.setText("下载管理");
            tvDownloading.setTextColor(BusinessUtil.getSelectedColor());
            tvDownloaded.setTextColor(getResources().getColor(R.color.un_selected_color));
            listViewDownloaded.setVisibility(View.GONE);
            listViewDownloading.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText("批量删除");
            llOp.setVisibility(View.VISIBLE);
            btnOpLeft.setText("全部开始");
            btnOpRight.setText("全部暂停");
        }
        updateEmpty();
    }

    /**
     * Picks the list whose emptiness matters: the queue on page 1, else the current book's files
     * in chapter mode, else the book list. Example: on page 0 in chapter mode with no files,
     * 本书没有已下载的章节 is shown.
     */
    private void updateEmpty() {
        boolean empty;
        if (curPage == 1) {
            empty = mDownloadingFiles.size() == 0;
            tvEmpty.setText("没有正在下载的内容");
        } else if (mode == MODE_CHAPTERS) {
            empty = mBookFiles.size() == 0;
            tvEmpty.setText("本书没有已下载的章节");
        } else {
            empty = mBooks.size() == 0;
            tvEmpty.setText("还没有下载过有声书");
        }
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes the checked chapters, or every downloaded chapter of the checked books, after a
     * confirmation.
     */
    private void deleteChecked() {
        // In chapter mode the checked files are taken as they are; in edit mode each checked book
        // expands to all of its finished files.
        final List<ModelDownloadFile> files = new ArrayList<>();
        if (mode == MODE_CHAPTERS) {
            files.addAll(mChaptersAdapter.getCheckedChapters());
        } else if (mode == MODE_BOOKS_EDIT) {
            for (ModelAudioBook book : mBooksEditAdapter.getCheckedBooks()) {
                files.addAll(DownloadManager.getInstance().getBookFinishFiles(book.getId()));
            }
        }
        // Also reached when checked books no longer have finished files.
        if (files.size() == 0) {
            MethodsUtil.showToast("请选择要删除的内容");
            return;
        }
        // files is final and built before the dialog, so the confirmation deletes exactly what was
        // checked when 删除 was tapped.
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n确定删除选中的已下载内容吗?\n", "取消", null, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.getInstance().deleteDownloadFiles(files);
                        // Both check sets are cleared so deleted items do not stay checked after
                        // the lists are rebuilt.
                        mChaptersAdapter.getCheckedChapters().clear();
                        mBooksEditAdapter.getCheckedBooks().clear();
                        MethodsUtil.showToast("删除成功");
                        refresh();
                        updateViews();
                    }
                }, true);
    }
}
