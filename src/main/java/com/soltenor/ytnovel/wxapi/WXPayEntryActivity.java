package com.soltenor.ytnovel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives the result of a WeChat app payment (WXPayUtil), under the name the WeChat SDK calls
 * back. The server credits the account itself, so a paid result only re-reads the coin balance
 * and VIP state, as the other pay paths do.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yt_activity_launcher_page);
        GlobalManager.getInstance().getWxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        GlobalManager.getInstance().getWxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                MethodsUtil.showToast("支付成功");
                HttpGetCoinCount.runTask(true, null);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                MethodsUtil.showToast("支付已取消");
            } else {
                MethodsUtil.showToast("支付失败");
            }
        }
        finish();
    }
}
