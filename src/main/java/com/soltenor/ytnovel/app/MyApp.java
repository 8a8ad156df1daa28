/*
 * Sets up process-wide state when the app starts and tracks whether the app is in the foreground.
 * onCreate records the start time, suppresses the hidden-API warning, and calls initAfterAgree;
 * once privacy consent exists, that call stores the install date, time and version, requests
 * device ids, installs a crash handler, starts push and registers lifecycle callbacks. Each ad SDK
 * has its own public init method that runs at most once per process, and only after consent, only
 * once installDate is set, and only on a later day than install unless its boolean argument is
 * true. The lifecycle callbacks count started activities; on a return to the foreground they may
 * finish an unexpected activity or launch a splash-ad screen, depending on elapsed time.
 */
package com.soltenor.ytnovel.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import cn.haorui.sdk.core.AdSdk;
import cn.haorui.sdk.core.HRConfig;

import com.adgain.sdk.AdGainSdk;
import com.adgain.sdk.api.AdGainSdkConfig;
import com.adgain.sdk.api.CustomController;
import com.adgain.sdk.api.InitCallback;
import com.alliance.ssp.ad.api.SAAllianceAdInitParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.YTAdInitSdkListener;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.beizi.fusion.BeiZis;
import com.facebook.soloader.SoLoader;
import com.jiaads.advista.sdk.AdConfig;
import com.jiaads.advista.sdk.AdvistaSdk;
import com.jiaads.advista.sdk.InitListener;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFragmentFrame;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityFromOutAppStart;
import com.soltenor.ytnovel.activity.ActivityKpAd;
import com.soltenor.ytnovel.activity.ActivityKpAdM;
import com.soltenor.ytnovel.activity.ActivityLoading;
import com.soltenor.ytnovel.activity.ActivityMyVipCenter;
import com.soltenor.ytnovel.activity.ActivityTabFrame;
import com.soltenor.ytnovel.activity.ActivityVideoReward;
import com.soltenor.ytnovel.activity.ActivityYinSi;
import com.soltenor.ytnovel.asynctask.HttpAddAppEventTask;
import com.soltenor.ytnovel.jingjia.MKpAd;
import com.soltenor.ytnovel.jingjia.MKpAdManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.TTAdManagerHolder;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.MiitHelper;
import com.soltenor.ytnovel.util.PackageUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.kc.openset.config.OSETSDK;
import com.kc.openset.listener.OSETInitListener;
import com.elvazo.ltsdk.check.LTAdDeviceManager;
import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.interfaces.listener.SdkDeviceInfoListener;
import com.elvazo.ltsdk.interfaces.listener.SdkInitListener;
import com.open.ad.cloooud.api.listener.COaidProvider;
import com.open.ad.polyunion.newedition.contract.DeniedUpDeviceInfo;
import com.open.ad.polyunion.newedition.contract.InitSDKListener;
import com.open.ad.polyunion.view.AdView;
import com.open.ad.polyunion.view.InitSDKConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tianmu.TianmuSDK;
import com.tianmu.config.TianmuInitConfig;
import com.wangmai.appsdkdex.WMAdSdk;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.msg.logger.MIMCLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public class MyApp extends MultiDexApplication {
    /**
     * Assigned in onCreate; in a non-main process with consent already given, onCreate returns
     * first, so this stays null there.
     */
    public static MyApp           mInstance;
    private       MiitHelper mMiitHelper;
    /**
     * Set only from the asynchronous success callback in initOA, whereas mOAInit only means the
     * SDK init call was made.
     */
    public        boolean         mOAInitSuccess;
    /**
     * Kept in step with mCount by the lifecycle callbacks: true when the count drops to zero,
     * false when it rises back to one.
     */
    public        boolean         isAppBackground;
    private int mCount = 0;//activity生命周期计数器，判断程序处于前后台
    private boolean mAppCreated;//onCreate已结束，之后注册监听时调用方的activity已处于started状态
    /**
     * Each of these flags is set once its init method gets past all of its gates, and later calls
     * then return at once; no shown code resets them, so each SDK is initialised at most once per
     * process.
     */
    private boolean mMiPushInit;
    private boolean mGDTInit;
    private boolean mTTInit;
    private boolean mBZInit;
    private boolean mBDInit;
    private boolean mHYInit;
    private boolean mTMInit;
    private boolean mYTInit;
    private boolean mOAInit;
    private boolean mADGInit;
    private boolean mMMInit;
    private boolean mQDInit;
    private boolean mAVInit;
    private boolean mLTInit;
    private String installDate;//程序安装时的日期
    private Long installTime;//程序安装时的时间
    /**
     * Set at the end of initAfterAgree and each time the app goes to the background with consent;
     * onActivityStarted measures the time away from it.
     */
    private long lastEnterBackgroundTime;

    /**
     * The id and key passed to the push client's registerPush in initMiPush.
     */
    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    /**
     * Read from resources in onCreate and passed as the app name to the SDK config built in
     * initOA.
     */
    public static String appName;

    @Override
    public void onCreate() {
        super.onCreate();

        // The process check applies only once consent exists; before consent every process carries
        // on, but initAfterAgree then returns at once, so only the instance, the app name, the
        // start time and the warning suppression are set.
        if (BusinessUtil.isAgreePrivacy(this)) {
            if (!shouldInit()) {
                return;
            }
        }

        mInstance = this;
        appName = getResources().getString(R.string.app_name);
        long time = System.currentTimeMillis();
        // Captured before any SDK init so the splash-ad manager gets the earliest timestamp for
        // this process.
        MKpAdManager.getInstance().setStartAppTime(time);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//7.1=25 8.0=26 9.0=28
            // closeAndroidPDialog repeats this version check itself, so the outer check only
            // avoids the call.
            closeAndroidPDialog();
        }

        // Run before mAppCreated is set, so a registerLifecycle call made from here does not
        // preset the counter; the first real onActivityStarted brings it to one.
        initAfterAgree();
        mAppCreated = true;
    }

    /**
     * Replaces the default handler without keeping the old one, so after a crash only this runs:
     * it writes the version code and stack trace to crashLog.txt under LOG_DIR and kills the
     * process.
     */
    private void catchException() {
        Thread.UncaughtExceptionHandler handlerClass = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                String exception = MethodsUtil.getStackTrace(e);
                // Relies on mInstance, which onCreate assigns before initAfterAgree, the only
                // caller, can run.
                String message = PackageUtil.getVerCode(mInstance)
                        + ";" + exception;
                FileUtil.writeToFile(ConstantsUtil.LOG_DIR + "crashLog.txt", message, false);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handlerClass);
    }

    /**
     * True for the main process, whose name equals the package name; a null or empty process name
     * also counts as main, so setup is not skipped when the name cannot be read.
     */
    private boolean shouldInit() {
        String packageName = getPackageName();
        String processName = MethodsUtil.getProcessName();
        return processName == null || processName.length() == 0 || processName.equals(packageName);
    }

    /**
     * Two separate try blocks, so a failure in the first does not skip the second; any reflection
     * error, such as a member missing on a given Android version, is printed and ignored.
     */
    private void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//7.1=25 8.0=26 9.0=28
            try {
                // Only looks up this hidden constructor and makes it accessible; it is never
                // invoked.
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Gets the current ActivityThread through its static method and sets its
                // mHiddenApiWarningShown field to true, so the framework treats the hidden-API
                // warning as already shown.
                Class cls = Class.forName("android.app.ActivityThread");
                @SuppressLint("DiscouragedPrivateApi") Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                // A null receiver works here because currentActivityThread is static.
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public so it can be called again once consent is given after startup; without consent it
     * returns before touching any state, leaving installDate null, and that null is what blocks
     * every init method below.
     */
    public void initAfterAgree() {
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }

        installDate = PreferencesUtil.getInstance(this).getString("installDate");
        // An empty stored value means no install date yet; the first consented run stores today's
        // date as yyyy-MM-dd, and later days then compare unequal in the init methods.
        if (installDate.length() == 0) {
            installDate = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
            PreferencesUtil.getInstance(this).putString("installDate", installDate);
        }
        installTime = PreferencesUtil.getInstance(this).getLong("installTime");
        // The stored time is written only when none exists, and the field takes that same time.
        if (installTime == 0L) {
            installTime = System.currentTimeMillis();
            PreferencesUtil.getInstance(this).putLong("installTime", installTime);
        }
        // The install version is written once, only while no positive version is stored, so
        // upgrades keep the first value.
        int installVersion = BusinessUtil.getInstallVersion();
        if (installVersion <= 0) {
            BusinessUtil.setInstallVersion(PackageUtil.getVerCode(mInstance));
        }

        // Requests device ids only when no OAID is cached; the SDK callbacks below read that same
        // "miitOaid" preference each time they are called.
        initOAID();

        // The crash handler goes in only after consent, so crashes before that use the platform's
        // default handling.
        catchException();

        // 初始化小米push业务
        MIMCLog.enableLog2File(true);
        MIMCLog.setLogSaveLevel( 4);
        SoLoader.init(this, false);
        // Passing false means nothing happens on the install day; from the next day, the first
        // call after consent registers push.
        initMiPush(false);

        // Registering here, after consent, means the foreground and background tracking and the
        // splash-ad logic start only then.
        registerLifecycle();
        // Starts the background-time clock at consent, so the first foreground return is measured
        // from this point.
        lastEnterBackgroundTime = System.currentTimeMillis();
    }

    /**
     * Below Lollipop, or when an OAID is already cached, nothing is requested; the helper gets a
     * null listener and is kept in a field so it outlives this call.
     */
    private void initOAID() {
        if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            String miitOaid = PreferencesUtil.getInstance(mInstance).getString("miitOaid");
            if (miitOaid.length() <= 0) {
                mMiitHelper = new MiitHelper(null);
                mMiitHelper.getDeviceIds(this);
            }
        }
    }

    /**
     * All the init methods share this gate: with installDate at day A, a call on day A proceeds
     * only when the argument is true, while a call on any other day, including an earlier one
     * after a clock change, proceeds regardless. Before consent installDate is null, so the call
     * returns early.
     */
    public void initMiPush(boolean miPushInit) {
        String logStr = "InitAd";
        LogUtil.writeLog(logStr, "initMiPush");

        if (mMiPushInit) {
            return;
        }

        if (installDate == null) {
            return;
        }
        // Below KitKat the flag stays false, so every call checks again and never registers.
        if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
            if (!installDate.equals(date) || miPushInit) {
                if (BusinessUtil.isAgreePrivacy()) {
                    try {
                        MiPushClient.registerPush(mInstance, MI_PUSH_APP_ID, MI_PUSH_APP_KEY);
                        LogUtil.writeLog("XMPushReceiver", "registerPush ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogUtil.writeLog(logStr, "initMiPush do");

                    // Set after the try, so a registerPush that throws still counts as done and is
                    // not retried.
                    mMiPushInit = true;
                }
            }
        }
    }

    /**
     * Same gates as initMiPush; the SDK is created without starting, then started with a listener
     * that only logs.
     */
    public void initGDT(boolean miPushInit) {
        String logStr = "GdtUtil";
        LogUtil.writeLog(logStr, "initGDT");
        if (mGDTInit) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                GDTAdSdk.initWithoutStart(MyApp.this, "YOUR_GDT_APP_ID");
                GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                    @Override
                    public void onStartSuccess() {
                        LogUtil.writeLog(logStr, "initGDT onStartSuccess");
                    }

                    @Override
                    public void onStartFailed(Exception e) {
                        LogUtil.writeLog(logStr, "initGDT onStartFailed");
                    }
                });
                LogUtil.writeLog(logStr, "initGDT do");
                // Set right after start is requested, before its callback, so a later
                // onStartFailed does not allow a retry.
                mGDTInit = true;
            }
        }
    }

    /**
     * On a device without arm64 support the flag stays false, so each call re-evaluates; on arm64
     * below Android N the flag is set without any init, so that SDK never starts in this process.
     */
    public void initTT(boolean miPushInit) {
        String logStr = "GdtUtil";
        LogUtil.writeLog(logStr, "initTT");
        if (mTTInit) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.supportArm64()) {
                    if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.N) {
                        TTAdManagerHolder.init(this);
                    }
                    mTTInit = true;
                    LogUtil.writeLog(logStr, "initTT do");
                }
            }
        }
    }

    /**
     * Below Lollipop the flag is still set without an init, so later calls do not try again.
     */
    public void initBZ(boolean miPushInit) {
        String logStr = "GdtUtil";
        LogUtil.writeLog(logStr, "initBZ");
        if (mBZInit) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                    // The OAID version is set before init, so the order of these two calls is
                    // kept.
                    BeiZis.setOaidVersion("1.0.25");
                    BeiZis.init(mInstance, "YOUR_BEIZI_APP_ID");
                }
                mBZInit = true;
                LogUtil.writeLog(logStr, "initBZ do");
            }
        }
    }

    /**
     * Builds the config with the app sid and initialises it, then allows the SDK to read the
     * device ID.
     */
    public void initBD(boolean miPushInit) {
        String logStr = "GdtUtil";
        LogUtil.writeLog(logStr, "initBD");
        if (mBDInit) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                BDAdConfig build = new BDAdConfig.Builder()
                        .setAppsid("YOUR_BAIDU_APP_SID")
                        .build(this);
                build.init();
                MobadsPermissionSettings.setPermissionReadDeviceID(true);
                mBDInit = true;
                LogUtil.writeLog(logStr, "initBD do");
            }
        }
    }

    /**
     * The config is built in one chain and passed to AdSdk.init synchronously; the flag follows
     * the call.
     */
    public void initHY(boolean miPushInit) {
        String logStr = "GdtUtil";
        LogUtil.writeLog(logStr, "initHY");
        if (mHYInit) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                HRConfig hrConfig = new HRConfig.Builder()
                        .appId("YOUR_HR_APP_ID")
                        .enableDebug(false)
                        .downloadConfirm(1)
                        .setWxAppid("YOUR_WX_APP_ID")
                        .build();
                AdSdk.init(MyApp.this, hrConfig);
                LogUtil.writeLog(logStr, "initHY do");
                mHYInit = true;
            }
        }
    }

    /**
     * Below Jelly Bean the flag is set without an init.
     */
    public void initTM(boolean miPushInit) {
        String logStr = "GdtUtil";
        LogUtil.writeLog(logStr, "initTM");
        if (mTMInit) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                    TianmuSDK.getInstance().init(this, new TianmuInitConfig.Builder()
                        .appId("YOUR_TIANMU_APP_ID")
                        .debug(false).build());
                }
                LogUtil.writeLog(logStr, "initTM do");
                mTMInit = true;
            }
        }
    }

    /**
     * Unlike the earlier methods, this returns below Lollipop before the date gate, so the flag
     * stays false and later calls re-check; the init result is only logged.
     */
    public void initYT(boolean miPushInit) {
        String logStr = "GdtUtil";
        LogUtil.writeLog(logStr, "initYT");
        if (mYTInit) {
            return;
        }

        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                    SAAllianceAdInitParams saAllianceAdInitParams = new SAAllianceAdInitParams
                            .Builder()
                            .build();
                    SAAllianceAdSdk.init("YOUR_YT_APP_ID",
                            mInstance, saAllianceAdInitParams, new YTAdInitSdkListener() {
                        @Override
                        public void initResult(boolean b, String s) {
                            LogUtil.writeLog(logStr, "initYT initResult " + b + "，" + s);
                        }
                    });
                }

                LogUtil.writeLog(logStr, "initYT do");
                mYTInit = true;
            }
        }
    }

    /**
     * Init success is reported through the mOAInitSuccess field; the OAID provider reads the
     * preference on each call, so it can pick up an OAID cached after init.
     */
    public void initOA(boolean miPushInit) {
        String logStr = "GdtUtilTest";
        LogUtil.writeLog(logStr, "initOA");
        if (mOAInit) {
            return;
        }

        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                    InitSDKConfig initSDKConfig = new InitSDKConfig.Builder()
                            .AppId("YOUR_OA_APP_ID")
                            .appName(appName)
                            .debug(false)
                            .setOaidProvider(new COaidProvider() {

                                @Override
                                public String getOaid() {
                                    String miitOaid = PreferencesUtil.getInstance(mInstance).getString("miitOaid");
                                    return miitOaid;
                                }
                            })
                            .setDeniedUpDeviceInfo(new DeniedUpDeviceInfo() {})
                            .build();
                    AdView.initSDK(mInstance, initSDKConfig, new InitSDKListener() {

                        @Override
                        public void initializeSucceed() {
                            LogUtil.writeLog(logStr, "initOA initializeSucceed");
                            mOAInitSuccess = true;
                        }

                        @Override
                        public void initializeFail() {
                            LogUtil.writeLog(logStr, "initOA initializeFail");
                        }
                    });
                }

                LogUtil.writeLog(logStr, "initOA do");
                mOAInit = true;
            }
        }
    }

    /**
     * The personalized-ads switch is turned on before the SDK is configured and initialised.
     */
    public void initADG(boolean miPushInit) {
        String logStr = "GdtUtilTest";
        LogUtil.writeLog(logStr, "initADG");
        if (mADGInit) {
            return;
        }

        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                    AdGainSdk.getInstance().setPersonalizedAdvertisingOn(true);
                    AdGainSdkConfig config = new AdGainSdkConfig.Builder()
                            .appId("YOUR_ADGAIN_APP_ID")// 填写您申请到的媒体ID
                            .showLog(false) // 是否打印sdklog到控制台
                            .customController(new CustomController() {
                                @Override
                                public boolean canUseWifiState() {
                                    return true;
                                }

                                @Override
                                public boolean canReadLocation() {
                                    return true;
                                }

                                @Override
                                public boolean canUsePhoneState() {
                                    return true;
                                }

                                @Override
                                public boolean canUseAndroidId() {
                                    return true;
                                }

                                @Override
                                public String getOaid() {
                                    String miitOaid = PreferencesUtil.getInstance(mInstance).getString("miitOaid");
                                    return miitOaid;
                                }
                            })
                            .setInitCallback(new InitCallback() {
                                @Override
                                public void onSuccess() {
                                    LogUtil.writeLog(logStr, "initADG onSuccess");
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    LogUtil.writeLog(logStr, "initADG onFail " + msg);
                                }
                            })
                            .build();
                    AdGainSdk.getInstance().init(mInstance, config);
                }

                LogUtil.writeLog(logStr, "initADG do");
                mADGInit = true;
            }
        }
    }

    /**
     * The builder chain passes the token, key and app id, builds with the app context and then
     * starts init with a callback that only logs.
     */
    public void initMM(boolean miPushInit) {
        String logStr = "GdtUtilTest";
        LogUtil.writeLog(logStr, "initMM");
        if (mMMInit) {
            return;
        }

        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                    new WMAdSdk.Builder()
                            .setToken("YOUR_WM_TOKEN")
                            .setkey("YOUR_WM_KEY")
                            .setWXAppId("YOUR_WX_APP_ID")
                            .build(mInstance)
                            .init(new WMAdSdk.IInitCallback() {
                                @Override
                                public void onSuccess() {
                                    LogUtil.writeLog(logStr, "initMM onSuccess");
                                }

                                @Override
                                public void onFail(String errMsg) {
                                    LogUtil.writeLog(logStr, "initMM onFail " + errMsg);
                                }
                            });
                }

                LogUtil.writeLog(logStr, "initMM do");
                mMMInit = true;
            }
        }
    }

    /**
     * Registers the app key with a listener that only logs; the flag is set without waiting for
     * it.
     */
    public void initQD(boolean miPushInit) {
        String logStr = "GdtUtilTest";
        LogUtil.writeLog(logStr, "initQD");
        if (mQDInit) {
            return;
        }

        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                    OSETSDK.getInstance().init(mInstance, "YOUR_OSET_APP_KEY", new OSETInitListener() {
                        @Override
                        public void onError(String errorMsg) {
                            LogUtil.writeLog(logStr, "initQD onError " + errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            LogUtil.writeLog(logStr, "initQD onSuccess");
                        }
                    });
                }

                LogUtil.writeLog(logStr, "initQD do");
                mQDInit = true;
            }
        }
    }

    /**
     * Has no Android version gate, unlike its neighbours; the config is an empty anonymous
     * AdConfig subclass, so its defaults apply.
     */
    public void initAV(boolean miPushInit) {
        String logStr = "GdtUtilTest";
        LogUtil.writeLog(logStr, "initAV");
        if (mAVInit) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            if (BusinessUtil.isAgreePrivacy()) {
                AdConfig adConfig = new AdConfig() {

                };
                AdvistaSdk.getInstance().init("YOUR_ADVISTA_APP_ID", this, adConfig, new InitListener() {
                    @Override
                    public void onInitSuccess() {
                        LogUtil.writeLog(logStr, "initAV onSuccess");
                    }

                    @Override
                    public void onInitFailed(int code, String errMsg) {
                        LogUtil.writeLog(logStr, "initAV onError " + errMsg);
                    }
                });

                LogUtil.writeLog(logStr, "initAV do");
                mAVInit = true;
            }
        }
    }

    /**
     * Checks consent before installDate, unlike the other methods, and requires Android N.
     */
    public void initLT(boolean miPushInit) {
        String logStr = "GdtUtilTest";
        LogUtil.writeLog(logStr, "initLT");
        if (mLTInit) {
            return;
        }

        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.N) {
            return;
        }

        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }

        if (installDate == null) {
            return;
        }

        String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (!installDate.equals(date) || miPushInit) {
            LTAdSdk.setPrivacyEnable(true);
            // The OAID is given to the device manager directly here and also through getDevOAid
            // below.
            LTAdDeviceManager.setUserOAID(mInstance, PreferencesUtil.getInstance(mInstance).getString("miitOaid"));
            // The device-info listener declines IMEI and Android ID but allows location, the
            // installed-package list and OAID.
            LTAdSdk.getInstance().init(mInstance, "YOUR_LT_APP_ID", "YOUR_WX_APP_ID", new SdkDeviceInfoListener() {
                @Override
                public boolean isUsRequestImei() {
                    return false;
                }

                @Override
                public boolean isUsReqeustAndroidId() {
                    return false;
                }

                @Override
                public boolean isUsRequestLocation() {
                    return true;
                }

                @Override
                public boolean isUsRequestInstallPackages() {
                    return true;
                }

                @Override
                public boolean isUsRequestOAid() {
                    return true;
                }

                @Override
                public String getDevOAid() {
                    return PreferencesUtil.getInstance(mInstance).getString("miitOaid");
                }
            }, new SdkInitListener() {
                @Override
                public void onSdkInitSuccess() {
                    LogUtil.writeLog(logStr, "initLT onSdkInitSuccess");
                }


                @Override
                public void onSdkInitFailed(int errCode, String errString) {
                    LogUtil.writeLog(logStr, "initLT onSdkInitFailed " + errString);
                }
            });

            LogUtil.writeLog(logStr, "initLT do");
            mLTInit = true;
        }
    }

    /**
     * 注册activity生命周期监听器
     */
    private void registerLifecycle() {
        // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
        // foreground tracking.
        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        // Registered after onCreate, the calling activity (the privacy screen) is already started
        // and its onActivityStarted will not be delivered, so it is counted here.
        if (mAppCreated) {
            // Matches what the 0-to-1 transition in onActivityStarted does, so the counter and the
            // runnable agree with an app that is already in the foreground.
            mCount = 1;
            isAppBackground = false;
            GlobalManager.getInstance().startUseRunnable();
        }
        // A new callback object is registered on every call to this method.
        MyApp.this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            /**
             * 打开Activity
             */
            @Override
            public void onActivityStarted(Activity activity) {
                // Started increments and stopped decrements, so the count equals the activities
                // between onStart and onStop; only the 0-to-1 step runs the logic below.
                mCount++;
                if (mCount == 1) {//从后台返回前台
                    isAppBackground = false;
                    GlobalManager.getInstance().startUseRunnable();

                    // Without consent, a foreground return only updates the counter, the flag and
                    // the runnable.
                    if (!BusinessUtil.isAgreePrivacy()) {
                        return;
                    }

                    // When the app comes back on any activity other than the frame screens, the
                    // privacy screen or the three named outside activities, the names of the
                    // started and top activities are reported and the started activity is
                    // finished, unless the top activity is a reward-video screen.
                    if (!(activity instanceof ActivityFrame) && !(activity instanceof ActivityFragmentFrame)
                            && !(activity instanceof ActivityTabFrame) && !(activity instanceof ActivityYinSi)) {
                        String activityName = activity.getClass().getName();
                        if (!activityName.equals("com.tencent.connect.common.AssistActivity")
                            && !activityName.equals("com.xiaomi.mipush.sdk.NotificationClickedActivity")
                                && !activityName.equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) {
                            Activity topActivity = BusinessUtil.getTopActivity();
                            if (topActivity == null || topActivity.isFinishing()) {
                                // Falls back to a second lookup when the first gives no activity
                                // or one that is finishing.
                                topActivity = BusinessUtil.getTopActivity1();
                            }
                            if (topActivity != null) {
                                activityName += "," + topActivity.getClass().getName();
                            }
                            // instanceof is false for null, so if neither lookup finds an
                            // activity, the started one is finished.
                            if (!(topActivity instanceof ActivityVideoReward)) {
                                HttpAddAppEventTask.runTaskAlways(activityName);
                                LogUtil.writeLog("GdtUtil", "registerLifecycle finish activity " + activity);
                                activity.finish();
                                return;
                            }
                        }
                    }

                    // A splash ad needs at least 60 s away and at least 10 minutes since the last
                    // one; negative gaps from a clock moved back also pass. Example: 90 000 ms
                    // away but the last splash 300 000 ms ago stops at the second test, since 300
                    // 000 < 600 000.
                    long timeInterval = System.currentTimeMillis() - lastEnterBackgroundTime;
                    LogUtil.writeLog("GdtUtil", "lastEnterBackgroundTime=" + timeInterval / 60.0 / 1000);
                    if (timeInterval >= 60 * 1000 || timeInterval < 0) {
                        long lastShowKpTime = PreferencesUtil.getInstance(mInstance).getLong("lastKpShowTime");
                        timeInterval = System.currentTimeMillis() - lastShowKpTime;
                        LogUtil.writeLog("GdtUtil", "lastShowKpTime=" + timeInterval / 60.0 / 1000);
                        if (timeInterval >= 10 * 60 * 1000 || timeInterval < 0) {
                            // Further conditions: no pending intent from outside the app, an
                            // activity that is not finishing, none of the loading, splash,
                            // outside-start or VIP screens, and checkKpAd allowing it.
                            if (GlobalManager.getInstance().getFromOutAppIntent() == null && !activity.isFinishing()
                                    && !(activity instanceof ActivityLoading)
                                    && !(activity instanceof ActivityKpAdM)
                                    && !(activity instanceof ActivityKpAd)
                                    && !(activity instanceof ActivityFromOutAppStart)
                                    && !(activity instanceof ActivityMyVipCenter)
                                    && ActivityKpAdM.checkKpAd(activity)
                            ) {
                                try {
                                    MKpAd mKpAd = MKpAdManager.getInstance().getKpAd();
                                    // A valid preloaded ad from the manager goes to ActivityKpAdM
                                    // and returns; otherwise ActivityKpAd is launched; a launch
                                    // exception is printed so the callback itself does not throw.
                                    if (mKpAd != null && mKpAd.isValid()) {
                                        LogUtil.writeLog("GdtUtil", "start ActivityKpAdM");
                                        Intent kpIntent = new Intent(activity, ActivityKpAdM.class);
                                        activity.startActivity(kpIntent);
                                        return;
                                    }
                                    LogUtil.writeLog("GdtUtil", "start ActivityKpAd");
                                    Intent intent = new Intent(activity, ActivityKpAd.class);
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            /**
             * 应用退出到后台
             **/
            @Override
            public void onActivityStopped(Activity activity) {
                // The 1-to-0 step marks the app as in the background; with consent it also records
                // the time and calls createKpAd(1) on the manager whose getKpAd is checked at the
                // next foreground return.
                mCount--;
                if (mCount == 0) {//应用退出到后台
                    isAppBackground = true;
                    GlobalManager.getInstance().removeUseRunnable();
                    if (BusinessUtil.isAgreePrivacy()) {
                        lastEnterBackgroundTime = System.currentTimeMillis();
                        MKpAdManager.getInstance().createKpAd(1);
                    }
                }
            }

            // The interface requires these callbacks; the app needs only started and stopped, so
            // the rest are empty.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
