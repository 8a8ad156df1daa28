/*
 * Maps novel ideas between the model and database rows, and offers per-novel and per-id lookups.
 * updateNovelIdea inserts when id is 0 and otherwise updates. lastUpdateTime follows the -1 marker
 * rule, and only a change to the content stamps a new time. The lists for a novel come in a light
 * form without content and a full form with it.
 */
package com.soltenor.ytnovel.dbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class NovelIdeaDao extends BaseDaoImpl<ModelNovelIdea> {
    private static NovelIdeaDao instance;

    public NovelIdeaDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Creates the single shared instance on the first call, under the class lock, with a DBHelper
     * built from MyApp.mInstance.
     */
    public static NovelIdeaDao getInstance() {
        synchronized (NovelIdeaDao.class) {
            if (instance == null) {
                synchronized (NovelIdeaDao.class) {
                    instance = new NovelIdeaDao(new DBHelper(MyApp.mInstance));
                }
            }
        }
        return instance;
    }

    @Override
    public ModelNovelIdea getInstanceFromCursor(Cursor cursor) {
        ModelNovelIdea idea = new ModelNovelIdea();
        // id, remoteId, novelId, remoteNovelId and title are required columns. content and the two
        // times are read only if present, which lets loadNovelIdeas skip content.
        idea.setId(cursor.getInt(cursor.getColumnIndex("id")));
        idea.setRemoteId(cursor.getInt(cursor.getColumnIndex("remoteId")));
        idea.setNovelId(cursor.getInt(cursor.getColumnIndex("novelId")));
        idea.setRemoteNovelId(cursor.getInt(cursor.getColumnIndex("remoteNovelId")));
        idea.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        int id = cursor.getColumnIndex("content");
        if (id != -1)
            idea.setContent(cursor.getString(id));
        id = cursor.getColumnIndex("lastUpdateTime");
        if (id != -1)
            idea.setLastUpdateTime(cursor.getLong(id));
        id = cursor.getColumnIndex("lastUploadTime");
        if (id != -1)
            idea.setLastUploadTime(cursor.getLong(id));
        return idea;
    }

    @Override
    public String setContentValues(ModelNovelIdea idea, ContentValues value, int columns, int id) throws IllegalAccessException {
        // id is put only when the id argument is 1. A null title or content is left out.
        if (id == 1)
            value.put("id",idea.getId());
        value.put("novelId",idea.getNovelId());
        value.put("remoteId",idea.getRemoteId());
        value.put("remoteNovelId",idea.getRemoteNovelId());
        value.put("lastUpdateTime",idea.getLastUpdateTime());
        value.put("lastUploadTime",idea.getLastUploadTime());
        if (idea.getTitle() != null)
            value.put("title",idea.getTitle());
        if (idea.getContent() != null)
            value.put("content",idea.getContent());
        return "";
    }

    /**
     * 更新灵感
     *
     * @param idea 灵感
     */
    public void updateNovelIdea(ModelNovelIdea idea) {
        // An id of 0 marks an unsaved idea. It gets the upload time when lastUpdateTime is -1 and
        // the current time otherwise, then takes the id returned by insert.
        if (idea.getId() == 0) {
            if (idea.getLastUpdateTime() == -1) {
                idea.setLastUpdateTime(idea.getLastUploadTime());
            } else {
                idea.setLastUpdateTime(System.currentTimeMillis());
            }
            idea.setId((int) insert(idea));
        } else {
            ModelNovelIdea oldIdea = loadNovelIdeaAllInfo(idea.getId());
            // True unless a stored idea exists and its content equals the new content or both are
            // null. A title change alone does not count.
            boolean ideaChanged = !(oldIdea != null && oldIdea.getContent() != null && idea.getContent() != null &&
                    oldIdea.getContent().equals(idea.getContent())) && !(oldIdea != null && oldIdea.getContent() == null && idea.getContent() == null);

            // The -1 marker copies the upload time. Otherwise the time is stamped only when the
            // content changed.
            if (idea.getLastUpdateTime() == -1) {
                idea.setLastUpdateTime(idea.getLastUploadTime());
            } else if (ideaChanged) {
                idea.setLastUpdateTime(System.currentTimeMillis());
            }

            update(idea);
        }
    }

    /**
     * 得到所有的灵感
     *
     * @param novelId novel 的所有灵感
     * @return ideas
     */
    public List<ModelNovelIdea> loadNovelIdeas(int novelId) {
        // Leaves out content, so the list holds titles, ids and times only.
        return find(
                new String[]{"id",
                        "remoteId",
                        "title",
                        "novelId",
                        "remoteNovelId",
                        "lastUpdateTime",
                        "lastUploadTime"},
                "novelId = '" + novelId + "'", null, null, null, null, null);
    }

    public List<ModelNovelIdea> loadNovelIdeasAllInfo(int novelId) {
        // Same filter as loadNovelIdeas, but all columns, content included.
        return find(null, "novelId = '" + novelId + "'", null, null, null, null, null);

    }

    public ModelNovelIdea loadNovelIdeaAllInfo(int ideaId) {
        // Returns the first idea with this id, or null when there is none.
        List<ModelNovelIdea> ideas = find(null, "id = '" + ideaId + "'", null, null, null, null, null);
        if (ideas.size() > 0)
            return ideas.get(0);
        return null;
    }

    public String loadContent(int ideaId) {
        // Loads the whole row to read its content, and returns an empty string when no idea has
        // this id.
        List<ModelNovelIdea> ideas = find(
                null,
                "id = '" + ideaId + "'",
                null, null, null, null, null);
        if (ideas.size() == 0)
            return "";
        return ideas.get(0).getContent();
    }

    public ModelNovelIdea loadIdea(int remoteId) {
        // Matches on remoteId and returns the first hit, or null.
        List<ModelNovelIdea> ideas = find(
                null,
                "remoteId = '" + remoteId + "'",
                null, null, null, null, null);
        if (ideas == null || ideas.size() == 0)
            return null;
        return ideas.get(0);
    }
}
