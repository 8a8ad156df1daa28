/*
 * Maps novel chapters between the model object and database rows, and runs the chapter queries.
 * Rows become models through getInstanceFromCursor and models become column values through
 * setContentValues; the lookup methods reach both through the inherited find, insert and update.
 * updateChapter picks insert or update from localId and decides whether lastUpdateTime moves. Some
 * queries leave out content and authorSay so that chapter lists stay light. updateSeq and getSeq
 * read and set the chapter id sequence.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class LocalNovelChapterDao extends BaseDaoImpl<ModelNovelChapter> {

    private static LocalNovelChapterDao instance;

    public LocalNovelChapterDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Builds the single shared DAO on the first call, under the class lock, with its own DBHelper
     * made from MyApp.mInstance; later calls return that same object.
     */
    public static LocalNovelChapterDao getInstance() {
        synchronized (LocalNovelChapterDao.class) {
            if (instance == null) {
                synchronized (LocalNovelChapterDao.class) {
                    instance = new LocalNovelChapterDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelNovelChapter getInstanceFromCursor(Cursor cursor) {
        // Every column is read only if the cursor has it (getColumnIndex gives -1 otherwise). This
        // lets the narrow projections below, which skip content and authorSay, map without error
        // and leave those fields at the model's defaults.
        ModelNovelChapter chapter = new ModelNovelChapter();
        int id = cursor.getColumnIndex("localId");
        if (id != -1)
            chapter.setLocalId(cursor.getInt(id));
        id = cursor.getColumnIndex("orderId");
        if (id != -1)
            chapter.setOrderId(cursor.getInt(id));
        id = cursor.getColumnIndex("bookId");
        if (id != -1)
            chapter.setBookId(cursor.getInt(id));
        id = cursor.getColumnIndex("wordCount");
        if (id != -1)
            chapter.setWordCount(cursor.getInt(id));
        id = cursor.getColumnIndex("remoteId");
        if (id != -1)
            chapter.setRemoteId(cursor.getInt(id));
        id = cursor.getColumnIndex("lastUpdateTime");
        if (id != -1)
            chapter.setLastUpdateTime(cursor.getLong(id));
        id = cursor.getColumnIndex("lastUploadTime");
        if (id != -1)
            chapter.setLastUploadTime(cursor.getLong(id));
        id = cursor.getColumnIndex("title");
        if (id != -1)
            chapter.setTitle(cursor.getString(id));
        id = cursor.getColumnIndex("content");
        if (id != -1)
            chapter.setContent(cursor.getString(id));
        id = cursor.getColumnIndex("publishId");
        if (id != -1)
            chapter.setPublishId(cursor.getInt(id));
        id = cursor.getColumnIndex("sequence");
        if (id != -1)
            chapter.setSequence(cursor.getLong(id));
        id = cursor.getColumnIndex("type");
        if (id != -1)
            chapter.setType(cursor.getInt(id));

        id = cursor.getColumnIndex("authorSay");
        if (id != -1) {
            chapter.setAuthorSay(cursor.getString(id));
        }
        return chapter;
    }

    @Override
    public String setContentValues(ModelNovelChapter chapter, ContentValues values, int columns, int id) throws IllegalAccessException {
        // localId goes into the values only when id is 1; otherwise the column is left out.
        if (id == 1)
            values.put("localId", chapter.getLocalId());
        values.put("remoteId", chapter.getRemoteId());
        values.put("orderId", chapter.getOrderId());
        values.put("bookId", chapter.getBookId());
        values.put("wordCount", chapter.getWordCount());
        values.put("publishId", chapter.getPublishId());
        values.put("lastUpdateTime", chapter.getLastUpdateTime());
        values.put("lastUploadTime", chapter.getLastUploadTime());
        values.put("sequence", chapter.getSequence());
        values.put("type", chapter.getType());
        // A null title, content or author note is not put, so the values hold no entry for that
        // column.
        if (chapter.getTitle() != null)
            values.put("title", chapter.getTitle());
        if (chapter.getContent() != null)
            values.put("content", chapter.getContent());
        if (chapter.getAuthorSay() != null)
            values.put("authorSay", chapter.getAuthorSay());
        return "";
    }

    /**
     * 更新章节信息
     *
     * @param chapter novel chapter
     */
    public void updateChapter(ModelNovelChapter chapter) {
        // A localId of 0 marks a chapter that is not yet stored, so it is inserted rather than
        // updated.
        if (chapter.getLocalId() == 0) {
            // A lastUpdateTime of -1 is a marker that copies lastUploadTime into the update time.
            // Any other value on a new chapter is replaced with the current time.
            if (chapter.getLastUpdateTime() == -1) {
                chapter.setLastUpdateTime(chapter.getLastUploadTime());
            } else {
                chapter.setLastUpdateTime(System.currentTimeMillis());
            }
            // The row id that insert returns is cast to int and becomes the chapter's localId.
            int _id = (int) insert(chapter);
            chapter.setLocalId(_id);
            // A chapter with no orderId takes its own localId and is written a second time. For
            // example, an insert that returns 42 gives orderId 42, so new chapters sort by
            // creation order.
            if (chapter.getOrderId() == 0) {
                chapter.setOrderId(_id);
                update(chapter);
            }
        } else {
            // The full stored row, content included, is loaded so the text fields can be compared.
            ModelNovelChapter oldChapter = this.loadChapterAllInfoByLocalId(chapter.getLocalId());
            // Each flag is false only when old and new are both null or are equal non-null
            // strings. For example, old title "A" and new null gives true.
            boolean titleChanged = !(oldChapter.getTitle() != null && chapter.getTitle() != null &&
                    oldChapter.getTitle().equals(chapter.getTitle())) && !(oldChapter.getTitle() == null && chapter.getTitle() == null);
            boolean contentChanged = !(oldChapter.getContent() != null && chapter.getContent() != null &&
                    oldChapter.getContent().equals(chapter.getContent())) && !(oldChapter.getContent() == null && chapter.getContent() == null);

            boolean authorSayChanged = !(oldChapter.getAuthorSay() != null && chapter.getAuthorSay() != null &&
                    oldChapter.getAuthorSay().equals(chapter.getAuthorSay())) && !(oldChapter.getAuthorSay() == null && chapter.getAuthorSay() == null);

            // The time is stamped only for a change to the title, content or author note. Changes
            // to fields such as wordCount or orderId keep the lastUpdateTime that was passed in.
            if (chapter.getLastUpdateTime() == -1) {
                chapter.setLastUpdateTime(chapter.getLastUploadTime());
            } else if (authorSayChanged || contentChanged || titleChanged) {
                chapter.setLastUpdateTime(System.currentTimeMillis());
            }
            update(chapter);
        }
    }

    /**
     * 某书的所有章节
     *
     * @param bookId 书的id
     * @return chapters
     */
    public List<ModelNovelChapter> loadAllChapters(int bookId) {
        // Selects every column except content and authorSay, ordered by orderId and then title,
        // both descending.
        return find(
                new String[]{"localId",
                        "title",
                        "lastUpdateTime",
                        "bookId",
                        "wordCount",
                        "orderId",
                        "remoteId",
                        "lastUploadTime",
                        "publishId",
                        "sequence",
                        "type"},
                "bookId = '" + bookId + "'",
                null, null, null,
                " orderId DESC,title DESC ", null);
    }

    /**
     * Uses the same light projection as loadAllChapters. Returns the first match, or null when
     * none is found.
     */
    public ModelNovelChapter loadChapterByLocalId(int localId) {
        List<ModelNovelChapter> chapters = find(
                new String[]{"localId",
                        "title",
                        "lastUpdateTime",
                        "bookId",
                        "wordCount",
                        "orderId",
                        "remoteId",
                        "lastUploadTime",
                        "publishId",
                        "sequence",
                        "type"},
                "localId=" + localId,
                null, null, null, null, null);
        if (chapters == null || chapters.size() == 0)
            return null;

        return chapters.get(0);
    }

    public ModelNovelChapter loadChapterAllInfoByLocalId(int id) {
        // A null projection loads all columns, so content and authorSay are filled.
        List<ModelNovelChapter> chapters = find(null, "localId=" + id, null, null, null, null, null);

        if (chapters == null || chapters.size() == 0)
            return null;

        return chapters.get(0);
    }

    public List<ModelNovelChapter> loadChaptersAllInfo(int bookId) {
        // Loads full chapters in ascending orderId and title order, the reverse of
        // loadAllChapters.
        return find(null, "bookId=" + bookId, null, null, null, " orderId ASC,title ASC ", null);
    }

    public ModelNovelChapter loadChapter(int chapterId) {
        // Matches on remoteId, not localId, and returns the first hit or null.
        List<ModelNovelChapter> chapters = find(null, "remoteId=" + chapterId, null, null, null, null, null);

        if (chapters == null || chapters.size() == 0)
            return null;

        return chapters.get(0);
    }

    public ModelNovelChapter loadChapter(String sequence) {
        // Binds sequence as a query argument instead of joining it into the SQL text.
        List<ModelNovelChapter> chapters = find(null, "sequence=?", new String[]{String.valueOf(sequence)}, null, null, null, null);

        if (chapters == null || chapters.size() == 0)
            return null;

        return chapters.get(0);
    }

    public String loadChapterContent(int id) {
        List<ModelNovelChapter> chapters = find(new String[]{"content"}, "localId=" + id, null, null, null, null, null);
        // Returns an empty string when no row has this localId.
        if (chapters.size() == 0)
            return "";
        return chapters.get(0).getContent();
    }

    public String loadChapterAuthorSay(int chapterId) {
        // The parameter is compared against localId.
        List<ModelNovelChapter> chapters = find(new String[]{"authorSay"}, "localId = '" + chapterId + "'", null, null, null, null, null);
        if (chapters.size() == 0)
            return "";
        return chapters.get(0).getAuthorSay();
    }

    public void updateSeq(int seq) {
        Object[] params = null;
        // Sets the row for TableNovelChapter in SQLite's sqlite_sequence table, which SQLite
        // consults when it picks the next id of an AUTOINCREMENT table. For example, seq 100 makes
        // the next id 101 unless a larger id already exists. If the table has no row there, the
        // update changes nothing.
        String sql = "update sqlite_sequence SET seq = " + seq + " where name = 'TableNovelChapter'";
        this.execSql(sql, params);
    }

    public int getSeq() {
        // Reads the highest localId through a descending order limited to one row.
        List<ModelNovelChapter> list = this.find(null, null, null, null, null, " localId DESC ", "1");
        // On an empty table, inserts a blank chapter to draw the next id, deletes it again, and
        // returns that id.
        if (list.size() == 0) {
            ModelNovelChapter chapter = new ModelNovelChapter();
            chapter.setLocalId((int) this.insert(chapter));
            this.delete(chapter.getLocalId());
            return chapter.getLocalId();
        }
        return list.get(0).getLocalId();
    }
}
