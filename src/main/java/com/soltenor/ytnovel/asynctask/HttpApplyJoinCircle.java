/*
 * Sends a request to join a circle as a URL-encoded form. It carries circleId and circleName and,
 * when account info exists, the user's openId and nickname. runTask sets the circle fields and
 * starts a background POST. getStringEntryPostData encodes the text values and builds the body.
 * parseJson passes the "value" string to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入圈子
 *
 */
public class HttpApplyJoinCircle extends HttpRequestBaseTask<String> {
    private int circleId;
    private String circleName;

    public static HttpApplyJoinCircle runTask(int circleId, String circleName,
                                              OnHttpRequestListener<String> listener) {
        HttpApplyJoinCircle task = new HttpApplyJoinCircle();
        task.setCircleId(circleId);
        task.setCircleName(circleName);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getStringEntryPostData() {
        try {
            // The field is overwritten with its encoded form, e.g. "my circle" becomes
            // "my+circle", so getCircleName returns the encoded text afterwards.
            circleName = URLEncoder.encode(circleName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // circleId goes in as plain digits, since an int needs no encoding.
        String postString = "circleId=" + circleId + "&circleName=" + circleName;
        if (AccountManager.getInstance().getUserInfo() != null) {
            String openId = AccountManager.getInstance().getUserInfo().getOpenId();
            postString += "&openId=" + openId;
            String nickName = AccountManager.getInstance().getUserInfo().getNickName();
            try {
                // If nickName is null, encode throws, the catch prints the error and nickName
                // stays null, so the nickName field is left out of the body below.
                nickName = URLEncoder.encode(nickName, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nickName != null) {
                postString += "&nickName=" + nickName;
            }
        }
        return postString;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/circle/applyJoinCircle.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            String resultString = jsonObject.getString("value");
            mListener.responseSuccess(resultString, this);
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

}
