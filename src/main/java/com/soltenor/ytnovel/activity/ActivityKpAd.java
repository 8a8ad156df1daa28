/*
 * Splash-ad screen that either shows a KpAd inside llAll or closes itself shortly after opening.
 * addKp skips the ad and finishes in three cases: the GdtUtil.isPardon case, VIP users, and app
 * audit mode. Otherwise the ad callbacks and the pause/resume hooks share canJump and mOnStop to
 * decide when finishing is allowed. The static checkKpAd repeats those skip checks and adds a
 * network check, so callers can avoid launching this screen at all.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.widget.LinearLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.jingjia.KpAd;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.NotchUtil;

/**
 * 开屏广告
 */
public class ActivityKpAd extends ActivityFragmentFrame {
    // 开屏广告
    private KpAd mKpAd;
    /**
     * Set on the first pause and never cleared, so later resumes know the user has left the screen
     * at least once.
     */
    private boolean mOnStop;
    // 是否可以跳转
    public boolean canJump = false;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_loading);
        NotchUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        MethodsUtil.setSystemUiVisibility(this, true);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setValuesForViews() {
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        enterApp();
    }

    @Override
    protected void setListeners() {

    }

    /**
     * 进入App
     */
    private void enterApp() {
        addKp();
    }

    /**
     * 添加开屏广告
     */
    private void addKp() {
        // These three early exits match checkKpAd without its network test. Each still closes
        // through jump, so the short delay applies.
        if(GdtUtil.isPardon()){
            jump();
            return;
        }
        if(AccountManager.getInstance().getUserInfo()!=null&&AccountManager.getInstance().getUserInfo().isVip()){
            jump();
            return;
        }
        if(GlobalManager.getInstance().isAppAudit()){
            jump();
            return;
        }
        LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);
        // KpAd draws into llAll and reports back through these callbacks. Each callback returns
        // early if the activity is already finishing.
        mKpAd=new KpAd(mActivityFrame,llAll, new KpAd.KpAdListener() {
            @Override
            public void onNoAd() {
                if (isFinishing()) {
                    return;
                }
                jump();
            }

            @Override
            public void onAdClose() {
                if (isFinishing()) {
                    return;
                }
                // Closing the ad does not finish directly. checkJump finishes only while the
                // screen is resumed; otherwise it leaves the finish to onResume.
                checkJump();
            }

            @Override
            public void onLpClose() {
                if (isFinishing()) {
                    return;
                }
                jump();
            }
        });
        mKpAd.loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // canJump goes false while paused, so an ad close that arrives now is deferred rather than
        // finishing a hidden activity.
        mOnStop = true;
        canJump = false;
        if (mKpAd != null) {
            mKpAd.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the user taps the ad and onPause sets mOnStop. On return isAdClicked is true,
        // so canJump becomes true and checkJump finishes at once.
        if (mKpAd != null && mKpAd.isAdClicked() && mOnStop) {// 点击了广告
            canJump = true;
        }
        if (canJump) {
            checkJump();
        }
        // After any resume the screen is visible, so a later onAdClose may finish directly.
        canJump = true;
        if (mKpAd != null) {
            mKpAd.onResume();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKpAd != null) {
            mKpAd.destroy();
        }
    }

    /**
     * 窗口焦点改变
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MethodsUtil.setSystemUiVisibility(this, hasFocus);
    }

    /**
     * 检查跳转
     */
    private void checkJump() {
        // Called while resumed, canJump is true and the activity finishes. Called while paused, it
        // only sets canJump, and the next onResume then sees true and finishes.
        if (canJump) {
            finish();
        } else {
            canJump = true;
        }
    }

    /**
     * 跳转
     */
    private void jump() {
        // Finishes 50 ms later on mHandler instead of immediately.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 50);
    }

    /**
     * The empty body ignores the back key, so the user cannot leave the splash screen early.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 检查是否开启开屏广告
     */
    public static boolean checkKpAd(Activity activity) {
        // Returns true only when the network is available and none of the skip conditions used in
        // addKp hold.
        if (!NetworkManager.checkNetworkAvailable(activity)) {
            return false;
        }
        if(GdtUtil.isPardon()){
            return false;
        }
        if(AccountManager.getInstance().getUserInfo()!=null&&AccountManager.getInstance().getUserInfo().isVip()){
            return false;
        }
        if(GlobalManager.getInstance().isAppAudit()){
            return false;
        }

        return true;
    }

}
