package com.soltenor.ytnovel.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetChapterContent;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelChapterContentError;
import com.soltenor.ytnovel.model.ModelChapterDownload;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Queue of online text chapters to download for offline reading. Chapters are fetched one by one
 * (HttpGetChapterContent) and stored at BusinessUtil.getChapterDownloadPath; a chapter that fails
 * (paid and not bought, no coins) stays queued with its failure message. The queue is kept in a
 * private file, so it survives a restart.
 */
public class BookChapterDownloadManager {
    public interface OnStateChangedListener {
        /**
         * The queue or the downloading state changed.
         */
        void onChanged();
    }

    private static BookChapterDownloadManager instance;

    private final List<ModelChapterDownload> mChapters = new ArrayList<>();
    private final List<OnStateChangedListener> mListeners = new ArrayList<>();
    private boolean mDownloading;
    private boolean mManualPause;
    private boolean mTaskRunning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static BookChapterDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BookChapterDownloadManager.class) {
                if (instance == null) {
                    instance = new BookChapterDownloadManager();
                }
            }
        }
        return instance;
    }

    private BookChapterDownloadManager() {
        File file = getQueueFile();
        if (file.isFile()) {
            try {
                List<ModelChapterDownload> list = new Gson().fromJson(FileUtil.readFile(file.getAbsolutePath()),
                        new TypeToken<List<ModelChapterDownload>>() {
                        }.getType());
                if (list != null) {
                    mChapters.addAll(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static File getQueueFile() {
        return new File(MyApp.mInstance.getFilesDir(), "chapterDownloadQueue.json");
    }

    private void save() {
        FileUtil.writeToFile(getQueueFile().getAbsolutePath(), new Gson().toJson(mChapters), false);
    }

    public List<OnStateChangedListener> getListeners() {
        return mListeners;
    }

    private void notifyChanged() {
        for (OnStateChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onChanged();
        }
    }

    /**
     * The queued chapters, in download order.
     */
    public List<ModelChapterDownload> getChapters() {
        return new ArrayList<>(mChapters);
    }

    /**
     * Whether the chapter is queued.
     */
    public boolean isExist(ModelOnlineChapter chapter) {
        for (ModelChapterDownload item : mChapters) {
            if (item.getChapterId() != null && item.getChapterId().equals(chapter.getNid())) {
                return true;
            }
        }
        return false;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    /**
     * A manual pause stops the queue after the chapter being fetched; startDownload does nothing
     * while it is set.
     */
    public void setManualPause(boolean manualPause) {
        mManualPause = manualPause;
        if (manualPause && mDownloading) {
            mDownloading = false;
            notifyChanged();
        }
    }

    /**
     * Queues chapters of a book (those already queued are skipped) and starts downloading.
     */
    public void addChapterToDownload(ModelBook book, List<ModelOnlineChapter> chapters) {
        for (ModelOnlineChapter chapter : chapters) {
            if (isExist(chapter)) {
                continue;
            }
            ModelChapterDownload item = new ModelChapterDownload();
            item.setBookId(book.getBookId());
            item.setBookName(book.getBookName());
            item.setChapterId(chapter.getNid());
            item.setChapterName(chapter.getChapter_name());
            item.setUpdateTime(chapter.getUpdateTime());
            item.setPrice(chapter.getPrice());
            item.setWordCount(chapter.getWordCount());
            mChapters.add(item);
        }
        save();
        notifyChanged();
        startDownload(false);
    }

    /**
     * Takes chapters out of the queue.
     */
    public void deleteChapters(List<ModelChapterDownload> chapters) {
        mChapters.removeAll(chapters);
        save();
        notifyChanged();
    }

    /**
     * Starts working through the queue unless it is paused by hand or already running.
     * retryFailed clears the failure of chapters that failed before, so they are tried again.
     */
    public void startDownload(boolean retryFailed) {
        if (retryFailed) {
            for (ModelChapterDownload item : mChapters) {
                item.setFailedMsg(null);
            }
            save();
        }
        if (mManualPause || mDownloading) {
            return;
        }
        mDownloading = true;
        notifyChanged();
        if (!mTaskRunning) {
            downloadNext();
        }
    }

    private ModelChapterDownload nextChapter() {
        for (ModelChapterDownload item : mChapters) {
            if (item.getFailedMsg() == null || item.getFailedMsg().length() == 0) {
                return item;
            }
        }
        return null;
    }

    private void stop() {
        mDownloading = false;
        notifyChanged();
    }

    private void downloadNext() {
        if (!mDownloading) {
            return;
        }
        final ModelChapterDownload item = nextChapter();
        if (item == null) {
            stop();
            return;
        }
        // A chapter already on disk needs no request.
        if (BusinessUtil.isChapterDownloaded(item.getBookId(), item.getChapterId(), item.getUpdateTime())) {
            finished(item);
            return;
        }
        HttpGetChapterContent task = HttpGetChapterContent.runTask(item.getBookId(), item.getChapterId(), item.getUpdateTime(),
                item.getChapterName(), true, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String content) {
                    }

                    @Override
                    public void responseSuccess(String content, HttpRequestBaseTask<String> task) {
                        mTaskRunning = false;
                        FileUtil.writeToFile(BusinessUtil.getChapterDownloadPath(item.getBookId(), item.getChapterId(),
                                item.getUpdateTime()), content, false, "GBK");
                        finished(item);
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        mTaskRunning = false;
                        ModelChapterContentError error = ((HttpGetChapterContent) task).getError();
                        String msg = error != null && error.getPrompt() != null ? error.getPrompt() : "下载失败";
                        item.setFailedMsg(msg);
                        save();
                        notifyChanged();
                        downloadNext();
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        // Most likely no network: stop and try again on the next start.
                        mTaskRunning = false;
                        stop();
                    }
                });
        mTaskRunning = true;
        // The chapter is being fetched by the reader right now; try again shortly.
        if (task == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTaskRunning = false;
                    downloadNext();
                }
            }, 1000);
        }
    }

    private void finished(ModelChapterDownload item) {
        mChapters.remove(item);
        save();
        notifyChanged();
        downloadNext();
    }
}
