/*
 * Requests one page of a topic's replies. page, size, topicId and needDetail always go out as URL
 * parameters, and sort, topicType and openId only when they apply. parseJson stores each optional
 * part of the response in a field before calling the listener with the list and this task, so the
 * getters already hold those parts inside that callback. Fields for absent parts keep their
 * defaults: null, 0, or -1 for isFavorite.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.model.ModelTopicVoteItem;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某一动态的回复列表. Besides the replies, the reply may carry the topic itself (asked for with
 * needDetail=1), the @ users, the favorite state, the user's vote and the vote items; the listener
 * reads them from the task.
 */
public class HttpGetTopicReplyList extends HttpRequestBaseTask<List<ModelTopicReply>> {

    private ModelTopic topic;
    private List<ModelPlayer> atUsers;
    private List<ModelTopicVoteItem> voteItems;
    /**
     * Stays 0 when the response has no voteItemId.
     */
    private int voteItemId;
    // -1 when the reply does not say, so the caller keeps its state.
    private int isFavorite = -1;

    public static void runTask(int pageIndex, int pageSize, int topicId, int needDetail, String topicType,
            OnHttpRequestListener<List<ModelTopicReply>> listener) {
        HttpGetTopicReplyList task = new HttpGetTopicReplyList();
        task.getUrlParameters().put("page", pageIndex + "");
        task.getUrlParameters().put("size", pageSize + "");
        // sort=1 is sent only while the ReplySort preference is 0.
        if (PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReplySort") == 0) {
            task.getUrlParameters().put("sort", "1");
        }
        task.getUrlParameters().put("topicId", topicId + "");
        task.getUrlParameters().put("needDetail", needDetail + "");
        // A null topicType leaves the parameter out, so no "null" text is sent.
        if (topicType != null) {
            task.getUrlParameters().put("topicType", topicType);
        }
        // A guest request carries no openId.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getTopicReplyListV1.php";
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        Gson gson = new Gson();
        // A missing "value" key throws here, before any optional field is set or the listener is
        // called.
        List<ModelTopicReply> list = gson.fromJson(object.getString("value"),
                new TypeToken<List<ModelTopicReply>>() {
                }.getType());
        // Each optional part is read on its own, so a missing one leaves only that property unset.
        if (object.has("topic")) {
            topic = gson.fromJson(object.getString("topic"), ModelTopic.class);
        }
        if (object.has("atUsers")) {
            Type typeUsers = new TypeToken<List<ModelPlayer>>() {
            }.getType();
            atUsers = gson.fromJson(object.getString("atUsers"), typeUsers);
        }
        if (object.has("voteItemId")) {
            // getInt also accepts a numeric string; anything else throws JSONException and stops
            // the parse before the listener runs.
            voteItemId = object.getInt("voteItemId");
        }
        if (object.has("voteItems")) {
            Type typeVoteItems = new TypeToken<List<ModelTopicVoteItem>>() {
            }.getType();
            voteItems = gson.fromJson(object.getString("voteItems"), typeVoteItems);
        }
        if (object.has("isFavorite")) {
            isFavorite = object.getInt("isFavorite");
        }
        if (mListener != null) {
            // Passing this task lets the listener call getTopic, getAtUsers, getVoteItems,
            // getVoteItemId and getIsFavorite on the same response.
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public ModelTopic getTopic() {
        return topic;
    }

    public List<ModelPlayer> getAtUsers() {
        return atUsers;
    }

    /**
     * Stays null unless the response had "voteItems"; getVoteItemId gives the user's own choice
     * among them.
     */
    public List<ModelTopicVoteItem> getVoteItems() {
        return voteItems;
    }

    public int getVoteItemId() {
        return voteItemId;
    }

    /**
     * Any value other than -1 came from the response's "isFavorite" key.
     */
    public int getIsFavorite() {
        return isFavorite;
    }
}
