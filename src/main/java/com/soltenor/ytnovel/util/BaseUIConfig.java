package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the one-tap phone login page configs: holds the activity, the auth helper and the
 * screen size in dp, and builds the shared "other way" view. Subclasses style the page in
 * configAuthPage.
 */
public abstract class BaseUIConfig {
    protected Activity mActivity;
    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * The page config for a style type. Only the full-screen portrait page (type 0) exists, so
     * every type gives it.
     */
    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new FullPortConfig(activity, authHelper);
    }

    /**
     * Styles the login page; isBindPhone switches the texts from login to binding.
     */
    public abstract void configAuthPage(boolean isBindPhone);

    /**
     * Reads the screen size in dp for the given orientation: width and height are swapped for a
     * landscape page so the values always follow the page, not the device.
     */
    protected void updateScreenSize(int screenOrientation) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int widthDp = (int) (mContext.getResources().getDisplayMetrics().widthPixels / density);
        int heightDp = (int) (mContext.getResources().getDisplayMetrics().heightPixels / density);
        boolean landscape = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        if (landscape == (widthDp < heightDp)) {
            int t = widthDp;
            widthDp = heightDp;
            heightDp = t;
        }
        mScreenWidthDp = widthDp;
        mScreenHeightDp = heightDp;
    }

    /**
     * The "切换到其他方式" text placed centred, marginTop dp from the top of the page body.
     */
    protected View initSwitchView(int marginTop) {
        TextView switchTV = new TextView(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, dp2px(50));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, dp2px(marginTop), 0, 0);
        switchTV.setText("切换到其他方式");
        switchTV.setTextColor(Color.parseColor("#333333"));
        switchTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        switchTV.setGravity(Gravity.CENTER);
        switchTV.setLayoutParams(params);
        return switchTV;
    }

    private int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
