/*
 * Shows an authors' help text, read from an asset file, with a button that leads to the writing
 * screen and a banner ad slot. The right button checks that an account is bound before it opens
 * ActivityWriteSns. Each onResume hides the ad for VIP users. For everyone else it reloads the
 * banner no more than once a minute, and lastBannerAdTime keeps the time of the last shown ad.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.writesns.ActivityWriteSns;

/**
 * 作者发布小说帮助
 *
 */
public class ActivityWriteChapterHelp extends ActivityFrame {

    private TextView tvContent;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_write_novel_help);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    protected void setValuesForViews() {

    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user without a bound account gets the login prompt and stays on this screen.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityWriteSns.class);
                startActivity(intent);
            }
        });

        // Caps the ad container at 120 times the screen density, e.g. 240 at density 2.0.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120 * MethodsUtil.getScreenDensity());
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        // The asset is read synchronously on the UI thread once the views are set up.
        String text = FileUtil.readAssestFile(MyApp.mInstance, "ytWriteChapterHelp.txt");
        tvContent.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP users get an emptied, hidden ad container on every resume.
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            LinearLayout llMainAd = (LinearLayout) findViewById(R.id.llAd);
            llMainAd.removeAllViews();
            llMainAd.setVisibility(View.GONE);
        } else if (System.currentTimeMillis() - lastBannerAdTime > 60000L) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);
            llAd.removeAllViews();
            // The timestamp is only recorded when doShow returns 1, so a failed attempt is retried
            // on the next resume.
            if (FlowReaderAdManager.getInstance().doShow(llAd) == 1) {
                lastBannerAdTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Wall-clock millis of the last successful banner display, used only by onResume.
     */
    private long lastBannerAdTime = 0;

}
