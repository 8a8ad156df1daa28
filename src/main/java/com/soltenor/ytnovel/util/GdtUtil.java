/*
 * Reports a grace period. It returns true on the install day, or while the stored useTime divided
 * by 60 is below 5. It also keeps the last interstitial show time.
 */
package com.soltenor.ytnovel.util;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;

import java.util.Calendar;

public class GdtUtil {
    public static boolean isPardon(){
        boolean pardon = false;
        Calendar now = Calendar.getInstance();
        String date = MethodsUtil.formatTime(now.getTime(),"yyyy-MM-dd");
        if(date.equals(GlobalManager.getInstance().getInstallDate())){
            return true;
        }

        long milliseconds = PreferencesUtil.getInstance(MyApp.mInstance)
                .getLong("useTime");
        // Integer division means a useTime of 299 gives 4, which counts as pardon, while 300 gives
        // 5, which does not.
        long minutes =  milliseconds / 60;
        if(minutes < 5){
            pardon = true;
        }
        return pardon;
    }

    /**
     * 最后一次显示插屏广告的时间
     */
    public static long lastShowCpTime = 0;

}
