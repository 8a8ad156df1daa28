/*
 * Splash-ad screen that shows a preloaded MKpAd handed over by MKpAdManager, or finishes shortly
 * if none is usable. addKp applies the same skip rules as the other splash screen. It then takes
 * the stored ad, clears it from the manager and attaches it to llAll. The ad callbacks and the
 * pause/resume hooks share canJump and mOnStop to decide when finish runs. Full-screen and
 * system-UI changes happen only after the privacy agreement is accepted.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.widget.LinearLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.jingjia.MKpAd;
import com.soltenor.ytnovel.jingjia.MKpAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.NotchUtil;

/**
 * 开屏广告
 */
public class ActivityKpAdM extends ActivityFragmentFrame {
    // 开屏广告
    private MKpAd mKpAd;
    /**
     * Set on the first pause and never cleared. It lets onResume tell a return from an ad click
     * apart from the initial resume.
     */
    private boolean mOnStop;
    // 是否可以跳转
    public boolean canJump = false;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_loading);
    }

    @Override
    protected void initValues() {
        // Window layout changes are skipped until BusinessUtil.isAgreePrivacy is true;
        // onWindowFocusChanged applies the same gate.
        if(BusinessUtil.isAgreePrivacy()){
            NotchUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
            MethodsUtil.setSystemUiVisibility(this, true);
        }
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
     * 设置系统UI可见性
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(BusinessUtil.isAgreePrivacy()){
            MethodsUtil.setSystemUiVisibility(this, hasFocus);
        }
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
        // The ad must already have been stored in MKpAdManager; this screen never loads one
        // itself.
        MKpAd kpAd = MKpAdManager.getInstance().getKpAd();
        // A missing or no-longer-valid ad is handled like the skip cases: the screen closes after
        // the jump delay.
        if(kpAd==null||!kpAd.isValid()){
            jump();
            return;
        }
        mKpAd=kpAd;
        // Clearing the manager's slot hands the ad to this activity, which destroys it in
        // onDestroy, so the same ad is not shown twice.
        MKpAdManager.getInstance().setKpAd(null);
        // Binds the ad to this activity and llAll. Every callback returns early once the activity
        // is finishing.
        mKpAd.setContainer(mActivityFrame, llAll, new MKpAd.KpAdListener() {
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
                // A close that arrives while paused is held until the next onResume.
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
        // checkShow runs 100 ms later on mHandler rather than directly inside addKp.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKpAd.checkShow();
            }
        },100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOnStop = true;
        // Pausing clears canJump, so ad events that arrive while the screen is hidden defer
        // finishing to the next resume.
        canJump = false;
        if (mKpAd != null) {
            mKpAd.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning after an ad click (isAdClicked plus an earlier pause) sets canJump, so the
        // following checkJump finishes right away.
        if (mKpAd != null && mKpAd.isAdClicked() && mOnStop) {// 点击了广告
            canJump = true;
        }
        if (canJump) {
            checkJump();
        }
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
     * 检查跳转
     */
    private void checkJump() {
        // Finishes when resumed. Otherwise it only records that the ad is done, so the next
        // onResume finishes.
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
     * The back key is ignored while this screen is shown.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 检查是否开启开屏广告
     */
    public static boolean checkKpAd(Activity activity) {
        // Uses the same skip rules as addKp, but without a network check or the stored-ad test. A
        // true result therefore does not guarantee that an ad will show.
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
