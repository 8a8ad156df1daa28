/*
 * Starts an in-app payment. pay checks that the client is installed, shows a progress dialog, and
 * asks the server for a prepay id through HttpGetPrePayId. On success, genPayReq combines that id
 * with the nonce, timestamp and signature held by the task and with the fixed app and merchant
 * ids, and the request is sent to the client. The failure paths and the two-argument success path
 * all dismiss the dialog.
 */
package com.soltenor.ytnovel.wxpay;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpGetPrePayId;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXPayUtil {

    /**
     * 生成调起支付的参数
     *
     * @param prepayId 预付单id
     * @param extData  扩展数据
     * @param sign     签名
     *
     * @return 返回支付所需的参数
     */
    private static PayReq genPayReq(String prepayId, String extData, String nonceStr, String timeStamp, String sign) {

        PayReq req = new PayReq();

        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.prepayId = prepayId;
        // The package field carries the prepay id again, in the form prepay_id=<id>.
        req.packageValue = "prepay_id=" + prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.extData = extData;
        req.sign = sign;

        return req;
    }

    /**
     * 发起微信支付请求
     */
    public static void pay(final String title,final ActivityFrame activity, int productId, String orderNo, int totalFee) {
        // Returning early here means no dialog is shown and no server call is made.
        if (!GlobalManager.getInstance().getWxapi().isWXAppInstalled()) {
            MethodsUtil.showToast("您还没有安装微信客户端");
            return;
        }

        activity.showProgressDialog("正在请求数据",null);
        HttpGetPrePayId.runTask(productId, totalFee, orderNo, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object extra) {
                activity.dismissProgressDialog();

            }

            @Override
            public void responseException(Exception e, Object extra) {
                activity.dismissProgressDialog();
            }

            @Override
            public void responseSuccess(String s) {

            }

            @Override
            public void responseSuccess(String prepayId, HttpRequestBaseTask<String> httpRequestBaseTask) {
                activity.dismissProgressDialog();
                // A null or empty prepay id is treated as a server error, and no payment request
                // is sent.
                if (prepayId == null || prepayId.length() == 0) {
                    MethodsUtil.showToast("系统错误,请稍候再试");
                    return;
                }

                // The cast relies on this listener being called back with the HttpGetPrePayId task
                // started above, which holds the nonce, timestamp and sign.
                HttpGetPrePayId task = (HttpGetPrePayId) httpRequestBaseTask;
                // title is passed as extData, so it travels with the payment request.
                PayReq req = genPayReq(prepayId, title, task.getNonceStr(), task.getTimestamp(), task.getSign());
                GlobalManager.getInstance().getWxapi().sendReq(req);
            }
        });
    }
}
