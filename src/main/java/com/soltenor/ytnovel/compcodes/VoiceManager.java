/*
 * Process-wide player for short sound prompts. Each call stops and frees any prompt still playing
 * before starting the next, so at most one MediaPlayer is held. Playback happens only when the
 * voice setting from CompCodeManager equals 1.
 */
package com.soltenor.ytnovel.compcodes;

import android.media.MediaPlayer;

import com.soltenor.ytnovel.app.MyApp;

public class VoiceManager {

    private static volatile VoiceManager instance;

    private MediaPlayer mPlayer;

    /**
     * Double-checked locking with the volatile field ensures concurrent first calls still create
     * just one instance.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public void startPlayVoice(int resId) {
        /*只有打开比拼提示音（值为1）时才播放*/
        if (CompCodeManager.getCompCodeVoice() != 1)
            return;

        // Frees the previous player so overlapping prompts don't leak MediaPlayer instances.
        if (mPlayer != null) {
            releaseBgMusic();
        }
        mPlayer = MediaPlayer.create(MyApp.mInstance, resId);
        mPlayer.setLooping(false);
        mPlayer.setVolume(1, 1);
        // When a prompt ends by itself, the player is released and the field cleared, so the next
        // call starts fresh.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        });
        mPlayer.start();
    }

    /**
     * Pauses if the player is playing, then resets and releases it. Does nothing when no player is
     * held.
     */
    public void releaseBgMusic() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
