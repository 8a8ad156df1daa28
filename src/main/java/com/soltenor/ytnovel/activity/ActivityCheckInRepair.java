/*
 * On open, initOver asks the server for repair information and shows the returned text, revealing
 * the repair button only after a successful load. The button leads through the phone check, then a
 * confirm dialog, then startRepairRequest. That method allows one HttpCheckInRepair at a time by
 * holding its handle. Each repair callback first checks that its task is still current, then
 * clears the handle so a new try is possible.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpCheckInRepair;
import com.soltenor.ytnovel.asynctask.HttpGetCheckInRepair;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

/**
 * 补签: shows what the server says about the missed check-ins and offers to repair them. A
 * successful repair returns RESULT_OK, so ActivityCheckIn reloads its status.
 */
public class ActivityCheckInRepair extends ActivityFrame {

    private TextView tvPrompt;
    private Button btnRepair;
    /**
     * Non-null while a repair request is in flight; cancelling the progress dialog clears it, and
     * callbacks of a cleared task are ignored.
     */
    private HttpCheckInRepair mHttpCheckInRepair;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_check_in_repair);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        btnRepair = (Button) findViewById(R.id.btnRepair);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("补签");
        BusinessUtil.setButtonBackground(btnRepair);
    }

    @Override
    protected void setListeners() {
        btnRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same gate as checking in.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                // The repair starts only after the user confirms.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要补签吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRepairRequest();
                    }
                }, "取消", null, true);
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        requestRepairInfo();
    }

    private void requestRepairInfo() {
        tvPrompt.setText("正在获取补签信息...");
        // The button stays hidden until the information has loaded.
        btnRepair.setVisibility(View.GONE);
        // There is no cancel handler, and these callbacks check only isFinishing, so a late answer
        // still updates the prompt.
        showProgressDialog("正在刷新...", null);
        HttpGetCheckInRepair.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                tvPrompt.setText(value);
                btnRepair.setVisibility(View.VISIBLE);
            }

            @Override
            public void responseSuccess(String value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // A generic failure text is set first and replaced by the server's message when
                // that is non-empty.
                tvPrompt.setText("获取补签信息失败");
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    tvPrompt.setText(failed.getValue());
                }
            }

            @Override
            public void responseException(Exception exception, Object extra) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                tvPrompt.setText("获取补签信息失败,请检查网络");
            }
        });
    }

    private void startRepairRequest() {
        // A second tap while a request is pending does nothing. The handle is cleared on every
        // reported outcome and on cancel.
        if (mHttpCheckInRepair != null) {
            return;
        }
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpCheckInRepair = null;
            }
        });
        mHttpCheckInRepair = HttpCheckInRepair.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                // After a cancel the handle is null, or points to a newer task, so a result from
                // an abandoned request is ignored.
                if (isFinishing() || mHttpCheckInRepair != task) {
                    return;
                }
                // Clearing the handle lets a later repair run.
                mHttpCheckInRepair = null;
                dismissProgressDialog();
                btnRepair.setVisibility(View.GONE);
                // The result is set before the dialog, so it is in place when the dialog's button
                // calls finish().
                setResult(RESULT_OK);
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", value, "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }

            @Override
            public void responseSuccess(String value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                if (isFinishing() || mHttpCheckInRepair != extra) {
                    return;
                }
                mHttpCheckInRepair = null;
                dismissProgressDialog();
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception exception, Object extra) {
                if (isFinishing() || mHttpCheckInRepair != extra) {
                    return;
                }
                mHttpCheckInRepair = null;
                dismissProgressDialog();
                // Shows the failure text followed by the exception's class; nothing is shown when
                // the exception is null.
                if (exception != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "补签失败," + exception.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
