package com.soltenor.ytnovel.audios.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.AudioBookChapterManager;
import com.soltenor.ytnovel.audios.db.PlayCountDao;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.http.HttpGetAudioUrl;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager;
import com.soltenor.ytnovel.manager.TimerCloseManger;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio book player, over the platform MediaPlayer. It plays one chapter of the current book
 * at a time and goes on to the next when a chapter ends. A chapter's stored (encoded) audio URL is
 * decoded with BusinessUtil.decodeAudioUrl; a chapter without one (paid) gets it from the server
 * first (HttpGetAudioUrl, which buys it when auto-buy is on). Where the user is in each book is
 * kept in PlayHistoryDao, and each chapter played is counted in PlayCountDao for upload.
 */
public class AudioPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    public enum PlayState {
        /**
         * Nothing playing: not started yet, or the last chapter ended.
         */
        IDLE,
        /**
         * Getting the chapter's audio URL from the server.
         */
        GETTING_DATA,
        /**
         * The player is loading the audio.
         */
        PREPARING,
        PLAYING,
        PAUSED
    }

    public enum PlayType {
        /**
         * The chapters of an audio book, in order.
         */
        BOOK
    }

    public interface OnPlayStateListener {
        void playStateChanged(PlayState state);

        /**
         * Position and length of the chapter in ms, about once a second while playing.
         */
        void playProgressChanged(long current, long duration);

        void onBufferingUpdate(int percent);

        void onInfo(int what, int extra);
    }

    private static final long PROGRESS_INTERVAL = 1000;
    /**
     * The play history is written every this many progress ticks, and at every pause and stop.
     */
    private static final int HISTORY_TICKS = 5;
    private static final int SEEK_STEP = 15 * 1000;

    private static AudioPlayerManager instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnPlayStateListener> mListeners = new ArrayList<>();
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private ModelAudioBook mBook;
    private ModelAudioChapter mChapter;
    private List<ModelAudioChapter> mChapters = new ArrayList<>();
    private PlayType mPlayType;
    private PlayState mState = PlayState.IDLE;
    /**
     * Where to start the chapter being loaded, in ms.
     */
    private long mStartPos;
    /**
     * Set when pause is asked while the chapter is still loading: it then stays paused once loaded.
     */
    private boolean mPauseWhenReady;
    private HttpGetAudioUrl mUrlTask;
    private int mTicks;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != PlayState.PLAYING) {
                return;
            }
            long current = getCurrentPosition();
            long duration = getDuration();
            for (OnPlayStateListener listener : new ArrayList<>(mListeners)) {
                listener.playProgressChanged(current, duration);
            }
            if (++mTicks % HISTORY_TICKS == 0) {
                saveHistory();
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private AudioPlayerManager() {
    }

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    public ModelAudioBook getBook() {
        return mBook;
    }

    public ModelAudioChapter getChapter() {
        return mChapter;
    }

    public PlayState getState() {
        return mState;
    }

    public List<OnPlayStateListener> getListeners() {
        return mListeners;
    }

    /**
     * Length of the current chapter in ms: the loaded audio's, or the chapter's own (seconds) before
     * it is loaded.
     */
    public long getDuration() {
        if (mPlayer != null && mPrepared) {
            return mPlayer.getDuration();
        }
        return mChapter != null ? mChapter.getDuration() * 1000L : 0;
    }

    private long getCurrentPosition() {
        if (mPlayer != null && mPrepared) {
            return mPlayer.getCurrentPosition();
        }
        return mStartPos;
    }

    /**
     * Plays a chapter of a book from playPos (ms). The chapter list is kept for going on to the
     * next chapter, and stored for the book. Reading aloud stops, as only one thing plays at a time.
     */
    public void startPlay(ModelAudioBook book, ModelAudioChapter chapter, List<ModelAudioChapter> chapters,
                          PlayType playType, long playPos) {
        if (mBook != null && mChapter != null) {
            saveHistory();
        }
        mBook = book;
        mPlayType = playType;
        setChapters(chapters);
        stopOtherPlayers();
        playChapter(chapter, playPos);
    }

    /**
     * Replaces the chapter list of the current book (a newer list from the server); the playing
     * chapter carries on.
     */
    public void setChapters(List<ModelAudioChapter> chapters) {
        if (chapters == null) {
            return;
        }
        if (chapters != mChapters) {
            mChapters = new ArrayList<>(chapters);
        }
        if (mBook != null && mChapters.size() > 0) {
            AudioBookChapterManager.getInstance().getBookChapterDao(mBook.getId()).resetChapters(mChapters);
        }
    }

    private void stopOtherPlayers() {
        GlobalManager.getInstance().releaseBgMusic();
        if (PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
            PlayerEngineManager.getInstance().stopSpeak(true);
            PlayerEngineManager.getInstance().setManualStop(true);
        }
        if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
            NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
            NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
        }
    }

    private void playChapter(final ModelAudioChapter chapter, long startPos) {
        releasePlayer();
        mChapter = chapter;
        mStartPos = startPos;
        mPauseWhenReady = false;
        if (chapter == null) {
            setState(PlayState.IDLE);
            return;
        }
        if (chapter.getAudioUrl() != null && chapter.getAudioUrl().length() > 0) {
            prepare(BusinessUtil.decodeAudioUrl(chapter.getAudioUrl()));
            return;
        }
        setState(PlayState.GETTING_DATA);
        mUrlTask = HttpGetAudioUrl.runTask(chapter.getId(), mBook.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String url) {
            }

            @Override
            public void responseSuccess(String url, HttpRequestBaseTask<String> task) {
                if (task != mUrlTask || chapter != mChapter) {
                    return;
                }
                mUrlTask = null;
                HttpGetAudioUrl urlTask = (HttpGetAudioUrl) task;
                if (urlTask.getExt() != null && urlTask.getExt().length() > 0) {
                    MethodsUtil.showToast(urlTask.getExt());
                }
                chapter.setAudioUrl(url);
                setChapters(mChapters);
                prepare(BusinessUtil.decodeAudioUrl(url));
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (task != mUrlTask) {
                    return;
                }
                mUrlTask = null;
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    MethodsUtil.showToast(failed.getValue());
                }
                setState(PlayState.PAUSED);
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (task != mUrlTask) {
                    return;
                }
                mUrlTask = null;
                MethodsUtil.showToast("获取音频失败,请检查网络");
                setState(PlayState.PAUSED);
            }
        });
    }

    private void prepare(String url) {
        mPlayer = new MediaPlayer();
        mPrepared = false;
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnInfoListener(this);
        setState(PlayState.PREPARING);
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            MethodsUtil.showToast("播放失败");
            setState(PlayState.PAUSED);
        }
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressRunnable);
        mUrlTask = null;
        if (mPlayer != null) {
            try {
                mPlayer.reset();
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        mPrepared = true;
        if (mStartPos > 0 && mStartPos < mp.getDuration()) {
            mp.seekTo((int) mStartPos);
        }
        PlayCountDao.getInstance().addPlayCount(mBook.getId(), mChapter.getId());
        if (mPauseWhenReady) {
            mPauseWhenReady = false;
            setState(PlayState.PAUSED);
            saveHistory();
            return;
        }
        startPlayer();
    }

    private void startPlayer() {
        stopOtherPlayers();
        mPlayer.start();
        setState(PlayState.PLAYING);
        mTicks = 0;
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        mHandler.removeCallbacks(mProgressRunnable);
        int index = indexOfChapter(mChapter);
        ModelAudioChapter next = index >= 0 && index + 1 < mChapters.size() ? mChapters.get(index + 1) : null;
        // The history moves on to the start of the next chapter, so the book resumes there.
        if (next != null) {
            saveHistory(next, 0);
        } else {
            saveHistory(mChapter, 0);
        }
        if (TimerCloseManger.getInstance(MyApp.mInstance).onChapterPlayOver() || next == null) {
            releasePlayer();
            mChapter = next != null ? next : mChapter;
            mStartPos = 0;
            setState(PlayState.IDLE);
            return;
        }
        playChapter(next, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mPlayer) {
            return true;
        }
        mStartPos = getCurrentPosition();
        releasePlayer();
        MethodsUtil.showToast("播放出错了");
        setState(PlayState.PAUSED);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (OnPlayStateListener listener : new ArrayList<>(mListeners)) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        for (OnPlayStateListener listener : new ArrayList<>(mListeners)) {
            listener.onInfo(what, extra);
        }
        return false;
    }

    /**
     * Pauses playing, or keeps a chapter that is still loading from starting. The place is saved.
     */
    public void pause() {
        if (mState == PlayState.PLAYING && mPlayer != null) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressRunnable);
            setState(PlayState.PAUSED);
            saveHistory();
        } else if (mState == PlayState.PREPARING) {
            mPauseWhenReady = true;
        } else if (mState == PlayState.GETTING_DATA) {
            mUrlTask = null;
            setState(PlayState.PAUSED);
        }
    }

    /**
     * Carries on from where playing stopped; a chapter that was not loaded is loaded again from
     * its place. Returns false when there is nothing to play.
     */
    public boolean goOnPlay() {
        if (mBook == null || mChapter == null) {
            return false;
        }
        if (mState == PlayState.PLAYING) {
            return true;
        }
        if (mState == PlayState.PREPARING) {
            mPauseWhenReady = false;
            return true;
        }
        if (mState == PlayState.PAUSED && mPlayer != null && mPrepared) {
            startPlayer();
            return true;
        }
        playChapter(mChapter, mStartPos);
        return true;
    }

    /**
     * Jumps to a percentage (0 to 100) of the chapter.
     */
    public void seekProgress(int percent) {
        seekTo((long) (getDuration() * percent / 100.0));
    }

    public void seekPre15() {
        seekTo(getCurrentPosition() - SEEK_STEP);
    }

    public void seekNext15() {
        seekTo(getCurrentPosition() + SEEK_STEP);
    }

    private void seekTo(long pos) {
        long duration = getDuration();
        if (pos < 0) {
            pos = 0;
        }
        if (duration > 0 && pos > duration) {
            pos = duration;
        }
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo((int) pos);
            for (OnPlayStateListener listener : new ArrayList<>(mListeners)) {
                listener.playProgressChanged(pos, duration);
            }
        } else {
            mStartPos = pos;
        }
    }

    public void startPlayNextChapter() {
        int index = indexOfChapter(mChapter);
        if (index < 0 || index + 1 >= mChapters.size()) {
            MethodsUtil.showToast("已经是最后一章了");
            return;
        }
        saveHistory();
        playChapter(mChapters.get(index + 1), 0);
    }

    public void startPlayPreChapter() {
        int index = indexOfChapter(mChapter);
        if (index <= 0) {
            MethodsUtil.showToast("已经是第一章了");
            return;
        }
        saveHistory();
        playChapter(mChapters.get(index - 1), 0);
    }

    private int indexOfChapter(ModelAudioChapter chapter) {
        if (chapter == null) {
            return -1;
        }
        for (int i = 0; i < mChapters.size(); i++) {
            if (mChapters.get(i).getId() == chapter.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void setState(PlayState state) {
        mState = state;
        for (OnPlayStateListener listener : new ArrayList<>(mListeners)) {
            listener.playStateChanged(state);
        }
    }

    private void saveHistory() {
        if (mChapter != null) {
            saveHistory(mChapter, getCurrentPosition());
        }
    }

    private void saveHistory(ModelAudioChapter chapter, long pos) {
        if (mBook == null || chapter == null) {
            return;
        }
        ModelPlayHistory history = new ModelPlayHistory();
        history.setBookId(mBook.getId());
        history.setLastPlayChapterId(chapter.getId());
        history.setLastPlayChapterTitle(chapter.getTitle());
        history.setLastPlayPos((int) pos);
        history.setLastPlayTime(System.currentTimeMillis());
        PlayHistoryDao.getInstance().updateHistory(history);
    }
}
