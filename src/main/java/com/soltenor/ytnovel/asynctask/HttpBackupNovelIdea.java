/*
 * Uploads one novel idea of a book to the server and saves the book's version code from the reply.
 * runTask sets bookId and idea, flags the request as background, and starts it on the task's
 * executor. getStringEntryPostData turns those fields into a form-encoded body for the POST to
 * getUrl. parseJson then reads the reply and passes its integer "value" to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBackupNovelIdea extends HttpRequestBaseTask<Integer>{

    private int bookId;
    private ModelNovelIdea idea;

    /**
     * Version code taken from the last reply; it stays on the task after parseJson.
     */
    private int novelVersionCode;

    public static HttpBackupNovelIdea runTask(int bookId, ModelNovelIdea idea, OnHttpRequestListener<Integer> listener) {
        HttpBackupNovelIdea task = new HttpBackupNovelIdea();
        task.setBookId(bookId);
        task.setIdea(idea);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // Pairs are joined by &, for example openId=u1&remoteId=5&bookId=12&title=...&content=...;
        // only title and content are URL-encoded as UTF-8.
        String ret = "";

        ret += "openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        ret += "&remoteId=" + idea.getRemoteId();
        ret += "&bookId=" + bookId;

        // A null title is left out, and so is a title whose encoding throws, so the body stays
        // well formed.
        if (idea.getTitle() != null) {
            try {
                ret += "&title=" + URLEncoder.encode(idea.getTitle(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String content = idea.getContent();
        // Content that is not in memory is read from NovelIdeaDao by the idea's local id and
        // stored back on the idea, so a second call skips the database.
        if (content == null) {
            NovelIdeaDao ideaDao = NovelIdeaDao.getInstance();
            content = ideaDao.loadContent(idea.getId());
            idea.setContent(content);
        }

        if (content != null) {
            try {
                ret += "&content=" + URLEncoder.encode(content, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/backupNovelIdea.php";
    }

    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        // With no listener set the reply is ignored entirely, and that includes the version-code
        // update.
        if (mListener != null) {

            if (response.has("novelVersionCode")) {
                novelVersionCode = response.getInt("novelVersionCode");
                // Only a positive code is saved; a missing key, 0 or a negative value leaves the
                // stored code as it was.
                if (novelVersionCode > 0) {
                    NovelVersionCodeDao dao = NovelVersionCodeDao.getInstance();
                    dao.updateNovelVersionCode(bookId, novelVersionCode);
                }
            }

            int value = response.getInt("value");
            mListener.responseSuccess(value, this);
        }
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public ModelNovelIdea getIdea() {
        return idea;
    }

    public void setIdea(ModelNovelIdea idea) {
        this.idea = idea;
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
