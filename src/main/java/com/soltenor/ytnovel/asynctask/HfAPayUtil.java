/*
 * Requests a payment code for the given pay id, amount and title, then hands the returned string
 * to the Alipay app through a VIEW intent whose URI carries it as the qrcode parameter. A progress
 * dialog is shown before the request and is dismissed first in each listener callback that has a
 * body. A null or empty response ends with a toast, while an exception or a failed response ends
 * with a one-button dialog. The jump-to-pay flag in GlobalManager is set just before the external
 * app is launched.
 */
package com.soltenor.ytnovel.asynctask;

import android.content.Intent;
import android.net.Uri;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

public class HfAPayUtil {
    /**
     * The activity is both the dialog host and the context that starts the Alipay intent, and it
     * is still used when the callback arrives.
     */
    public static void pay(final ActivityFrame activity, int payId, String title, int amount) {
        activity.showProgressDialog("正在请求数据", null);
        HttpGetHfPCode.runTask(payId, amount, title, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
                activity.dismissProgressDialog();
                String url = response;
                if (url == null || url.length() == 0) {
                    MethodsUtil.showToast("下单失败，稍候重试或者使用其它支付方式");
                    return;
                }

                // Set only on the success path after the empty check, so a failed or empty order
                // never raises the flag.
                GlobalManager.getInstance().setJumpToPay(true);
                String jumpUrl = "alipays://platformapi/startapp?saId=10000007&qrcode=" + url;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(jumpUrl);
                intent.setData(content_url);
                activity.startActivity(intent);
            }

            @Override
            public void responseSuccess(String response) {

            }

            @Override
            public void responseException(Exception e, Object object) {
                activity.dismissProgressDialog();
                DialogUtil.showOneButtonDialog(activity, "提示", "下单失败，稍候重试或者使用其它支付方式", "知道了", null, true);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {
                activity.dismissProgressDialog();
                DialogUtil.showOneButtonDialog(activity, "提示", "下单失败，稍候重试或者使用其它支付方式", "知道了", null, true);
            }
        });
    }
}
