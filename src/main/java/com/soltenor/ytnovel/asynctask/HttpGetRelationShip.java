package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in user's relationship to another player ("value": 0 none, 1 following, 2
 * mutual), given the player's id or a book of theirs. The reply also carries that player's
 * topic counts, the special-follow flag and the remark name, and for the book form the author;
 * the listener reads them from the task.
 */
public class HttpGetRelationShip extends HttpRequestBaseTask<Integer> {

    private int specialFollow;
    private int rsTopicCount;
    private int wsTopicCount;
    private int wsEssenceTopicCount;
    private int wsTopicReplyCount;
    private String remarkName;
    private ModelPlayer player;

    public static void runTask(int hisId, OnHttpRequestListener<Integer> listener) {
        HttpGetRelationShip task = new HttpGetRelationShip();
        task.getUrlParameters().put("hisId", hisId + "");
        task.start(listener);
    }

    public static void runTaskBookId(int bookId, OnHttpRequestListener<Integer> listener) {
        HttpGetRelationShip task = new HttpGetRelationShip();
        task.getUrlParameters().put("bookId", bookId + "");
        task.start(listener);
    }

    private void start(OnHttpRequestListener<Integer> listener) {
        if (AccountManager.getInstance().getUserInfo() != null) {
            getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        setBackgroundRequest(true);
        setListener(listener);
        executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRelationShip.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        int relationship = jo.getInt("value");
        // The extra parts are optional; a missing one reads as 0 or null.
        specialFollow = jo.optInt("specialFollow");
        rsTopicCount = jo.optInt("rsTopicCount");
        wsTopicCount = jo.optInt("wsTopicCount");
        wsEssenceTopicCount = jo.optInt("wsEssenceTopicCount");
        wsTopicReplyCount = jo.optInt("wsTopicReplyCount");
        remarkName = jo.has("remarkName") && !jo.isNull("remarkName") ? jo.getString("remarkName") : null;
        if (jo.has("player")) {
            player = new Gson().fromJson(jo.getString("player"), ModelPlayer.class);
        }
        if (mListener != null) {
            mListener.responseSuccess(relationship, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    public int getSpecialFollow() {
        return specialFollow;
    }

    public int getRsTopicCount() {
        return rsTopicCount;
    }

    public int getWsTopicCount() {
        return wsTopicCount;
    }

    public int getWsEssenceTopicCount() {
        return wsEssenceTopicCount;
    }

    public int getWsTopicReplyCount() {
        return wsTopicReplyCount;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public ModelPlayer getPlayer() {
        return player;
    }
}
