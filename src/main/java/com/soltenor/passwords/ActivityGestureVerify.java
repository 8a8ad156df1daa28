/*
 * Compares each finished drawing with the stored password as whole strings. On a match, this
 * screen is replaced by the editor or the main tab, chosen by the fromSetting extra read in
 * initValues. A miss counts up mWrongCount, shows that count in the tip in the error colour, and
 * flashes the pattern as wrong.
 */
package com.soltenor.passwords;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.soltenor.passwords.widget.GestureLockView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.util.BusinessUtil;

/**
 * Asks for the gesture password. At start (from ActivityLoading) the right pattern opens the main
 * screen; from the settings ("fromSetting") it opens the password editor.
 */
public class ActivityGestureVerify extends ActivityFrame {
    private TextView tvGestureTip;
    private GestureLockView gestureLockView;
    private boolean fromSetting;
    /**
     * Misses since this screen opened; the third miss shows "(3)" in the tip.
     */
    private int mWrongCount;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.gesture_activity_verify);
    }

    @Override
    protected void initValues() {
        fromSetting = getIntent().getBooleanExtra("fromSetting", false);
    }

    @Override
    protected void initViews() {
        tvGestureTip = (TextView) findViewById(R.id.tvGestureTip);
        gestureLockView = (GestureLockView) findViewById(R.id.gestureLockView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("验证手势密码");
        tvGestureTip.setText("请绘制手势密码");
    }

    @Override
    protected void setListeners() {
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void onGestureFinish(String code) {
                if (code.equals(BusinessUtil.getPassword())) {
                    if (fromSetting) {
                        startActivity(new Intent(mActivityFrame, ActivityGestureEdit.class));
                    } else {
                        startActivity(new Intent(mActivityFrame, ActivityMainTab.class));
                    }
                    // finish() takes the verify screen off the stack, so Back from the next screen
                    // does not return here.
                    finish();
                    return;
                }
                mWrongCount++;
                tvGestureTip.setText("密码错误,请重新绘制(" + mWrongCount + ")");
                tvGestureTip.setTextColor(Color.parseColor("#E84C3D"));
                // showWrong locks the pad and clears it after a moment, ready for the next try.
                gestureLockView.showWrong();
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
