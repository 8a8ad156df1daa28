/*
 * Fetches device identifiers through MdidSdkHelper and caches a non-empty OAID in preferences
 * under "miitOaid". getDeviceIds skips the SDK when a cached value exists. Otherwise it passes
 * this object to InitSdk as listener. OnSupport then gets the supplier, stores the OAID and sends
 * a text summary of the support flag, OAID, VAID and AAID to the AppIdsUpdater given at
 * construction.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.soltenor.ytnovel.app.MyApp;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener = null;

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        // Once an OAID is cached, the SDK isn't called and the updater receives nothing on later
        // calls.
        if(PreferencesUtil.getInstance(MyApp.mInstance).getString("miitOaid").length() > 0){
            return;
        }
        long startTime = System.currentTimeMillis();
        // The returned code is only logged. Any identifiers arrive through OnSupport.
        int errCode = CallFromReflect(cxt);
        long stopTime = System.currentTimeMillis();
        Log.d(this.getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    // 初始化设备标识SDK，结果回调到 OnSupport
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends here, with no caching and no callback to the updater.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        // A null or empty OAID isn't stored, so the next getDeviceIds call queries the SDK again.
        if(oaid != null && oaid.length() > 0){
            PreferencesUtil.getInstance(MyApp.mInstance).putString("miitOaid",oaid);
        }

        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        String ids = "support: " + (isSupport ? "true" : "false") + "\n" +
                "OAID: " + oaid + "\n" +
                "VAID: " + vaid + "\n" +
                "AAID: " + aaid + "\n";

        if (_listener != null) {
            _listener.OnIdsAvalid(ids);
        }
    }

}
