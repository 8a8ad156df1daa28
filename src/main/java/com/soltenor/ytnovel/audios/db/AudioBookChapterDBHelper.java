package com.soltenor.ytnovel.audios.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.tgb.lk.ahibernate.util.MyDBHelper;

/**
 * The chapter list of one audio book, in its own database "audio_book_chapter_" plus the book id
 * (as OnlineBookDBHelper keeps the chapters of a text book).
 */
public class AudioBookChapterDBHelper extends MyDBHelper {
    private static final int DBVERSION = 1;
    private static final Class<?>[] clazz = new Class<?>[]{ModelAudioChapter.class};

    public AudioBookChapterDBHelper(Context context, int bookId) {
        super(context, "audio_book_chapter_" + bookId, null, DBVERSION, clazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
