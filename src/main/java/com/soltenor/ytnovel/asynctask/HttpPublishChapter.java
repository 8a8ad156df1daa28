/*
 * Submits a chapter the author wrote to a publish book as a form-encoded POST, either at once or
 * at a given publishTime. Both runTask overloads copy their arguments into fields and start the
 * task. getStringEntryPostData then builds the body from those fields and the ModelNovelChapter.
 * For a chapter that already has a publish id, parseJson marks the book as updated and refreshes
 * the matching local chapter's update time, then passes the "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.dbs.OnlineBookChapterDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 用户投稿一个章节
 */
public class HttpPublishChapter extends HttpRequestBaseTask<String> {
    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/Novel/v3/publishChapter.php";
    }

    @Override
    protected boolean isPost() {
        //该请求为post请求
        return true;
    }

    /**
     * 描述：获取post请求的数据
     */
    @Override
    public String getStringEntryPostData() {
        // Needs a logged-in user and a non-null chapter, since openId and the chapter fields are
        // read without checks. Numbers go in unencoded, e.g. price 0 and sequence 3 give
        // "&price=0" and "&sequence=3".
        String result = "openId=" + AccountManager.getInstance().getUserInfo().getOpenId() + "&remoteId=" + chapter.getRemoteId()
                + "&remoteBookId=" + remoteBookId + "&price=" + price + "&wordCount=" + chapter.getWordCount()
                + "&orderId=" + chapter.getOrderId() + "&publishBookId=" + publishBookId + "&sequence=" + chapter.getSequence()
                + "&type=" + chapter.getType();
        // A publish id above 0 means the chapter was published before, so publishChapterId is
        // sent; with 0 or less the parameter is left out.
        if (chapter.getPublishId() > 0) {
            result = result + "&publishChapterId=" + chapter.getPublishId();
        }
        // Free text is URL-encoded as UTF-8 so spaces, '&' or '=' in it cannot split the form
        // body. A null field, or one whose encoding throws, is simply left out.
        if (chapter.getTitle() != null) {
            try {
                result = result + "&title=" + URLEncoder.encode(chapter.getTitle(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (chapter.getContent() != null) {
            try {
                result = result + "&content=" + URLEncoder.encode(chapter.getContent(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (chapter.getAuthorSay() != null) {
            try {
                result = result + "&authorSay=" + URLEncoder.encode(chapter.getAuthorSay(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the scheduling runTask overload sets publishTime; when it is null the parameter is
        // absent.
        if (publishTime != null) {
            try {
                result = result + "&publishTime=" + URLEncoder.encode(publishTime, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * runTask sets these fields before the task runs; getStringEntryPostData and parseJson read
     * them later.
     */
    private String publishTime;
    private int price;
    private int publishBookId;
    private int remoteBookId;
    private ModelNovelChapter chapter;

    /**
     * 针对请求结构返回值进行分析
     *
     * @param response 服务器返回的数据，成功时 value 字段为有意义的数据
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // Local bookkeeping runs only for an already published chapter, and only when a
            // listener is set.
            if (chapter.getPublishId() > 0) {
                // Adds the book id as a string, e.g. 88 becomes "88", to the ids of self-written
                // books marked as updated.
                GlobalManager.getInstance().getSelfBookUpdatedIds().add(publishBookId + "");
                OnlineBookChapterDao onlineBookChapterDao = OnlineBookChapterManager.getInstance().getBookChapterDao(publishBookId);
                // 刷新本地对应已发布章节的更新时间
                for (ModelOnlineChapter c : onlineBookChapterDao.getBookChapters()) {
                    String remoteId = c.getNid();
                    // Local chapters keep the server id as a string in nid, so the numeric publish
                    // id is compared as text, e.g. publish id 57 matches nid "57". Null nids are
                    // skipped.
                    if (remoteId != null && remoteId.equals(chapter.getPublishId() + "")) {
                        c.setUpdateTime(System.currentTimeMillis());
                        onlineBookChapterDao.update(c);
                        // Stops at the first match, so at most one local chapter is updated.
                        break;
                    }
                }
            }
            // Reads "value" as a string. If the key is missing, a JSONException is thrown after
            // the local update has already been written.
            mListener.responseSuccess(response.getString("value"));
        }
    }

    /**
     * 描述: 小说作者将写的章节直接发布 有定时发布和立即发布的区别
     *
     * @param publishTime   发布时间
     * @param remoteBookId  内置书籍id
     * @param publishBookId 投稿云征文id
     * @param chapter       章节信息
     */
    public static void runTask(String publishTime, boolean isBg, int price, int remoteBookId, int publishBookId,
                               ModelNovelChapter chapter, OnHttpRequestListener<String> listener) {
        // Scheduled variant: same as the other overload, but it also stores publishTime, which
        // adds the publishTime parameter to the body.
        HttpPublishChapter instance = new HttpPublishChapter();
        instance.setRemoteBookId(remoteBookId);
        instance.setPrice(price);
        instance.setBackgroundRequest(isBg);
        instance.setPublishBookId(publishBookId);
        instance.setPublishTime(publishTime);
        instance.setChapter(chapter);
        instance.setListener(listener);
        instance.executeMyExecutor();
    }

    /**
     * 描述: 小说作者将写的章节直接发布
     *
     * @param remoteBookId  内置书籍id
     * @param publishBookId 投稿云征文id
     * @param chapter       章节信息
     */
    public static void runTask(boolean isBg, int price, int remoteBookId, int publishBookId,
                               ModelNovelChapter chapter, OnHttpRequestListener<String> listener) {
        // Immediate variant: publishTime stays null, so it is not sent. isBg decides whether the
        // task runs as a background request.
        HttpPublishChapter instance = new HttpPublishChapter();
        instance.setRemoteBookId(remoteBookId);
        instance.setPrice(price);
        instance.setBackgroundRequest(isBg);
        instance.setPublishBookId(publishBookId);
        instance.setChapter(chapter);
        instance.setListener(listener);
        instance.executeMyExecutor();
    }

    public int getRemoteBookId() {
        return remoteBookId;
    }

    public void setRemoteBookId(int remoteBookId) {
        this.remoteBookId = remoteBookId;
    }

    public ModelNovelChapter getChapter() {
        return chapter;
    }

    public void setChapter(ModelNovelChapter chapter) {
        this.chapter = chapter;
    }

    public int getPublishBookId() {
        return publishBookId;
    }

    public void setPublishBookId(int publishBookId) {
        this.publishBookId = publishBookId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
