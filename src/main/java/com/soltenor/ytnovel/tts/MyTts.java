package com.soltenor.ytnovel.tts;

import android.app.Activity;

import com.soltenor.ytnovel.manager.GlobalManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A text-to-speech engine the readers speak through (TtsManager.getTts): the system engine, the
 * 讯飞语记 engine, or the Ali engine.
 */
public abstract class MyTts {

    public interface OnTtsListener {
        /**
         * The whole text given to startReadThread has been spoken.
         */
        void onSpeakOver();
    }

    /**
     * Speaks a text, replacing what was being spoken; the listener hears when it is done.
     */
    public abstract void startReadThread(String text, OnTtsListener listener);

    /**
     * Stops speaking; the listener of the text stopped is not told.
     */
    public abstract void stop();

    /**
     * Sets the speed from the speed bar (20 is normal speed).
     */
    public abstract void setSpeakSpeed(int speed);

    /**
     * Lets the user pick the voice.
     */
    public abstract void chooseSpeaker(Activity activity);

    /**
     * The text with the user's polyphone replacements ("key->value" pairs set in
     * ActivitySetPolyphone) applied, so words are read the way the user wants.
     */
    protected String applyPolyphone(String text) {
        if (text == null) {
            return "";
        }
        HashMap<String, String> hash = GlobalManager.getInstance().getPolyphoneHash();
        if (hash == null || hash.isEmpty()) {
            return text;
        }
        for (Map.Entry<String, String> entry : hash.entrySet()) {
            if (entry.getKey() != null && entry.getKey().length() > 0 && entry.getValue() != null) {
                text = text.replace(entry.getKey(), entry.getValue());
            }
        }
        return text;
    }

    /**
     * The speech rate for a speed bar value: 20 is 1.0, 40 twice as fast, never below 0.1.
     */
    protected static float toSpeechRate(int speed) {
        return Math.max(0.1f, speed / 20f);
    }
}
