package com.soltenor.ytnovel.qqpays;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpQqpayUnifiedOrder;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.tencent.mobileqq.openpay.api.OpenApi;

/**
 * Payment through the QQ wallet: the server places the order, then the QQ wallet pays it.
 */
public class QQPayUtil {
    private static QQPayUtil instance;

    public static QQPayUtil getInstance() {
        if (instance == null) {
            synchronized (QQPayUtil.class) {
                if (instance == null) {
                    instance = new QQPayUtil();
                }
            }
        }
        return instance;
    }

    /**
     * type and otherId say what is bought (coins, VIP, ...) and for whom, price is in fen. As in
     * HfAPayUtil, otherId goes to the order as its userId.
     */
    public void pay(final ActivityFrame activity, int type, String price, int otherId) {
        if (!MethodsUtil.checkAppInstalled("com.tencent.mobileqq")) {
            MethodsUtil.showToast("您还没有安装QQ");
            return;
        }
        activity.showProgressDialog("正在请求数据", null);
        String outTradNo = "qq" + System.currentTimeMillis();
        HttpQqpayUnifiedOrder.runTask(type, otherId, price, outTradNo, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String order, HttpRequestBaseTask<String> task) {
                activity.dismissProgressDialog();
                // A null or empty order stops the payment with a toast, and nothing goes to QQ.
                if (order == null || order.length() == 0) {
                    MethodsUtil.showToast("系统错误,请稍候再试");
                    return;
                }
                OpenApi.pay(activity, order, new OpenApi.OnPayListener() {
                    @Override
                    public void onPayResult(boolean paid) {
                        // The server credits the account itself: a paid order only re-reads the coins.
                        if (paid) {
                            MethodsUtil.showToast("支付成功");
                            HttpGetCoinCount.runTask(true, null);
                        } else {
                            MethodsUtil.showToast("支付失败");
                        }
                    }
                });
            }

            @Override
            public void responseSuccess(String order) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                activity.dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object extra) {
                activity.dismissProgressDialog();
            }
        });
    }
}
