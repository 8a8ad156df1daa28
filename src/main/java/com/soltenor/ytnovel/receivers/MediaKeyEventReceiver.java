/*
 * Maps media button broadcasts to either the audio book player or the reading-aloud engine. The
 * audio book player takes the keys whenever it has a book and is not IDLE. Otherwise play and
 * pause go to PlayerEngineManager, and resuming goes through
 * NotificationClickReceiver.resumeSpeak, so the reader that spoke last continues.
 */
package com.soltenor.ytnovel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager;

/**
 * Headset and Bluetooth media buttons: play/pause toggles what was listened to last (an audio
 * book, or reading aloud), next and previous change the audio book chapter.
 */
public class MediaKeyEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key releases act, so one press, which sends a down and an up event, toggles once
        // rather than twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        AudioPlayerManager audio = AudioPlayerManager.getInstance();
        // Example: a loaded book whose player is paused still counts as active, so play/pause
        // resumes the book instead of starting reading aloud.
        boolean audioActive = audio.getBook() != null && audio.getState() != AudioPlayerManager.PlayState.IDLE;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (audioActive) {
                    if (audio.getState() == AudioPlayerManager.PlayState.PLAYING) {
                        audio.pause();
                    } else {
                        audio.goOnPlay();
                    }
                } else if (PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
                    pauseSpeak();
                } else {
                    // Manual stop is cleared before resuming, the same order the notification's
                    // play button uses.
                    PlayerEngineManager.getInstance().setManualStop(false);
                    NotificationClickReceiver.resumeSpeak();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (audioActive) {
                    audio.goOnPlay();
                } else {
                    PlayerEngineManager.getInstance().setManualStop(false);
                    NotificationClickReceiver.resumeSpeak();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Pause and stop ignore audioActive and act on both players, so whichever is
                // sounding is silenced.
                audio.pause();
                if (PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
                    pauseSpeak();
                }
                break;
            // Next and previous change only the audio book chapter; with no active book they are
            // ignored.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (audioActive) {
                    audio.startPlayNextChapter();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (audioActive) {
                    audio.startPlayPreChapter();
                }
                break;
            default:
                break;
        }
    }

    /**
     * These are the same steps as the notification's pause action: background music released,
     * speech stopped, manual stop set.
     */
    private static void pauseSpeak() {
        GlobalManager.getInstance().releaseBgMusic();
        PlayerEngineManager.getInstance().stopSpeak(true);
        PlayerEngineManager.getInstance().setManualStop(true);
    }
}
