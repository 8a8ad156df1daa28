/*
 * Collects feedback text and an optional contact, then submits them as one HttpAddFeedBack task
 * when the title-bar button is tapped. The click handler checks the length and the network before
 * doSubmit runs. doSubmit opens a cancellable progress dialog and keeps the running task in
 * mHttpAddFeedBack. Every callback compares its task with that field and returns early on a
 * mismatch or a finishing screen. On success the server's text is shown, and dismissing that
 * dialog ends the screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpAddFeedBack;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * name: ActivityFeedBack
 * describe: 意见反馈. Open to everyone, logged in or not; the text (at least 5 characters) and an
 * optional contact go to the server, whose reply is shown before the screen closes.
 */
public class ActivityFeedBack extends ActivityFrame {

    private EditText etContent;
    private EditText etContact;
    /**
     * Holds the only submission whose results are still wanted; null after the progress dialog is
     * cancelled.
     */
    private HttpAddFeedBack mHttpAddFeedBack;//提交反馈任务

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_feed_back);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        etContact = (EditText) findViewById(R.id.etContact);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("意见反馈");
        btnRight.setText("提交");
        btnRight.setVisibility(View.VISIBLE);
        etContent.requestFocus();
    }

    @Override
    protected void setListeners() {
        //提交的点击事件
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed length is checked, so five spaces around two characters counts as two
                // and is rejected.
                if (etContent.getText().toString().trim().length() < 5) {
                    MethodsUtil.showToast("反馈内容不能少于5个字哦");
                    return;
                }
                // Checked after the text so an empty form gets the content hint first; no task
                // starts while offline.
                if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) {
                    MethodsUtil.showToast("请检查网络");
                    return;
                }
                doSubmit();
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }

    private void doSubmit() {
        showProgressDialog("正在提交数据,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled task's later callbacks fail the identity checks below.
                mHttpAddFeedBack = null;
            }
        });
        // The raw, untrimmed text of both fields is sent; an empty contact goes as an empty
        // string.
        mHttpAddFeedBack = HttpAddFeedBack.runTask(etContent.getText().toString(), etContact.getText().toString(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // A task started before a cancel no longer matches the field, so its result
                // neither closes the dialog nor ends the screen.
                if (isFinishing() || mHttpAddFeedBack != task) {
                    return;
                }
                MethodsUtil.hideKeybord(mActivityFrame);
                dismissProgressDialog();
                // The screen closes only through this dialog's button, after the user has read the
                // server's reply.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }

            @Override
            public void responseSuccess(String result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpAddFeedBack != task) {
                    return;
                }
                dismissProgressDialog();
                // With no message from the server, only the progress dialog closes and the screen
                // stays open for another try.
                if (!(failed == null || failed.getValue() == null || failed.getValue().length() <= 0)) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpAddFeedBack != task) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    // Only the exception's class is shown, prefixed with the failure text.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "提交失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
