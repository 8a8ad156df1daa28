/*
 * Drives a login screen where the user signs in with an account number and password, or switches
 * to phone, QQ or WeChat login. The privacy-consent checkbox is stored only as the "0"/"1" tag on
 * tvYinSi, and the password, QQ and WeChat paths all read that tag before going further. A
 * password login first checks that neither field is empty and that consent is given; without
 * consent it shows a privacy dialog whose agree button sets the tag and sends the request. A
 * request's callbacks act only while mHttpLoginByPassword still holds that task, and the page
 * closes on login success or when AccountManager reports a successful bind.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpLoginByPassword;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.PhoneLoginManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * 密码登录页面
 */
public class ActivityLoginByPassword extends ActivityFrame implements AccountManager.OnBindListener {

    private ImageView ivBack;// 左上角返回按钮
    private EditText etYtNumber;// YT帐号
    private EditText etNewPassword;// 密码
    private TextView tvYinSi;// 登录之前需要阅读并同意隐私政策和服务协议
    private Button btnConfirm;// 登录

    /**
     * Also marks which request is current: callbacks compare their task against this field, so
     * setting it to null or starting a new request makes late responses from an older task be
     * ignored.
     */
    private HttpLoginByPassword mHttpLoginByPassword;// 请求登录

    @Override
    protected void setMyContentView() {
        this.setContentView(R.layout.yt_activity_login_by_password);
    }

    @Override
    protected void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        tvYinSi =(TextView)findViewById(R.id.tvYinSi);
        // Must run after tvYinSi is found, because it fills that view and sets its starting
        // consent tag to "0".
        initYinSiPrompt();
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setValuesForViews() {
        // The two input fields are looked up here rather than in initViews, so the click handlers
        // set in setListeners assume this method has already run.
        etYtNumber = (EditText) findViewById(R.id.etYtNumber);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        findViewById(R.id.rlYtNumber).setBackgroundResource(BusinessUtil.getBindingEditorBg());
        findViewById(R.id.rlNewPassword).setBackgroundResource(BusinessUtil.getBindingEditorBg());
        btnConfirm.setBackgroundResource(BusinessUtil.getBindingButtonBg());

        // Skin values 0, 1, 2, 4 and 5 each set their own status bar and root background colour;
        // any other value, 3 included, uses the same colour as 0.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
        if (skin==0) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor( "#f5f5ff" ));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f5f5ff"));
        } else if (skin==1) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor( "#f3f8ff" ));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f3f8ff"));
        } else if (skin==2) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor( "#f2fbff" ));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f2fbff"));
        } else if (skin==4) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor( "#f7f7ff" ));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f7f7ff"));
        } else if (skin==5) {
            BusinessUtil.setStatusBarColor(this, Color.parseColor( "#fff6fa" ));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#fff6fa"));
        } else {
            BusinessUtil.setStatusBarColor(this, Color.parseColor( "#f5f5ff" ));
            findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f5f5ff"));
        }
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty checks come first, so an empty field is reported even when consent has not
                // been given; only with both fields filled does the consent tag decide between
                // sending the request and showing the privacy dialog.
                String ytNumber = etYtNumber.getText().toString();
                String password = etNewPassword.getText().toString();
                if (ytNumber.length() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "YT帐号不能为空", "知道了", null, true);
                } else if (password.length() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "密码不能为空", "知道了", null, true);
                } else {
                    // A null tag counts as not agreed, the same as "0"; any other tag, in practice
                    // "1", lets the request go.
                    if (tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")) {
                        startRequest(ytNumber,password);
                    } else {
                        showPrivacyDialog();
                    }
                }
            }
        });

        findViewById(R.id.tvPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other login buttons this does not check consent, and it closes this
                // page after handing over to phone login.
                PhoneLoginManager.getInstance().jumpToPhoneLogin(false,mActivityFrame);
                finish();
            }
        });

        findViewById(R.id.tvQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")) {
                    // QQ and WeChat login need the consent tag just like password login, but they
                    // show a plain reminder instead of the agree dialog.
                    AccountManager.getInstance().login(mActivityFrame,false);
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请先阅读并勾选同意《服务协议》和《隐私政策》", "知道了", null, true);
                }
            }
        });

        findViewById(R.id.tvWX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")) {
                    AccountManager.getInstance().weiXinOauth(mActivityFrame,false);
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请先阅读并勾选同意《服务协议》和《隐私政策》", "知道了", null, true);
                }
            }
        });

        // Registers this page for bind results; onDestroy removes it again, so the listener list
        // keeps no reference to a destroyed page.
        AccountManager.getInstance().getBindListeners().add(this);
    }

    @Override
    protected void initOver() {
        PhoneLoginManager.getInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().getBindListeners().remove(this);
    }

    /**
     * 开始请求
     */
    private void startRequest(String ytNumber,String password) {
        // Cancelling the progress dialog clears the current-task field, so a response that arrives
        // afterwards fails the identity check and nothing is shown.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpLoginByPassword = null;
            }
        });
        mHttpLoginByPassword = HttpLoginByPassword.runTask(ytNumber, password, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
            @Override
            public void responseSuccess(ModelUserInfo data, HttpRequestBaseTask<ModelUserInfo> task) {
                // The response is handled only if it comes from the current request and the page
                // is not already finishing; a successful login just closes the page.
                if (mHttpLoginByPassword == task && !isFinishing()) {
                    dismissProgressDialog();
                    finish();
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed value, Object task) {
                if (mHttpLoginByPassword == task && !isFinishing()) {
                    dismissProgressDialog();
                    // A failure with no message, or an empty one, only removes the progress dialog
                    // and shows nothing.
                    if (value != null) {
                        if (value.getValue() != null && value.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", value.getValue(), "知道了", null, true);
                        }
                    }
                }
            }

            @Override
            public void responseException(Exception exception, Object task) {
                if (mHttpLoginByPassword == task && !isFinishing()) {
                    dismissProgressDialog();
                    if (exception != null) {
                        // The message is the fixed prefix followed by the exception's class as
                        // Class.toString gives it, such as "class
                        // java.net.SocketTimeoutException", not the exception's own message.
                        StringBuffer sb = new StringBuffer();
                        sb.append("登录失败,");
                        sb.append(exception.getClass());
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", sb.toString(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseSuccess(ModelUserInfo data) {

            }
        });
    }

    /**
     * 初始化隐私提示控件
     */
    private void initYinSiPrompt() {
        // The consent text is HTML read from an asset file, and its links become spans that are
        // swapped for MyURLSpan below.
        Spannable spanText = (Spannable) Html.fromHtml(FileUtil.readAssestFile(MyApp.mInstance, "privacyPolicysLogin.txt"));
        URLSpan[] spans = spanText.getSpans(0,spanText.length(),URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanText);
        // Clearing removes every span, including any non-link styling from the HTML, so only links
        // are put back, each as a MyURLSpan.
        builder.clearSpans();
        for (URLSpan urlSpan : spans) {
            MyURLSpan span = new MyURLSpan(urlSpan.getURL());
            // Start and end are read from spanText because the builder's own spans were cleared;
            // the text is the same, so the offsets match.
            builder.setSpan(span, spanText.getSpanStart(urlSpan), spanText.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvYinSi.setText(builder);
        // LinkMovementMethod is what lets taps on the link spans reach MyURLSpan.onClick.
        tvYinSi.setMovementMethod(LinkMovementMethod.getInstance());
        tvYinSi.setTag("0");
        tvYinSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between "0" and "1" and swaps the checkbox icon to match; a null tag is
                // treated as unchecked and becomes "1".
                if (tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")) {
                    tvYinSi.setTag("0");
                    tvYinSi.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(),0,0,0);
                } else {
                    tvYinSi.setTag("1");
                    tvYinSi.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(),0,0,0);
                }
            }
        });
    }

    /**
     * Draws the consent links in a fixed colour without underline and opens the agreement or
     * privacy page according to the link's URL.
     */
    private class MyURLSpan extends URLSpan {

        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#22acec"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Links are told apart by prefix only: "xieyi" opens ActivityYinSi with the
            // service-agreement title and no URL set, "yinsi" opens it with the privacy title and
            // a fixed page URL, and any other link does nothing.
            String url = getURL();
            if (url.startsWith("xieyi")) {
                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("服务协议");
                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", modelWeb);
                startActivity(intent);
            } else if (url.startsWith("yinsi")) {
                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("隐私政策");
                modelWeb.setUrl("https://m.novelapp.example/pages/Html/yinsi/privacy.html");
                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", modelWeb);
                startActivity(intent);
            }
        }
    }

    private void showPrivacyDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View contentViews = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_privacy_login, null);
        int nVScreenWidth = MethodsUtil.getScreenWidth();
        // The dialog is the screen width minus 100 density-scaled units, e.g. 1080 px at density
        // 3.0 gives 1080 - 300 = 780 px wide.
        int padding = (int) (MethodsUtil.getScreenDensity() * 100);
        dialog.addContentView(contentViews, new ViewGroup.LayoutParams(nVScreenWidth - padding, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView tvMessage = (TextView) contentViews.findViewById(R.id.tvMessage);
        // Uses a second asset text but converts its links to MyURLSpan the same way
        // initYinSiPrompt does.
        Spannable spanText = (Spannable) Html.fromHtml(FileUtil.readAssestFile(MyApp.mInstance, "privacyPolicysLogin1.txt"));
        URLSpan[] spans = spanText.getSpans(0,spanText.length(),URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanText);
        builder.clearSpans();
        for (URLSpan urlSpan : spans) {
            MyURLSpan span = new MyURLSpan(urlSpan.getURL());
            builder.setSpan(span, spanText.getSpanStart(urlSpan), spanText.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMessage.setText(builder);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        Button buttonOne = contentViews.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Agreeing sets the same tag and checkbox icon as ticking the box by hand, then
                // sends the request with the current field values.
                tvYinSi.setTag("1");
                tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected,0,0,0);

                String ytNumber = etYtNumber.getText().toString();
                String password = etNewPassword.getText().toString();
                startRequest(ytNumber,password);
            }
        });
        TextView buttonTwo = contentViews.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; the consent tag stays unset, so the next login
                // tap shows this dialog again.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void bindSuccess() {
        this.finish();
    }
}
