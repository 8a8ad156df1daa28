/*
 * Sends a recommendation ticket for one book as a POST and reports the server's answer. runTask
 * sets bookId and the listener, marks the request as background and starts it. The body is then
 * built from bookId, the URL-encoded device ID and the current user's openId. parseJson stores
 * bookTicket before passing the integer value to the listener.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送推荐票
 *
 */
public class HttpSendRecommendTicket extends HttpRequestBaseTask<Integer> {

    /**
     * Set only in parseJson from the response's bookTicket field, and only when a listener is
     * attached; otherwise it stays 0.
     */
    private int bookTicket;

    /**
     * 返回服务端给出的推荐票数量
     */
    public int getBookTicket() {
        return bookTicket;
    }

    public void setBookTicket(int bookTicket) {
        this.bookTicket = bookTicket;
    }

    private int bookId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
    
    /**
     * 启动任务
     * @param bookId
     * @param listener
     */
    public static void runTask(int bookId , OnHttpRequestListener<Integer> listener) {
        HttpSendRecommendTicket task = new HttpSendRecommendTicket();
        task.setBackgroundRequest(true);
        task.setBookId(bookId);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected boolean isPost() {
        return true;
    }
    
    @Override
    public String getStringEntryPostData() {
        String deviceId = MethodsUtil.getDeviceID() ;
        try {
        	// If encoding throws, the exception is printed and the device ID is sent as it was.
        	deviceId = URLEncoder.encode(deviceId, "utf-8") ;
        } catch (Exception e) {
        	e.printStackTrace() ;
        }
        // Stays empty when no user info is loaded, so the body ends with openId= and no value.
        String openId = "" ;
        if (AccountManager.getInstance().getUserInfo() != null) {
        	openId = AccountManager.getInstance().getUserInfo().getOpenId() ;
        }
        StringBuilder builder = new StringBuilder() ;
        builder.append("bookId=").append(bookId) ;
        builder.append("&app=").append("ytnovel") ;
        builder.append("&deviceId=").append(deviceId) ;
        builder.append("&openId=").append(openId) ;
        return builder.toString() ;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v3/sendRecommendTicket.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            // Stored before the callback so the listener can read getBookTicket() from the task
            // passed as the second argument. Either getInt throws JSONException if its key is
            // missing, and the listener is then not called.
            setBookTicket(json.getInt("bookTicket"));
            mListener.responseSuccess(json.getInt("value"), this);
        }
    }
}
