/*
 * Requests one page of the current user's own readers' community topics and hands the parsed list
 * to the listener. runTask fills the URL parameters before executeMyExecutor starts the request.
 * parseJson decodes "value" and passes the text to deliver of HttpGetRSTopicListTask, which parses
 * it with Gson and calls the listener.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the user's own readers' community topics, filtered by type and disable.
 */
public class HttpGetMyRSTopicList extends HttpGetRSTopicListTask {

    /**
     * type, disable, page and size are sent as decimal strings exactly as given, so page 2 goes
     * out as "2".
     */
    public static void runTask(int type, int page, int size, int disable, OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetMyRSTopicList task = new HttpGetMyRSTopicList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("disable", disable + "");
        task.getUrlParameters().put("type", type + "");
        // With no logged-in user the request still goes out, just without openId.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/readsns/getMyRSTopicList.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        // "value" goes through BusinessUtil.decodeKeyForObject before Gson.
        deliver(BusinessUtil.decodeKeyForObject(jo.getString("value")));
    }
}
