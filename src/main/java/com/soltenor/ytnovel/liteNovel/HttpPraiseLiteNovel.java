/*
 * Sends a praise for one lite novel and, once the reply is parsed, reports success to the listener
 * with null data, ignoring the reply body.
 */
package com.soltenor.ytnovel.liteNovel;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPraiseLiteNovel extends HttpRequestBaseTask<String>{

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/praiseLiteNovel.php";
    }

    @Override
    protected void parseJson(JSONObject rootJson) throws JSONException {
        if(mListener != null){
            mListener.responseSuccess(null,this);
        }
    }

    public static void runTask(int liteNovelId, OnHttpRequestListener<String> listener){
        HttpPraiseLiteNovel task = new HttpPraiseLiteNovel();
        task.setListener(listener);
        // The flag is set on the base task before it is started.
        task.setBackgroundRequest(true);
        task.getUrlParameters().put("liteNovelId",liteNovelId + "");
        // openId is attached only when BusinessUtil reports a bound account; otherwise the praise
        // is sent with just the novel id.
        if(BusinessUtil.isBindAccount()){
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.executeMyExecutor();
    }
}
