/*
 * Loads one player's profile and the signed-in viewer's relation to that player with a GET
 * request. runTask puts playerId, bookId and openId into the URL parameters and starts the task.
 * parseJson decodes 'value' into a ModelPlayer with Gson and copies the side values (relationship,
 * special-follow flag, remark name, topic and flower counts) into this task's fields. Those fields
 * are filled before the listener is called, so a listener can read them through the getters on the
 * task it receives. The remark name is also handed to BusinessUtil.setUserRemarkName, keyed by the
 * returned playerId.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerById extends HttpRequestBaseTask<ModelPlayer> {

    /**
     * Side values read from the response beside 'value'; they stay 0 or null until parseJson has
     * run.
     */
    private int relationship;
    private int specialFollow;
    private String remarkName;
    private int wsTopicCount;
    private int wsTopicReplyCount;
    private int wsEssenceTopicCount;
    private int rsTopicCount;
    private int ymFlower;
    private int playerId;

    public static HttpGetPlayerById runTask(int playerId, int bookId,
                                            boolean isBackGround, OnHttpRequestListener<ModelPlayer> iListener) {
        HttpGetPlayerById task = new HttpGetPlayerById();
        // Ids of zero or below are left out of the query, e.g. bookId 0 sends only playerId.
        if (playerId > 0) {
            task.getUrlParameters().put("playerId", "" + playerId + "");
        }
        if (bookId > 0) {
            task.getUrlParameters().put("bookId", "" + bookId + "");
        }
        // openId is added only when a user is signed in.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo()
                    .getOpenId());
        }

        task.setListener(iListener);
        task.setBackgroundRequest(isBackGround);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getPlayerByIdV3.php";
    }


    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject mJson) throws JSONException {
        ModelPlayer mModelPlayer = new Gson().fromJson(mJson.getString
                ("value"), ModelPlayer.class);
        // Each getInt or getString throws JSONException when its key is absent, so a reply missing
        // any of these fields stops parsing before the listener is called.
        setRelationship(mJson.getInt("relationship"));
        setSpecialFollow(mJson.getInt("specialFollow"));
        // This field is set only from the reply; runTask sends its playerId argument as a URL
        // parameter without storing it here.
        playerId = mJson.getInt("playerId");
        remarkName = mJson.getString("remarkName");
        //更新备注
        BusinessUtil.setUserRemarkName(playerId, remarkName);
        rsTopicCount = mJson.getInt("rsTopicCount");
        wsTopicCount = mJson.getInt("wsTopicCount");
        wsTopicReplyCount = mJson.getInt("wsTopicReplyCount");
        wsEssenceTopicCount = mJson.getInt("wsEssenceTopicCount");
        ymFlower = mJson.getInt("ymFlower");
        if (mListener != null) {
            mListener.responseSuccess(mModelPlayer, this);
        }
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getSpecialFollow() {
        return specialFollow;
    }

    public void setSpecialFollow(int specialFollow) {
        this.specialFollow = specialFollow;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getWsTopicCount() {
        return wsTopicCount;
    }

    public void setWsTopicCount(int wsTopicCount) {
        this.wsTopicCount = wsTopicCount;
    }

    public int getWsTopicReplyCount() {
        return wsTopicReplyCount;
    }

    public int getWsEssenceTopicCount() {
        return wsEssenceTopicCount;
    }

    public void setWsEssenceTopicCount(int wsEssenceTopicCount) {
        this.wsEssenceTopicCount = wsEssenceTopicCount;
    }

    public int getRsTopicCount() {
        return rsTopicCount;
    }

    public void setRsTopicCount(int rsTopicCount) {
        this.rsTopicCount = rsTopicCount;
    }

    public int getYmFlower() {
        return ymFlower;
    }

    public void setYmFlower(int ymFlower) {
        this.ymFlower = ymFlower;
    }

    /**
     * Returning true opts this request into the retry handling of HttpRequestBaseTask.
     */
    @Override
    protected boolean retryRequest() {
        return true;
    }
}
