/*
 * Lets the user watch a rewarded video ad to earn reading coins. Tapping the view-video button
 * first runs a server check (HttpCheckVideoReward). If the check succeeds, a VideoAd is loaded.
 * When the ad reports a reward, a second request (HttpVideoReward) claims it, and the outcome is
 * shown in tvPrompt. Each request callback returns early if the activity is finishing or if the
 * task it receives is no longer the one held in its field, so cancelled or replaced requests have
 * no effect. The screen is kept on from initOver until onDestroy, which also destroys any loaded
 * ad.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpCheckVideoReward;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpVideoReward;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.jingjia.VideoAd;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

public class ActivityVideoReward extends ActivityFrame{
    private TextView tvPrompt;
    private TextView tvRule;
    private Button btnViewVideo;
    private Button btnHistory;

    /**
     * The one live ad. showVideoAd destroys the previous instance before replacing it, and
     * onDestroy destroys whatever is left.
     */
    private VideoAd mVideoAd;

    /**
     * The current check request. Cancelling the progress dialog sets this to null, so a late
     * callback from that task fails the identity check and is ignored.
     */
    private HttpCheckVideoReward mHttpCheckVideoReward;
    /**
     * The current claim request. It also acts as a guard: while it is non-null, further
     * rewardSuccess calls start no new claim. Only a tap on the view-video button resets it.
     */
    private HttpVideoReward mHttpVideoReward;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_video_reward);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvRule = (TextView) findViewById(R.id.tvRule);
        btnViewVideo = (Button) findViewById(R.id.btnViewVideo);
        btnHistory = (Button) findViewById(R.id.btnHistory);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("看视频免费领阅币");
        // This daily limit is used only in the rule text. The default of 20 applies when the
        // online config "videoRewardPerDay1" comes back empty. For example, a config value of "30"
        // makes the text say 30 claims per day.
        int max = 20;
        String value = OnlineConfigManager.getConfigParams(mActivityFrame, "videoRewardPerDay1");
        if(value.length()>0){
            max = Integer.valueOf(value);
        }
        String rule = "看完视频即可免费领取阅币。\n同一个手机每天最多"+max+"次领取机会。";
        rule = rule+"\n同一个视频重复看可能不会奖励阅币。";
        tvRule.setText(rule);
        BusinessUtil.setButtonBackground(btnViewVideo);
        BusinessUtil.setButtonBackground(btnHistory);
    }

    @Override
    protected void setListeners() {
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivityFrame,ActivityVideoRewardHistory.class);
                startActivity(intent);
            }
        });
        btnViewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the previous claim task lets the reward from the next ad start a fresh
                // claim, since startVideoRewardRequest refuses to run while this field is set.
                mHttpVideoReward = null;
                startCheckVideoReward();
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        setAlwaysBright(mActivityFrame, true);
    }

    @Override
    protected void onDestroy() {
        setAlwaysBright(mActivityFrame, false);
        if(mVideoAd!=null){
            mVideoAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows a cancellable progress dialog and then runs the check. Only a successful check goes on
     * to load an ad. Failures and exceptions leave the user at this screen with a message.
     */
    private void startCheckVideoReward(){
        showProgressDialog("正在获取数据", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpCheckVideoReward = null;
            }
        });
        mHttpCheckVideoReward = HttpCheckVideoReward.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer count, HttpRequestBaseTask<Integer> task) {
                // The same guard appears in every callback in this file. After a dialog cancel or
                // a newer request, this task is stale and must not dismiss the dialog or start an
                // ad.
                if(isFinishing()||mHttpCheckVideoReward!=task){
                    return;
                }
                dismissProgressDialog();
                showVideoAd();
            }

            @Override
            public void responseSuccess(Integer count) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(isFinishing()||mHttpCheckVideoReward!=task){
                    return;
                }
                dismissProgressDialog();
                // A failure with an empty or missing message only dismisses the dialog; it leaves
                // tvPrompt unchanged and shows no popup.
                if(failed!=null&&failed.getValue()!=null&&failed.getValue().length()>0){
                    tvPrompt.setText(failed.getValue());
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception exception, Object task) {
                if(isFinishing()||mHttpCheckVideoReward!=task){
                    return;
                }
                dismissProgressDialog();
                if(exception!=null){
                    // Concatenating the Class gives its toString form. A socket timeout, for
                    // example, yields "获取数据失败,class java.net.SocketTimeoutException".
                    String error = "获取数据失败,"+ exception.getClass();
                    tvPrompt.setText(error);
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error, "知道了", null, true);
                }
            }
        });
    }

    /**
     * Creates a new ad with a listener and starts loading it. Any reward is routed from that
     * listener to startVideoRewardRequest.
     */
    private void showVideoAd(){
        tvPrompt.setText("正在加载广告");
        if(mVideoAd!=null){
            mVideoAd.destroy();
        }
        mVideoAd = new VideoAd(new VideoAd.VideoAdListener() {
            @Override
            public void noAd() {
                if(isFinishing()){
                    return;
                }
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有获取到广告，请稍候再试", "知道了", null, true);
            }

            @Override
            public void loadSuccess() {

            }

            @Override
            public void close(boolean isFinish) {
                if(isFinishing()){
                    return;
                }
                // A close with isFinish false means the video task was not completed, so no claim
                // is made and the user is told to finish it. A close with isFinish true shows
                // nothing here, because the claim is driven by rewardSuccess.
                if(!isFinish){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "做完视频中的任务才能领取阅币", "知道了", null, true);
                }
            }

            @Override
            public void rewardSuccess(String method, String v) {
                if(isFinishing()){
                    return;
                }
                // The method and v values reported by the ad are passed unchanged to the server
                // claim.
                startVideoRewardRequest(method, v);
            }
        });
        mVideoAd.loadAd(mActivityFrame);
    }

    /**
     * Claims the reward at most once per button tap, because the non-null field blocks repeats.
     * The success message reads the coin amount and prompt from the task object, not from the
     * Double result.
     */
    private void startVideoRewardRequest(String method,String v){
        if(mHttpVideoReward!=null){
            return;
        }
        mHttpVideoReward = HttpVideoReward.runTask(method, 0, v, new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
            @Override
            public void responseSuccess(Double aDouble, HttpRequestBaseTask<Double> task) {
                if(isFinishing()||mHttpVideoReward!=task){
                    return;
                }
                MethodsUtil.showToast("恭喜你成功领取"+mHttpVideoReward.getRewardCoin()+"阅币");
                String prompt = "你本次观看完了视频，"+mHttpVideoReward.getPrompt();
                tvPrompt.setText(prompt);
            }

            @Override
            public void responseSuccess(Double aDouble) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(isFinishing()||mHttpVideoReward!=task){
                    return;
                }
                // A server failure appears only in tvPrompt, with no dialog, and an empty message
                // still overwrites the prompt. The exception path below does show a dialog.
                if(failed!=null&&failed.getValue()!=null){
                    tvPrompt.setText(failed.getValue());
                }
            }

            @Override
            public void responseException(Exception exception, Object task) {
                if(isFinishing()||mHttpVideoReward!=task){
                    return;
                }
                if(exception!=null){
                    String error = "领取阅币失败,"+ exception.getClass();
                    tvPrompt.setText(error);
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error, "知道了", null, true);
                }
            }
        });
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the given activity's window. initOver turns it on and
     * onDestroy turns it off again.
     */
    public void setAlwaysBright(Activity activity, boolean onOrOff) {
        if (onOrOff) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
