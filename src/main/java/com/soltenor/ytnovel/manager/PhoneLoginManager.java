/*
 * Runs one-tap phone-number login or binding through the PhoneNumberAuthHelper SDK and falls back
 * to the app's own phone login or bind screens when that path fails. On Lollipop or later the
 * constructor calls sdkInit, which registers a check listener and checks the environment. A failed
 * check clears sdkAvailable, and a successful check carrying code 600024 pre-launches the
 * authorization page. jumpToPhoneLogin stores the bind flag, then getLoginToken configures the
 * page and requests a token. getResultWithToken sends that token to the server to bind or log in.
 * The shared bind field selects both the server call and the fallback screen, so it must be set
 * before these steps run.
 */
package com.soltenor.ytnovel.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.soltenor.ytnovel.activity.ActivityBindPhone;
import com.soltenor.ytnovel.activity.ActivityLoginByPhone;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpBindPhoneViaToken;
import com.soltenor.ytnovel.asynctask.HttpLoginByPhoneToken;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BaseUIConfig;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneLoginManager {

    private static volatile PhoneLoginManager instance;

    public static PhoneLoginManager getInstance() {
        if (instance == null) {
            synchronized (PhoneLoginManager.class) {
                if (instance == null)
                    instance = new PhoneLoginManager();
            }
        }
        return instance;
    }

    //随手机号码进行绑定手机号码
    private boolean bind;
    //是否成功，防止因为sdk初始化失败而导致接口调不通的问题
    private boolean sdkAvailable = true;
    /**
     * Holds the token from the latest successful request.
     */
    private String token;

    /**
     * Stays null below Lollipop because sdkInit is skipped; jumpToPhoneLogin applies the same
     * version check before using it.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private TokenResultListener mCheckListener;
    private BaseUIConfig mUIConfig;

    private PhoneLoginManager() {
        if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            sdkInit();
        }
    }

    //sdk初始化
    public void sdkInit() {
        // Receives the environment check result. It is also the helper's first listener until
        // getLoginToken replaces it with setAuthListener.
        mCheckListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtil.writeLog("GdtUtil", "onTokenSuccess " + s);
                try {//检测通过提前拉起授权页并缓存
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // 5000 is the timeout handed to the SDK's accelerateLoginPage.
                    if ("600024".equals(tokenRet.getCode())) {
                        accelerateLoginPage(5000);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A failed check sends every later jumpToPhoneLogin straight to gotoOtherWay.
            @Override
            public void onTokenFailed(String s) {
                //检测失败，结束当前方法流程
                LogUtil.writeLog("GdtUtil", "onTokenFailed " + s);
                //停掉手机登录
                sdkAvailable = false;
            }
        };
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(MyApp.mInstance, mCheckListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(false); //日志功能开关，在准备提交认证时及提交上线时请关闭此开关
        //设置阿里云认证密钥
        mPhoneNumberAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");
        //开始检测运营商
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
    }

    //进入手机登录页面
    public void jumpToPhoneLogin(boolean bind, Activity context) {
        this.bind = bind;
        // Falls back to the app's own screens when the check failed or the device is older than
        // Lollipop.
        if (sdkAvailable && BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            getLoginToken(context, 5000);
        } else {
            gotoOtherWay();
        }
    }

    //拉起授权页并缓存
    public void accelerateLoginPage(int timeout) {
        // Results are only logged; the page itself is cached inside the SDK.
        mPhoneNumberAuthHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtil.writeLog("GdtUtil", "accelerateLoginPage onTokenSuccess " + s);
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                LogUtil.writeLog("GdtUtil", "accelerateLoginPage onTokenFailed " + s + " " + s1);
            }
        });
    }


    //获取授权token
    public void getLoginToken(Activity context, int timeout) {
        LogUtil.writeLog("GdtUtil", "getLoginToken start ");
        // The page is configured again on each call, with bind passed to configAuthPage.
        mUIConfig = BaseUIConfig.init(0, context, mPhoneNumberAuthHelper);
        mUIConfig.configAuthPage(bind);
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtil.writeLog("GdtUtil", "getLoginToken onTokenSuccess");
                // If the SDK reports that the authorization page is already showing, that page is
                // closed and nothing else happens.
                if (s.contains("授权页已存在，不能再次拉起")) {
                    //退出授权页面
                    mPhoneNumberAuthHelper.quitLoginPage();
                    return;
                }
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        //获取token失败
                    }

                    // On success the token is sent to the server, and the listener is detached so
                    // later SDK callbacks no longer reach this request.
                    if ("600000".equals(tokenRet.getCode())) {
                        token = tokenRet.getToken();
                        //获取token成功
                        getResultWithToken(token);
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                LogUtil.writeLog("GdtUtil", "getLoginToken onTokenFailed " + s);
                // Code 700000 only closes the page; other codes also open the fallback screen. If
                // parsing throws, there is no fallback, but the page is still closed below.
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("700000".equals(tokenRet.getCode())) {
                        //用户切换其他登录方式

                    } else {
                        // 也就是获取token失败，一般指运营商的问题。
                        gotoOtherWay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every failure, whatever the code.
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        // The listener is attached before the request so this request's callbacks reach it.
        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(context, timeout);
    }

    //获取运营商识别手机号码
    public void getResultWithToken(String token) {
        // bind selects the server call. The two-argument success callback closes the page and
        // detaches the listener. Failure or exception closes the page and opens the fallback
        // screen.
        if (bind) {
            HttpBindPhoneViaToken.runTask(token, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String phone, HttpRequestBaseTask<String> task) {
                    mPhoneNumberAuthHelper.hideLoginLoading();
                    mPhoneNumberAuthHelper.quitLoginPage();
                    mPhoneNumberAuthHelper.setAuthListener(null);
                }

                @Override
                public void responseFailed(ModelHttpFailed mModelHttpFailed, Object tag) {
                    mPhoneNumberAuthHelper.hideLoginLoading();
                    mPhoneNumberAuthHelper.quitLoginPage();
                    gotoOtherWay();
                }

                @Override
                public void responseException(Exception mE, Object tag) {
                    mPhoneNumberAuthHelper.hideLoginLoading();
                    mPhoneNumberAuthHelper.quitLoginPage();
                    gotoOtherWay();
                }

                @Override
                public void responseSuccess(String phone) {

                }
            });
            return;
        }

        // Login path: the same close-and-detach on success and close-and-fallback on failure,
        // using ModelUserInfo as the result type.
        HttpLoginByPhoneToken.runTask(token, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
            @Override
            public void responseSuccess(ModelUserInfo mModelUserInfo, HttpRequestBaseTask<ModelUserInfo> task) {
                mPhoneNumberAuthHelper.hideLoginLoading();
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }

            @Override
            public void responseFailed(ModelHttpFailed mModelHttpFailed, Object tag) {
                mPhoneNumberAuthHelper.hideLoginLoading();
                mPhoneNumberAuthHelper.quitLoginPage();
                gotoOtherWay();
            }

            @Override
            public void responseException(Exception mE, Object tag) {
                mPhoneNumberAuthHelper.hideLoginLoading();
                mPhoneNumberAuthHelper.quitLoginPage();
                gotoOtherWay();
            }

            @Override
            public void responseSuccess(ModelUserInfo mModelUserInfo) {

            }
        });
    }

    /**
     * Picks the top activity, or the second from the top when the top is missing or finishing,
     * because the authorization page may not have opened yet. bind chooses ActivityBindPhone or
     * ActivityLoginByPhone. If neither activity is usable, nothing opens.
     */
    public void gotoOtherWay() {
        //获取token失败后，引导用户使用其他方式登录
        Activity context = BusinessUtil.getTopActivity();
        //授权页面启动失败时，此时授权页代码还没运行到，所以需要用次可见的activity
        if (context == null || context.isFinishing()) {
            context = BusinessUtil.getSecondTopActivity();
        }
        if (context != null && !context.isFinishing()) {
            if (bind) {
                context.startActivity(new Intent(context, ActivityBindPhone.class));
            } else {
                context.startActivity(new Intent(context, ActivityLoginByPhone.class));
            }
        }
    }
}
