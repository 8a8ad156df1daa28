/*
 * Shows one text that the caller passes under RULE, using the invite-reward rule layout.
 */
package com.soltenor.ytnovel.activity;

import android.widget.TextView;

import com.soltenor.ytnovel.R;

/**
 * 签到规则: shows the rule text ActivityCheckIn passes in "rule" (its placeholder until the
 * check-in status has loaded).
 */
public class ActivityCheckInRule extends ActivityFrame {
    public static final String RULE = "rule";

    private TextView tvPrompt;
    private String mRule;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_invite_reward_rule);
    }

    @Override
    protected void initValues() {
        // getStringExtra gives null when the caller put no rule.
        mRule = getIntent().getStringExtra(RULE);
    }

    @Override
    protected void initViews() {
        tvPrompt = findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("签到规则");
        // On null the layout's own text stays.
        if (mRule != null) {
            tvPrompt.setText(mRule);
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }
}
