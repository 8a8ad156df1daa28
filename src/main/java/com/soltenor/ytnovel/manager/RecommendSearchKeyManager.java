/*
 * Fetches suggested search words from the server and keeps one picked at random. startRequest runs
 * HttpGetRecommendSearchKey, and parseKeys turns the reply into a list of words. The chosen word
 * is stored in mSearchKey and handed to the single listener set by setListener. Failures and
 * replies with no usable word leave the earlier word in place, and getSearchKey can read that word
 * at any time.
 */
package com.soltenor.ytnovel.manager;

import com.soltenor.ytnovel.asynctask.HttpGetRecommendSearchKey;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The search word suggested in the search box. Each request fetches the server's suggestions and
 * picks one of them; the listener (the search screen) then shows it.
 */
public class RecommendSearchKeyManager {
    public interface OnSearchKeyListener {
        void onUpdate(String text);
    }

    private static RecommendSearchKeyManager instance;

    private String mSearchKey;
    private OnSearchKeyListener mListener;

    public static RecommendSearchKeyManager getInstance() {
        if (instance == null) {
            synchronized (RecommendSearchKeyManager.class) {
                if (instance == null) {
                    instance = new RecommendSearchKeyManager();
                }
            }
        }
        return instance;
    }

    public void startRequest() {
        HttpGetRecommendSearchKey.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String value) {
                List<String> keys = parseKeys(value);
                if (keys.size() == 0) {
                    return;
                }
                // nextInt(size) gives 0 to size-1, so each word is equally likely; with three
                // words, each has a one-in-three chance.
                mSearchKey = keys.get(new Random().nextInt(keys.size()));
                // With no listener set, the word is still stored, so a screen opened later can
                // read it with getSearchKey.
                if (mListener != null) {
                    mListener.onUpdate(mSearchKey);
                }
            }

            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                // The callback that carries the task goes through the one above, so both paths
                // behave the same.
                responseSuccess(value);
            }

            // Failures are ignored, and the earlier word, if any, stays.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
            }

            @Override
            public void responseException(Exception e, Object task) {
            }
        });
    }

    /**
     * The value is a JSON array of words, or the words joined by commas.
     */
    private static List<String> parseKeys(String value) {
        List<String> keys = new ArrayList<>();
        if (value == null) {
            return keys;
        }
        String text = value.trim();
        // A reply that starts with a bracket is tried as JSON first; if parsing throws, it falls
        // through to splitting on commas.
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    String key = array.optString(i).trim();
                    if (key.length() > 0) {
                        keys.add(key);
                    }
                }
                return keys;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both ASCII and full-width commas split the text, so "a,b，c" gives three words; blank
        // pieces, as in "a,,b", are skipped.
        for (String key : text.split("[,，]")) {
            if (key.trim().length() > 0) {
                keys.add(key.trim());
            }
        }
        return keys;
    }

    /**
     * The word picked by the last request, or null before any arrived.
     */
    public String getSearchKey() {
        return mSearchKey;
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops updates.
     */
    public void setListener(OnSearchKeyListener listener) {
        mListener = listener;
    }
}
