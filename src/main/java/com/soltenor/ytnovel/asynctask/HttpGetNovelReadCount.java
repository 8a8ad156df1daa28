/*
 * Fetches a book's read count along with several status values for it. runTask sends bookId and
 * remoteBookId, adds openId when a user is signed in, and starts a background request. parseJson
 * copies seven response fields into this task and then passes the "value" string with the task to
 * the listener, so the listener reads those fields through the getters during the callback. The
 * fields are filled only when a listener is set.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelReadCount extends HttpRequestBaseTask<String> {
    /**
     * These values are kept as the raw ints the server sent; this class does not interpret them.
     */
    private int enable;
    private int signed;
    private int disableComment;
    private int publishBookId;
    private int end;
    private int maxOrderId;
    private String ext;

    public static void runTask(int bookId, int remoteBookId,
                               HttpRequestBaseTask.OnHttpRequestListener<String> listener){
        HttpGetNovelReadCount task = new HttpGetNovelReadCount();
        task.getUrlParameters().put("bookId", bookId+"");
        task.getUrlParameters().put("remoteBookId", remoteBookId+"");
        if(AccountManager.getInstance().getUserInfo() != null){
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getNovelReadCountV2.php";
    }

    @Override
    protected void parseJson(JSONObject result) throws JSONException {
        // All seven fields are assigned before responseSuccess, so they are ready inside the
        // callback. If a key is absent, getString or getInt throws JSONException at that point:
        // fields assigned earlier keep their new values, later ones keep their defaults, and the
        // listener is not called.
        if(mListener != null){
            ext = result.getString("ext");
            enable = result.getInt("enable");
            signed = result.getInt("signed");
            disableComment = result.getInt("disableComment");
            end = result.getInt("end");
            maxOrderId = result.getInt("maxOrderId");
            publishBookId = result.getInt("publishBookId");
            mListener.responseSuccess(result.getString("value"), this);
        }
    }
    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Setters only overwrite what parseJson stored; a new response assigns every field again.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public int getDisableComment() {
        return disableComment;
    }

    public void setDisableComment(int disableComment) {
        this.disableComment = disableComment;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getMaxOrderId() {
        return maxOrderId;
    }

    public void setMaxOrderId(int maxOrderId) {
        this.maxOrderId = maxOrderId;
    }

    public int getPublishBookId() {
        return publishBookId;
    }

    public void setPublishBookId(int publishBookId) {
        this.publishBookId = publishBookId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
