/*
 * Posts an invitation for another user to join a circle, as a background request. The circle name
 * and the inviter's nickname are URL-encoded as UTF-8 before they go into the form body. The
 * inviter's openId and nickname are added only when a user is logged in. The reply's "value"
 * string is handed to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInviteJoinCircle extends HttpRequestBaseTask<String> {
    private int circleId;
    private int hisUserId;
    private String circleName;

    /**
     * The three fields are set before executeMyExecutor, because the body is built from them
     * later.
     */
    public static HttpInviteJoinCircle runTask(int circleId, int hisUserId, String circleName, OnHttpRequestListener<String> listener) {
        HttpInviteJoinCircle task = new HttpInviteJoinCircle();
        task.setCircleId(circleId);
        task.setHisUserId(hisUserId);
        task.setCircleName(circleName);
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        try {
            // The encoded text replaces the field itself, so after this runs getCircleName returns
            // the encoded form; for example "my circle" becomes "my+circle".
            circleName = URLEncoder.encode(circleName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // circleId and hisUserId are ints and go in unencoded.
        String data = "circleId=" + circleId + "&hisUserId=" + hisUserId + "&circleName=" + circleName;
        if (AccountManager.getInstance().getUserInfo() != null) {
            data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
            // A null nickname makes URLEncoder.encode throw; the exception is caught and userName
            // stays null. The null check below then leaves nickName out of the body.
            String userName = AccountManager.getInstance().getUserInfo().getNickName();
            try {
                userName = URLEncoder.encode(userName, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (userName != null) {
                data += "&nickName=" + userName;
            }
        }
        return data;
    }

    @Override
    protected String getUrl() {
        String url = ConstantsUtil.URL_BASE + "/BestNovel/circle/inviteJoinCircle.php";
        return url;
    }

    @Override
    protected void parseJson(JSONObject jobj) throws JSONException {
        if (mListener != null) {
            // getString throws JSONException when "value" is missing, and then the listener is
            // skipped.
            mListener.responseSuccess(jobj.getString("value"), this);
        }
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getHisUserId() {
        return hisUserId;
    }

    public void setHisUserId(int hisUserId) {
        this.hisUserId = hisUserId;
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
}
