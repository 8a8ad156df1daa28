package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * DAO for the bookshelf, TableBook in writenovel.db. A row is a book on the shelf: online, local
 * (a file, keyed by its path's hashCode) or audio (negative id). dbId is the table key; the app
 * finds books by bookId.
 */
public class BookDao extends BaseDaoImpl<ModelBook> {
    private static BookDao instance;

    public BookDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public static BookDao getInstance() {
        synchronized (BookDao.class) {
            if (instance == null) {
                synchronized (BookDao.class) {
                    instance = new BookDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelBook getInstanceFromCursor(Cursor c) {
        ModelBook book = new ModelBook();
        book.setDbId(c.getInt(c.getColumnIndex("dbId")));
        book.setBookId(c.getInt(c.getColumnIndex("bookId")));
        book.setStartPos(c.getInt(c.getColumnIndex("startPos")));
        book.setStartContent(c.getString(c.getColumnIndex("startContent")));
        book.setPercent(c.getString(c.getColumnIndex("percent")));
        book.setBookName(c.getString(c.getColumnIndex("bookName")));
        book.setDownloadPath(c.getString(c.getColumnIndex("downloadPath")));
        // The read time is set while the model still counts as local (its default), so loading a
        // row does not run setLastReadTime's new-chapter bookkeeping.
        book.setLastReadTime(c.getLong(c.getColumnIndex("lastReadTime")));
        book.setLocalBook(c.getInt(c.getColumnIndex("isLocalBook")) == 1);
        book.setTypeId(c.getInt(c.getColumnIndex("typeId")));
        book.setSize(c.getString(c.getColumnIndex("size")));
        book.setWordCount(c.getString(c.getColumnIndex("wordCount")));
        book.setUpdateDate(c.getString(c.getColumnIndex("updateDate")));
        book.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
        book.setAuthor(c.getString(c.getColumnIndex("author")));
        book.setAverageScore(c.getFloat(c.getColumnIndex("averageScore")));
        book.setAllInfo(c.getString(c.getColumnIndex("allInfo")));
        book.setTypeName(c.getString(c.getColumnIndex("typeName")));
        book.setFrom(c.getInt(c.getColumnIndex("fromSite")));
        book.setScoreCount(c.getInt(c.getColumnIndex("scoreCount")));
        book.setLastChapterName(c.getString(c.getColumnIndex("lastChapterName")));
        book.setChapterCount(c.getInt(c.getColumnIndex("chapterCount")));
        book.setLastReadChapter(c.getInt(c.getColumnIndex("lastReadChapter")));
        book.setTags(c.getString(c.getColumnIndex("tags")));
        book.setExt(c.getString(c.getColumnIndex("ext")));
        book.setBookCover(c.getString(c.getColumnIndex("bookCover")));
        // Columns added by DBHelper upgrades may be missing from a table made before them.
        int index = c.getColumnIndex("end");
        if (index != -1)
            book.setEnd(c.getInt(index));
        index = c.getColumnIndex("disableComment");
        if (index != -1)
            book.setDisableComment(c.getInt(index));
        index = c.getColumnIndex("preFavorite");
        if (index != -1)
            book.setPreFavorite(c.getInt(index));
        index = c.getColumnIndex("isAudioBook");
        if (index != -1)
            book.setIsAudioBook(c.getInt(index));
        index = c.getColumnIndex("lastReadChapterName");
        if (index != -1)
            book.setLastReadChapterName(c.getString(index));
        return book;
    }

    @Override
    public String setContentValues(ModelBook book, ContentValues values, int imgCount, int type) throws IllegalAccessException {
        // dbId is written only for type 1. Null texts are left out.
        if (type == 1) {
            values.put("dbId", book.getDbId());
        }
        values.put("bookId", book.getBookId());
        values.put("startPos", book.getStartPos());
        values.put("isLocalBook", book.isLocalBook() ? 1 : 0);
        values.put("lastReadTime", book.getLastReadTime());
        values.put("typeId", book.getTypeId());
        values.put("updateTime", book.getUpdateTime());
        values.put("averageScore", book.getAverageScore());
        values.put("disableComment", book.getDisableComment());
        values.put("fromSite", book.getFrom());
        values.put("scoreCount", book.getScoreCount());
        values.put("chapterCount", book.getChapterCount());
        values.put("lastReadChapter", book.getLastReadChapter());
        values.put("end", book.getEnd());
        values.put("preFavorite", book.getPreFavorite());
        values.put("isAudioBook", book.getIsAudioBook());
        values.put("wordCount", book.getWordCount());
        if (book.getStartContent() != null)
            values.put("startContent", book.getStartContent());
        if (book.getPercent() != null)
            values.put("percent", book.getPercent());
        if (book.getBookName() != null)
            values.put("bookName", book.getBookName());
        if (book.getDownloadPath() != null)
            values.put("downloadPath", book.getDownloadPath());
        if (book.getSize() != null)
            values.put("size", book.getSize());
        if (book.getUpdateDate() != null)
            values.put("updateDate", book.getUpdateDate());
        if (book.getAuthor() != null)
            values.put("author", book.getAuthor());
        if (book.getAllInfo() != null)
            values.put("allInfo", book.getAllInfo());
        if (book.getTypeName() != null)
            values.put("typeName", book.getTypeName());
        if (book.getLastChapterName() != null)
            values.put("lastChapterName", book.getLastChapterName());
        if (book.getTags() != null)
            values.put("tags", book.getTags());
        if (book.getExt() != null)
            values.put("ext", book.getExt());
        if (book.getBookCover() != null)
            values.put("bookCover", book.getBookCover());
        if (book.getLastReadChapterName() != null)
            values.put("lastReadChapterName", book.getLastReadChapterName());
        return "";
    }

    /**
     * All shelf books, the most recently read first.
     */
    public synchronized List<ModelBook> getBookshelfBooks() {
        return find(null, null, null, null, null, "lastReadTime desc", null);
    }

    /**
     * The shelf row of a book, or null when it is not on the shelf.
     */
    public synchronized ModelBook getBook(int bookId) {
        List<ModelBook> list = find(null, "bookId = ?", new String[]{String.valueOf(bookId)}, null, null, null, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The shelf row of a local book file, or null.
     */
    public synchronized ModelBook getBookByPath(String path) {
        List<ModelBook> list = find(null, "downloadPath = ?", new String[]{path}, null, null, null, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    public synchronized boolean isExist(int bookId) {
        return isExist("select dbId from TableBook where bookId = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Whether a local book file is on the shelf.
     */
    public synchronized boolean isExist(String path) {
        return isExist("select dbId from TableBook where downloadPath = ?", new String[]{path});
    }

    /**
     * Puts a book on the shelf; a book already there (same bookId) is updated instead, so the
     * shelf holds one row per book.
     */
    public synchronized void addBook(ModelBook book) {
        if (isExist(book.getBookId())) {
            update(book, "bookId");
        } else {
            insert(book);
        }
    }

    /**
     * addBook for each book.
     */
    public synchronized void addBooks(List<ModelBook> books) {
        for (ModelBook book : books) {
            addBook(book);
        }
    }

    /**
     * Saves a shelf book's changes, finding its row by bookId.
     */
    public synchronized void updateBook(ModelBook book) {
        update(book, "bookId");
    }

    /**
     * Takes a book off the shelf.
     */
    public synchronized void deleteHistory(int bookId) {
        deleteByColumnName("bookId", String.valueOf(bookId));
    }

    /**
     * Takes books off the shelf. With deleteFiles, a local book's file and its chapters go too,
     * and an online book's cached chapters and chapter list.
     */
    public synchronized void deleteHistory(List<ModelBook> books, boolean deleteFiles) {
        for (ModelBook book : books) {
            deleteHistory(book.getBookId());
            if (!deleteFiles) {
                continue;
            }
            if (book.isLocalBook()) {
                FileUtil.deleteFile(book.getDownloadPath());
                ChapterDao.getInstance().deleteBookAllChapters(book.getBookId());
            } else if (book.getIsAudioBook() != 1) {
                OnlineBookChapterManager.getInstance().removeChapterDb(book.getBookId());
                FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + book.getBookId());
                FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + "d" + book.getBookId());
            }
        }
    }

    /**
     * Empties the shelf.
     */
    public synchronized void removeAllBooks() {
        deleteAllData();
    }
}
