/*
 * Fetches the app's remote configuration and caches it as string key/value pairs in
 * PreferencesOnlineConfigUtil, which getConfigParams reads back with "" as the default.
 * updateOnlineConfig skips the request while one is in flight or when the last stored update is
 * under a minute old. A successful response goes through BusinessUtil.encodeKey, is Base64-decoded
 * as UTF-8 JSON, and its top-level keys replace the whole stored set. The update time is written
 * only after all of that succeeds.
 */
package com.soltenor.ytnovel.manager;

import android.content.Context;
import android.util.Base64;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetAppOnlineConfig;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesOnlineConfigUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class OnlineConfigManager {
    private static volatile OnlineConfigManager instance;

    /**
     * Set just before the request starts. It is cleared in responseSuccess(String), responseFailed
     * and responseException.
     */
    private boolean isRequesting;

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null)
                    instance = new OnlineConfigManager();
            }
        }

        return instance;
    }

    //获取配置内容
    public static String getConfigParams(Context context, String key) {
        return PreferencesOnlineConfigUtil.getInstance(context).getString(key, "");
    }

    //请求在线参数
    public void updateOnlineConfig() {
        if(isRequesting){
            return;
        }
        //判断是否在短时间内多次访问
        long lastTime = PreferencesOnlineConfigUtil.getInstance(MyApp.mInstance)
                .getLong("lastUpdateTime");
        long elapsed = System.currentTimeMillis() - lastTime;
        // Example: an update stored 30 s ago gives elapsed 30000, which is under 60000, so nothing
        // is requested; 61 s ago passes. A stored time later than now gives a negative elapsed
        // value, which does not block the request.
        if (elapsed >= 0 && elapsed < 60*1000) {
            return;
        }
        isRequesting = true;
        //开始请求配置
        HttpGetAppOnlineConfig.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
                isRequesting = false;
                //将字段保存到本地
                try {
                    // The raw body passes through BusinessUtil.encodeKey with 10 before it is
                    // treated as Base64 text.
                    String encodeStr = BusinessUtil.encodeKey(result, 10);
                    String json = new String(Base64.decode(encodeStr, Base64.DEFAULT), "utf-8");
                    JSONObject jsonObject = new JSONObject(json);
                    // Clearing happens only after the JSON parsed, so a malformed response leaves
                    // the old configuration in place. Keys missing from the new response are
                    // removed.
                    PreferencesOnlineConfigUtil.getInstance(MyApp.mInstance).clear();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonObject.getString(key);
                        // JSONObject.getString coerces numbers and booleans to their text, so
                        // every value is stored as a string.
                        PreferencesOnlineConfigUtil.getInstance(MyApp.mInstance).putString(key, "" + value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returns before writing lastUpdateTime, so a failed parse does not start the
                    // one-minute wait.
                    return;
                }

                long time = System.currentTimeMillis();
                PreferencesOnlineConfigUtil.getInstance(MyApp.mInstance).putLong("lastUpdateTime", time);
            }

            @Override
            public void responseSuccess(String backData, HttpRequestBaseTask<String> task) {

            }

            @Override
            public void responseFailed(ModelHttpFailed backData, Object tag) {
                isRequesting = false;
            }

            @Override
            public void responseException(Exception mE, Object tag) {
                isRequesting = false;
            }
        });
    }
}
