/*
 * initOver starts a worker thread that reads the chapter database. An empty result falls through
 * to requestChapterList(true), which shows a spinner in the empty view; the 刷新 button calls it
 * with false behind a progress dialog. Both paths share mHttpGetChapterList: each callback returns
 * early unless its task is still that field and the activity is not finishing, so only the latest
 * request changes the views. A successful reply goes through showChapters into mChapters, which
 * the adapter draws, and a copy of it is then written to the database on another thread.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterOnlineChapterList;
import com.soltenor.ytnovel.asynctask.HttpGetChapterList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情页的目录. Chapters come from the book's chapter database, or from the server when that
 * is empty or on refresh (the database is then reset). A chapter opens the online reader there.
 * Unlike ActivityOnlineBookMenu it returns nothing to a caller.
 */
public class ActivityOnlineChapterList extends ActivityFrame {

    /**
     * Intent extra key for the ModelBook whose chapters are listed.
     */
    public static final String BOOK = "book";

    private ModelBook mBook;
    /**
     * Chapter store for this book's id, read in initOver and reset after each server reply.
     */
    private OnlineBookChapterDao mDao;
    private LoadMoreListView listView;
    /**
     * The list the adapter was built on; it is cleared and refilled in place rather than replaced,
     * so the adapter keeps seeing the current rows.
     */
    private List<ModelOnlineChapter> mChapters;
    private AdapterOnlineChapterList mAdapter;
    /**
     * The request whose reply is still wanted; a cancelled dialog sets it to null, so no task
     * matches it.
     */
    private HttpGetChapterList mHttpGetChapterList;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_online_chapter_list);
    }

    @Override
    protected void initValues() {
        // The book extra is required: every request and the chapter database use its id.
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        // The dao is picked once by book id, so every read and reset below stays on this book.
        mDao = OnlineBookChapterManager.getInstance().getBookChapterDao(mBook.getBookId());
        mChapters = new ArrayList<>();
        mAdapter = new AdapterOnlineChapterList(mChapters, mActivityFrame);
        mAdapter.setBook(mBook);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getBookName() + "的目录");
        btnBack.setVisibility(View.VISIBLE);
        // Layouts without a right button get no refresh; setListeners makes the same check before
        // adding its click action.
        if (btnRight != null) {
            btnRight.setText("刷新");
            btnRight.setVisibility(View.VISIBLE);
        }
        listView.getTvEmpty().setText("此书没有目录");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on rows past the data, such as a footer, are ignored.
                if (position >= mChapters.size()) {
                    return;
                }
                // The shelf copy, when there is one, carries the reading progress.
                ModelBook book = BookDao.getInstance().getBook(mBook.getBookId());
                if (book == null) {
                    book = mBook;
                }
                Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
                intent.putExtra(ActivityOnlineBookReader.BOOK, book);
                intent.putExtra(ActivityOnlineBookReader.CHAPTER, mChapters.get(position));
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                // Only the retry of the empty view calls this; the list has no further pages.
                if (mChapters.size() == 0) {
                    // Passing true shows the spinner in the empty view rather than a dialog.
                    requestChapterList(true);
                }
            }
        });
        if (btnRight != null) {
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A refresh can run while chapters are shown; its dialog can cancel it.
                    requestChapterList(false);
                }
            });
        }
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        listView.setEmptyViewPbLoading();
        // The database is read off the UI thread; an empty result falls back to the server.
        new Thread() {
            @Override
            public void run() {
                // Only this read runs on the worker thread; the views and mChapters are touched on
                // the UI thread below.
                final List<ModelOnlineChapter> chapters = mDao.getBookChapters();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the database was read; the views are
                        // then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        // A null or empty database counts as no chapters stored, so the server is
                        // asked.
                        if (chapters == null || chapters.size() == 0) {
                            requestChapterList(true);
                        } else {
                            showChapters(chapters);
                        }
                    }
                });
            }
        }.start();
    }

    private void showChapters(List<ModelOnlineChapter> chapters) {
        mChapters.clear();
        mChapters.addAll(chapters);
        // The chapter last read (a sort value kept on the shelf book) is marked and scrolled to.
        int curIndex = -1;
        ModelBook book = BookDao.getInstance().getBook(mBook.getBookId());
        if (book != null) {
            for (int i = 0; i < mChapters.size(); i++) {
                // Chapters match on sort value, not on position: if the shelf book's last read
                // chapter is 12 and the chapter with sort 12 sits at index 11, curIndex becomes
                // 11. With no shelf copy or no match it stays -1 and nothing is marked.
                if (mChapters.get(i).getSort() == book.getLastReadChapter()) {
                    curIndex = i;
                    break;
                }
            }
        }
        mAdapter.setCurChapterIndex(curIndex);
        mAdapter.notifyDataSetChanged();
        // Leaves the loading state, so an empty list now shows the empty text.
        listView.setEmptyViewEmpty();
        // Index 0 is already at the top, so only a later chapter needs a scroll.
        if (curIndex > 0) {
            listView.setSelection(curIndex);
        }
    }

    /**
     * With background false a cancellable progress dialog is shown and success is toasted.
     */
    private void requestChapterList(final boolean background) {
        if (!background) {
            showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Clearing the field makes the callbacks drop the cancelled request's result.
                    mHttpGetChapterList = null;
                }
            });
        } else {
            // A background load has no dialog, so the spinner goes in the empty view instead.
            listView.setEmptyViewPbLoading();
        }
        // The returned task is stored so each callback can tell whether it belongs to the latest
        // request; a later call overwrites it, and the earlier request's replies are then dropped.
        mHttpGetChapterList = HttpGetChapterList.runTask(mBook.getBookId(), background,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>>() {
                    @Override
                    public void responseSuccess(final List<ModelOnlineChapter> response, HttpRequestBaseTask<List<ModelOnlineChapter>> task) {
                        // A reference comparison: a cancelled or superseded request leaves the
                        // dialog and the list as they are.
                        if (isFinishing() || mHttpGetChapterList != task) {
                            return;
                        }
                        if (!background) {
                            dismissProgressDialog();
                            MethodsUtil.showToast("刷新成功");
                        }
                        // A null reply shows the empty text and leaves mChapters and the database
                        // unchanged.
                        if (response == null) {
                            listView.setEmptyViewEmpty();
                            return;
                        }
                        showChapters(response);
                        // The fresh list replaces the book's chapter database off the UI thread.
                        final List<ModelOnlineChapter> chapters = new ArrayList<>(response);
                        new Thread() {
                            @Override
                            public void run() {
                                // Runs after the rows are shown, so the screen does not wait for
                                // the write; the next opening of this screen reads these chapters
                                // instead of asking the server.
                                mDao.resetChapters(chapters);
                            }
                        }.start();
                    }

                    // Has no body; the reply is handled in the form that carries the task.
                    @Override
                    public void responseSuccess(List<ModelOnlineChapter> response) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing() || mHttpGetChapterList != task) {
                            return;
                        }
                        if (!background) {
                            dismissProgressDialog();
                        }
                        // A failed refresh keeps any rows already shown; only the empty view
                        // changes to its retry state.
                        listView.setEmptyViewRefresh();
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || mHttpGetChapterList != task) {
                            return;
                        }
                        if (!background) {
                            dismissProgressDialog();
                        }
                        listView.setEmptyViewRefresh();
                    }
                });
    }
}
