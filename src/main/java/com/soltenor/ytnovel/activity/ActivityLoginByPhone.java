/*
 * Runs a phone-number sign-in screen. The user types a number, asks the server for an SMS code,
 * then signs in with the number and a six-digit code. The overridden ActivityFrame hooks find
 * views, apply skin colours and wire listeners. The listeners check the input and start one of two
 * HTTP tasks, and each task's callbacks ignore any response whose task no longer matches the one
 * stored in its field. A tag on the agreement text view gates the code request, code sign-in and
 * both third-party sign-ins. A one-second handler loop makes the user wait before requesting a new
 * code, and the activity listens to AccountManager so that a completed bind closes it.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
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
import com.soltenor.ytnovel.asynctask.HttpGetPhoneCodeLogin;
import com.soltenor.ytnovel.asynctask.HttpLoginByPhone;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * Implements OnBindListener so AccountManager can close this screen through bindSuccess. The
 * activity is added to the listener list in setListeners and removed in onDestroy.
 */
public class ActivityLoginByPhone extends ActivityFrame implements AccountManager.OnBindListener{
    private ImageView ivBack;
    private EditText etPhone;
    private EditText etCode;
    private Button btnBindCode;
    private TextView tvGetCode;
    private ImageView ivClear;
    /**
     * The agreement line. Its tag doubles as the consent flag: null or "0" means unchecked and "1"
     * means checked. Every gated action tests it the same way.
     */
    private TextView tvYinSi;

    /**
     * Seconds left before another code may be requested. It starts at -1 so the first tap passes
     * the guard in the get-code listener. A successful code request sets it to 120, and the
     * countdown drives it down to 0.
     */
    private int mSencond = -1;
    /**
     * Re-posts itself every second while mSencond is positive, so both the ticking and the stop at
     * zero live in this one runnable.
     */
    private Runnable mRunnable;//验证码倒计时

    /**
     * The latest in-flight request of each kind. Callbacks compare their task against these
     * fields, and cancelling a progress dialog nulls the field so a late result is ignored.
     */
    private HttpGetPhoneCodeLogin mHttpGetPhoneCode;
    private HttpLoginByPhone mHttpLoginByPhone;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_login_by_phone);
    }

    @Override
    protected void initValues(){

        //验证码倒计时
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // At 0 or below the countdown ends without re-posting and leaves the label as a
                // retry prompt. Clamping to 0 lets the get-code guard, which only blocks positive
                // values, pass again.
                if(mSencond <= 0){
                    mSencond = 0;
                    tvGetCode.setText("重新获取");
                    return;
                }

                // Shows the value first, then decrements. With mSencond = 120 the label reads 120s
                // now and 1s after 119 seconds. At 120 seconds the value reaches 0, and the branch
                // above resets the label.
                tvGetCode.setText(mSencond+"s");
                mSencond--;
                mHandler.postDelayed(this,1000);
            }
        };
    }

    @Override
    protected void initViews() {
        ivBack = this.findViewById(R.id.ivBack);
        etPhone = this.findViewById(R.id.etPhone);

        etCode = this.findViewById(R.id.etCode);
        btnBindCode = this.findViewById(R.id.btnBindCode);
        tvGetCode = this.findViewById(R.id.tvGetCode);
        ivClear = this.findViewById(R.id.ivClear);
        tvYinSi = this.findViewById(R.id.tvYinSi);


        // Must run after tvYinSi is found, since it sets that view's text and click listener.
        initYinSiPrompt();
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setValuesForViews() {
        tvGetCode = this.findViewById(R.id.tvGetCode);
        this.findViewById(R.id.rlPhone).setBackgroundResource(BusinessUtil.getBindingEditorBg());
        this.findViewById(R.id.rlCode).setBackgroundResource(BusinessUtil.getBindingEditorBg());
        btnBindCode.setBackgroundResource(BusinessUtil.getBindingButtonBg());


        // Skin values 0, 1, 2, 4 and 5 each get their own status-bar and root background colour.
        // Any other value, including 3, falls to the last branch, which reuses the colour of skin
        // 0.
        int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt(
                "Skin",BusinessUtil.getDefaultSkin());
        if(skin == 0){
            BusinessUtil.setStatusBarColor(this,
                    Color.parseColor("#f5f5ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(
                    Color.parseColor("#f5f5ff"));
        }else if(skin == 1){
            BusinessUtil.setStatusBarColor(this,
                    Color.parseColor("#f3f8ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(
                    Color.parseColor("#f3f8ff"));
        }else if(skin == 2){
            BusinessUtil.setStatusBarColor(this,
                    Color.parseColor("#f2fbff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(
                    Color.parseColor("#f2fbff"));
        }else if(skin == 4){
            BusinessUtil.setStatusBarColor(this,
                    Color.parseColor("#f7f7ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(
                    Color.parseColor("#f7f7ff"));
        }else if(skin == 5){
            BusinessUtil.setStatusBarColor(this,
                    Color.parseColor("#fff6fa"));
            findViewById(R.id.llMyRoot).setBackgroundColor(
                    Color.parseColor("#fff6fa"));
        }else{
            BusinessUtil.setStatusBarColor(this,
                    Color.parseColor("#f5f5ff"));
            findViewById(R.id.llMyRoot).setBackgroundColor(
                    Color.parseColor("#f5f5ff"));
        }

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit. The clear icon shows only while the field has text. The
                // get-code label takes the selected colour only for a number
                // MethodsUtil.isPhoneNum accepts. The submit button is enabled only when both
                // fields are non-empty.
                String phone = etPhone.getText().toString();
                if(phone.length() > 0){
                    ivClear.setVisibility(View.VISIBLE);
                }else{
                    ivClear.setVisibility(View.GONE);
                }

                if(MethodsUtil.isPhoneNum(phone)){
                    tvGetCode.setTextColor(BusinessUtil.getSelectedColor());
                }else{
                    tvGetCode.setTextColor(Color.parseColor("#888888"));
                }


                String code = etCode.getText().toString();
                if(phone.length() >0 && code.length() >0){
                    btnBindCode.setEnabled(true);
                }else{
                    btnBindCode.setEnabled(false);
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Repeats the enable rule of the phone watcher, so the button state is right
                // whichever field changed last. Number format and code length are checked only on
                // click.
                String phone = etPhone.getText().toString();


                String code = etCode.getText().toString();
                if(phone.length() >0 && code.length() >0){
                    btnBindCode.setEnabled(true);
                }else{
                    btnBindCode.setEnabled(false);
                }
            }
        });

        //获取验证码
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeat requests while the countdown runs. At -1 (never requested) or 0
                // (finished) the request goes ahead.
                if(mSencond > 0){
                    return;
                }


                final String phone = etPhone.getText().toString();
                if(!MethodsUtil.isPhoneNum(phone)){
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                    return;
                }

                // The code is requested only after the user confirms the number in this dialog.
                // Without prior consent the privacy dialog is shown instead, and its accept button
                // both records consent and sends the request.
                DialogUtil.showTwoButtonDialog(mActivityFrame,"提示","请检查您的手机号'"+phone+
                                "'是否正确，并且未欠费停机，能正常收到短信！","检查好了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")){
                                    startRequestCode(phone);
                                }else{
                                    showPrivacyDialog();
                                }
                            }
                        },"取消",null,true);

            }
        });

        //验证码登录
        btnBindCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString();
                if(!MethodsUtil.isPhoneNum(phone)){
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                    return;
                }

                String code = etCode.getText().toString();
                // Only a code of exactly six characters is submitted. Anything else is rejected
                // here without a request.
                if(code.length() != 6){
                    MethodsUtil.showCenterToast("请输入正确的验证码");
                    return;
                }

                // Empty branch: with consent given, control falls through to the login below.
                // Otherwise a reminder dialog is shown and the method returns.
                if(tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")){

                }else{
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示","请先阅读并勾选同意" +
                            "《服务协议》和《隐私政策》",
                            "知道了",null,true);
                    return;
                }

                MethodsUtil.hideKeybord(mActivityFrame);
                startLogin(phone,code);
            }
        });


        //清除
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString();
                if(phone.length() > 0){
                    etPhone.setText("");
                }
            }
        });

        findViewById(R.id.tvYtNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to password sign-in and finishes this activity, so it is no longer on
                // the back stack.
                startActivity(new Intent(mActivityFrame,ActivityLoginByPassword.class));
                finish();
            }
        });

        findViewById(R.id.tvQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")){
                    // Neither third-party sign-in finishes this screen here. Completion arrives
                    // later through bindSuccess.
                    AccountManager.getInstance().login(mActivityFrame, false);
                }else{
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示","请先阅读并勾选同意" +
                            "《服务协议》和《隐私政策》",
                            "知道了",null,true);
                }
            }
        });
        findViewById(R.id.tvWX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")){
                    AccountManager.getInstance().weiXinOauth(mActivityFrame, false);
                }else{
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示","请先阅读并勾选同意" +
                            "《服务协议》和《隐私政策》",
                            "知道了",null,true);
                }
            }
        });



        // Paired with the removal in onDestroy, so AccountManager's list does not keep holding a
        // destroyed activity.
        AccountManager.getInstance().getBindListeners().add(this);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Only the dialog's confirm button finishes the activity, and
        // it reports RESULT_OK to the caller.
        DialogUtil.showTwoButtonDialog(mActivityFrame,"提示","你确定要放弃吗？",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        ActivityLoginByPhone.this.finish();
                    }
                },"点错了",null,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().getBindListeners().remove(this);
    }

    //开始发送请求
    private void startRequestCode(String phone){
        // The dialog is cancelable. Cancelling nulls mHttpGetPhoneCode, so the identity checks in
        // the callbacks discard whatever comes back later.
        showProgressDialog("正在发送请求...",true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mHttpGetPhoneCode = null;
                    }
                });
        mHttpGetPhoneCode = HttpGetPhoneCodeLogin.runTask(phone, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> obj) {
                // Applies the response only if the activity is not finishing and this task is
                // still the current one.
                if(isFinishing() || mHttpGetPhoneCode != obj){
                    return;
                }

                dismissProgressDialog();
                // Starts the 120-second countdown. Removing pending callbacks first keeps a single
                // runnable in the queue, so the label cannot tick down twice per second.
                mSencond = 120;
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
            }

            @Override
            public void responseSuccess(String ret) {

            }

            @Override
            public void responseFailed(ModelHttpFailed value, Object obj) {
                if(isFinishing() || mHttpGetPhoneCode != obj){
                    return;
                }

                dismissProgressDialog();

                // A server failure is shown only when it carries a non-empty message. Otherwise
                // the progress dialog just closes.
                if(value != null && value.getValue() != null && value.getValue().length() > 0){
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",
                            value.getValue(),"知道了",null,true);
                }
            }

            @Override
            public void responseException(Exception out, Object obj) {
                if(isFinishing() || mHttpGetPhoneCode != obj){
                    return;
                }

                dismissProgressDialog();

                if(out != null){
                    // The dialog shows the exception's class, not its message.
                    String ss = "获取失败," + out.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",
                            ss,"知道了",null,true);
                }
            }
        });
    }

    //开始登陆
    private void startLogin(String phone,String code){
        // Same cancel-to-ignore pattern as the code request, using mHttpLoginByPhone.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpLoginByPhone = null;
            }
        });

        mHttpLoginByPhone = HttpLoginByPhone.runTask(phone, code,
                new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
                    @Override
                    public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> obj) {
                        if(mHttpLoginByPhone != obj || isFinishing()){
                            return;
                        }

                        dismissProgressDialog();

                        // A successful sign-in only closes the screen; the returned user object is
                        // not read here.
                        ActivityLoginByPhone.this.finish();
                    }

                    @Override
                    public void responseSuccess(ModelUserInfo result) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed value, Object obj) {
                        if(mHttpLoginByPhone != obj || isFinishing()){
                            return;
                        }

                        dismissProgressDialog();

                        if(value != null && value.getValue() != null && value.getValue().length() > 0){
                            DialogUtil.showOneButtonDialog(mActivityFrame,"提示",
                                    value.getValue(),"知道了",null,true);
                        }
                    }

                    @Override
                    public void responseException(Exception out, Object obj) {
                        if(mHttpLoginByPhone != obj || isFinishing()){
                            return;
                        }

                        dismissProgressDialog();

                        if(out != null){
                            String ss = "登录失败," + out.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame,"提示",
                                    ss,"知道了",null,true);
                        }
                    }
                });
    }

    private void initYinSiPrompt(){
        // Builds the agreement text from an asset file parsed as HTML. Each link is then replaced
        // with MyURLSpan so taps go to in-app pages instead of default URL handling.
        Spannable html = (Spannable) Html.fromHtml(FileUtil.readAssestFile(MyApp.mInstance,"privacyPolicysLogin.txt"));


        //设置点击事件
        URLSpan[] urls = html.getSpans(0, html.length(), URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        // clearSpans drops every span copied from the parsed HTML, so only the link ranges
        // re-added below keep any styling. Start and end offsets come from html and stay valid
        // because the builder holds the same text.
        builder.clearSpans();

        for(URLSpan url : urls){
            MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
            builder.setSpan(myURLSpan, html.getSpanStart(url), html.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvYinSi.setText(builder);




        // Without LinkMovementMethod the spans would still draw, but taps on them would not reach
        // MyURLSpan.onClick.
        tvYinSi.setMovementMethod(LinkMovementMethod.getInstance());

        tvYinSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text toggles consent and swaps the left checkbox icon. The initial
                // null tag counts as unchecked, so the first tap sets "1".
                if(tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")){
                    tvYinSi.setTag("0");
                    tvYinSi.setCompoundDrawablesWithIntrinsicBounds(
                            BusinessUtil.getCheckBoxUnselectedIcon(),0,0,0);
                }else{
                    tvYinSi.setTag("1");
                    tvYinSi.setCompoundDrawablesWithIntrinsicBounds(
                            BusinessUtil.getCheckBoxSelectedIcon(),0,0,0);
                }
            }
        });



    }

    /**
     * Link span that keeps the target string, draws it in a fixed colour without underline, and
     * routes taps by the target's prefix.
     */
    private class MyURLSpan extends URLSpan {

        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides without calling super, so this colour and the missing underline fully
            // replace the default link look.
            ds.setColor(Color.parseColor("#22acec"));
            ds.setUnderlineText(false); //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            //自定义处理点击事件
            String url = getURL();
            // A target starting with "xieyi" opens ActivityYinSi with a title only. One starting
            // with "yinsi" opens it with a title and an address. Any other target does nothing.
            if (url.startsWith("xieyi")) {
                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("服务协议");
                Intent intent1 = new Intent(
                        mActivityFrame,
                        ActivityYinSi.class);
                intent1.putExtra( "web",  modelWeb);
                startActivity( intent1);
            }else if (url.startsWith("yinsi")) {
                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("隐私政策");
                modelWeb.setUrl("https://m.novel.example/pages/privacy.html");
                Intent intent1 = new Intent(
                        mActivityFrame,
                        ActivityYinSi.class);
                intent1.putExtra( "web",  modelWeb);
                startActivity( intent1);
            }

        }
    }

    @Override
    public void bindSuccess() {
        finish();
    }

    private void showPrivacyDialog(){
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).
                inflate(R.layout.yt_view_dialog_privacy_login, null);
        // The dialog width is the screen width minus 100 density-scaled units. For example, a 1080
        // px screen at density 3 gives 1080 - 300 = 780 px. The height wraps the content.
        int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*100);
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


        TextView tvMessage = view.findViewById(R.id.tvMessage);

        // Same link rewriting as initYinSiPrompt, but read from a second asset file.
        Spannable html = (Spannable) Html.fromHtml(FileUtil.readAssestFile(MyApp.mInstance,"privacyPolicysLogin1.txt"));
        URLSpan[] urls = html.getSpans(0, html.length(), URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        builder.clearSpans();

        for(URLSpan url : urls){
            MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
            builder.setSpan(myURLSpan, html.getSpanStart(url), html.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvMessage.setText(builder);




        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());


        Button buttonOne = view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Accepting sets the same consent tag the rest of the screen reads and sends the
                // code request at once, so the user need not tap get-code again.
                tvYinSi.setTag("1");
                tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected,0,0,0);
                String phone = etPhone.getText().toString();
                startRequestCode(phone);
            }
        });
        TextView buttonTwo = view.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only closes the dialog. Consent stays unset and no request is sent.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
