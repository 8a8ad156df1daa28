/*
 * Opens writenovel.db at version 16 and hands MyDBHelper the model classes whose tables it
 * manages. These cover books, chapters, bookmarks, search history, novels and their chapters and
 * ideas, the recycle bin, topic drafts, local users and version codes. onUpgrade brings an older
 * database up to the current schema. It does this one numbered step at a time, by adding columns
 * or creating tables that later versions introduced.
 */
package com.soltenor.ytnovel.dbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookChapterAnalyseHistory;
import com.soltenor.ytnovel.model.ModelBookCharset;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.soltenor.ytnovel.model.ModelChapter;
import com.soltenor.ytnovel.model.ModelLocalUser;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelNovelVersionCode;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.model.ModelSearchHistory;
import com.soltenor.ytnovel.model.ModelTopicDraft;
import com.tgb.lk.ahibernate.util.MyDBHelper;
import com.tgb.lk.ahibernate.util.TableHelper;

public class DBHelper extends MyDBHelper {
    /**
     * Every class listed here gets a table from MyDBHelper on a fresh install. The upgrade steps
     * below must create the same tables for existing installs.
     */
    private static final Class<?>[] clazz = {ModelBook.class, ModelBookChapterAnalyseHistory.class,
            ModelBookCharset.class, ModelChapter.class, ModelBookMark.class, ModelSearchHistory.class, ModelNovel.class,
            ModelNovelChapter.class, ModelNovelIdea.class, ModelRecycle.class, ModelTopicDraft.class, ModelLocalUser.class, ModelNovelVersionCode.class};
    private static final String DBNAME = "writenovel.db";
    /**
     * Raising this number makes SQLite call onUpgrade on existing databases. A new schema change
     * needs both a higher number and a matching step below.
     */
    private static final int DBVERSION = 16;

    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                db.execSQL("ALTER TABLE TableNovelIdea ADD COLUMN lastUpdateTime BIGINT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("ALTER TABLE TableNovelIdea ADD COLUMN lastUploadTime BIGINT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Version 3 adds the local-book tables: book, chapter analysis history, charset, chapter,
        // bookmark and search history. It also adds an author column to TableLocalNovel.
        if (oldVersion < 3 && newVersion >= 3) {
            try {
                TableHelper.createTable(db, ModelBook.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableHelper.createTable(db, ModelBookChapterAnalyseHistory.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableHelper.createTable(db, ModelBookCharset.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableHelper.createTable(db, ModelChapter.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableHelper.createTable(db, ModelBookMark.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableHelper.createTable(db, ModelSearchHistory.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE TableLocalNovel ADD COLUMN author text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Versions 4, 5, 11, 12 and 13 each add one column to TableBook. A row written before the
        // step gets NULL in that column.
        if (oldVersion < 4 && newVersion >= 4) {
            try {
                db.execSQL("ALTER TABLE TableBook ADD COLUMN end integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 5 && newVersion >= 5) {
            try {
                db.execSQL("ALTER TABLE TableBook ADD COLUMN disableComment integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 6 && newVersion >= 6) {
            try {
                TableHelper.createTable(db, ModelRecycle.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No step exists for version 8, so an upgrade from 7 goes straight on to the version 9
        // changes.
        if (oldVersion < 7 && newVersion >= 7) {
            try {
                TableHelper.createTable(db, ModelTopicDraft.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Version 9 adds a sequence column to two tables, each in its own try, so a failure on the
        // first does not stop the second.
        if (oldVersion < 9 && newVersion >= 9) {
            try {
                db.execSQL("ALTER TABLE TableNovelChapter ADD COLUMN sequence BIGINT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE TableLocalNovel ADD COLUMN sequence BIGINT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 10 && newVersion >= 10) {
            try {
                db.execSQL("ALTER TABLE TableNovelChapter ADD COLUMN type integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 11 && newVersion >= 11) {
            try {
                db.execSQL("ALTER TABLE TableBook ADD COLUMN preFavorite integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 12 && newVersion >= 12) {
            try {
                db.execSQL("ALTER TABLE TableBook ADD COLUMN isAudioBook integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 13 && newVersion >= 13) {
            try {
                db.execSQL("ALTER TABLE TableBook ADD COLUMN lastReadChapterName text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 14 && newVersion >= 14) {
            try {
                db.execSQL("ALTER TABLE TableNovelChapter ADD COLUMN authorSay text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Versions 15 and 16 only create tables. If creation throws, the table stays missing,
        // because the error is printed and ignored.
        if (oldVersion < 15 && newVersion >= 15) {
            try {
                TableHelper.createTable(db, ModelLocalUser.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 16 && newVersion >= 16) {
            try {
                TableHelper.createTable(db, ModelNovelVersionCode.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
