/*
 * Requests a QQ pay order from the server and passes the returned "value" string to the listener.
 * The request is a POST carrying the trade number, amount, device id, user id and type, plus
 * openId when user info exists. runTask fills the fields, starts the background request and
 * returns the instance to the caller.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 调起qq支付
 */
public class HttpQqpayUnifiedOrder extends HttpRequestBaseTask<String> {
    /**
     * 网络请求地址
     */
    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/qqpayUnifiedOrder.php";
    }

    @Override
    protected boolean isPost() {
        //该请求为post请求
        return true;
    }

    /**
     * 描述：获取post请求的数据
     */
    @Override
    public String getStringEntryPostData() {
        // app is fixed to "ytnovel". money and outTradNo are strings sent as given, without URL
        // encoding, e.g. money "6.00" goes in as "&money=6.00".
        String result = "app=ytnovel&outTradNo=" + outTradNo + "&money=" + money + "&deviceId=" + MethodsUtil.getDeviceID()
                + "&userId=" + userId + "&type=" + type;
        // openId is optional here; without user info the body ends with the type parameter.
        if (AccountManager.getInstance().getUserInfo() != null) {
            result = result + "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId() + "";
        }
        return result;
    }

    /**
     * Both are kept as strings and copied into the body verbatim.
     */
    private String outTradNo, money;
    private int type;

    /**
     * 针对请求结构返回值进行分析
     *
     * @param response 服务器返回的数据，成功时 value 字段为有意义的数据
     */
    @Override
    protected void parseJson(JSONObject response) throws JSONException {
        if (mListener != null) {
            // The value is passed along with this task, so the listener can reach the order's
            // fields through its getters.
            mListener.responseSuccess(response.getString("value"), this);
        }
    }

    /**
     * 描述: 支付
     */
    public static HttpQqpayUnifiedOrder runTask(int type, int userId, String money, String outTradNo, OnHttpRequestListener<String> listener) {
        HttpQqpayUnifiedOrder instance = new HttpQqpayUnifiedOrder();
        instance.setMoney(money);
        instance.setOutTradNo(outTradNo);
        instance.setUserId(userId);
        instance.setType(type);
        instance.setListener(listener);
        instance.setBackgroundRequest(true);
        instance.executeMyExecutor();
        // Returns the already started task; its getters expose the values that went into the body.
        return instance;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOutTradNo() {
        return outTradNo;
    }

    public void setOutTradNo(String outTradNo) {
        this.outTradNo = outTradNo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Declared after its accessors, but it is one of the body fields along with outTradNo, money
     * and type.
     */
    private int userId;
}
