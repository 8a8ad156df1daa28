package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's remark names for other players ("value": a list of remarkUserId
 * and remarkName, as HttpRemarkUserName sets them) and stores each through
 * BusinessUtil.setUserRemarkName, in memory and in preferences. Without force the request is
 * skipped while remarks are already loaded; nothing is asked for without a signed-in user.
 */
public class HttpGetRemarkUsers extends HttpRequestBaseTask<String> {

    public static void runTask(boolean force) {
        if (AccountManager.getInstance().getUserInfo() == null) {
            return;
        }
        if (!force && GlobalManager.getInstance().getRemarkUsers().size() > 0) {
            return;
        }
        HttpGetRemarkUsers task = new HttpGetRemarkUsers();
        task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/getRemarkUsers.php";
    }

    @Override
    protected void parseJson(JSONObject jo) throws JSONException {
        JSONArray array = jo.getJSONArray("value");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BusinessUtil.setUserRemarkName(item.getInt("remarkUserId"), item.optString("remarkName"));
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
