/*
 * Configures the one-tap phone-number auth page for full-screen portrait display, in either login
 * or bind-phone wording. configAuthPage first picks the button text, then registers a listener
 * that acts on the helper's event codes. It clears any previously registered custom views, adds
 * one "switch_msg" view that leaves for another login route, and hooks activity results. Finally
 * it builds the AuthUIConfig that reads the chosen text. mActivity, mContext, mAuthHelper,
 * initSwitchView and updateScreenSize are inherited from BaseUIConfig.
 */
package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityYinSi;
import com.soltenor.ytnovel.manager.PhoneLoginManager;
import com.soltenor.ytnovel.model.ModelWeb;
import com.mobile.auth.gatewayauth.ActivityResultListener;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FullPortConfig extends BaseUIConfig {

    private final String TAG = "全屏竖屏样式";

    /**
     * setNavText and setLogBtnText read this when the builder runs, so configAuthPage sets it
     * before building.
     */
    private String loginBtnTxt = "一键登录";

    public FullPortConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage(boolean isBindPhone) {
        // isBindPhone changes only the wording. The rest of the configuration is identical for
        // both modes.
        if(isBindPhone){
            loginBtnTxt = "一键绑定";
        }else{
            loginBtnTxt = "一键登录";
        }

        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // An empty or malformed jsonObj leaves this as an empty object, so the opt* reads
                // below fall back to false or an empty string instead of throwing.
                JSONObject jsonObject = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Codes 700000, 700010 and 700011 all close the page. 700002 warns only when the
                // box is unchecked, and 700004 opens a protocol page. Any other code is ignored.
                switch (code) {
                    case "700000":
                        mAuthHelper.quitLoginPage();
                        break;
                    case "700002":
                        // optBoolean returns false when the key is missing, so a payload without
                        // the flag also triggers the toast.
                        boolean isChecked = jsonObject.optBoolean("isChecked");
                        if (!isChecked) {
                            MethodsUtil.showToast("请勾选同意《服务协议》和《隐私政策》");
                        }
                        break;
                    case "700004":
                        // The brackets are removed for the page title, so 《隐私政策》 becomes 隐私政策.
                        String name = jsonObject.optString("name").replace("《","").replace("》","");
                        String privacyUrl = jsonObject.optString("url");
                        ModelWeb modelWeb = new ModelWeb();
                        modelWeb.setTitle(name);
                        modelWeb.setUrl(privacyUrl);
                        Intent mIntent = new Intent(mActivity, ActivityYinSi.class);
                        mIntent.putExtra("web", modelWeb);
                        mActivity.startActivity(mIntent);
                        break;
                    case "700010":
                        mAuthHelper.quitLoginPage();
                        break;
                    case "700011":
                        mAuthHelper.quitLoginPage();
                        break;
                }
            }
        });

        // All four kinds of custom view are cleared before adding switch_msg, so repeated
        // configAuthPage calls don't register it twice.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        mAuthHelper.removePrivacyRegisterXmlConfig();


        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(350))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        // The auth page is closed before PhoneLoginManager takes over the
                        // alternative login route.
                        mAuthHelper.quitLoginPage();
                        PhoneLoginManager.getInstance().gotoOtherWay();
                    }
                }).build());

        mAuthHelper.setActivityResultListener(new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.i(TAG, "requestcode=" + requestCode + ";resultcode=" + resultCode + ";data=" + data);
                // Only request 1002 with result 1 closes the page. Any other result is just
                // logged.
                if (requestCode == 1002 && resultCode == 1) {
                    mAuthHelper.quitLoginPage();
                }
            }
        });
        int screenOrientation;
        // Only API 26 gets SCREEN_ORIENTATION_BEHIND, which follows the activity underneath. Every
        // other level is locked to portrait.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }else{
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Screen size is updated with the same orientation value before the builder consumes it.
        updateScreenSize(screenOrientation);
        // The first protocol is given an empty url, and setPrivacyState(false) leaves the
        // agreement box unticked when the page opens.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyBefore("我已阅读并同意")//设置协议描述的前缀
                .setAppPrivacyOne("《服务协议》", "")//设置第一条协议的自定义名称，以及url
                .setAppPrivacyTwo("《隐私政策》", "https://m.portal.example/pages/privacy.html")//设置第二条协议的自定义名称，以及url
                .setAppPrivacyColor(ContextCompat.getColor(mContext, R.color.black), Color.parseColor("#002E00"))//设置协议文字颜色
                .setPrivacyState(false)//设置协议勾选框默认状态,即不勾选
                .setPrivacyOneColor(Color.BLUE)//设置第一条协议自定义名称的独有颜色
                .setPrivacyTwoColor(Color.BLUE)//设置第二条协议自定义名称的独有颜色
                .setPrivacyOperatorColor(Color.BLUE)//设置协议运营商名称的自定义颜色
                .setPrivacyOperatorIndex(2)//设置协议运营商的位置
                .setVendorPrivacyPrefix("《")//设置自定义协议名称前缀符号
                .setVendorPrivacySuffix("》")//设置自定义协议名称后缀符号
                .setSwitchAccHidden(true)//设置是否隐藏切换按钮
                .setLogBtnToastHidden(true)//设置是否隐藏login按钮的toast
                .setNavText(loginBtnTxt)//设置标题栏控件文字
                .setLogBtnText(loginBtnTxt)//设置登录按钮文字
                .setNavColor(BusinessUtil.getTitleBgColor())//设置沉浸式和标题栏背景色
                .setStatusBarColor(BusinessUtil.getTitleBgColor())//设置沉浸式下状态栏颜色
                .protocolNameUseUnderLine(true)//协议名称使用下划线
                .setLightColor(true)
                .setBottomNavColor(Color.WHITE)//底部导航背景色
                .setScreenOrientation(screenOrientation)
                .setLogBtnBackgroundPath("yt_onekey_login_btn_bg")
                .create()
        );
    }
}
