/*
 * Lets the user switch eleven kinds of push notification on or off, with each row showing a
 * checkbox icon on its TextView. initOver fetches the current settings. When they arrive they are
 * stored in mModelPushSetting, and setValuesForViews repaints every box, drawing it checked where
 * the server value is 0. Each TextView's tag holds the close value that the next tap on its row
 * will send. A tap posts that value under the row's keyword, and once the server accepts it the
 * icon and tag are flipped together. Only the latest update task may change the UI, and the
 * chat_message setting is also copied into local preferences.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetUserPushSettings;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUpdateUserPushSetting;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.push.ModelPushSetting;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * 推送消息设置界面
 */
public class ActivityPushSetting extends ActivityFrame {
    /**
     * Settings last loaded from the server; it stays null until the fetch succeeds, and while it
     * is null every box is drawn unchecked.
     */
    private ModelPushSetting mModelPushSetting;
    /**
     * The update task whose response may still change the screen. Starting a new update replaces
     * it and cancelling the progress dialog clears it, so responses from any other task are
     * dropped.
     */
    private HttpUpdateUserPushSetting mHttpUpdateUserPushSetting;

    private View llImMsgNotify;//IM消息提醒
    private View llFollowMsg;//关注的消息
    private View llComment;//评论
    private View llCommentReply;//评论回复
    private View llTopicReply;//话题回复
    private View llNovelReward;//小说打赏
    private View llGift;//礼物赠送
    private View llApplyCircle;//申请加入圈
    private View llInviteCircle;//圈邀请被加入
    private View llInviteReply;//圈邀请处理回复
    private View llPraise;//点赞

    private TextView tvImMsgNotify;//IM消息提醒
    private TextView tvFollowMsg;//关注的消息
    private TextView tvComment;//评论
    private TextView tvCommentReply;//评论回复
    private TextView tvTopicReply;//话题回复
    private TextView tvNovelReward;//小说打赏
    private TextView tvGift;//礼物赠送
    private TextView tvApplyCircle;//申请加入圈
    private TextView tvInviteCircle;//圈邀请被加入
    private TextView tvInviteReply;//圈邀请处理回复
    private TextView tvPraise;//点赞

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_push_setting);
    }

    @Override
    protected void initViews() {
        llImMsgNotify = findViewById(R.id.llImMsgNotify);
        llFollowMsg = findViewById(R.id.llFollowMsg);
        llComment = findViewById(R.id.llComment);
        llCommentReply = findViewById(R.id.llCommentReply);
        llTopicReply = findViewById(R.id.llTopicReply);
        llNovelReward = findViewById(R.id.llNovelReward);
        llGift = findViewById(R.id.llGift);
        llApplyCircle = findViewById(R.id.llApplyCircle);
        llInviteCircle = findViewById(R.id.llInviteCircle);
        llInviteReply = findViewById(R.id.llInviteReply);
        llPraise = findViewById(R.id.llPraise);
        tvImMsgNotify = (TextView) findViewById(R.id.tvImMsgNotify);
        tvFollowMsg = (TextView) findViewById(R.id.tvFollowMsg);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvCommentReply = (TextView) findViewById(R.id.tvCommentReply);
        tvTopicReply = (TextView) findViewById(R.id.tvTopicReply);
        tvNovelReward = (TextView) findViewById(R.id.tvNovelReward);
        tvGift = (TextView) findViewById(R.id.tvGift);
        tvApplyCircle = (TextView) findViewById(R.id.tvApplyCircle);
        tvInviteCircle = (TextView) findViewById(R.id.tvInviteCircle);
        tvInviteReply = (TextView) findViewById(R.id.tvInviteReply);
        tvPraise = (TextView) findViewById(R.id.tvPraise);
    }

    @Override
    protected void setValuesForViews() {
        // All eleven blocks below follow one rule. A server value of 0 means the notification is
        // on, so the box is checked and its tag set to "1", meaning the next tap sends close=1.
        // Any other value draws the box unchecked and leaves the tag as it was.
        tvTitle.setText("设置各种消息通知栏提示");
        if (mModelPushSetting != null) {
            // Example: follow = 0 gives a checked icon and tag "1"; follow = 1 gives an unchecked
            // icon with the tag untouched.
            if (mModelPushSetting.getFollow() == 0) {
                tvFollowMsg.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvFollowMsg.setTag("1");
            } else {
                tvFollowMsg.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvFollowMsg.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getApplyJoinCircle() == 0) {
                tvApplyCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvApplyCircle.setTag("1");
            } else {
                tvApplyCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvApplyCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getNovelComment() == 0) {
                tvComment.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvComment.setTag("1");
            } else {
                tvComment.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvComment.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getNovelCommentReply() == 0) {
                tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvCommentReply.setTag("1");
            } else {
                tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvCommentReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getSendGift() == 0) {
                tvGift.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvGift.setTag("1");
            } else {
                tvGift.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvGift.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getInviteJoinCircle() == 0) {
                tvInviteCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvInviteCircle.setTag("1");
            } else {
                tvInviteCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvInviteCircle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getInviteReply() == 0) {
                tvInviteReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvInviteReply.setTag("1");
            } else {
                tvInviteReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvInviteReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getRewardNovel() == 0) {
                tvNovelReward.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvNovelReward.setTag("1");
            } else {
                tvNovelReward.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvNovelReward.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getTopicReply() == 0) {
                tvTopicReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvTopicReply.setTag("1");
            } else {
                tvTopicReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvTopicReply.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        // The chat message setting belongs to the IM row, whose keyword on click is chat_message.
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getChatMessage() == 0) {
                tvImMsgNotify.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvImMsgNotify.setTag("1");
            } else {
                tvImMsgNotify.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvImMsgNotify.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
        if (mModelPushSetting != null) {
            if (mModelPushSetting.getPraise() == 0) {
                tvPraise.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvPraise.setTag("1");
            } else {
                tvPraise.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        } else {
            tvPraise.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
        }
    }

    @Override
    protected void setListeners() {
        // Every row click reads its TextView's tag as an integer and sends it as the close value.
        // The result icon is only changed later, in the success callback, not here.
        llFollowMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read through string concatenation and Integer.valueOf, so it must
                // hold a numeric string such as "0" or "1".
                startUpdateUserPushSetting("follow", tvFollowMsg, Integer.valueOf("" + tvFollowMsg.getTag()));
            }
        });
        llApplyCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("apply_join_circle", tvApplyCircle, Integer.valueOf("" + tvApplyCircle.getTag()));
            }
        });
        llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("novel_comment", tvComment, Integer.valueOf("" + tvComment.getTag()));
            }
        });
        llCommentReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("novel_comment_reply", tvCommentReply, Integer.valueOf("" + tvCommentReply.getTag()));
            }
        });
        llGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("send_gift", tvGift, Integer.valueOf("" + tvGift.getTag()));
            }
        });
        llInviteCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("invite_join_circle", tvInviteCircle, Integer.valueOf("" + tvInviteCircle.getTag()));
            }
        });
        llInviteReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("invite_reply", tvInviteReply, Integer.valueOf("" + tvInviteReply.getTag()));
            }
        });
        llNovelReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("reward_novel", tvNovelReward, Integer.valueOf("" + tvNovelReward.getTag()));
            }
        });
        llTopicReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("topic_reply", tvTopicReply, Integer.valueOf("" + tvTopicReply.getTag()));
            }
        });
        llImMsgNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("chat_message", tvImMsgNotify, Integer.valueOf("" + tvImMsgNotify.getTag()));
            }
        });
        llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateUserPushSetting("praise", tvPraise, Integer.valueOf("" + tvPraise.getTag()));
            }
        });
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        // Loading the settings is the first action once setup is done; until it succeeds the boxes
        // show their unchecked defaults.
        startGetUserPushSettingRequest();
    }

    private void startGetUserPushSettingRequest() {
        // Cancelling this first loading dialog closes the whole screen instead of leaving it with
        // no settings.
        showProgressDialog("正在请求数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        HttpGetUserPushSettings.runTask(new HttpRequestBaseTask.OnHttpRequestListener<ModelPushSetting>() {
            @Override
            public void responseSuccess(ModelPushSetting result) {

            }

            @Override
            public void responseSuccess(ModelPushSetting result, HttpRequestBaseTask<ModelPushSetting> task) {
                // Callbacks that arrive after the activity has begun finishing return early and do
                // not touch the dialog or views.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // The fetched model is stored first, and then setValuesForViews runs again so
                // every box and tag is rebuilt from it.
                mModelPushSetting = result;
                setValuesForViews();
            }

            // On failure only the dialog is dismissed; the model stays null and the boxes keep
            // whatever they showed before.
            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends one setting change. The keyword names the setting and close is the value to store,
     * where 0 turns it on and 1 turns it off. The matching TextView is updated only after the
     * server answers with success.
     */
    private void startUpdateUserPushSetting(final String keyword, final TextView textView, final int close) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling clears the current-task field, so a late answer to the abandoned
                // request no longer matches and is ignored.
                mHttpUpdateUserPushSetting = null;
            }
        });
        // The returned task is kept so callbacks can check that they belong to the newest request.
        mHttpUpdateUserPushSetting = HttpUpdateUserPushSetting.runTask(keyword, close, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {

            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                // Success compares the task passed in; the failure paths below compare their tag
                // argument by reference against the same field.
                if (mHttpUpdateUserPushSetting != task) {
                    return;
                }
                dismissProgressDialog();

                // The icon and the next value swap together. Example: close=1 succeeds, so the box
                // is drawn unchecked and its tag becomes "0", and the next tap sends 0, which
                // checks the box and sets the tag back to "1".
                if (close == 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                    textView.setTag("1");
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                    textView.setTag("0");
                }
                // Only the chat setting is also saved locally under imMsgNotify: true when close
                // is 0 and false when it is 1.
                if (keyword.equals("chat_message")) {
                    PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("imMsgNotify", close == 1 ? false : true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object tag) {
                if (isFinishing()) {
                    return;
                }
                // A failure for a replaced or cancelled request is dropped without showing any
                // dialog.
                if (mHttpUpdateUserPushSetting != tag) {
                    return;
                }
                dismissProgressDialog();
                // Shows the server's failure value as the message text; the box and its tag are
                // left unchanged, so the user can tap to retry the same value.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failedModel.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                if (mHttpUpdateUserPushSetting != tag) {
                    return;
                }
                dismissProgressDialog();
                // An exception shows a fixed failure message, and the checkbox keeps its previous
                // state and tag.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n设置失败\n", "知道了", null, true);
            }
        });
    }
}
