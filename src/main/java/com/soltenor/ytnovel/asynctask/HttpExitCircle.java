/*
 * Posts a form to the exitCircle endpoint and hands back the "value" string with the task. The
 * form holds the circle id and the URL-encoded circle name, plus openId and the URL-encoded nick
 * name when a user is signed in. runTask stores the id and name on the task, and
 * getStringEntryPostData reads them when the body is built.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpExitCircle extends HttpRequestBaseTask<String> {

    private int circleId;
    private String circleName;

    @Override
    public String getStringEntryPostData() {
        // The raw name is the fallback if encoding throws.
        String encodedCircleName = circleName;
        try {
            // Encoding keeps spaces and separators in the name from breaking the form fields; "My
            // Circle" becomes "My+Circle".
            encodedCircleName = URLEncoder.encode(circleName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = "circleId=" + circleId + "&circleName=" + encodedCircleName;
        if (AccountManager.getInstance().getUserInfo() != null) {
            result += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
            // A null nick name makes encode throw, which is caught, so it stays null and the check
            // below leaves it out of the form.
            String nickName = AccountManager.getInstance().getUserInfo().getNickName();
            try {
                nickName = URLEncoder.encode(nickName, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nickName != null) {
                result += "&nickName=" + nickName;
            }
        }
        // A result looks like "circleId=4&circleName=My+Circle&openId=...&nickName=..." when a
        // user is signed in.
        return result;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/exitCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            mListener.responseSuccess(jsonObject.getString("value"), this);
        }
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public static HttpExitCircle runTask(int circleId, String circleName, final OnHttpRequestListener<String> listener) {
        HttpExitCircle httpRequestTask = new HttpExitCircle();
        httpRequestTask.setCircleId(circleId);
        httpRequestTask.setCircleName(circleName);
        httpRequestTask.setListener(listener);
        httpRequestTask.setBackgroundRequest(true);
        httpRequestTask.executeMyExecutor();
        return httpRequestTask;
    }
}
