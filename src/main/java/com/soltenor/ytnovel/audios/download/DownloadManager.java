package com.soltenor.ytnovel.audios.download;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.model.ModelDownloadFile;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Download queue of audio book chapters. Chapters are downloaded one at a time, in the order they
 * were queued, into DownloadAudio/&lt;bookId&gt;/ of the app's files. The queue and the books it
 * belongs to survive restarts (a JSON file beside the downloads); a download cut off by a restart
 * comes back paused. All calls and listener callbacks run on the main thread.
 * <p>
 * File states: 0 waiting, 1 downloading, 2 paused, 3 done, 4 failed, 5 preparing.
 */
public class DownloadManager {

    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_PREPARING = 5;

    /**
     * Told whenever a file is queued, changes state, progresses or is deleted.
     */
    public interface OnDownloadListener {
        void onDownloadChanged();
    }

    private static DownloadManager instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ModelDownloadFile> mFiles = new ArrayList<>();
    private final List<ModelAudioBook> mBooks = new ArrayList<>();
    private final List<OnDownloadListener> mListeners = new ArrayList<>();
    private final String mDir;

    private ModelDownloadFile mRunningFile;
    private HttpHandler mRunningHandler;

    /**
     * What is written to the queue file.
     */
    private static class Store {
        List<ModelDownloadFile> files;
        List<ModelAudioBook> books;
    }

    private DownloadManager() {
        mDir = MyApp.mInstance.getExternalFilesDir(null).toString() + "/DownloadAudio/";
        load();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public List<OnDownloadListener> getListeners() {
        return mListeners;
    }

    /**
     * The live list of every queued and finished file.
     */
    public List<ModelDownloadFile> getDownloadFiles() {
        return mFiles;
    }

    /**
     * Books that have at least one finished chapter, in the order they were first queued.
     */
    public List<ModelAudioBook> getDownloadedBooks() {
        List<ModelAudioBook> books = new ArrayList<>();
        for (ModelAudioBook book : mBooks) {
            if (getBookFinishFileCount(book.getId()) > 0) {
                books.add(book);
            }
        }
        return books;
    }

    /**
     * The finished chapters of one book.
     */
    public List<ModelDownloadFile> getBookFinishFiles(int bookId) {
        List<ModelDownloadFile> files = new ArrayList<>();
        for (ModelDownloadFile file : mFiles) {
            if (file.getBookId() == bookId && file.getDownloadState() == STATE_DONE) {
                files.add(file);
            }
        }
        return files;
    }

    public int getBookFinishFileCount(int bookId) {
        return getBookFinishFiles(bookId).size();
    }

    /**
     * Whether the chapter is queued or downloaded.
     */
    public boolean isExist(ModelAudioChapter chapter) {
        return findFile(chapter.getId()) != null;
    }

    /**
     * Whether the chapter of the book is downloaded and its file is still there.
     */
    public boolean isDownloadOver(int bookId, ModelAudioChapter chapter) {
        ModelDownloadFile file = findFile(chapter.getId());
        return file != null && file.getBookId() == bookId && file.getDownloadState() == STATE_DONE
                && new File(getLocalPath(file)).exists();
    }

    /**
     * Queues a chapter whose audio URL is known. A chapter already queued is left as it is.
     */
    public void addDownloadFile(ModelAudioBook book, ModelAudioChapter chapter) {
        if (isExist(chapter)) {
            return;
        }
        ModelDownloadFile file = new ModelDownloadFile();
        file.setBookId(book.getId());
        file.setBookName(book.getName());
        file.setChapterId(chapter.getId());
        file.setTitle(chapter.getTitle());
        file.setAudioUrl(chapter.getAudioUrl());
        file.setDownloadState(STATE_WAITING);
        mFiles.add(file);
        boolean known = false;
        for (ModelAudioBook b : mBooks) {
            if (b.getId() == book.getId()) {
                known = true;
                break;
            }
        }
        if (!known) {
            mBooks.add(book);
        }
        save();
        notifyChanged();
        startNext();
    }

    /**
     * Puts a paused or failed file back in the queue; it starts at once when nothing else is
     * downloading.
     */
    public void startDownload(ModelDownloadFile file) {
        if (file.getDownloadState() == STATE_DONE || file == mRunningFile) {
            return;
        }
        file.setDownloadState(STATE_WAITING);
        file.setFailedMessage(null);
        save();
        notifyChanged();
        startNext();
    }

    /**
     * Pauses a file; when it was the one downloading, the next waiting file starts.
     */
    public void stopDownload(ModelDownloadFile file) {
        if (file == mRunningFile) {
            stopRunning();
        }
        if (file.getDownloadState() != STATE_DONE) {
            file.setDownloadState(STATE_PAUSED);
        }
        save();
        notifyChanged();
        startNext();
    }

    /**
     * Removes the files from the queue and deletes what was downloaded of them. A book left with
     * no files is forgotten.
     */
    public void deleteDownloadFiles(List<ModelDownloadFile> files) {
        for (ModelDownloadFile file : files) {
            if (file == mRunningFile) {
                stopRunning();
            }
            mFiles.remove(file);
            FileUtil.deleteFile(getLocalPath(file));
        }
        List<ModelAudioBook> books = new ArrayList<>(mBooks);
        for (ModelAudioBook book : books) {
            boolean hasFile = false;
            for (ModelDownloadFile file : mFiles) {
                if (file.getBookId() == book.getId()) {
                    hasFile = true;
                    break;
                }
            }
            if (!hasFile) {
                mBooks.remove(book);
            }
        }
        save();
        notifyChanged();
        startNext();
    }

    /**
     * Where a chapter's audio is stored; the extension follows the audio URL (".mp3" when it has
     * none).
     */
    private String getLocalPath(ModelDownloadFile file) {
        String ext = ".mp3";
        String url = decodeUrl(file);
        if (url != null) {
            String path = url;
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            if (dot > slash && path.length() - dot <= 5) {
                ext = path.substring(dot);
            }
        }
        return mDir + file.getBookId() + "/" + file.getChapterId() + ext;
    }

    private String decodeUrl(ModelDownloadFile file) {
        if (file.getAudioUrl() == null || file.getAudioUrl().length() == 0) {
            return null;
        }
        try {
            return BusinessUtil.decodeAudioUrl(file.getAudioUrl());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ModelDownloadFile findFile(int chapterId) {
        for (ModelDownloadFile file : mFiles) {
            if (file.getChapterId() == chapterId) {
                return file;
            }
        }
        return null;
    }

    /**
     * Starts the first waiting file when nothing is downloading.
     */
    private void startNext() {
        if (mRunningFile != null) {
            return;
        }
        for (ModelDownloadFile file : mFiles) {
            if (file.getDownloadState() == STATE_WAITING) {
                download(file);
                return;
            }
        }
    }

    private void download(final ModelDownloadFile file) {
        String url = decodeUrl(file);
        if (url == null) {
            file.setDownloadState(STATE_FAILED);
            file.setFailedMessage("没有下载地址");
            save();
            notifyChanged();
            startNext();
            return;
        }
        mRunningFile = file;
        file.setDownloadState(STATE_PREPARING);
        notifyChanged();
        // A file that was partly downloaded before a pause is continued.
        mRunningHandler = new FinalHttp().download(url, getLocalPath(file), true, new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                if (mRunningFile != file) {
                    return;
                }
                file.setDownloadState(STATE_DOWNLOADING);
                if (count > 0) {
                    file.setFileSize((int) count);
                }
                file.setDownloadedSize((int) current);
                notifyChanged();
            }

            @Override
            public void onSuccess(File result) {
                if (mRunningFile != file) {
                    return;
                }
                mRunningFile = null;
                mRunningHandler = null;
                file.setFileSize((int) result.length());
                file.setDownloadedSize((int) result.length());
                file.setDownloadState(STATE_DONE);
                save();
                notifyChanged();
                startNext();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (mRunningFile != file) {
                    return;
                }
                mRunningFile = null;
                mRunningHandler = null;
                file.setDownloadState(STATE_FAILED);
                file.setFailedMessage(strMsg != null ? strMsg : "网络错误");
                save();
                notifyChanged();
                startNext();
            }
        });
    }

    private void stopRunning() {
        if (mRunningHandler != null) {
            mRunningHandler.stop();
        }
        mRunningHandler = null;
        mRunningFile = null;
    }

    private void notifyChanged() {
        for (OnDownloadListener listener : new ArrayList<>(mListeners)) {
            listener.onDownloadChanged();
        }
    }

    private File getStoreFile() {
        return new File(mDir, "downloads.json");
    }

    private void load() {
        File storeFile = getStoreFile();
        if (!storeFile.exists()) {
            return;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(storeFile), "UTF-8");
            try {
                Store store = new Gson().fromJson(reader, Store.class);
                if (store != null) {
                    if (store.files != null) {
                        mFiles.addAll(store.files);
                    }
                    if (store.books != null) {
                        mBooks.addAll(store.books);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Downloads cut off by the restart come back paused.
        for (ModelDownloadFile file : mFiles) {
            if (file.getDownloadState() == STATE_DOWNLOADING || file.getDownloadState() == STATE_PREPARING) {
                file.setDownloadState(STATE_PAUSED);
            }
        }
    }

    private void save() {
        Store store = new Store();
        store.files = mFiles;
        store.books = mBooks;
        try {
            File storeFile = getStoreFile();
            File dir = storeFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Writer writer = new OutputStreamWriter(new FileOutputStream(storeFile, false), "UTF-8");
            try {
                new Gson().toJson(store, writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
