/*
 * Shows the account-cancellation notice and, once the user confirms in a dialog, sends a cancel
 * request through HttpApplyCancelAccount. The lifecycle hooks from ActivityFrame set the layout,
 * find the views, fill in the prompt and attach the click listener. The confirmation dialog calls
 * startRequest, which shows a cancelable progress dialog and keeps the running task in
 * mHttpApplyCancelAccount. Each response callback drops its result if the activity is finishing or
 * the task is no longer the stored one. On success it clears the local login state and
 * preferences, returns RESULT_OK, finishes, and shows the server message on whichever activity is
 * then on top.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpApplyCancelAccount;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.PreferencesRemarkUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

public class ActivityCancelAccount extends ActivityFrame {
    private TextView tvPrompt;
    private Button btnApply;

    /**
     * Holds the current request. Each startRequest replaces it, and cancelling the progress dialog
     * sets it to null, so callbacks from an earlier or abandoned task fail the identity check and
     * are ignored.
     */
    private HttpApplyCancelAccount mHttpApplyCancelAccount;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_cancel_account);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initViews() {
        btnApply = (Button) findViewById(R.id.btnApply);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setValuesForViews() {
        // Day count used in the fourth prompt item when the online config returns an empty string
        // for cancelAccountDay; for example, an empty value makes the text read "15天内".
        final String DEFAULT_CANCEL_ACCOUNT_DAY = "15";

        String cancelAccountDay = OnlineConfigManager.getConfigParams(mActivityFrame, "cancelAccountDay");

        if (cancelAccountDay.length() == 0)
            cancelAccountDay = DEFAULT_CANCEL_ACCOUNT_DAY;

        String s = "1，帐号注销后无法恢复，请谨慎操作。\n" +
                "2，帐号注销后该帐号下发布的所有未下架和未删除的内容将匿名化处理。\n" +
                "3，帐号注销后该帐号中所有购买记录、充值记录、私信记录等将会被全部清除，若还有未消耗的阅币、点赞票、未过期的会员，也将一并清空。\n" +
                "4，" + cancelAccountDay + "天内再次登录该帐号，注销申请将自动失效。";

        tvPrompt.setText(s);

        BusinessUtil.setButtonBackground(btnApply);
    }

    @Override
    protected void setListeners() {
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request starts only from the positive button; the other button gets a null
                // listener, so choosing it sends nothing.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确认要申请注销当前登录帐号吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequest();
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
    }

    private void startRequest() {
        // Cancelling the progress dialog does not stop the task. It only clears the stored
        // reference, so the task's later callbacks no longer match and are skipped.
        showProgressDialog("正在请求数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpApplyCancelAccount = null;
            }
        });

        mHttpApplyCancelAccount = HttpApplyCancelAccount.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String s, HttpRequestBaseTask<String> task) {
                // The identity check discards results from a task the user abandoned or that a
                // newer request replaced, and also any result that arrives while the screen is
                // closing.
                if (isFinishing() || task != mHttpApplyCancelAccount) {
                    return;
                }

                // 进行注销操作
                {
                    // Resets the signed-in state held by several managers and by the preferences.
                    // String ids become "", nickName becomes null, and the numeric and boolean
                    // flags, including userId, go to 0 or false.
                    UserManager.getInstance().logout();
                    PushManager.getInstance().logout();
                    CompCodeManager.getInstance().resetRoom(null);
                    GlobalManager.getInstance().setTopicBlackListArray(null);
                    // 清空本地配置
                    PreferencesRemarkUtil.getInstance(MyApp.mInstance).clear();
                    // 清空昵称备注列表
                    GlobalManager.getInstance().getRemarkUsers().clear();
                    AccountManager.getInstance().setUserInfo(null);
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip", false);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
                }

                dismissProgressDialog();

                // RESULT_OK lets the calling screen know the cancellation succeeded, so it can
                // react to the cleared account.
                setResult(RESULT_OK);

                finish();

                // This activity has already finished, so the server message s is shown after 800
                // ms on the activity found on top at that moment; if there is none, nothing is
                // shown.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityFrame topActivity = BusinessUtil.getTopActivity();

                        if (topActivity != null)
                            DialogUtil.showOneButtonDialog(topActivity, "提示", "" + s, "知道了", null, true);
                    }
                }, 800);
            }

            @Override
            public void responseSuccess(String s) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failValue, Object task) {
                if (isFinishing() || task != mHttpApplyCancelAccount) {
                    return;
                }

                dismissProgressDialog();

                // A dialog appears only for a non-null failure value with non-empty text;
                // otherwise the progress dialog just closes.
                if (failValue != null) {
                    if (failValue.getValue() != null && failValue.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failValue.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || task != mHttpApplyCancelAccount) {
                    return;
                }

                dismissProgressDialog();

                if (e != null) {
                    try {
                        // Only the exception's class name is shown to the user, not its message.
                        String s = "" + String.valueOf(e.getClass());
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", s, "知道了", null, true);
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
