/*
 * Lets a logged-in user bind a phone number by requesting an SMS verification code and then
 * submitting it. ActivityFrame's lifecycle hooks find the views, tint the screen by the stored
 * skin and fill in a prompt. Listeners then keep the clear icon, the get-code colour and the bind
 * button in step with the two inputs. Requesting a code starts a countdown run by mRunnable on
 * mHandler, and the click guard shares its state through mSencond. Each request task is kept in a
 * field so its callbacks can drop responses once that field is replaced or nulled; a successful
 * bind stores the new state and finishes with RESULT_OK.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpBindPhoneViaCode;
import com.soltenor.ytnovel.asynctask.HttpGetPhoneCode;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

public class ActivityBindPhone extends ActivityFrame {

    private ImageView ivBack;
    private EditText etPhone;
    private EditText etCode;
    private Button btnBindCode;
    private TextView tvGetCode;
    private TextView tvPrompt;
    private ImageView ivClear;

    /**
     * The in-flight tasks. Callbacks compare themselves against these fields, so replacing or
     * nulling a field makes the earlier task's response be ignored.
     */
    private HttpGetPhoneCode mHttpGetPhoneCode;
    private HttpBindPhoneViaCode mHttpBindPhoneViaCode;

    /**
     * Seconds left in the resend countdown: -1 before any code is requested, 0 once the countdown
     * has run out, and positive while it runs. The get-code click is ignored while it is above 0.
     */
    private int mSencond = -1;
    /**
     * Each run shows the current count on tvGetCode, decrements it and reposts itself one second
     * later. At 0 or below it pins the value at 0 and shows a retry label instead. Starting from
     * 120, the label shows "120s" down to "1s", then the retry label one tick later.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (mSencond <= 0) {
                mSencond = 0;
                tvGetCode.setText("重新获取");
            } else {
                tvGetCode.setText(mSencond + "s");
                mSencond--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_bind_phone);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        ivBack = findViewById(R.id.ivBack);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        btnBindCode = findViewById(R.id.btnBindCode);
        tvGetCode = findViewById(R.id.tvGetCode);
        tvPrompt = findViewById(R.id.tvPrompt);
        ivClear = findViewById(R.id.ivClear);
    }

    @Override
    protected void setValuesForViews() {
        tvGetCode = findViewById(R.id.tvGetCode);

        // Editor and button backgrounds come from BusinessUtil, so they follow the current theme.
        findViewById(R.id.rlPhone).setBackgroundResource(BusinessUtil.getBindingEditorBg());
        findViewById(R.id.rlCode).setBackgroundResource(BusinessUtil.getBindingEditorBg());
        btnBindCode.setBackgroundResource(BusinessUtil.getBindingButtonBg());

        // Skin values 0, 1, 2, 4 and 5 each get their own status bar and root colour. Any other
        // value, including 3, falls back to the same colour as 0.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin == 0) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor("#f5f5ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f5f5ff"));
        } else if (skin == 1) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor("#f3f8ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f3f8ff"));
        } else if (skin == 2) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor("#f2fbff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f2fbff"));
        } else if (skin == 4) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor("#f7f7ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f7f7ff"));
        } else if (skin == 5) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor("#fff6fa"));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#fff6fa"));
        } else {
            BusinessUtil.setStatusBarColor(this, Color.parseColor("#f5f5ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f5f5ff"));
        }

        // The contact number in the prompt comes from the online config key "nbPhoneQq"; an empty
        // value is replaced by a fixed default number.
        String qq = OnlineConfigManager.getConfigParams(mActivityFrame, "nbPhoneQq");
        String info = "根据《中华人民共和国网络安全法》要求，使用信息发布等互联网服务需要进行身份信息实名验证。为了你的使用体验，请尽快绑定手机号完成实名验证，感谢你的支持和理解。如收不到验证码，请先核实手机是否停机，没停机请加QQ：" + (qq.length() == 0 ? "123456789" : qq) + "。";
        tvPrompt.setText(info);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keeps the phone-dependent UI in sync on every edit. The clear icon shows only when there
        // is text, the get-code label turns the selected colour only for a valid number, and the
        // bind button is enabled only when both fields are non-empty. The colour is only a hint;
        // the click handlers validate again.
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String phone = etPhone.getText().toString();
                if (phone.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }

                if (MethodsUtil.isPhoneNum(phone)) {
                    tvGetCode.setTextColor(BusinessUtil.getSelectedColor());
                } else {
                    tvGetCode.setTextColor(Color.parseColor("#888888"));
                }

                String code = etCode.getText().toString();

                if (phone.length() > 0 && code.length() > 0) {
                    btnBindCode.setEnabled(true);
                } else {
                    btnBindCode.setEnabled(false);
                }
            }
        });

        // The code field only affects the bind button, using the same both-non-empty rule as the
        // phone watcher.
        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String phone = etPhone.getText().toString();
                String code = etCode.getText().toString();

                if (phone.length() > 0 && code.length() > 0) {
                    btnBindCode.setEnabled(true);
                } else {
                    btnBindCode.setEnabled(false);
                }
            }
        });

        // Requires a bound account, an expired countdown and a valid phone number, checked in that
        // order. A login prompt or a toast is shown for the first and third failures, while a
        // running countdown silently ignores the tap. The first request is sent with type 0.
        tvGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //检查登陆状态
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                if (mSencond > 0) {
                    return;
                }

                final String phone = etPhone.getText().toString();

                if (!MethodsUtil.isPhoneNum(phone)) {
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                    return;
                }

                startRequestCode(phone, 0);
            }
        });

        // The button is enabled on any non-empty input, so the real checks happen here: a bound
        // account, a valid phone number, and a code of exactly 6 characters. A 5-character code,
        // for example, gets a toast and no request. The keyboard is hidden before the request
        // starts.
        btnBindCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //检查登陆状态
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                String phone = etPhone.getText().toString();

                if (!MethodsUtil.isPhoneNum(phone)) {
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                    return;
                }

                String code = etCode.getText().toString();

                if (code.length() != 6) {
                    MethodsUtil.showCenterToast("请输入正确的验证码");
                    return;
                }

                MethodsUtil.hideKeybord(mActivityFrame);

                startBindCode(phone, code);
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Emptying the text triggers the phone watcher, which hides this icon and disables
                // the bind button.
                if (etPhone.getText().toString().length() > 0) {
                    etPhone.setText("");
                }
            }
        });
    }

    @Override
    protected void initOver() {

    }

    /**
     * Back always goes through a confirmation dialog. Confirming finishes with RESULT_OK, the same
     * result a successful bind returns; the other button only closes the dialog.
     */
    @Override
    public void onBackPressed() {

        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要退出绑定吗？", "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                setResult(RESULT_OK);
                finish();
            }
        }, "点错了", null, true);
    }

    //获取验证码
    private void startRequestCode(final String phone, int type) {
        // Cancelling the progress dialog nulls mHttpGetPhoneCode, so the pending task's callbacks
        // fail the identity check and do nothing.
        showProgressDialog("正在发送请求...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetPhoneCode = null;
            }
        });
        mHttpGetPhoneCode = HttpGetPhoneCode.runTask(phone, type, new HttpRequestBaseTask.OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                // The isFinishing check comes first, so no dialog is shown or dismissed on an
                // activity being torn down. The identity check then drops responses from cancelled
                // or superseded tasks.
                if (isFinishing()) {
                    return;
                }
                if (mHttpGetPhoneCode != task) {
                    return;
                }
                dismissProgressDialog();
                // Restarts the countdown from 120. Removing any pending run first keeps a single
                // ticking chain, so the count does not drop twice per second.
                mSencond = 120;
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
            }

            @Override
            public void responseFailed(ModelHttpFailed error, Object tag) {
                if (isFinishing()) {
                    return;
                }
                if (mHttpGetPhoneCode != tag) {
                    return;
                }
                dismissProgressDialog();
                // A failure without message text closes the progress dialog and shows nothing
                // else.
                if (error == null || error.getValue() == null || error.getValue().length() <= 0) {
                    return;
                }
                // Error code "1" turns the server message into a yes/no question; answering yes
                // repeats the request for the same phone with type 1. Any other code just shows
                // the message.
                if (error.getErrorCode() != null && error.getErrorCode().equals("1")) {
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", error.getValue(), "是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRequestCode(phone, 1);
                        }
                    }, "否", null, true);
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception error, Object tag) {
                if (isFinishing()) {
                    return;
                }
                if (mHttpGetPhoneCode != tag) {
                    return;
                }
                dismissProgressDialog();
                if (error == null) {
                    return;
                }
                // Only the exception's class is shown, prefixed with a failure label.
                String info = "获取失败," + error.getClass();
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", info, "知道了", null, true);
            }

            // Left empty; results are handled in the overload that also receives the task.
            @Override
            public void responseSuccess(String data) {
            }
        });
    }

    //绑定手机号
    private void startBindCode(String phone, String code) {
        showProgressDialog("正在发送请求...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBindPhoneViaCode = null;
            }
        });
        // Uses the same cancel-and-identity-check pattern as the code request, keyed on
        // mHttpBindPhoneViaCode.
        mHttpBindPhoneViaCode = HttpBindPhoneViaCode.runTask(phone, code, new HttpRequestBaseTask.OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                if (mHttpBindPhoneViaCode != task) {
                    return;
                }
                dismissProgressDialog();
                // On success, the cached user info and the "nBPhone" preference are both set to 0
                // before returning RESULT_OK, so the in-memory and stored values agree.
                AccountManager.getInstance().getUserInfo().setNBPhone(0);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void responseFailed(ModelHttpFailed error, Object tag) {
                if (isFinishing()) {
                    return;
                }
                if (mHttpBindPhoneViaCode != tag) {
                    return;
                }
                dismissProgressDialog();
                if (error == null || error.getValue() == null || error.getValue().length() <= 0) {
                    return;
                }
                // Unlike the code request, bind failures have no error-code branch; any non-empty
                // message is shown with a single button.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception error, Object tag) {
                if (isFinishing()) {
                    return;
                }
                if (mHttpBindPhoneViaCode != tag) {
                    return;
                }
                dismissProgressDialog();
                if (error == null) {
                    return;
                }
                String info = "绑定失败," + error.getClass();
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", info, "知道了", null, true);
            }

            @Override
            public void responseSuccess(String data) {
            }
        });
    }
}
