/*
 * Runs a two-step entry of a pattern. The first drawing must join at least MIN_POINTS points and
 * is held in mFirstCode. The second drawing must equal it exactly, and only then is the code
 * stored and the screen closed. The reset link empties mFirstCode so the user starts over. The
 * clear button appears only when a password already exists, and it stores an empty string after a
 * confirm dialog. showTip keeps the prompt text and its normal or error colour together, so each
 * step calls it instead of setting the text alone.
 */
package com.soltenor.passwords;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltenor.passwords.widget.GestureLockView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * Sets the gesture password that locks the app at start (BusinessUtil.setPassword, read by
 * ActivityLoading and ActivitySetting): the pattern is drawn twice and kept when both match. A
 * password already set can be cleared here.
 */
public class ActivityGestureEdit extends ActivityFrame {
    /**
     * Fewest points a pattern must join.
     */
    private static final int MIN_POINTS = 4;

    private TextView tvGestureTip;
    private TextView tvGestureReset;
    private GestureLockView gestureLockView;
    /**
     * The first drawing, waiting to be confirmed; null before it.
     */
    private String mFirstCode;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.gesture_activity_edit);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initViews() {
        tvGestureTip = (TextView) findViewById(R.id.tvGestureTip);
        tvGestureReset = (TextView) findViewById(R.id.tvGestureReset);
        gestureLockView = (GestureLockView) findViewById(R.id.gestureLockView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("设置手势密码");
        // An empty stored password counts as none, so the clear button keeps the visibility the
        // layout gave it.
        if (BusinessUtil.getPassword().length() > 0) {
            btnRight.setText("清除密码");
            btnRight.setVisibility(View.VISIBLE);
        }
        showTip("请绘制解锁图案,至少连接" + MIN_POINTS + "个点", false);
    }

    @Override
    protected void setListeners() {
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void onGestureFinish(String code) {
                // First drawing. Each joined point adds one digit, so the code length is the point
                // count: "0125" has 4 and is held, while "012" has 3 and is refused with the wrong
                // animation.
                if (mFirstCode == null) {
                    if (code.length() < MIN_POINTS) {
                        showTip("至少连接" + MIN_POINTS + "个点,请重新绘制", true);
                        gestureLockView.showWrong();
                        return;
                    }
                    mFirstCode = code;
                    // The pad is cleared at once rather than after the wrong delay, so it is empty
                    // for the confirming drawing.
                    gestureLockView.clear();
                    showTip("请再次绘制解锁图案", false);
                    // The reset link appears only once a first drawing is held.
                    tvGestureReset.setVisibility(View.VISIBLE);
                    return;
                }
                // Second drawing. The strings are compared whole, so the same points in another
                // order ("0125" against "5210") do not match. mFirstCode is kept, so the user may
                // try the confirmation again.
                if (!mFirstCode.equals(code)) {
                    showTip("与上次绘制不一致,请再次绘制", true);
                    gestureLockView.showWrong();
                    return;
                }
                // The code is stored only after both drawings match.
                BusinessUtil.setPassword(code);
                MethodsUtil.showToast("手势密码设置成功");
                finish();
            }
        });
        tvGestureReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nulling the held drawing sends the next finished gesture back into the
                // first-drawing branch.
                mFirstCode = null;
                gestureLockView.clear();
                tvGestureReset.setVisibility(View.INVISIBLE);
                showTip("请绘制解锁图案,至少连接" + MIN_POINTS + "个点", false);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n确定要清除手势密码吗?\n", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty string is what setValuesForViews reads as no password,
                                // which hides this button next time.
                                BusinessUtil.setPassword("");
                                MethodsUtil.showToast("手势密码已清除");
                                finish();
                            }
                        }, "取消", null, true);
            }
        });
    }

    /**
     * Sets the prompt text; wrong picks the error colour, otherwise the normal text colour.
     */
    private void showTip(String tip, boolean wrong) {
        tvGestureTip.setText(tip);
        tvGestureTip.setTextColor(wrong ? Color.parseColor("#E84C3D") : Color.parseColor("#333333"));
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void initOver() {
    }
}
