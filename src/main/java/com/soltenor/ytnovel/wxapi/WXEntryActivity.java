/*
 * Receives callbacks from the WeChat SDK. Each incoming intent is passed to the shared API object,
 * which calls back onReq or onResp, and the activity then finishes. Login results go to
 * AccountManager. A mini-program response either sets up storage, config and data loading and
 * opens the main tab, or, when that tab is already running or audit mode is on, refreshes the coin
 * count after a reported payment.
 */
package com.soltenor.ytnovel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpGetSnsRecommendBooks;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.io.IOException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yt_activity_launcher_page);
        GlobalManager.getInstance().getWxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused
        // instead of recreated.
        setIntent(intent);
        GlobalManager.getInstance().getWxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            AccountManager.getInstance().weiXinAuthResult((SendAuth.Resp) resp);
        } else if (resp instanceof WXLaunchMiniProgram.Resp){
            // Setup runs only outside audit mode and when no main tab instance is recorded.
            // Otherwise the payment check below runs.
            if (!GlobalManager.getInstance().isAppAudit() && ActivityMainTab.mInstance == null){
                MethodsUtil.createDir(ConstantsUtil.LOG_DIR);
                MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
                MethodsUtil.createDir(ConstantsUtil.DOWNLOAD_BOOK_DIR);
                MethodsUtil.createDir(ConstantsUtil.CACHE_BOOK_DIR);
                MethodsUtil.createDir(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR);
                MethodsUtil.createDir(ConstantsUtil.APK_DIR);
                // An empty .nomedia file keeps Android's media scanner from indexing the cached
                // images. A failure to create it is only logged.
                File noMedia = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This call is made only for its side effect; the returned instance is not used.
                GlobalManager.getInstance();
                OnlineConfigManager.getInstance().updateOnlineConfig();
                HttpGetSnsRecommendBooks.runTask(null);
                RecommendDataManager.getInstance().loadNotUploadData();
                startActivity(new Intent(this, ActivityMainTab.class));
            }else {
                String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
                // Only the exact text paySuccess:true triggers the refresh. A null or any other
                // message is ignored.
                if (extMsg != null && extMsg.equals("paySuccess:true")){
                    HttpGetCoinCount.runTask(true,null);
                }
            }
        }
        // Each response type, handled or not, ends here, so the activity closes after every
        // response callback.
        finish();
    }
}
