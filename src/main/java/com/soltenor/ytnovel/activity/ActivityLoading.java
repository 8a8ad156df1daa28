/*
 * Runs the launch screen: on first use it shows a privacy agreement dialog, and once agreement
 * exists it prepares local directories, starts background setup and then either shows a splash ad
 * or moves on after a delay. Control runs initOver → checkAndRequestPermission → enterApp →
 * loadData, then through addKp or jump to doJump, which opens either gesture verification or the
 * main tab screen and finishes this activity. The lifecycle callbacks and the ad listener share
 * canJump and mOnStop, so the screen is left after an ad only while it is in the foreground. In
 * parallel, a request made until it first succeeds stores recommended books in the local book
 * database.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.passwords.ActivityGestureVerify;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetFirstRecommendBooks;
import com.soltenor.ytnovel.asynctask.HttpGetSnsRecommendBooks;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.jingjia.KpAd;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.NotchUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch activity. Back presses are ignored, so it can only be left through doJump or by closing
 * the process.
 */
public class ActivityLoading extends ActivityFragmentFrame {

    private View flNavi;

    private List<View> views;
    /**
     * Index of the page currently shown by the intro pager, written by onPageSelected and read by
     * updateViewPagerDot.
     */
    private int curPaoMaDengPageIndex;
    private ViewPagerUtil viewPagerUtil;
    private LinearLayout llDot;
    private ViewPager viewPager;

    /**
     * When true, loadData skips the ad path and goes straight to jump.
     */
    private boolean firstLaunch;
    /**
     * Gate that lets checkJump leave the screen. onPause clears it and onResume sets it, so an ad
     * close that happens while the activity is in the background is held until it returns.
     */
    public boolean canJump;

    private KpAd mKpAd;
    private View llLoading;
    private View llSelectFemale;
    private TextView tvMale;
    private TextView tvFemale;
    private Button btnOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.superCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes right away. No layout,
        // listeners or privacy flow are set up for that instance.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Stored before the other setup steps because the dialogs, the ad and the intents below
        // all use mActivityFrame as their context.
        mActivityFrame = this;

        setMyContentView();

        BusinessUtil.setStatusBarColor(this, Color.parseColor("#ffffff"));

        initValues();

        // Full-screen cutout layout and system UI changes are applied only once privacy has been
        // agreed. On the first run the privacy dialog is shown with the normal window instead.
        if (BusinessUtil.isAgreePrivacy()) {
            NotchUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
            MethodsUtil.setSystemUiVisibility(this, true);
        }

        btnBack = findViewById(R.id.btnBack);
        tvTitle = findViewById(R.id.tvTitle);
        btnRight = findViewById(R.id.btnRight);

        initViews();
        setValuesForViews();

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        setListeners();
        setAdapters();

        initOver();
    }

    @Override
    protected void setMyContentView() {

        setContentView(R.layout.yt_activity_loading);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initViews() {

        llSelectFemale = findViewById(R.id.llSelectFemale);
        btnOk = findViewById(R.id.btnOk);
        tvMale = findViewById(R.id.tvMale);
        tvFemale = findViewById(R.id.tvFemale);
        flNavi = findViewById(R.id.flNavi);
        llLoading = findViewById(R.id.llLoading);
    }

    @Override
    protected void setValuesForViews() {

        BusinessUtil.setButtonBackground(btnOk);

        // Both choices start with the selector icon. After the first tap, updateTextView swaps in
        // explicit checked or unchecked drawables.
        tvFemale.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        tvMale.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);

        // When BusinessUtil.noBook() is true, the two images are made invisible rather than gone,
        // so the layout keeps their space.
        if (BusinessUtil.noBook()) {
            findViewById(R.id.iv1).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv2).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setListeners() {

        tvFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the option that is already selected does nothing, so the two choices act
                // like radio buttons and there is no way back to having neither selected.
                if (tvFemale.isSelected()) {
                    return;
                }

                tvFemale.setSelected(true);
                tvMale.setSelected(false);

                updateTextView();
            }
        });

        tvMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tvMale.isSelected()) {
                    return;
                }

                tvMale.setSelected(true);
                tvFemale.setSelected(false);

                updateTextView();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming needs one of the two choices. Otherwise a toast is shown and the
                // loading flow does not start.
                boolean select = tvFemale.isSelected() || tvMale.isSelected();
                if (!select) {
                    MethodsUtil.showToast("请先选择写作/阅读偏好");
                    return;
                }

                // Saves the choice (true when the female option is selected), then replaces the
                // selection panel with the loading view and starts the same delayed load that
                // enterApp uses.
                BusinessUtil.setLikeFemale(tvFemale.isSelected());

                llSelectFemale.setVisibility(View.GONE);
                llLoading.setVisibility(View.VISIBLE);
                loadData();
            }
        });
    }

    @Override
    protected void initOver() {

        // Without prior agreement the app stops here until a button in the privacy dialog either
        // continues through checkAndRequestPermission or ends the process.
        if (!BusinessUtil.isAgreePrivacy()) {
            showPrivacyDialog();
            return;
        }

        checkAndRequestPermission();
    }

    /**
     * Runs once agreement exists: it creates the working directories, starts background managers
     * and the social recommendation request, then calls loadData.
     */
    private void enterApp() {

        MethodsUtil.createDir(ConstantsUtil.LOG_DIR);
        MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
        MethodsUtil.createDir(ConstantsUtil.DOWNLOAD_BOOK_DIR);
        MethodsUtil.createDir(ConstantsUtil.CACHE_BOOK_DIR);
        MethodsUtil.createDir(ConstantsUtil.TEMP_NOVEL_CONTENT_NEW_DIR);
        MethodsUtil.createDir(ConstantsUtil.APK_DIR);

        // The path is built by appending the name directly to IMAGE_CACHE_DIR. An empty .nomedia
        // file tells the Android media scanner to skip that folder. createNewFile does nothing
        // when the file already exists, and an IOException is only printed, so startup continues.
        File nomedia = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
        try {
            nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // initAfterAgree runs only when agreement was given in this session's dialog. On later
        // launches clickAgreePrivacy stays false and this step is skipped.
        if (clickAgreePrivacy) {
            MyApp.mInstance.initAfterAgree();
        }

        GlobalManager.getInstance();
        OnlineConfigManager.getInstance().updateOnlineConfig();
        HttpGetSnsRecommendBooks.runTask(null);
        RecommendDataManager.getInstance().loadNotUploadData();

        loadData();
    }

    private void loadData() {

        // The 50 ms post lets the current layout pass finish first. Both branches also call
        // getRecommendBooks, so the book request runs whether or not an ad is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (firstLaunch) {
                    jump();
                } else {
                    addKp();
                }

                getRecommendBooks();
            }
        }, 50);
    }

    private void addKp() {

        // Three cases skip the ad and leave after the one-second jump delay: GdtUtil.isPardon() is
        // true, the logged-in user is a VIP, or the app is in audit mode.
        if (GdtUtil.isPardon()) {
            jump();
            return;
        }

        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            jump();
            return;
        }

        if (GlobalManager.getInstance().isAppAudit()) {
            jump();
            return;
        }

        LinearLayout llAll = (LinearLayout) findViewById(R.id.llAll);

        // The ad is placed into llAll. Having no ad or closing the landing page leads to a timed
        // jump. Closing the ad goes through checkJump, so it waits if the activity is paused. Each
        // callback first checks isFinishing so that nothing happens after doJump has already
        // called finish.
        mKpAd = new KpAd(mActivityFrame, llAll, new KpAd.KpAdListener() {
            @Override
            public void onNoAd() {

                if (isFinishing()) {
                    return;
                }

                jump();
            }

            @Override
            public void onAdClose() {

                if (isFinishing()) {
                    return;
                }

                checkJump();
            }

            @Override
            public void onLpClose() {

                if (isFinishing()) {
                    return;
                }

                jump();
            }
        });
        mKpAd.loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mOnStop is set on every pause and stays true in the code shown here. onResume combines
        // it with the ad's clicked state.
        mOnStop = true;
        canJump = false;

        if (mKpAd != null) {
            mKpAd.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After an ad click has sent the user elsewhere, returning forces canJump to true, so the
        // check below leaves the screen right away.
        if (mKpAd != null && mKpAd.isAdClicked() && mOnStop) {
            canJump = true;
        }

        // On the first resume after onCreate, canJump is still false, so nothing happens. A later
        // resume finds it true, either set by the line below or by checkJump while paused, and
        // leaves through checkJump.
        if (canJump) {
            checkJump();
        }

        // Marks the activity as in the foreground, so a later ad close can jump at once.
        canJump = true;

        if (mKpAd != null) {
            mKpAd.onResume();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (mKpAd != null) {
            mKpAd.destroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (BusinessUtil.isAgreePrivacy()) {
            MethodsUtil.setSystemUiVisibility(this, hasFocus);
        }
    }

    /**
     * If an ad close arrives while paused (canJump false), this only sets canJump. The next
     * onResume then sees true and calls checkJump again, which this time calls doJump.
     */
    private void checkJump() {

        if (canJump) {
            doJump();
        } else {
            canJump = true;
        }
    }

    private void jump() {

        // Waits one second before leaving, whichever path led here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                doJump();
            }
        }, 1000);
    }

    private void doJump() {

        // Makes repeated calls harmless: after the first doJump calls finish, any later call from
        // a timer or the ad listener returns here.
        if (isFinishing()) {
            return;
        }

        // When a password is stored (non-empty) and the named package is not installed, gesture
        // verification opens. In every other case the main tab screen opens. This activity
        // finishes in both cases.
        if (BusinessUtil.getPassword().length() > 0 && !MethodsUtil.checkAppInstalled("com.wyfc.passwordclear")) {
            startActivity(new Intent(mActivityFrame, ActivityGestureVerify.class));
        } else {
            startActivity(new Intent(mActivityFrame, ActivityMainTab.class));
        }

        finish();
    }

    @Override
    protected void setAdapters() {

    }

    /**
     * Left empty so the back key cannot close the launch screen during the privacy dialog, the ad
     * or the delay.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Sets each option's drawable from its selected state. The click handlers call it after
     * changing the selection.
     */
    private void updateTextView() {

        if (tvFemale.isSelected()) {
            tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }

        if (tvMale.isSelected()) {
            tvMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
    }

    /**
     * Goes straight into enterApp. No permission is requested here.
     */
    private void checkAndRequestPermission() {

        enterApp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1024 continues into enterApp. Results for any other code are passed to
        // the superclass only.
        if (requestCode == 1024) {
            enterApp();
        }
    }

    private void updateViewPagerDot() {

        // Marks the dot at curPaoMaDengPageIndex with icon_point_1 and every other dot with
        // icon_point_2. For example, with two dots and page 1 selected, dot 0 gets icon_point_2
        // and dot 1 gets icon_point_1.
        int childCount = llDot.getChildCount();

        for (int i = 0; i < childCount; i++) {
            if (curPaoMaDengPageIndex == i) {
                ((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.icon_point_1);
            } else {
                ((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.icon_point_2);
            }
        }
    }

    private void initNavi() {

        views = new ArrayList<>();

        llDot = findViewById(R.id.llDot);
        viewPager = findViewById(R.id.viewPager);

        // Builds two dots, one per intro page, with the first one marked. The 10 px left margin is
        // in raw pixels, not dp.
        for (int i = 0; i < 2; i++) {

            ImageView ivDot = new ImageView(mActivityFrame);
            if (i == 0) {
                ivDot.setImageResource(R.drawable.icon_point_1);
            } else {
                ivDot.setImageResource(R.drawable.icon_point_2);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 0, 0);
            llDot.addView(ivDot, layoutParams);
        }

        View viewOne = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_navi_page_1, null);
        views.add(viewOne);
        View viewTwo = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_navi_page_2, null);
        views.add(viewTwo);

        Button btnGo = viewTwo.findViewById(R.id.btnGo);

        // Tapping anywhere on the second page, or its btnGo button, hides both the intro pager and
        // the loading view.
        viewTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flNavi.setVisibility(View.GONE);
                llLoading.setVisibility(View.GONE);
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flNavi.setVisibility(View.GONE);
                llLoading.setVisibility(View.GONE);
            }
        });

        // ViewPagerUtil receives the two page views. onPageSelected keeps the dot row in step with
        // the page being shown.
        viewPagerUtil = new ViewPagerUtil(viewPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                curPaoMaDengPageIndex = i;
                updateViewPagerDot();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void getRecommendBooks() {

        // The preference defaults to true and is cleared only on a successful response. A failed
        // or thrown request leaves it true, so the next launch tries again.
        if (!PreferencesUtil.getInstance(mActivityFrame).getBoolean("firstGetRecommendBook", true)) {
            return;
        }

        HttpGetFirstRecommendBooks.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> respList) {

            }

            @Override
            public void responseSuccess(List<ModelBook> respList, HttpRequestBaseTask<List<ModelBook>> httpRequestBase) {


                // The loop walks from the last entry to the first. Because currentTimeMillis never
                // goes backwards during the loop, earlier list entries receive a last-read time no
                // older than later ones.
                for (int i = respList.size() - 1; i >= 0; i--) {
                    ModelBook modelBook = respList.get(i);
                    modelBook.setLastReadTime(System.currentTimeMillis());
                }

                // Cleared before the books are stored, so an empty successful list also stops all
                // future requests.
                PreferencesUtil.getInstance(mActivityFrame).putBoolean("firstGetRecommendBook", false);

                for (ModelBook book : respList) {
                    // Each book is marked as a pre-favorite, saved to the local book database and
                    // subscribed for push by its id.
                    book.setPreFavorite(1);
                    BookDao.getInstance().addBook(book);
                    PushManager.getInstance().subscribe(book.getBookId());
                }
            }

            @Override
            public void responseException(Exception exp, Object param) {

            }

            @Override
            public void responseFailed(ModelHttpFailed mhf, Object param) {

            }
        });
    }


    private void showPrivacyDialog() {

        // The dialog can be closed only by its buttons: touching outside and the back key are
        // disabled.
        final Dialog privacyDialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_privacy, null);
        // Dialog width is the screen width minus 60 dp. For example, 1080 px at density 3.0 gives
        // 1080 − 180 = 900 px.
        int width = MethodsUtil.getScreenWidth() - (int) (60 * MethodsUtil.getScreenDensity());

        privacyDialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);

        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        // The policy text is read from an asset as HTML. Its link spans are collected first so
        // they can be added back as MyURLSpan at the same start and end positions after all spans
        // are cleared, which also drops any other formatting from the HTML.
        Spannable spanned = (Spannable) Html.fromHtml(FileUtil.readAssestFile(MyApp.mInstance, "ytPrivacyPolicys.txt"));
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(spanned);
        stylesBuilder.clearSpans();// should clear old spans
        for (URLSpan urlSpan : urlSpans) {
            stylesBuilder.setSpan(new MyURLSpan(urlSpan.getURL()), spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMessage.setText(stylesBuilder);

        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        Button buttonOne = view.findViewById(R.id.buttonOne);
        TextView buttonTwo = view.findViewById(R.id.buttonTwo);

        BusinessUtil.setButtonBackground(buttonOne);

        // Agreeing stores privacyPrompt = 1, sets clickAgreePrivacy so enterApp runs
        // initAfterAgree, and continues startup.
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                privacyDialog.dismiss();

                PreferencesUtil.getInstance(mActivityFrame).putInt("privacyPrompt", 1);
                clickAgreePrivacy = true;
                checkAndRequestPermission();
            }
        });

        // Declining does not end the app yet. It opens a second dialog with its own text.
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                privacyDialog.dismiss();
                showPrivacyDialogTry();
            }
        });
        privacyDialog.show();
    }

    /**
     * Second chance after the first dialog is declined. It has the same layout and link handling,
     * with its own asset file.
     */
    private void showPrivacyDialogTry() {

        final Dialog privacyDialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_privacy_try, null);
        int width = MethodsUtil.getScreenWidth() - (int) (60 * MethodsUtil.getScreenDensity());

        privacyDialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);

        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);


        Spannable spanned = (Spannable) Html.fromHtml(FileUtil.readAssestFile(MyApp.mInstance, "ytPrivacyPolicysTry.txt"));
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(spanned);
        stylesBuilder.clearSpans();// should clear old spans
        for (URLSpan urlSpan : urlSpans) {
            stylesBuilder.setSpan(new MyURLSpan(urlSpan.getURL()), spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMessage.setText(stylesBuilder);

        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        Button buttonOne = view.findViewById(R.id.buttonOne);
        TextView buttonTwo = view.findViewById(R.id.buttonTwo);

        BusinessUtil.setButtonBackground(buttonOne);

        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                privacyDialog.dismiss();

                PreferencesUtil.getInstance(mActivityFrame).putInt("privacyPrompt", 1);
                clickAgreePrivacy = true;
                checkAndRequestPermission();
            }
        });

        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declining here ends the app process directly.
                privacyDialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        privacyDialog.show();
    }

    /**
     * Set in onPause and combined with the ad's clicked state in onResume.
     */
    private boolean mOnStop;
    /**
     * True only after a dialog's agree button is pressed in this process, so enterApp can tell a
     * new agreement from a stored one.
     */
    private boolean clickAgreePrivacy;

    /**
     * Link span for the privacy dialogs that changes how links look and opens the in-app page for
     * known links.
     */
    private class MyURLSpan extends URLSpan {

        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            // Draws links in a fixed blue with no underline, replacing the default link look.
            ds.setColor(Color.parseColor("#22acec"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            String url = this.getURL();
            // Routing is by URL prefix. A URL starting with "xieyi" opens ActivityYinSi with only
            // a title set. One starting with "yinsi" also sets a page address. Any other URL does
            // nothing when clicked.
            if (url.startsWith("xieyi")) {

                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("服务协议");
                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", modelWeb);
                startActivity(intent);
            } else if (url.startsWith("yinsi")) {

                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("隐私政策");
                modelWeb.setUrl("https://m.novel.example/pages/Html/yinsi/yinsi.html");
                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", modelWeb);
                startActivity(intent);
            }
        }
    }
}
