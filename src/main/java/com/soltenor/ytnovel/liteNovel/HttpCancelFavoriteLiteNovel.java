/*
 * Asks the server to remove a lite novel from the user's favorites in the background. runTask
 * sends the id as the URL parameter liteNovelId, plus openId for a bound account. There is no POST
 * body. The response content is ignored, and the listener receives null on success.
 */
package com.soltenor.ytnovel.liteNovel;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCancelFavoriteLiteNovel extends HttpRequestBaseTask<String> {

    public static void runTask(int topicId, OnHttpRequestListener<String> listener){
        HttpCancelFavoriteLiteNovel httpPraiseTask = new HttpCancelFavoriteLiteNovel();
        httpPraiseTask.setListener(listener);
        httpPraiseTask.setBackgroundRequest(true);
        httpPraiseTask.getUrlParameters().put("liteNovelId",""+topicId);
        // getUserInfo is read only after isBindAccount returns true, so that check must guarantee
        // a logged-in user. Unbound users send liteNovelId alone.
        if(BusinessUtil.isBindAccount()){
            httpPraiseTask.getUrlParameters().put("openId",AccountManager.getInstance().getUserInfo().getOpenId());
        }
        httpPraiseTask.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/cancelFavoriteLiteNovel.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // Success carries no data; callers learn only that the request completed.
        if (null != mListener)
            mListener.responseSuccess(null, this);
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
