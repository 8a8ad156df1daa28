/*
 * Presents the ways to earn the in-app reading coin: inviting users, reward videos, app installs
 * and daily check-in, each row opening its own activity. Invite, video and check-in require a
 * bound account and prompt for login otherwise. Visibility is decided once in setValuesForViews:
 * audit mode hides the video and app rows, and pardon mode hides the app row.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.GdtUtil;

public class ActivityEarnCoin extends ActivityFrame {

    private View llInvite;
    private View llVideo;
    private View llApp;
    private View llCheckIn;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_earn_coin);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        llInvite = findViewById(R.id.llInvite);
        llVideo = findViewById(R.id.llVideo);
        llApp = findViewById(R.id.llApp);
        llCheckIn = findViewById(R.id.llCheckIn);
    }

    @Override
    protected void setValuesForViews() {
        // The hiding below runs once when the values are set, so a later change of mode does not
        // affect rows already on screen.
        tvTitle.setText("免费领阅币");

        //是审核模式
        if (GlobalManager.getInstance().isAppAudit()) {
            //隐藏奖励视频和安装应用免阅币功能
            llVideo.setVisibility(View.GONE);
            // GONE removes the rows from layout, so the remaining rows close the gap; their
            // listeners stay attached but cannot be reached.
            llApp.setVisibility(View.GONE);
        }

        //赦免模式 隐藏APP应用安装功能
        if (GdtUtil.isPardon()) {
            // This check is independent of audit mode, so the app row is hidden when either
            // condition holds.
            llApp.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        llInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityInviteUser.class);
                startActivity(intent);
            }
        });

        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityVideoReward.class);
                startActivity(intent);
            }
        });

        // This is the only row that opens without checking for a bound account.
        llApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityAppReward.class);
                startActivity(intent);
            }
        });

        llCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityCheckIn.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }
}
