package com.soltenor.ytnovel.qqpays;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * Payment through the QQ wallet. The QQ wallet SDK is not part of this build, so no order is made
 * and nothing is paid: the user is asked to pay another way.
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
     * type and otherId say what is bought (coins, VIP, ...), price is in fen.
     */
    public void pay(ActivityFrame activity, int type, String price, int otherId) {
        if (!MethodsUtil.checkAppInstalled("com.tencent.mobileqq")) {
            MethodsUtil.showToast("您还没有安装QQ");
            return;
        }
        DialogUtil.showOneButtonDialog(activity, "提示", "QQ钱包支付暂不可用，请使用其它支付方式", "知道了", null, true);
    }
}
