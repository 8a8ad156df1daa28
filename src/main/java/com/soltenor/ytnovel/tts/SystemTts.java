/*
 * Wraps a platform TextToSpeech so that each startReadThread call speaks one text and reports its
 * end once. A text given before the engine has initialised is held in mPendingText and spoken from
 * onInit. Long texts are split into pieces tagged with mSpeakIndex, and finished, running on the
 * main thread, calls the listener only for the last piece of the current index. stop and each new
 * startReadThread bump the index, so callbacks from earlier texts are dropped.
 */
package com.soltenor.ytnovel.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks through the platform TextToSpeech, with the engine the user chose (or the system's
 * default engine).
 */
public class SystemTts extends MyTts {
    /**
     * Utterance callbacks may arrive off the main thread; posting them here lets finished read and
     * clear mListener on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextToSpeech mTts;
    private boolean mInited;
    /**
     * Identifies the text being spoken; utterances of older texts are ignored.
     */
    private int mSpeakIndex;
    private OnTtsListener mListener;
    private String mPendingText;

    /**
     * enginePackage null or "systemdefault" uses the system's default engine.
     */
    public SystemTts(String enginePackage) {
        TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Only on success is the saved speed applied and a waiting text spoken;
                // mPendingText holds just the latest text given during init.
                mInited = status == TextToSpeech.SUCCESS;
                if (mInited) {
                    mTts.setSpeechRate(toSpeechRate(BusinessUtil.getSpeakSpeed()));
                    if (mPendingText != null) {
                        String text = mPendingText;
                        mPendingText = null;
                        speak(text);
                    }
                }
            }
        };
        // An empty string is treated like null and selects the default engine.
        if (enginePackage == null || enginePackage.length() == 0 || "systemdefault".equals(enginePackage)) {
            mTts = new TextToSpeech(MyApp.mInstance, initListener);
        } else {
            mTts = new TextToSpeech(MyApp.mInstance, initListener, enginePackage);
        }
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finished(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                finished(utteranceId);
            }
        });
    }

    public boolean isInited() {
        return mInited;
    }

    public TextToSpeech getTts() {
        return mTts;
    }

    /**
     * Speaks a text; the background music the user chose plays along (not under a single prompt).
     */
    @Override
    public void startReadThread(String text, OnTtsListener listener) {
        GlobalManager.getInstance().startPLayBgMusic();
        // The index is bumped first, so an end callback still due from the previous text fails the
        // ":last" check.
        mSpeakIndex++;
        mListener = listener;
        String toSpeak = applyPolyphone(text);
        if (!mInited) {
            // Spoken once the engine is ready.
            mPendingText = toSpeak;
            return;
        }
        speak(toSpeak);
    }

    /**
     * Queues the text in pieces the engine accepts; only the last piece's end counts as done.
     */
    private void speak(String text) {
        // One less than the limit keeps each piece under it. Example: with a limit of 4000, max is
        // 3999, and a 9000-character text becomes pieces of 3999, 3999 and 1002 characters.
        int max = TextToSpeech.getMaxSpeechInputLength() - 1;
        List<String> parts = new ArrayList<>();
        for (int start = 0; start < text.length(); start += max) {
            parts.add(text.substring(start, Math.min(text.length(), start + max)));
        }
        // An empty text still gets one utterance, so onDone fires and the listener hears the end.
        if (parts.isEmpty()) {
            parts.add(" ");
        }
        for (int i = 0; i < parts.size(); i++) {
            // Ids look like "5:0", "5:1", "5:last"; a single-piece text gets just "5:last".
            String id = i == parts.size() - 1 ? mSpeakIndex + ":last" : mSpeakIndex + ":" + i;
            // QUEUE_FLUSH on the first piece drops anything still queued from an earlier text; the
            // later pieces are appended behind it.
            mTts.speak(parts.get(i), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, id);
        }
    }

    private void finished(final String utteranceId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Errors count as done too, so a failed last piece still ends the text. Pieces
                // before the last, and ids from older indexes, are ignored.
                if (!utteranceId.equals(mSpeakIndex + ":last")) {
                    return;
                }
                OnTtsListener listener = mListener;
                // The listener is cleared before it is called, so a repeated callback for the same
                // id reports nothing.
                mListener = null;
                if (listener != null) {
                    listener.onSpeakOver();
                }
            }
        });
    }

    @Override
    public void stop() {
        // Bumping the index drops callbacks from the stopped text, and clearing the listener keeps
        // it from being told.
        mSpeakIndex++;
        mListener = null;
        mPendingText = null;
        mTts.stop();
    }

    @Override
    public void setSpeakSpeed(int speed) {
        // The speed is saved first, so an engine created later picks it up in onInit through
        // BusinessUtil.getSpeakSpeed.
        BusinessUtil.setSpeakSpeed(speed);
        mTts.setSpeechRate(toSpeechRate(speed));
    }

    /**
     * Opens the system text-to-speech settings, where the engine's voice is chosen.
     */
    @Override
    public void chooseSpeaker(Activity activity) {
        try {
            Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MethodsUtil.showToast("请到手机的系统设置里选择发音人");
        }
    }

    /**
     * Frees the engine when another engine takes over.
     */
    public void shutdown() {
        // stop runs first, so the pending text and the listener are dropped before the engine is
        // released.
        stop();
        mTts.shutdown();
    }
}
