/*
 * Shows one reply to a writing-community topic, taken from the intent, and lets the user praise
 * it, open the original topic, or post a reply to it. initValues reads the reply and player
 * extras, and setValuesForViews and every listener then read mReply, so those fields must be
 * filled before the views are bound. Praise state is kept per reply in PreferencesUtilPraiseTopic
 * under "writesnsreply_" plus the reply id. The count changes locally before the request is sent
 * and is rolled back on failure. A new reply is tracked through mHttpAddWSTopicReply, so callbacks
 * from a request that has been dropped are ignored.
 */
package com.soltenor.ytnovel.writesns;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;

/**
 * 回答详情
 */
public class ActivityPlayerWSTopicReplyDetail extends ActivityFrame {



    private TextView tvComment;

    private TextView tvPublishTime;

    private TextView tvReplyCount;

    private TextView tvPraiseCount;

    private View llReply;

    private TextView tvReplyUser;

    private TextView tvReplyContent;

    private TextView tvTopicContent;

    private EditText etContent;

    private TextView tvLimit;

    private Button btnSend;

    /**
     * Intent extra key for the ModelPlayer whose nickname is sent along with a new reply.
     */
    public final static String PLAYER = "player";

    /**
     * Intent extra key for the ModelWSTopicReply being shown; it is required, since
     * setValuesForViews and each handler dereference mReply without a null check.
     */
    public final static String TOPIC_REPLY = "topicReply";

    /**
     * Reply being shown; its praise and reply counts are changed in place as the user acts, so the
     * model and the count views stay in step.
     */
    private ModelWSTopicReply mReply;

    private ModelPlayer mPlayer;

    /** 回复微书吧帖子评论请求事务任务 */
    private HttpAddWSTopicReply mHttpAddWSTopicReply;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_writesns_activity_player_topic_reply_detail);

    }

    @Override
    protected void initValues() {
        // Both extras are cast directly, so each must have been put into the intent as the
        // matching Serializable type.
        mReply = (ModelWSTopicReply) getIntent().getSerializableExtra(TOPIC_REPLY);
        mPlayer = (ModelPlayer) getIntent().getSerializableExtra(PLAYER);
    }

    @Override
    protected void initViews() {

        tvComment = (TextView) findViewById(R.id.tvComment);
        tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
        tvReplyCount = (TextView) findViewById(R.id.tvReplyCount);
        tvPraiseCount = (TextView) findViewById(R.id.tvPraiseCount);
        llReply = findViewById(R.id.llReply);
        tvReplyUser = (TextView) findViewById(R.id.tvReplyUser);
        tvReplyContent = (TextView) findViewById(R.id.tvReplyContent);
        tvTopicContent = (TextView) findViewById(R.id.tvTopicContent);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSend = (Button) findViewById(R.id.btnSend);
        tvLimit = (TextView) findViewById(R.id.tvLimit);

    }

    @Override
    protected void setValuesForViews() {

        tvTitle.setText("回答详情");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("查看原帖");
        BusinessUtil.setButtonBackground(btnSend);
        // The quoted-reply block appears only when the reply targets a floor and carries a
        // non-empty user name; for example floor 3 and name A show "3楼 A" above the quoted text,
        // with the comment shown unprefixed.
        if (mReply.getReplyFloor() != 0 && mReply.getReplyUserName() != null && mReply.getReplyUserName().length() > 0) {
            llReply.setVisibility(View.VISIBLE);
            tvReplyUser.setText(mReply.getReplyFloor() + "楼 " + mReply.getReplyUserName());
            tvReplyContent.setText("" + mReply.getReplyContentSimple());
            tvComment.setText(mReply.getContent().trim());
        } else {
            llReply.setVisibility(View.GONE);
            // Without a user name, a non-zero floor is folded into the comment itself, so floor 3
            // with content "hi " shows "回复3楼:hi".
            if (mReply.getReplyFloor() != 0) {
                tvComment.setText("回复" + mReply.getReplyFloor() + "楼:" + mReply.getContent().trim());
            } else {
                tvComment.setText(mReply.getContent().trim());
            }

        }
        tvPublishTime.setText(MethodsUtil.formatTimeToString(mReply.getPublishTime()));
        tvPraiseCount.setText("" + mReply.getPraiseCount());
        tvReplyCount.setText("" + mReply.getReplyCount());
        // Topic content is parsed as HTML only when it holds an anchor whose href starts with
        // http; otherwise any markup is shown literally, and a null content goes to the else
        // branch, where concatenation renders it as the text null.
        if(mReply.getTopicContent() != null && mReply.getTopicContent().contains("<a href=\"http")){
        	tvTopicContent.setText(Html.fromHtml("原帖: "+mReply.getTopicContent()));
        }else{
        	tvTopicContent.setText("原帖: "+mReply.getTopicContent());
        }
        
    }

    @Override
    protected void setAdapters() {}

    @Override
    protected void setListeners() {

        // The praise count view doubles as the praise button and passes itself in, so the handler
        // can rewrite its number.
        tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClicked(mReply, (TextView) v);
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }



            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }



            @Override
            public void afterTextChanged(Editable s) {
                // The counter stays hidden below 100 characters; at 120 characters it shows
                // "120/5000". Only the label changes, and the length of the input is not capped
                // here.
                int len = etContent.getText().toString().length();
                if (len >= 100) {
                    tvLimit.setVisibility(View.VISIBLE);
                    tvLimit.setText(len + "/5000");
                } else {
                    tvLimit.setVisibility(View.GONE);
                }
            }

        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original topic is opened by passing only the reply's topic id under the
                // "topicId" extra.
                Intent it = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
                it.putExtra("topicId", mReply.getTopicId());
                startActivity(it);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkNBPhone returns true, the send stops before the content is even read.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                String content = etContent.getText().toString();
                // Only a completely empty box is rejected; content made only of spaces passes and
                // is sent as is.
                if (content.length() == 0) {
                    MethodsUtil.showToast("请输入评论");
                    return;
                }
                MethodsUtil.hideKeybord(mActivityFrame);
                startReplyRequest(content);
            }
        });

        // A second watcher with the same rule; both run after each edit and leave the label in the
        // same state.
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }



            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }



            @Override
            public void afterTextChanged(Editable s) {
                int len = etContent.getText().toString().length();
                if (len >= 100) {
                    tvLimit.setVisibility(View.VISIBLE);
                    tvLimit.setText(len + "/5000");
                } else {
                    tvLimit.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Toggles the current user's praise on a reply. The local mark and the count change before the
     * request is sent, and a failed praise also takes its count back.
     */
    private void onPraiseClicked(final ModelWSTopicReply reply, final TextView textView) {
        // An unbound account gets the login prompt and nothing else changes.
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        // The author of the reply cannot praise it; instead the praise list opens, with the reply
        // id passed under "topicId" and sns set to 2.
        if (reply.getUserId() == AccountManager.getInstance().getUserInfo().getId()) {
            Intent it = new Intent(mActivityFrame, ActivityTopicPraiseList.class);
            it.putExtra("topicId", reply.getId());
            it.putExtra("sns", 2);
            mActivityFrame.startActivity(it);
            return;
        }
        // A stored value of 1 means the current user has praised this reply; any other value,
        // including an absent key, leads to the praise branch.
        if (PreferencesUtilPraiseTopic.getInstance(mActivityFrame).getInt(
                "writesnsreply_" + reply.getId()) == 1) {
            PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(
                    "writesnsreply_" + reply.getId());
            // The count is lowered only when it is positive, so it never goes below zero. The flag
            // is captured so that a failed cancel restores only what was taken: with count 0 it
            // stays 0 on both success and failure.
            final boolean countLowered = reply.getPraiseCount() > 0;
            if (countLowered) {
                reply.setPraiseCount(reply.getPraiseCount() - 1);
                textView.setText("" + reply.getPraiseCount());
            }
            // Both success callbacks are empty because the mark and the count were already updated
            // before the request.
            HttpCancelPraiseWSTopicReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

                }

                @Override
                public void responseSuccess(String result) {

                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object stateData) {
                    // A failed cancel puts the praised mark back and, if the count was lowered,
                    // adds the one back.
                    PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(
                            "writesnsreply_" + reply.getId(), 1);
                    if (countLowered) {
                        reply.setPraiseCount(reply.getPraiseCount() + 1);
                        textView.setText("" + reply.getPraiseCount());
                    }
                }

                @Override
                public void responseException(Exception ex, Object stateData) {
                    // An exception is treated like a failure: the mark is restored, and the count
                    // is restored if it was lowered.
                    PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(
                            "writesnsreply_" + reply.getId(), 1);
                    if (countLowered) {
                        reply.setPraiseCount(reply.getPraiseCount() + 1);
                        textView.setText("" + reply.getPraiseCount());
                    }
                }
            });
        } else {
            // The mark is stored and the count raised before the request, so a second tap at once
            // takes the cancel branch.
            PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(
                    "writesnsreply_" + reply.getId(), 1);
            reply.setPraiseCount(reply.getPraiseCount() + 1);
            textView.setText("" + reply.getPraiseCount());
            HttpPraiseWSTopicReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

                }

                @Override
                public void responseSuccess(String result) {

                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object stateData) {

                    PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(
                            "writesnsreply_" + reply.getId());
                    // A failed praise removes the mark and lowers the count by the one added
                    // above; no zero check is needed because that increment came first.
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    textView.setText("" + reply.getPraiseCount());
                }

                @Override
                public void responseException(Exception ex, Object stateData) {

                    PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(
                            "writesnsreply_" + reply.getId());
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    textView.setText("" + reply.getPraiseCount());
                }
            });
        }
    }

    /** 发起发表回复 */
    private void startReplyRequest(String content) {
        // Cancelling the dialog clears the task field, so later callbacks from that request fail
        // the identity checks below and are ignored.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddWSTopicReply = null;
            }
        });
        // The request carries the typed text together with the shown reply's floor, topic id as a
        // string, author id and content, plus the player's nickname. The returned task is kept so
        // its callbacks can be matched to it.
        mHttpAddWSTopicReply = HttpAddWSTopicReply.runTask(content, mReply.getFloor(), mReply.getTopicId() + "",
                mReply.getUserId(), mPlayer.getNickName(), mReply.getContent(),
                new HttpRequestBaseTask.OnHttpRequestListener<ModelWSTopicReply>() {

                    @Override
                    public void responseSuccess(ModelWSTopicReply result) {

                    }

                    @Override
                    public void responseSuccess(ModelWSTopicReply result, HttpRequestBaseTask<ModelWSTopicReply> task) {
                        // Success matches the task argument against the stored request, while the
                        // failure and exception paths compare stateData. A finishing activity gets
                        // no dialog.
                        if (task == mHttpAddWSTopicReply) {
                            if (isFinishing()) {
                                return;
                            }
                            dismissProgressDialog();
                            String message = "回复成功";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                            // The reply count goes up locally only after the server accepts the
                            // reply; the returned model is not used.
                            mReply.setReplyCount(mReply.getReplyCount() + 1);
                            tvReplyCount.setText(mReply.getReplyCount() + "");
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object stateData) {
                        if (stateData == mHttpAddWSTopicReply) {
                            if (isFinishing()) {
                                return;
                            }
                            dismissProgressDialog();
                            String message = "";
                            // With no failure text, the progress dialog is closed but no message
                            // dialog is shown.
                            if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                message = failed.getValue();
                            } else {
                                return;
                            }
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception ex, Object stateData) {
                        if (stateData == mHttpAddWSTopicReply) {
                            if (isFinishing()) {
                                return;
                            }
                            dismissProgressDialog();
                            String message = "";
                            if (ex != null) {
                                // The message carries the exception's class, so a timeout reads
                                // "发布失败,class java.net.SocketTimeoutException".
                                message = "发布失败," + ex.getClass();
                            } else {
                                return;
                            }
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                        }
                    }
                });
    }



    @Override
    protected void initOver() {}

}
