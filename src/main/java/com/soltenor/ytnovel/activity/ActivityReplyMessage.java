/*
 * Shows a screen for answering a private message and sends the typed reply to one of six reply
 * services, chosen by the message's type code. The ModelMessagePrivate read from the launching
 * Intent is shared by every step: initValues turns its type into a character limit,
 * setValuesForViews applies that limit, and the send button passes the text to startReply.
 * startReply shows a cancellable progress dialog, starts the matching Http task and keeps the
 * returned task in a field. The task's callbacks act only while that field still holds the same
 * task, so a cancelled or superseded request has no effect on the screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpAddCircleTopicReply;
import com.soltenor.ytnovel.asynctask.HttpAddCommentReply;
import com.soltenor.ytnovel.asynctask.HttpAddTopicReply;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.http.HttpAddAudioBookCommentReply;
import com.soltenor.ytnovel.audios.model.ModelAudioBookCommentReply;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.model.ModelMessagePrivate;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.readsns.HttpAddRSTopicReply;
import com.soltenor.ytnovel.readsns.ModelRSTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.writesns.HttpAddWSTopicReply;
import com.soltenor.ytnovel.writesns.ModelWSTopicReply;

/**
 * 回复私信界面
 */
public class ActivityReplyMessage extends ActivityFrame {

    /**
     * Intent extra key under which the launcher must put a serializable ModelMessagePrivate; if it
     * is absent, getSerializableExtra returns null and initValues fails on the first getType call.
     */
    public final static String MESSAGE = "message";
    
    /**
     * The message being answered; its type picks both the length limit and the request branch, and
     * its ids, floor, nickname and content become request parameters.
     */
    private ModelMessagePrivate message;
    
    private EditText etContent;
    private TextView tvWordCount;
    
    /**
     * Maximum reply length in characters, fixed once in initValues; setValuesForViews and the text
     * watcher read it, so initValues has to run before both.
     */
    private int maxWord;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_reply_message);
    }

    @Override
    protected void initValues() {
        // Casts the serializable extra without a type check, so a value of any other class under
        // MESSAGE throws ClassCastException here.
        message = (ModelMessagePrivate) getIntent().getSerializableExtra(MESSAGE);
        // 按消息类型限制回复字数
        maxWord = 200;
        // Limits by type: 4 gives 5000, 5 gives 1000, 0, 1, 6 and 7 give 1200, and every other
        // type, including 2 and 3, keeps the default 200; for example a type 5 message gets a
        // 1000-character box and a "0/1000" counter.
        if (message.getType() == 4) {
            maxWord = 5000;
        } else if (message.getType() == 5) {
            maxWord = 1000;
        } else if (message.getType() == 0 || message.getType() == 1
                || message.getType() == 6 || message.getType() == 7) {
            maxWord = 1200;
        }
        
    }

    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
    }

    @Override
    protected void setValuesForViews() {
        // The title and the right-hand button are fields of the base screen; this makes the right
        // button the send action wired up in setListeners.
        tvTitle.setText("回复消息");
        
        btnRight.setText("发 送");
        btnRight.setVisibility(View.VISIBLE);

        // LengthFilter refuses typed or pasted characters past maxWord, so the text handed to
        // startReply never exceeds the limit and the counter never goes above it.
        etContent.setFilters(new InputFilter[] {
                new LengthFilter(maxWord)
        });
        // Hint and counter are built from the same maxWord, so for a type 0 message they read
        // "1200字内" and "0/1200".
        etContent.setHint(maxWord + "字内");
        tvWordCount.setText("0/" + maxWord);
    }
    
    @Override
    protected void initOver() {

    }

    @Override
    protected void setListeners() {
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts UTF-16 chars, the same unit LengthFilter limits, so the counter and the
                // filter agree; typing 12 characters in a type 4 reply shows "12/5000".
                tvWordCount.setText((s.toString().length() + "") + "/" + maxWord);
            }
        });
        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When this check returns true the send is dropped without the empty-content check
                // or any request.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                // Rejects only a zero-length text; a reply made only of spaces still reaches
                // startReply.
                if (etContent.getText().toString().length() == 0) {
                    MethodsUtil.showToast("内容不能为空");
                    return;
                }
                // Reads the text again rather than caching it, so the request carries exactly what
                // the box holds at the moment of the tap.
                startReply(etContent.getText().toString());
            }
        });
    }
    
    
    @Override
    protected void setAdapters() {

    }

    /**
     * Each field holds the task of the latest request for one branch and is the identity token the
     * callbacks compare against; a dialog cancel sets it to null, so late callbacks from that
     * request no longer match.
     */
    private HttpAddCommentReply mAddCommentReply;
    private HttpAddRSTopicReply mHttpAddRSTopicReply;
    private HttpAddWSTopicReply mHttpAddWSTopicReply;
    private HttpAddAudioBookCommentReply mHttpAddAudioBookCommentReply;
    private HttpAddTopicReply mAddTopicReply;
    private HttpAddCircleTopicReply mAddCircleTopicReply;
    
    /**
     * Dispatches on message type to one of six request branches; a type with no branch, such as 8,
     * does nothing, with no dialog and no message. Each branch repeats one pattern: show the
     * dialog, start the task, store it, then finish on success or show a dialog on failure.
     */
    private void startReply(String content){
        
        // Types 0 and 1 share this branch and send the book id, floor, comment id and the sender's
        // id, nickname and original content, with the numeric ids turned into strings by
        // concatenation with "".
        if(message.getType()==0 || message.getType()==1){//回复评论
            
            // Cancelling the dialog only clears the stored task; the request itself is not stopped
            // here, but its later callbacks fail the identity check and are ignored.
            showProgressDialog("正在发送请求...", new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    mAddCommentReply=null;
                }
            });
            
            mAddCommentReply = HttpAddCommentReply.runTask(message.getBookId() + "", content,
                    message.getFloor(), message.getCommentId() + "", message.getFromUserId() + "", message.getNickName(), message.getContent(),
                    new OnHttpRequestListener<ModelCommentReply>() {

                        // Left empty; only the overload that also receives the task does any work,
                        // because it can compare that task with the stored field.
                        @Override
                        public void responseSuccess(ModelCommentReply vo) {

                        }

                        @Override
                        public void responseSuccess(ModelCommentReply vo, HttpRequestBaseTask<ModelCommentReply> task) {
                            // Drops the result when the field was cleared by a cancel or now holds
                            // a newer request, so a stale success cannot close the screen.
                            if(task!=mAddCommentReply){
                                return;
                            }
                            // Closes the progress dialog before finishing the activity, then shows
                            // the success toast.
                            dismissProgressDialog();
                            finish();
                            MethodsUtil.showToast("回复成功");                        
                        }

                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object requestObj) {
                            // Identity check on requestObj, the same guard as on success; the
                            // progress dialog always closes for a matching request, but the
                            // explanation dialog appears only when the server message is
                            // non-empty.
                            if (requestObj == mAddCommentReply) {// 确定这个请求是自己发起的请求
                                dismissProgressDialog();
                                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",failed.getValue(), "知道了", null, true);
                                }
                            }
                        }

                        @Override
                        public void responseException(Exception e, Object requestObj) {
                            if (requestObj == mAddCommentReply) {
                                dismissProgressDialog();
                                if (e != null) {
                                    // Class.toString yields "class " plus the full name, so a
                                    // timeout shows "发布失败,class java.net.SocketTimeoutException";
                                    // a null exception only closes the progress dialog.
                                    String msg = "发布失败," + e.getClass();
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",msg, "知道了", null, true);
                                }
                            }

                        }
                    });
        
        } else if(message.getType()==4){//回复书圈 作家社区
            
            // Type 4 branch; same cancel contract as the comment branch, clearing
            // mHttpAddWSTopicReply so its later callbacks are ignored.
            showProgressDialog("正在发送请求...", new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    mHttpAddWSTopicReply=null;
                }
            });
            
            // Topic branches pass the topic id as a string, but pass the sender id without
            // conversion, unlike the comment branches.
            mHttpAddWSTopicReply = HttpAddWSTopicReply.runTask(content, message.getFloor(), message.getTopicId() + "",
                    message.getFromUserId(), message.getNickName(), message.getContent(),
                    new OnHttpRequestListener<ModelWSTopicReply>() {
                        
                        @Override
                        public void responseSuccess(ModelWSTopicReply vo) {
                            
                        }
                        
                        @Override
                        public void responseSuccess(ModelWSTopicReply vo,
                                HttpRequestBaseTask<ModelWSTopicReply> task) {
                            if(task!=mHttpAddWSTopicReply)return;
                            // Skips all UI work once the activity is closing, so no dialog is
                            // dismissed or shown on a screen that is going away.
                            if(isFinishing())return;
                            dismissProgressDialog();
                            finish();
                            MethodsUtil.showToast("回复成功");
                        }
                        
                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object requestObj) {
                            if (requestObj == mHttpAddWSTopicReply) {// 确定这个请求是自己发起的请求
                                // Same closing guard on failure, placed after the identity check,
                                // so a stale request returns before isFinishing is consulted.
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",failed.getValue(), "知道了", null, true);
                                }
                            }
                        }
                        
                        @Override
                        public void responseException(Exception e, Object requestObj) {
                            if (requestObj == mHttpAddWSTopicReply) {
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (e != null) {
                                    String msg = "发布失败," + e.getClass();
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",msg, "知道了", null, true);
                                }
                            }
                            
                        }
                    });
        
        } else if(message.getType()==5){//回复书圈 书评区
            
            // Type 5 branch, structured like the type 4 one but with its own field and task class.
            showProgressDialog("正在发送请求...", new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    mHttpAddRSTopicReply=null;
                }
            });
            
            // The first argument is passed as null here; the other arguments follow the same order
            // as the type 4 call.
            mHttpAddRSTopicReply = HttpAddRSTopicReply.runTask(null, content, message.getFloor(), message.getTopicId() + "",
                    message.getFromUserId(), message.getNickName(), message.getContent(),
                    new OnHttpRequestListener<ModelRSTopicReply>() {
                        
                        @Override
                        public void responseSuccess(ModelRSTopicReply vo) {
                            
                        }
                        
                        @Override
                        public void responseSuccess(ModelRSTopicReply vo,
                                HttpRequestBaseTask<ModelRSTopicReply> task) {
                            // Same two guards as type 4: a stale or cancelled task returns first,
                            // then a closing activity.
                            if(task!=mHttpAddRSTopicReply)return;
                            if(isFinishing())return;
                            dismissProgressDialog();
                            finish();
                            MethodsUtil.showToast("回复成功");
                        }
                        
                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object requestObj) {
                            if (requestObj == mHttpAddRSTopicReply) {// 确定这个请求是自己发起的请求
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",failed.getValue(), "知道了", null, true);
                                }
                            }
                        }
                        
                        @Override
                        public void responseException(Exception e, Object requestObj) {
                            if (requestObj == mHttpAddRSTopicReply) {
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (e != null) {
                                    String msg = "发布失败," + e.getClass();
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",msg, "知道了", null, true);
                                }
                            }
                            
                        }
                    });
        
        } else if(message.getType()==2){//回复主题
            
            // Type 2 branch; its default 200-character limit from initValues applies to the
            // content sent here.
            showProgressDialog("正在发送请求...", new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    mAddTopicReply=null;
                }
            });
            
            // Parameters follow the same order as the type 4 and 5 calls, with ModelTopicReply as
            // the result type.
            mAddTopicReply = HttpAddTopicReply.runTask(content, message.getFloor(), message.getTopicId() + "",
                    message.getFromUserId(), message.getNickName(), message.getContent(),
                    new OnHttpRequestListener<ModelTopicReply>() {
                        
                        @Override
                        public void responseSuccess(ModelTopicReply vo) {
                            
                        }
                        
                        @Override
                        public void responseSuccess(ModelTopicReply vo,
                                HttpRequestBaseTask<ModelTopicReply> task) {
                            // Identity guard against mAddTopicReply, then the closing guard, in
                            // the same order as the other topic branches.
                            if(task!=mAddTopicReply)return;
                            if(isFinishing())return;
                            dismissProgressDialog();
                            finish();
                            MethodsUtil.showToast("回复成功");
                        }
                        
                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object requestObj) {
                            if (requestObj == mAddTopicReply) {// 确定这个请求是自己发起的请求
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",failed.getValue(), "知道了", null, true);
                                }
                            }
                        }
                        
                        @Override
                        public void responseException(Exception e, Object requestObj) {
                            if (requestObj == mAddTopicReply) {
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (e != null) {
                                    String msg = "发布失败," + e.getClass();
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",msg, "知道了", null, true);
                                }
                            }
                            
                        }
                    });
        
        } else if(message.getType()==3){//回复圈子
                    
            // Type 3 branch; like type 2 it keeps the 200-character default limit.
            showProgressDialog("正在发送请求...", new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mAddCircleTopicReply=null;
                }
            });
            
            // Uses its own task class but the same ModelTopicReply result type as type 2, and
            // keeps its own field so the two branches' callbacks never match each other.
            mAddCircleTopicReply = HttpAddCircleTopicReply.runTask(content, message.getFloor(), message.getTopicId() + "",
                    message.getFromUserId(), message.getNickName(), message.getContent(),
                    new OnHttpRequestListener<ModelTopicReply>() {

                        @Override
                        public void responseSuccess(ModelTopicReply vo) {

                        }

                        @Override
                        public void responseSuccess(ModelTopicReply vo,
                                HttpRequestBaseTask<ModelTopicReply> task) {
                            // Compares with mAddCircleTopicReply, so a result from a type 2
                            // request cannot finish this branch.
                            if(task!=mAddCircleTopicReply)return;
                            if(isFinishing())return;
                            dismissProgressDialog();
                            finish();
                            MethodsUtil.showToast("回复成功");
                        }

                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object requestObj) {
                            if (requestObj == mAddCircleTopicReply) {// 确定这个请求是自己发起的请求
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",failed.getValue(), "知道了", null, true);
                                }
                            }
                        }

                        @Override
                        public void responseException(Exception e, Object requestObj) {
                            // The progress dialog closes only for the matching request; otherwise
                            // the exception is ignored.
                            if (requestObj == mAddCircleTopicReply) {
                                if(isFinishing())return;
                                dismissProgressDialog();
                                if (e != null) {
                                    String msg = "发布失败," + e.getClass();
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",msg, "知道了", null, true);
                                }
                            }

                        }
                    });
        } else if(message.getType()==6 || message.getType()==7){//有声书回复评论
            
            // Cancelling clears mHttpAddAudioBookCommentReply, so a response that arrives later
            // fails the identity check.
            showProgressDialog("正在发送请求...", new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mHttpAddAudioBookCommentReply=null;
                }
            });
            
            mHttpAddAudioBookCommentReply = HttpAddAudioBookCommentReply.runTask(message.getBookId()+"", content, message.getFloor(), message.getCommentId()+"", message.getFromUserId()+"", message.getNickName(), message.getContent(),
                    new OnHttpRequestListener<ModelAudioBookCommentReply>() {

                        @Override
                        public void responseSuccess(ModelAudioBookCommentReply vo) {

                        }

                        @Override
                        public void responseSuccess(ModelAudioBookCommentReply vo,
                                HttpRequestBaseTask<ModelAudioBookCommentReply> task) {
                            // Only a stale or cancelled task is rejected here; like the type 0 and
                            // 1 branch, there is no isFinishing guard before dismissing and
                            // finishing.
                            if(task!=mHttpAddAudioBookCommentReply){
                                return;
                            }
                            dismissProgressDialog();
                            finish();
                            MethodsUtil.showToast("回复成功");
                        }

                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object requestObj) {
                            // A failure whose value is null or empty closes the progress dialog
                            // and shows nothing else, leaving the typed text in place for another
                            // attempt.
                            if (requestObj == mHttpAddAudioBookCommentReply) {// 确定这个请求是自己发起的请求
                                dismissProgressDialog();
                                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",failed.getValue(), "知道了", null, true);
                                }
                            }
                        }

                        @Override
                        public void responseException(Exception e, Object requestObj) {
                            if (requestObj == mHttpAddAudioBookCommentReply) {
                                dismissProgressDialog();
                                if (e != null) {
                                    // Builds the same "发布失败," plus class name text as the other
                                    // branches, and shows it in a one-button dialog.
                                    String msg = "发布失败," + e.getClass();
                                    DialogUtil.showOneButtonDialog(mActivityFrame,
                                            "提示",msg, "知道了", null, true);
                                }
                            }

                        }
                    });
        }
    }
}
