package com.soltenor.ytnovel.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltenor.ytnovel.audios.player.AudioPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep timer for listening (TTS reading and audio books). It either counts down a time, telling
 * the listeners the time left every second, or waits for the playing chapter to end. When it goes
 * off, reading and audio playback stop.
 */
public class TimerCloseManger {
    public interface OnTimerChange {
        /**
         * The time left in ms; 0 when the timer went off or was cancelled.
         */
        void onTimerChange(long remainTime);

        /**
         * The timer set to "after this chapter" went off.
         */
        void onCloseChapterPlayOver();
    }

    private static final long TICK = 1000;

    private static TimerCloseManger instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnTimerChange> mOnTimerChanges = new ArrayList<>();
    private long mEndTime;
    private boolean mCountingDown;
    private boolean mCloseAfterChapter;

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            long remain = getRemainTime();
            if (remain <= 0) {
                mCountingDown = false;
                stopPlaying();
                notifyTimerChange(0);
                return;
            }
            notifyTimerChange(remain);
            mHandler.postDelayed(this, Math.min(TICK, remain));
        }
    };

    private TimerCloseManger() {
    }

    public static TimerCloseManger getInstance(Context context) {
        if (instance == null) {
            synchronized (TimerCloseManger.class) {
                if (instance == null) {
                    instance = new TimerCloseManger();
                }
            }
        }
        return instance;
    }

    public List<OnTimerChange> getOnTimerChanges() {
        return mOnTimerChanges;
    }

    /**
     * Whether a countdown or an "after this chapter" timer is set.
     */
    public boolean isRunning() {
        return mCountingDown || mCloseAfterChapter;
    }

    /**
     * Stops listening after the given time (ms), replacing any timer set before.
     */
    public void startTimer(long millis) {
        cancel();
        mEndTime = System.currentTimeMillis() + millis;
        mCountingDown = true;
        mHandler.post(mTickRunnable);
    }

    /**
     * Stops listening when the playing chapter ends, replacing any timer set before.
     */
    public void startCloseAfterChapter() {
        cancel();
        mCloseAfterChapter = true;
    }

    /**
     * Cancels the timer.
     */
    public void stopTimer() {
        cancel();
        notifyTimerChange(0);
    }

    private void cancel() {
        mHandler.removeCallbacks(mTickRunnable);
        mCountingDown = false;
        mCloseAfterChapter = false;
    }

    /**
     * Time left of the countdown in ms, 0 when none runs.
     */
    public long getRemainTime() {
        return mCountingDown ? Math.max(0, mEndTime - System.currentTimeMillis()) : 0;
    }

    public boolean isCloseAfterChapter() {
        return mCloseAfterChapter;
    }

    /**
     * Told by a player that its chapter ended. With the "after this chapter" timer set, listening
     * stops and true is returned, so the player does not go on to the next chapter.
     */
    public boolean onChapterPlayOver() {
        if (!mCloseAfterChapter) {
            return false;
        }
        mCloseAfterChapter = false;
        stopPlaying();
        for (OnTimerChange listener : new ArrayList<>(mOnTimerChanges)) {
            listener.onCloseChapterPlayOver();
        }
        notifyTimerChange(0);
        return true;
    }

    private void stopPlaying() {
        GlobalManager.getInstance().releaseBgMusic();
        PlayerEngineManager.getInstance().stopSpeak(true);
        PlayerEngineManager.getInstance().setManualStop(true);
        NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
        NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
        AudioPlayerManager.getInstance().pause();
    }

    private void notifyTimerChange(long remain) {
        for (OnTimerChange listener : new ArrayList<>(mOnTimerChanges)) {
            listener.onTimerChange(remain);
        }
    }
}
