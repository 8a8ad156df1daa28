package com.soltenor.ytnovel.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUploadRecommendData;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.model.ModelRecommendData;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Counts, per book, recommendation position and day, how often a recommended book was shown,
 * clicked, read and collected, and uploads the counts (HttpUploadRecommendData). Counts not yet
 * uploaded are kept in a private file, so they survive a restart.
 */
public class RecommendDataManager {
    /**
     * Records waiting before an upload starts by itself.
     */
    private static final int UPLOAD_SIZE = 50;

    private static RecommendDataManager instance;

    private final List<ModelRecommendData> mDatas = new ArrayList<>();
    /**
     * Records of the upload under way; they leave mDatas so later counts go to new records.
     */
    private final List<ModelRecommendData> mSending = new ArrayList<>();
    private boolean mLoaded;

    public static RecommendDataManager getInstance() {
        if (instance == null) {
            synchronized (RecommendDataManager.class) {
                if (instance == null) {
                    instance = new RecommendDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * The position name counts are kept under for a store channel: its title, or null for a
     * channel without one (such channels are not counted).
     */
    public static String getRecommendPos(ModelRecommendChannel channel) {
        if (channel == null || channel.getTitle() == null || channel.getTitle().length() == 0) {
            return null;
        }
        return channel.getTitle();
    }

    private static File getDataFile() {
        return new File(MyApp.mInstance.getFilesDir(), "recommendData.json");
    }

    /**
     * One showing of a recommended book.
     */
    public void addRecommendDataShow(int bookId, String pos) {
        add(bookId, pos, 1, 0, 0, 0);
    }

    /**
     * Adds clicks, reads and collects of a recommended book.
     */
    public void addRecommendData(int bookId, String pos, int click, int read, int collect) {
        add(bookId, pos, 0, click, read, collect);
    }

    private synchronized void add(int bookId, String pos, int show, int click, int read, int collect) {
        if (pos == null || pos.length() == 0) {
            return;
        }
        ensureLoaded();
        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        ModelRecommendData data = null;
        for (ModelRecommendData item : mDatas) {
            if (item.getBookId() == bookId && pos.equals(item.getPos()) && date.equals(item.getDate())) {
                data = item;
                break;
            }
        }
        if (data == null) {
            data = new ModelRecommendData();
            data.setBookId(bookId);
            data.setPos(pos);
            data.setDate(date);
            mDatas.add(data);
        }
        data.setShow(data.getShow() + show);
        data.setClick(data.getClick() + click);
        data.setRead(data.getRead() + read);
        data.setCollect(data.getCollect() + collect);
        save();
        if (mDatas.size() >= UPLOAD_SIZE) {
            upload();
        }
    }

    /**
     * Reads the counts left from the last run and uploads them.
     */
    public synchronized void loadNotUploadData() {
        ensureLoaded();
        upload();
    }

    /**
     * Reads the counts left from the last run, once, before the first count is added to them.
     */
    private void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        File file = getDataFile();
        if (!file.isFile()) {
            return;
        }
        try {
            List<ModelRecommendData> list = new Gson().fromJson(FileUtil.readFile(file.getAbsolutePath()),
                    new TypeToken<List<ModelRecommendData>>() {
                    }.getType());
            if (list != null) {
                mDatas.addAll(0, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads whatever is waiting now (the app is about to close).
     */
    public synchronized void forceUploadData() {
        upload();
    }

    private void save() {
        List<ModelRecommendData> all = new ArrayList<>(mSending);
        all.addAll(mDatas);
        FileUtil.writeToFile(getDataFile().getAbsolutePath(), new Gson().toJson(all), false);
    }

    /**
     * Sends the waiting counts; they are dropped once the server took them, and wait for the next
     * upload when it did not.
     */
    private void upload() {
        if (mSending.size() > 0 || mDatas.size() == 0) {
            return;
        }
        mSending.addAll(mDatas);
        mDatas.clear();
        HttpUploadRecommendData.runTask(new ArrayList<>(mSending), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {
                synchronized (RecommendDataManager.this) {
                    mSending.clear();
                    save();
                }
            }

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                responseSuccess(data);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                restore();
            }

            @Override
            public void responseException(Exception e, Object task) {
                restore();
            }
        });
    }

    private synchronized void restore() {
        mDatas.addAll(0, mSending);
        mSending.clear();
    }
}
