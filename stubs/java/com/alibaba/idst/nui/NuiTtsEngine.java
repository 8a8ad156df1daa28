/*
 * Plain stand-in for the Alibaba NUI speech SDK's text-to-speech engine (com.alibaba.idst.nui), with the
 * members AliTts calls: the engine and its voice model can't be had here, so starting it answers that it
 * can't start, and it speaks nothing.
 */
package com.alibaba.idst.nui;

public class NuiTtsEngine {

    /**
     * Hears when a text given to speak has been spoken.
     */
    public interface OnSpeakOverListener {
        void onSpeakOver();
    }

    /**
     * Starts the engine with the model folder and voice; true when it is ready to speak.
     */
    public boolean start(String modelPath, String speaker) {
        return false;
    }

    /**
     * Speaks a text, replacing what was being spoken; true when the engine took it.
     */
    public boolean speak(String text, OnSpeakOverListener listener) {
        return false;
    }

    public void stop() {
    }

    /**
     * The speech rate, 1.0 being normal speed.
     */
    public void setSpeed(float rate) {
    }
}
