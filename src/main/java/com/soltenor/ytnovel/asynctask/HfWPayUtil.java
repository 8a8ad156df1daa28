/*
 * Starts a WeChat mini-program payment. It first checks that the WeChat client is installed, then
 * requests an order id for the pay id, amount and title. It then launches a mini-program page
 * through the shared IWXAPI, with that id and the fee in the page path. The progress dialog shown
 * before the request is dismissed in each callback that has a body, and only the empty-response
 * case shows the user a message.
 */
package com.soltenor.ytnovel.asynctask;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class HfWPayUtil {
    public static void pay(String fee, final ActivityFrame activity, int payId, String title, int amount) {
        // Checked before the progress dialog is shown, so a missing client returns at once with a
        // toast and no request is made.
        if (!GlobalManager.getInstance().getWxapi().isWXAppInstalled()) {
            MethodsUtil.showToast("您还没有安装微信客户端");
            return;
        }
        activity.showProgressDialog("正在请求数据", null);
        HttpGetFhWpO.runTask(payId, amount, title, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
                activity.dismissProgressDialog();
                String url = response;
                if (url == null || url.length() == 0) {
                    MethodsUtil.showToast("系统错误,请稍候再试");
                    return;
                }

                IWXAPI wxapi = GlobalManager.getInstance().getWxapi();
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "gh_xxxxxxxxxxxx"; // 填小程序原始id
                // Example: response "123" and fee "6" give the path
                // pages/xtfh/xtfh?seqId=123&payTitle=6, with both values inserted as given.
                req.path = "pages/xtfh/xtfh?seqId=" + url + "&payTitle=" + fee;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                wxapi.sendReq(req);
            }

            @Override
            public void responseSuccess(String response) {

            }

            @Override
            public void responseException(Exception e, Object object) {
                activity.dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object object) {
                activity.dismissProgressDialog();
            }
        });
    }
}
