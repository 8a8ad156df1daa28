/*
 * Shows one checkbox row that turns the comparison-room voice on or off. setValuesForViews reads
 * CompCodeManager.getCompCodeVoice and picks the checked or unchecked icon. The click listener
 * flips the stored value between 1 and 0, then calls setValuesForViews again so the icon follows
 * the new value. Any stored value other than 1 counts as off, so the first tap from such a value
 * turns the voice on.
 */
package com.soltenor.ytnovel.compcodes;

import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.BusinessUtil;

/**
 * 比拼房间设定: switches the room voices (常用语 and match prompts played by VoiceManager) on or
 * off. The choice is the "compCodeVoice" pref, 1 for on.
 */
public class ActivityRoomSetting extends ActivityFrame {

    private View llVoice; // 比拼提示音
    private TextView tvVoice;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_compcode_activity_room_setting);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        llVoice = findViewById(R.id.llVoice);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("房间设定");
        // Only 1 shows the checked icon; 0 and every other value show the unchecked one.
        if (CompCodeManager.getCompCodeVoice() == 1) {
            tvVoice.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        } else {
            tvVoice.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
    }

    @Override
    protected void setListeners() {
        llVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CompCodeManager.getCompCodeVoice() == 1) {
                    CompCodeManager.setCompCodeVoice(0);
                    // A sound that is playing stops at once.
                    VoiceManager.getInstance().releaseBgMusic();
                } else {
                    CompCodeManager.setCompCodeVoice(1);
                }
                // Redraws the icon from the value just written, so the screen matches the stored
                // choice after each tap.
                setValuesForViews();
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
