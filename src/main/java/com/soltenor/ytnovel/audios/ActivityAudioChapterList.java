/*
 * Keeps one book's chapter list on screen and in step with the player and the downloader. initOver
 * first shows the chapters stored for the book, then asks the server when forced or when nothing
 * is stored. A server reply replaces the shown rows, the stored chapters and, when the player
 * holds this book, the player's list. The screen registers with the player and download managers
 * in setListeners and unregisters in onDestroy, and their callbacks only redraw rows.
 * mHttpGetAudioChapterList names the latest request, so results of a cancelled one are dropped.
 */
package com.soltenor.ytnovel.audios;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.download.ActivityChapterSelectDownload;
import com.soltenor.ytnovel.audios.download.DownloadManager;
import com.soltenor.ytnovel.audios.http.HttpGetAudioChapterList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书目录: the chapters of an audio book with price, length, plays and download state; each
 * row's download icon queues that chapter. A chapter plays in the player (a recorded position in
 * it is resumed). Chapters come from the book's chapter database unless "forceUpdate" asks for
 * the server's list, which then replaces the database.
 */
public class ActivityAudioChapterList extends ActivityFrame implements AudioPlayerManager.OnPlayStateListener,
        DownloadManager.OnDownloadListener {

    /**
     * Intent extra keys: BOOK carries a ModelAudioBook, FORCE_UPDATE a boolean.
     */
    public static final String BOOK = "book";
    public static final String FORCE_UPDATE = "forceUpdate";

    private ModelAudioBook mBook;
    private boolean forceUpdate;
    private LoadMoreListView listView;
    private List<ModelAudioChapter> mChapters;
    private AdapterAudioChapterList mAdapter;
    /**
     * The request whose results count; set to null when its progress dialog is cancelled, so its
     * callbacks see a different reference and stop.
     */
    private HttpGetAudioChapterList mHttpGetAudioChapterList;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_audio_activity_chapter_list);
    }

    @Override
    protected void initValues() {
        // The book extra is required: the title, the requests and the rows use it.
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        // With the default false, stored chapters are used as they are and the server is asked
        // only when none are stored.
        forceUpdate = getIntent().getBooleanExtra(FORCE_UPDATE, false);
        mChapters = new ArrayList<>();
        mAdapter = new AdapterAudioChapterList(mChapters, mActivityFrame);
        mAdapter.setBook(mBook);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getName() + "的目录");
        btnRight.setText("批量下载");
        btnRight.setVisibility(View.VISIBLE);
        listView.getTvEmpty().setText("本书没有目录");
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityChapterSelectDownload.class);
                intent.putExtra(ActivityChapterSelectDownload.BOOK, mBook);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the chapter count do nothing, as no chapter backs them.
                if (position >= mChapters.size()) {
                    return;
                }
                playChapter(mChapters.get(position));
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
                // Only the retry of the empty view calls this; all chapters come in one page.
                requestChapters();
            }
        });
        // Paired with the removals in onDestroy; without them the managers would keep calling this
        // screen after it is gone.
        AudioPlayerManager.getInstance().getListeners().add(this);
        DownloadManager.getInstance().getListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // The size is read without a null check, so the dao must return a list, empty when nothing
        // is stored.
        List<ModelAudioChapter> chapters = AudioBookChapterManager.getInstance().getBookChapterDao(mBook.getId()).getBookChapters();
        if (chapters.size() > 0) {
            showChapters(chapters);
        }
        // Worked cases: 50 stored chapters and no force shows them and sends nothing; an empty
        // store shows the loading view and requests; forceUpdate with 50 stored shows them, then
        // requests behind a progress dialog.
        if (forceUpdate || chapters.size() == 0) {
            requestChapters();
        }
    }

    @Override
    protected void onDestroy() {
        // Both removals come before super.onDestroy so no callback reaches the screen while it is
        // torn down.
        AudioPlayerManager.getInstance().getListeners().remove(this);
        DownloadManager.getInstance().getListeners().remove(this);
        super.onDestroy();
    }

    private void showChapters(List<ModelAudioChapter> chapters) {
        // The adapter was built on mChapters, so the list is cleared and refilled in place rather
        // than replaced.
        mChapters.clear();
        mChapters.addAll(chapters);
        mAdapter.notifyDataSetChanged();
        listView.setEmptyViewEmpty();
        // The chapter playing, or else the one last played, is scrolled to.
        int chapterId = -1;
        // The player's chapter counts only when its book is this one; otherwise the play history
        // for this book decides.
        if (AudioPlayerManager.getInstance().getBook() != null && AudioPlayerManager.getInstance().getChapter() != null
                && AudioPlayerManager.getInstance().getBook().getId() == mBook.getId()) {
            chapterId = AudioPlayerManager.getInstance().getChapter().getId();
        } else {
            ModelPlayHistory history = PlayHistoryDao.getInstance().getHistory(mBook.getId());
            if (history != null) {
                chapterId = history.getLastPlayChapterId();
            }
        }
        // If neither source gave an id, -1 is searched for and, when no chapter carries it, the
        // list keeps its position.
        for (int i = 0; i < mChapters.size(); i++) {
            if (mChapters.get(i).getId() == chapterId) {
                listView.setSelection(i);
                break;
            }
        }
    }

    /**
     * Asks the server for all chapters (one page of up to 10000) and stores them for the book.
     */
    private void requestChapters() {
        // An empty list shows the loading state in the empty view; a filled list stays visible
        // under a cancellable progress dialog.
        if (mChapters.size() == 0) {
            listView.setEmptyViewPbLoading();
        } else {
            showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mHttpGetAudioChapterList = null;
                }
            });
        }
        mHttpGetAudioChapterList = HttpGetAudioChapterList.runTask(0, 10000, mBook.getId(), 0, true,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
                    @Override
                    public void responseSuccess(List<ModelAudioChapter> result, HttpRequestBaseTask<List<ModelAudioChapter>> task) {
                        // Drops results from a request that was cancelled or replaced, and any
                        // result after the screen is finishing.
                        if (isFinishing() || task != mHttpGetAudioChapterList) {
                            return;
                        }
                        dismissProgressDialog();
                        // The rows are shown first, then the same list replaces the book's stored
                        // chapters for the next visit.
                        showChapters(result);
                        AudioBookChapterManager.getInstance().getBookChapterDao(mBook.getId()).resetChapters(result);
                        // The player keeps going through the newer list when it plays this book.
                        if (AudioPlayerManager.getInstance().getBook() != null
                                && AudioPlayerManager.getInstance().getBook().getId() == mBook.getId()) {
                            AudioPlayerManager.getInstance().setChapters(result);
                        }
                    }

                    @Override
                    public void responseSuccess(List<ModelAudioChapter> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing() || task != mHttpGetAudioChapterList) {
                            return;
                        }
                        // Rows already shown stay; the empty view switches to its retry state,
                        // which is seen only when there are no rows.
                        dismissProgressDialog();
                        listView.setEmptyViewRefresh();
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || task != mHttpGetAudioChapterList) {
                            return;
                        }
                        dismissProgressDialog();
                        listView.setEmptyViewRefresh();
                    }
                });
    }

    /**
     * Plays the chapter, from its recorded position when it is the one last played. The chapter
     * already playing only opens the player.
     */
    private void playChapter(ModelAudioChapter chapter) {
        AudioPlayerManager player = AudioPlayerManager.getInstance();
        // All of same book, same chapter and a state other than IDLE must hold; an idle player
        // restarts the chapter from its history position instead.
        if (player.getBook() != null && player.getChapter() != null && player.getBook().getId() == mBook.getId()
                && player.getChapter().getId() == chapter.getId() && player.getState() != AudioPlayerManager.PlayState.IDLE) {
            BusinessUtil.gotoAudioPlayer(mActivityFrame);
            return;
        }
        // For example, a history of chapter 12 at position 90000 starts chapter 12 at 90000, while
        // tapping chapter 13 starts it at 0.
        long playPos = 0;
        ModelPlayHistory history = PlayHistoryDao.getInstance().getHistory(mBook.getId());
        if (history != null && history.getLastPlayChapterId() == chapter.getId()) {
            playPos = history.getLastPlayPos();
        }
        // A copy of the rows is handed over, so later refills of mChapters leave the player's list
        // as it was; the server path updates it through setChapters instead.
        player.startPlay(mBook, chapter, new ArrayList<>(mChapters), AudioPlayerManager.PlayType.BOOK, playPos);
        BusinessUtil.gotoAudioPlayer(mActivityFrame);
    }

    @Override
    public void playStateChanged(AudioPlayerManager.PlayState state) {
        // The now-playing mark follows the player.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only state changes redraw the list; progress, buffering and info events leave the rows
     * alone.
     */
    @Override
    public void playProgressChanged(long current, long duration) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onDownloadChanged() {
        // Any download change redraws every visible row, so each row's download state follows the
        // download manager.
        mAdapter.notifyDataSetChanged();
    }
}
