package com.soltenor.ytnovel.audios;

import com.soltenor.ytnovel.audios.db.AudioBookChapterDao;

import java.util.HashMap;

/**
 * Keeps one chapter DAO per audio book, as OnlineBookChapterManager does for text books.
 */
public class AudioBookChapterManager {
    private static AudioBookChapterManager instance;
    private final HashMap<Integer, AudioBookChapterDao> mHashMap = new HashMap<>();

    public static AudioBookChapterManager getInstance() {
        synchronized (AudioBookChapterManager.class) {
            if (instance == null) {
                instance = new AudioBookChapterManager();
            }
        }
        return instance;
    }

    /**
     * The DAO of a book, made on first request and reused after.
     */
    public synchronized AudioBookChapterDao getBookChapterDao(int bookId) {
        AudioBookChapterDao dao = mHashMap.get(bookId);
        if (dao == null) {
            dao = new AudioBookChapterDao(bookId);
            mHashMap.put(bookId, dao);
        }
        return dao;
    }
}
