/*
 * Shows the invite-reward rules as plain text fetched from the server. initOver starts
 * HttpGetInviteRewardRule, and its callbacks write either the returned text or a failure message
 * into tvPrompt.
 */
package com.soltenor.ytnovel.activity;

import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetInviteRewardRule;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;

/**
 * 邀请有奖规则
 */
public class ActivityInviteRewardRule extends ActivityFrame {
    private TextView tvPrompt;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_invite_reward_rule);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        tvPrompt=findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("邀请奖励规则");
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        // Callbacks can arrive after the user has left, so each one checks isFinishing before
        // touching the view.
        HttpGetInviteRewardRule.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if(isFinishing()){
                    return;
                }
                // A null result leaves the current text in place instead of showing the failure
                // message.
                if(result!=null){
                    tvPrompt.setText(result);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object obj) {
                if(isFinishing()){
                    return;
                }
                // Failure responses and exceptions both show the same failure text.
                tvPrompt.setText("获取失败");
            }

            @Override
            public void responseException(Exception e, Object obj) {
                if(isFinishing()){
                    return;
                }
                tvPrompt.setText("获取失败");
            }

            // This listener acts only through the two-argument responseSuccess; this overload does
            // nothing.
            @Override
            public void responseSuccess(String result) {
            }
        });
    }

    @Override
    protected void setListeners() {

    }
}
