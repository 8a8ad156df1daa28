/*
 * Shows one book from the shared NovelPreviewMananger as a paged reader screen with a settings
 * overlay, and can read it aloud through the TTS engine managers. Taps, flings and the volume keys
 * move pages through nextPage and prePage, which do nothing until the read state is LOAD_SUCCESS.
 * The manager reports back through readStateChanged and playStateChanged, and each of these
 * redraws tvContent from its HTML display string. Changes to font size, full screen or margins
 * follow one pattern: rebind tvContent, measure the line height again, then repaginate from the
 * current start offset so the same text stays in view. Reader settings are kept in BusinessUtil
 * and brightness in GlobalManager. A one-minute clock timer and a 70-second ad timer run on
 * mHandler from initOver until onDestroy.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.jingjia.CpKpAdManager;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.manager.NovelPreviewPlayerEngineManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelReadMode;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.NotchUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself with the manager as its read-state listener and is also the touch and gesture
 * listener for the content and overlay views, so one instance routes every reader event.
 */
public class ActivityNovelPreviewReader extends ActivityFrame implements NovelPreviewMananger.OnLocalBookReadStateListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Snapshot of the manager's book taken in initValues; onResume and updateContentMargin compare
     * its id with the manager's current book before acting, and a null value leaves the views
     * unfilled.
     */
    private ModelBook mBook;

    private FrameLayout flPage;

    private TextView tvContent;

    /**
     * Measuring view: calLineHeight fills it with a known number of lines and divides its laid-out
     * height, so its text size and spacing must always match tvContent.
     */
    private TextView tvCalLineHeight;

    /**
     * rlOp is the overlay that holds the head, operation, percent and setting panels; the handlers
     * below show or hide these panels together and switch system UI visibility to match.
     */
    private View rlOp;
    private View llOp;
    private View llPercent;
    private View llHead;
    private View llSetting;

    private TextView tvPlay;
    private TextView tvPause;
    private TextView tvSetting;

    private Button btnFontDown;
    private Button btnFontAdd;
    private TextView tvReadingHighlight;
    private TextView tvFontSize;

    private SeekBar sbSpeakSpeed;
    private SeekBar sbBrightness;

    private Button btnSetEngine;

    private TextView tvSystemBright;
    private TextView tvAlwaysBright;

    private TextView tvAutoRead;
    private TextView tvFullScreen;
    private TextView tvNotHideOp;

    private TextView tvVolumePage;

    private TextView tvPageAnimation;

    private Button btnSetSpeaker;

    private Button btnSetBgMusic;

    private Button btnPageMode;

    private Button btnInputPercent;

    private TextView tvBottomPercent;
    private TextView tvBottomTime;
    private TextView tvBottomBookName;

    /**
     * Receives every event from tvContent and rlOp through onTouch and calls back into onDown,
     * onFling and onSingleTapUp on this activity.
     */
    private GestureDetector mGestureDetector;

    /**
     * The view that forwarded the current gesture, recorded in onTouch so onFling and
     * onSingleTapUp can tell a content gesture from an overlay gesture.
     */
    private View mTouchingView;

    /**
     * Checked by onBackPressed, which closes the percent panel before closing anything else.
     */
    private boolean isShowProgressView;

    /**
     * Set by the settings button and cleared by back, fling or tap on the overlay; while true,
     * back closes the settings panel and does not leave the activity.
     */
    private boolean isShowSettingView;

    private ImageView ivBack;

    private LinearLayout llReadMode;

    private LinearLayout llBottom;

    /**
     * Time in milliseconds of the last banner that doFlowReaderAdManager reported as shown; its
     * initial zero lets the first updateAd pass the 60-second check.
     */
    private long lastBannerAdTime;

    /**
     * Built once by addReadMode; its order fixes the child index of each icon in llReadMode, and
     * onActivityResult relies on the custom mode 7 being child 0.
     */
    private List<ModelReadMode> modes;

    /**
     * Request codes for the read-mode and highlight-color screens; the chapter list is started
     * with the literal 17 and handled by the else branch of onActivityResult.
     */
    public static final int REQUEST_CODE_READ_MODE = 18;
    public static final int REQUEST_CODE_HIGHLIGHT_COLOR = 19;

    /**
     * Set in onPause and cleared in onResume; updateAd returns early while it is true, so ad
     * refresh ticks that arrive in the background do nothing.
     */
    private boolean isActivityPause;

    /**
     * Posts itself again 60 000 ms ahead before it updates the clock, so the bottom time refreshes
     * once a minute until onDestroy removes it.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 1000 * 60);
            updateTime();
        }
    };

    /**
     * Created in initValues and not at declaration because its body removes and reposts the object
     * held in this field.
     */
    private Runnable mUpdateAdRunnable;

    /**
     * Maps a 0–255 value to the window's 0.0–1.0 brightness; for example 128 becomes 128 / 255 ≈
     * 0.502. Only this window is changed, not the system setting.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Returns the system brightness setting, or 0 when reading it throws, because the exception is
     * only logged.
     */
    public static int getSystemBrightness(Activity activity) {
        int systemBrightness = 0;
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on this window, so the effect lasts only while this
     * activity is in front.
     */
    public static void setAlwaysBright(Activity activity, boolean alwaysBright) {
        if (alwaysBright) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Lets the window draw into the display cutout and applies the same system UI call that the
     * overlay-hiding paths use with true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        MethodsUtil.setSystemUiVisibility(ActivityNovelPreviewReader.this, true);
    }

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_novel_preview_reader);
    }

    @Override
    protected void setAdapters() {

    }

    /**
     * Takes the book and creates the gesture detector before the views are wired; the book may be
     * null, and setValuesForViews then skips filling the views.
     */
    @Override
    protected void initValues() {
        mBook = NovelPreviewMananger.getInstance().getBook();
        mGestureDetector = new GestureDetector(this);
        mUpdateAdRunnable = new Runnable() {
            @Override
            public void run() {
                updateAd();
                // Removing pending copies before reposting keeps at most one ad refresh queued,
                // even though initOver also posts this runnable.
                mHandler.removeCallbacks(mUpdateAdRunnable);
                mHandler.postDelayed(this, 1000 * 70);
            }
        };
    }

    @Override
    protected void initViews() {
        // Looks up every view by id; addReadMode runs last because it adds icons to llReadMode and
        // colors tvContent and the bottom labels found here.
        flPage = (FrameLayout) findViewById(R.id.flPage);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvCalLineHeight = (TextView) findViewById(R.id.tvCalLineHeight);
        rlOp = findViewById(R.id.rlOp);
        llOp = findViewById(R.id.llOp);
        llPercent = findViewById(R.id.llPercent);
        llHead = findViewById(R.id.llHead);
        llSetting = findViewById(R.id.llSetting);
        llReadMode = (LinearLayout) findViewById(R.id.llReadMode);
        tvPlay = (TextView) findViewById(R.id.tvPlay);
        tvPause = (TextView) findViewById(R.id.tvPause);
        tvSetting = (TextView) findViewById(R.id.tvSetting);
        btnFontDown = (Button) findViewById(R.id.btnFontDown);
        btnFontAdd = (Button) findViewById(R.id.btnFontAdd);
        tvReadingHighlight = (TextView) findViewById(R.id.tvReadingHighlight);
        tvFontSize = (TextView) findViewById(R.id.tvFontSize);
        sbSpeakSpeed = (SeekBar) findViewById(R.id.sbSpeakSpeed);
        sbBrightness = (SeekBar) findViewById(R.id.sbBrightness);
        tvSystemBright = (TextView) findViewById(R.id.tvSystemBright);
        tvAlwaysBright = (TextView) findViewById(R.id.tvAlwaysBright);
        tvAutoRead = (TextView) findViewById(R.id.tvAutoRead);
        tvFullScreen = (TextView) findViewById(R.id.tvFullScreen);
        tvNotHideOp = (TextView) findViewById(R.id.tvNotHideOp);
        btnSetEngine = (Button) findViewById(R.id.btnSetEngine);
        btnSetSpeaker = (Button) findViewById(R.id.btnSetSpeaker);
        btnPageMode = (Button) findViewById(R.id.btnPageMode);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnInputPercent = (Button) findViewById(R.id.btnInputPercent);
        tvBottomPercent = (TextView) findViewById(R.id.tvBottomPercent);
        tvBottomTime = (TextView) findViewById(R.id.tvBottomTime);
        tvBottomBookName = (TextView) findViewById(R.id.tvBottomBookName);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        tvVolumePage = (TextView) findViewById(R.id.tvVolumePage);
        tvPageAnimation = (TextView) findViewById(R.id.tvPageAnimation);
        btnSetBgMusic = (Button) findViewById(R.id.btnSetBgMusic);

        addReadMode();
    }


    /**
     * Fills the static part of the screen from persisted settings: title, book name, text size and
     * line spacing, speech speed and the checkbox icons. tvContent and tvCalLineHeight get
     * identical size and spacing so the measured line height matches the real one.
     */
    protected void setValuesForViews1() {
        btnRight.setText("目 录");
        tvTitle.setText(mBook.getBookName());
        tvBottomBookName.setText("《" + mBook.getBookName() + "》");
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
        tvCalLineHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
        // The added spacing is converted from dp to pixels; for example a spacing of 5 at density
        // 3 adds 15 px to every line, with a multiplier of 1.
        tvContent.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);
        tvCalLineHeight.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);
        tvFontSize.setText("" + BusinessUtil.getFontSize());
        tvContent.setText("\n正在加载数据,请稍候...");
        sbSpeakSpeed.setProgress(BusinessUtil.getSpeakSpeed());
        if (BusinessUtil.isAutoRead()) {
            tvAutoRead.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvAutoRead.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        if (BusinessUtil.isFullScreen()) {
            tvFullScreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvFullScreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        if (BusinessUtil.isNotHideOp()) {
            tvNotHideOp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvNotHideOp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        if (BusinessUtil.isReadingHighlight()) {
            tvReadingHighlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvReadingHighlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        if (BusinessUtil.isAlwaysBright()) {
            // Applies the keep-screen-on flag as well as showing the checkbox, so the persisted
            // choice takes effect when the screen opens.
            setAlwaysBright(mActivityFrame, true);
            tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            setAlwaysBright(mActivityFrame, false);
            tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        if (BusinessUtil.isVolumePage()) {
            tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        if (BusinessUtil.isPageAnimation()) {
            tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        // 翻页动画选项隐藏.
        tvPageAnimation.setVisibility(View.GONE);
    }

    /**
     * Brightness part of the setup, run again from onResume. A stored brightness of 0 means follow
     * the system value; any other value is applied to the window and the system checkbox is
     * cleared.
     */
    protected void setValuesForViews2() {
        updateTime();
        int brightness = GlobalManager.getInstance().getBrightness();
        if (brightness == 0) {
            brightness = getSystemBrightness(mActivityFrame);
            tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            setBrightness(mActivityFrame, brightness);
            tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
        }
        // The seek bar is offset by 10 from the brightness value; for example a stored 110 gives
        // progress 100, and the system-brightness handler reverses this as 10 + progress.
        sbBrightness.setProgress(brightness - 10);
    }

    @Override
    protected void setValuesForViews() {
        // With no book in the manager nothing is filled and the views keep their layout defaults.
        if (mBook == null) {
            return;
        }
        setValuesForViews1();
        setValuesForViews2();
    }

    @Override
    protected void setListeners() {
        // 触摸事件交给mGestureDetector处理.
        tvContent.setOnTouchListener(this);
        // Both the page text and the overlay send touches to onTouch, so one gesture detector
        // handles both and mTouchingView tells them apart.
        rlOp.setOnTouchListener(this);
        // 播放
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an installed TTS engine this only prompts for one and returns; otherwise
                // it clears the manual-stop flag before resumeSpeak, the reverse of what the pause
                // handler sets.
                GlobalManager.getInstance().setPlayingSinglePrompt(false);
                if (!TtsManager.getInstance().isTtsInstalled(mActivityFrame)) {
                    TtsManager.getInstance().promptSetEngine(mActivityFrame);
                    return;
                }
                NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);
                NovelPreviewMananger.getInstance().resumeSpeak();
                CpKpAdManager.getInstance().loadAndShowCpAd();
            }
        });
        // 暂停
        tvPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases background music and stops speech, then marks the stop as manual so
                // other code reading that flag can tell a user pause apart.
                GlobalManager.getInstance().releaseBgMusic();
                NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
                NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
                CpKpAdManager.getInstance().loadAndShowCpAd();
            }
        });
        // 设置
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the head panel with the settings panel and sets the flag so back closes
                // the settings first.
                isShowProgressView = false;
                isShowSettingView = true;
                llHead.setVisibility(View.GONE);
                llSetting.setVisibility(View.VISIBLE);
            }
        });
        // 目录
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityPreviewChapterList.class);
                // Opens the chapter list; a result with data carries chapterIndex, which
                // onActivityResult passes to startReadBook.
                startActivityForResult(intent, 17);
            }
        });
        // 返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // llOp
        llOp.setOnClickListener(new View.OnClickListener() {
            // The empty listeners make these panels clickable, so touches inside them are consumed
            // there and do not fall through to rlOp's touch listener, which would hide the
            // overlay.
            @Override
            public void onClick(View v) {

            }
        });
        llPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 减小字体
        btnFontDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the step, so the button is disabled on the tap made
                // at the limit: 14 becomes 12, and the next tap at 12 only disables the button.
                int fontSize = BusinessUtil.getFontSize();
                if (fontSize <= 12) {
                    btnFontDown.setEnabled(false);
                    return;
                }
                fontSize = fontSize - 2;
                btnFontAdd.setEnabled(true);
                resetFontSize(fontSize);
            }
        });
        // 增加字体
        btnFontAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern upward in steps of 2 up to 38: 36 becomes 38, and the next tap at
                // 38 disables this button; each step re-enables the opposite button.
                int fontSize = BusinessUtil.getFontSize();
                if (fontSize >= 38) {
                    btnFontAdd.setEnabled(false);
                    return;
                }
                fontSize = fontSize + 2;
                btnFontDown.setEnabled(true);
                resetFontSize(fontSize);
            }
        });
        // 语速
        sbSpeakSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Speech stops when dragging starts; onProgressChanged does nothing, so only the
                // position at release is used.
                NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the released position as the TTS speed and resumes speech so the new
                // speed is heard at once.
                TtsManager.getInstance().getTts().setSpeakSpeed(sbSpeakSpeed.getProgress());
                NovelPreviewMananger.getInstance().resumeSpeak();
            }
        });

        // 自动阅读
        tvAutoRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle pattern used by the checkbox options: invert the persisted value, switch
                // the icon, then store the new value.
                boolean isAutoRead = !BusinessUtil.isAutoRead();
                if (isAutoRead) {
                    tvAutoRead.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                } else {
                    tvAutoRead.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                }
                BusinessUtil.setAutoRead(isAutoRead);
            }
        });
        // 边读边亮
        tvReadingHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isReadingHighlight = !BusinessUtil.isReadingHighlight();
                if (isReadingHighlight) {
                    tvReadingHighlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                } else {
                    tvReadingHighlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                }
                // The flag is stored in BusinessUtil and mirrored in GlobalManager, then the
                // current page is redrawn from the manager's HTML so the change shows without
                // turning the page.
                BusinessUtil.setReadingHighlight(isReadingHighlight);
                GlobalManager.getInstance().setReadingHighlight(isReadingHighlight);
                try {
                    tvContent.setText(Html.fromHtml(NovelPreviewMananger.getInstance().getDisplayStr()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to build or parse the display string is logged and shown as a
                    // short error toast; the old page text stays.
                    MethodsUtil.showToast("未知错误");
                }
            }
        });
        // 选择发音人
        btnSetSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the overlay back on its main operation view before opening the speaker
                // chooser, so the settings panel is closed when the chooser returns.
                rlOp.setVisibility(View.VISIBLE);
                llHead.setVisibility(View.VISIBLE);
                llSetting.setVisibility(View.GONE);
                llOp.setVisibility(View.VISIBLE);
                TtsManager.getInstance().getTts().chooseSpeaker(mActivityFrame);
            }
        });

        // 自动亮度
        tvSystemBright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored 0 means system mode. From manual mode, the current system value is
                // applied to the window and 0 is stored. From system mode, the seek bar value is
                // used; for example progress 50 gives 60, about 0.235 of full brightness.
                int brightness = GlobalManager.getInstance().getBrightness();
                if (brightness != 0) {
                    brightness = getSystemBrightness(mActivityFrame);
                    setBrightness(mActivityFrame, brightness);
                    GlobalManager.getInstance().setBrightness(0);
                    tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                } else {
                    brightness = 10 + sbBrightness.getProgress();
                    GlobalManager.getInstance().setBrightness(brightness);
                    setBrightness(mActivityFrame, brightness);
                    tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                }
            }
        });
        // 常亮
        tvAlwaysBright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean alwaysBright = !BusinessUtil.isAlwaysBright();
                // Persists the choice and applies the window flag in one step, so the setting and
                // the screen stay in step.
                BusinessUtil.setAlwaysBright(alwaysBright);
                setAlwaysBright(mActivityFrame, alwaysBright);
                if (alwaysBright) {
                    tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                } else {
                    tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                }
            }
        });
        // llBottom
        llBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bottom book-name bar opens the overlay; page modes 3 and 5 in the
                // dialog text describe this as the way to reach the menu.
                rlOp.setVisibility(View.VISIBLE);
                llHead.setVisibility(View.VISIBLE);
                llPercent.setVisibility(View.GONE);
                llSetting.setVisibility(View.GONE);
                llOp.setVisibility(View.VISIBLE);
                MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
            }
        });
        // 全屏
        tvFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fullScreen = !BusinessUtil.isFullScreen();
                if (fullScreen) {
                    tvFullScreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                } else {
                    tvFullScreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                }
                BusinessUtil.setFullScreen(fullScreen);
                // setFullScreen changes the window flag and then repaginates, because the text
                // area height changes with the status bar.
                setFullScreen(fullScreen);
            }
        });
        // 设置翻页模式
        btnPageMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stores the selected list position as the page mode that onSingleTapUp
                // reads.
                showPageModeDialog();
            }
        });

        btnInputPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPercentDialog();
            }
        });

        findViewById(R.id.btnLightColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySelfDefineHighlightColor.class);
                // The result of this screen is handled in onActivityResult by redrawing the page
                // with the current read state.
                startActivityForResult(intent, REQUEST_CODE_HIGHLIGHT_COLOR);
            }
        });

        btnSetEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlOp.setVisibility(View.VISIBLE);
                llHead.setVisibility(View.VISIBLE);
                llSetting.setVisibility(View.GONE);
                llOp.setVisibility(View.VISIBLE);
                // Returns the overlay to its main operation view before leaving for the TTS engine
                // settings.
                Intent intent = new Intent(mActivityFrame, ActivitySetTts.class);
                startActivity(intent);
            }
        });

        tvVolumePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean volumePage = !BusinessUtil.isVolumePage();
                if (volumePage) {
                    tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                } else {
                    tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                }
                // Read by onKeyDown, where the volume keys turn pages only while this option is
                // on.
                BusinessUtil.setVolumePage(volumePage);
            }
        });

        tvPageAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean pageAnimation = !BusinessUtil.isPageAnimation();
                if (pageAnimation) {
                    tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                } else {
                    tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                }
                // The option is stored even though its row is hidden above.
                BusinessUtil.setPageAnimation(pageAnimation);
            }
        });

        btnSetBgMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySetBgMusic.class);
                startActivity(intent);
            }
        });

        // 增加监听.
        NovelPreviewMananger.getInstance().getListeners().add(this);
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled and the listener removed before super.onDestroy, so no
        // callback touches the views of a destroyed activity.
        mHandler.removeCallbacks(mTimeRunnable);
        mHandler.removeCallbacks(mUpdateAdRunnable);
        NovelPreviewMananger.getInstance().getListeners().remove(this);
        GlobalManager.getInstance().releaseBgMusic();
        // Speech and background music stop when the reader closes, so audio does not continue
        // without the screen.
        NovelPreviewPlayerEngineManager.getInstance().stopSpeak(false);
        super.onDestroy();
    }

    @Override
    protected void initOver() {
        // Starts the clock at once; the first ad refresh comes 2 s later and then every 70 s.
        mHandler.post(mTimeRunnable);
        // 延迟2秒开始展示广告.
        mHandler.removeCallbacks(mUpdateAdRunnable);
        mHandler.postDelayed(mUpdateAdRunnable, 2000);
        // 延迟500毫秒,等待页面刷新.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The manual-stop flag is cleared only when a TTS engine is installed and auto
                // read is on; in every other case reading starts with speech held.
                if (!TtsManager.getInstance().isTtsInstalled(MyApp.mInstance)) {
                    NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
                } else {
                    if (BusinessUtil.isAutoRead()) {
                        NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);
                    } else {
                        NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
                    }
                }
                // The view is bound and the line height measured before startReadBook, which opens
                // the first chapter index 0; calLineHeight's own result is stored 500 ms later.
                NovelPreviewMananger.getInstance().setTextView(tvContent);
                calLineHeight();
                NovelPreviewMananger.getInstance().startReadBook(0);
            }
        }, 500);
    }

    /**
     * LOAD_SUCCESS draws the page from HTML and shows the reading percent for the page start;
     * LOADING shows the wait text; any other state clears the page. onActivityResult also calls
     * this directly to redraw.
     */
    @Override
    public void readStateChanged(NovelPreviewMananger.LocalBookReadState readState) {
        if (readState == NovelPreviewMananger.LocalBookReadState.LOAD_SUCCESS) {
            try {
                tvContent.setText(Html.fromHtml(NovelPreviewMananger.getInstance().getDisplayStr()));
            } catch (Exception e) {
                e.printStackTrace();
                MethodsUtil.showToast("未知错误");
            }
            // The percent is computed from the start offset of the current page and the buffer
            // length in updateBottomPercent.
            int percent = NovelPreviewMananger.getInstance().getCurPostionBeg();
            updateBottomPercent(percent);
        } else if (readState == NovelPreviewMananger.LocalBookReadState.LOADING) {
            tvContent.setText("\n正在加载数据,请稍候...");
        } else {
            tvContent.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brightness is applied again because the system setting may have changed while the
        // activity was away.
        setValuesForViews2();
        isActivityPause = false;
        ModelBook book = NovelPreviewMananger.getInstance().getBook();
        // Ads refresh on resume only when the manager still holds the same book as this activity,
        // compared by id.
        if (mBook != null && book != null && mBook.getBookId() == book.getBookId()) {
            updateAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityPause = true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the percent panel first, then the settings panel, restoring full-screen UI
        // each time; only when neither is open does the activity finish.
        if (isShowProgressView) {
            isShowProgressView = false;
            llPercent.setVisibility(View.GONE);
            rlOp.setVisibility(View.GONE);
            MethodsUtil.setSystemUiVisibility(mActivityFrame, true);
            return;
        }
        if (isShowSettingView) {
            isShowSettingView = false;
            llSetting.setVisibility(View.GONE);
            rlOp.setVisibility(View.GONE);
            MethodsUtil.setSystemUiVisibility(mActivityFrame, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 菜单键
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The menu key opens the overlay only while it is hidden; when it is visible the key
            // falls through to the default handling.
            if (rlOp.getVisibility() == View.GONE) {
                rlOp.setVisibility(View.VISIBLE);
                llHead.setVisibility(View.VISIBLE);
                llPercent.setVisibility(View.GONE);
                llSetting.setVisibility(View.GONE);
                llOp.setVisibility(View.VISIBLE);
                MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes the key so the volume does not change; when volume paging is
            // off the key keeps its normal volume action.
            if (BusinessUtil.isVolumePage()) {
                nextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (BusinessUtil.isVolumePage()) {
                prePage();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.mTouchingView = v;
        // The detector's result is returned, and onDown returns true, so the view keeps receiving
        // the rest of each gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here makes the detector claim ACTION_DOWN; otherwise the view would get
        // no further events and onFling and onSingleTapUp would never fire.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // On the page a mostly horizontal leftward fling of more than 20 px turns forward and a
        // rightward one of more than 10 px turns back; for example x 300 to 250 with y moving 10
        // gives 50 > 20 and 50 > 10, so nextPage.
        if (mTouchingView == tvContent) {
            if (e1.getX() - e2.getX() > 20 && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                nextPage();
            } else if (e2.getX() - e1.getX() > 10 && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                prePage();
            }
        } else if (mTouchingView == rlOp) {
            isShowSettingView = false;
            isShowProgressView = false;
            rlOp.setVisibility(View.GONE);
            MethodsUtil.setSystemUiVisibility(mActivityFrame, true);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap on the overlay closes it and returns before page-mode handling, so it never turns
        // a page.
        if (mTouchingView == rlOp) {
            isShowSettingView = false;
            isShowProgressView = false;
            rlOp.setVisibility(View.GONE);
            MethodsUtil.setSystemUiVisibility(mActivityFrame, true);
            return false;
        }
        // Modes match the dialog list order. For a page 1500 px high: mode 0 opens the menu below
        // 1000 and turns forward above; mode 1 opens the menu above 500 and turns forward below;
        // mode 2 goes back above 500, forward below 1000, menu between; mode 3 turns forward; mode
        // 4 opens the menu; mode 5 has no branch, so taps do nothing.
        int pageMode = BusinessUtil.getPageMode();
        if (pageMode == 0) {
            // The thresholds are integer pixel values, so the height is multiplied before it is
            // divided to keep the fraction.
            if (event.getY() > tvContent.getHeight() * 2 / 3) {
                rlOp.setVisibility(View.VISIBLE);
                llHead.setVisibility(View.VISIBLE);
                llPercent.setVisibility(View.GONE);
                llSetting.setVisibility(View.GONE);
                llOp.setVisibility(View.VISIBLE);
                MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
            } else {
                nextPage();
            }
        } else if (pageMode == 1) {
            if (event.getY() < tvContent.getHeight() / 3) {
                rlOp.setVisibility(View.VISIBLE);
                llHead.setVisibility(View.VISIBLE);
                llPercent.setVisibility(View.GONE);
                llSetting.setVisibility(View.GONE);
                llOp.setVisibility(View.VISIBLE);
                MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
            } else {
                nextPage();
            }
        } else if (pageMode == 2) {
            if (event.getY() < tvContent.getHeight() / 3) {
                prePage();
            } else if (event.getY() > tvContent.getHeight() * 2 / 3) {
                nextPage();
            } else {
                rlOp.setVisibility(View.VISIBLE);
                llHead.setVisibility(View.VISIBLE);
                llPercent.setVisibility(View.GONE);
                llSetting.setVisibility(View.GONE);
                llOp.setVisibility(View.VISIBLE);
                MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
            }
        } else if (pageMode == 3) {
            nextPage();
        } else if (pageMode == 4) {
            rlOp.setVisibility(View.VISIBLE);
            llHead.setVisibility(View.VISIBLE);
            llPercent.setVisibility(View.GONE);
            llSetting.setVisibility(View.GONE);
            llOp.setVisibility(View.VISIBLE);
            MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
        }
        return false;
    }

    private void updateTime() {
        // Shows the current time as hours and minutes in 24-hour form for the bottom bar.
        String timeStr = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm");
        tvBottomTime.setText(timeStr);
    }

    private void nextPage() {
        // Page turns are ignored until the book has loaded, so taps and keys during loading or
        // after a failed load do nothing.
        if (NovelPreviewMananger.getInstance().getReadState() != NovelPreviewMananger.LocalBookReadState.LOAD_SUCCESS) {
            return;
        }
        NovelPreviewMananger.getInstance().nextPage(true);
    }

    private void prePage() {
        if (NovelPreviewMananger.getInstance().getReadState() != NovelPreviewMananger.LocalBookReadState.LOAD_SUCCESS) {
            return;
        }
        NovelPreviewMananger.getInstance().prePage(true);
    }

    /**
     * Stores the new size and applies it to both text views; repagination is posted so it runs
     * after the views are laid out with the new size, and the page is rebuilt from its current
     * start offset so the reader stays at the same text.
     */
    private void resetFontSize(int fontSize) {
        BusinessUtil.setFontSize(fontSize);
        tvFontSize.setText("" + fontSize);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
        tvCalLineHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
        tvContent.post(new Runnable() {
            @Override
            public void run() {
                NovelPreviewMananger.getInstance().setTextView(tvContent);
                calLineHeight();
                int curPostionBeg = NovelPreviewMananger.getInstance().getCurPostionBeg();
                NovelPreviewMananger.getInstance().curPage(curPostionBeg, true);
            }
        });
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit and keeps the other window flags; the posted
     * step repaginates once the new text area height is laid out.
     */
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
        }

        tvContent.post(new Runnable() {
            @Override
            public void run() {
                NovelPreviewMananger.getInstance().setTextView(tvContent);
                calLineHeight();
                int curPostionBeg = NovelPreviewMananger.getInstance().getCurPostionBeg();
                NovelPreviewMananger.getInstance().curPage(curPostionBeg, true);
            }
        });
    }

    /**
     * Sets tvContent margins for a kept-visible overlay (60 dp top, 75 dp bottom) or a hidden one
     * (10 dp, 30 dp); at density 2 these are 120/150 px or 20/60 px. Unlike changeNotHideOp it
     * does not repaginate.
     */
    private void setNotHideOp(boolean isNotHideOp) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
        if (isNotHideOp) {
            layoutParams.topMargin = (int) (60 * MethodsUtil.getScreenDensity());
            layoutParams.bottomMargin = (int) (75 * MethodsUtil.getScreenDensity());
        } else {
            layoutParams.topMargin = (int) (10 * MethodsUtil.getScreenDensity());
            layoutParams.bottomMargin = (int) (30 * MethodsUtil.getScreenDensity());
        }
        tvContent.setLayoutParams(layoutParams);
        if (isNotHideOp) {
            rlOp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same margins as setNotHideOp, but also repaginates from the current start offset after
     * layout and shows the overlay when it was hidden and should stay visible.
     */
    private void changeNotHideOp(boolean isNotHideOp) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
        if (isNotHideOp) {
            layoutParams.topMargin = (int) (60 * MethodsUtil.getScreenDensity());
            layoutParams.bottomMargin = (int) (75 * MethodsUtil.getScreenDensity());
        } else {
            layoutParams.topMargin = (int) (10 * MethodsUtil.getScreenDensity());
            layoutParams.bottomMargin = (int) (30 * MethodsUtil.getScreenDensity());
        }
        tvContent.setLayoutParams(layoutParams);
        tvContent.post(new Runnable() {
            @Override
            public void run() {
                NovelPreviewMananger.getInstance().setTextView(tvContent);
                calLineHeight();
                int curPostionBeg = NovelPreviewMananger.getInstance().getCurPostionBeg();
                NovelPreviewMananger.getInstance().curPage(curPostionBeg, true);
            }
        });
        if (isNotHideOp && rlOp.getVisibility() == View.GONE) {
            rlOp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers six tap layouts; the list position is stored directly as the page mode, so this order
     * must match the mode numbers in onSingleTapUp.
     */
    private void showPageModeDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View contentView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_page_mode, null);
        // Dialog width is the screen width minus 40 dp, leaving 20 dp on each side.
        int dialogWidth = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40);
        dialog.addContentView(contentView, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        ArrayList<ModelFunction> addFunctionList = new ArrayList<ModelFunction>();
        ModelFunction cm = new ModelFunction();
        cm.setName("点击屏幕中上部翻页,点击屏幕底部弹出操作菜单");
        addFunctionList.add(cm);
        cm = new ModelFunction();
        cm.setName("点击屏幕中下部翻页,点击屏幕顶部弹出操作菜单");
        addFunctionList.add(cm);
        cm = new ModelFunction();
        cm.setName("点击屏幕顶部上一页,点击屏幕中间弹出操作菜单,点击屏幕底部下一页");
        addFunctionList.add(cm);
        cm = new ModelFunction();
        cm.setName("点击屏幕全部用于翻页,仅点击底部书名弹出操作菜单");
        addFunctionList.add(cm);
        cm = new ModelFunction();
        cm.setName("点击屏幕不翻页,全部用于弹出操作菜单");
        addFunctionList.add(cm);
        cm = new ModelFunction();
        cm.setName("点击屏幕不翻页,也不弹出操作菜单,仅左右滑动翻页和点击底部书名弹出操作菜单");
        addFunctionList.add(cm);
        AdapterSpeakerList adapter = new AdapterSpeakerList(addFunctionList,
                mActivityFrame);
        // The adapter marks the entry at the stored page mode, so the stored value must be a valid
        // list index from 0 to 5.
        adapter.setCurSpeaker(addFunctionList.get(BusinessUtil.getPageMode()));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                dialog.dismiss();
                // The new mode is stored when the dialog closes and applies from the next tap.
                BusinessUtil.setPageMode(position);
            }
        });

        dialog.show();
    }

    /**
     * Lets the reader jump to a position typed as a percent; the field is filled with the current
     * page start as a percent with two decimals, for example offset 2500 in a buffer of 10000
     * gives 25.00.
     */
    private void showInputPercentDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View contentView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_input_percent, null);
        int dialogWidth = MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40);
        dialog.addContentView(contentView, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        final EditText etAddress = (EditText) contentView.findViewById(R.id.etAddress);
        String percent = String.format("%.2f", NovelPreviewMananger.getInstance().getCurPostionBeg() * (100.0 / NovelPreviewMananger.getInstance().getBufLen()));
        etAddress.setText(percent);
        try {
            // Moves the cursor to the end of the prefilled text; any failure here is only logged
            // and the dialog still opens.
            etAddress.setSelection(percent.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TextView tvValue = (TextView) contentView.findViewById(R.id.tvValue);
        tvValue.setText(percent + "%");
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The label echoes the typed text with a percent sign as each character is typed,
                // before any parsing.
                tvValue.setText(editable.toString() + "%");
            }
        });
        Button btn = (Button) contentView.findViewById(R.id.buttonTwo);
        btn.setTextColor(BusinessUtil.getButtonTextColor());

        btn = (Button) contentView.findViewById(R.id.buttonOne);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn = (Button) contentView.findViewById(R.id.buttonTwo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The -1 default stays when parsing fails, so text that is not a number is
                // rejected by the range check together with values above 100 or below 0.
                Float value = -1.0f;
                try {
                    value = Float.valueOf(etAddress.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (value > 100 || value < 0) {
                    MethodsUtil.showToast("输入错误");
                    return;
                }
                // The percent is cut to hundredths and turned into an offset; for example 25.5
                // gives 2550 and, with a buffer of 10000, 10000 × 0.255 = offset 2550.
                int curvePoing = (int) (value * 100);
                int offbeg = (int) (NovelPreviewMananger.getInstance()
                        .getBufLen() * (curvePoing / 10000.0));
                NovelPreviewMananger.getInstance().curPage(offbeg, false);
            }
        });
        dialog.show();
    }

    @Override
    public void playStateChanged(NovelPreviewPlayerEngineManager.PlayState playState) {
        // While playing, the page is redrawn so the spoken part can be shown, and pause replaces
        // play; every other state shows play.
        if (playState == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
            try {
                tvContent.setText(Html.fromHtml(NovelPreviewMananger
                        .getInstance().getDisplayStr()));
            } catch (Exception e) {
                e.printStackTrace();
                MethodsUtil.showToast("未知错误");
            }
            tvPause.setVisibility(View.VISIBLE);
            tvPlay.setVisibility(View.GONE);
        } else {
            tvPause.setVisibility(View.GONE);
            tvPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The division is done in double, so for example start offset 1234 in a buffer of 10000 shows
     * 12.34%, and a zero length does not throw.
     */
    private void updateBottomPercent(int curPostionBeg) {
        String percent = String.format("%.2f", curPostionBeg * (100.0 / NovelPreviewMananger.getInstance().getBufLen()));
        tvBottomPercent.setText(percent + "%");
    }

    /**
     * Builds the theme icons once; the null check makes repeated calls return without adding a
     * second row. There are eight modes in the order 7, 2, 0, 3, 6, 1, 4, 5, each with colors read
     * from BusinessUtil.
     */
    private void addReadMode() {
        if (modes != null) {
            return;
        }
        modes = new ArrayList<>();

        // 7为自定义模式
        ModelReadMode modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_7);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(7));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(7));
        modelTemp.setMode(7);
        modes.add(modelTemp);

        modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_2);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(2));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(2));
        modelTemp.setMode(2);
        modes.add(modelTemp);

        modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_0);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(0));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(0));
        modelTemp.setMode(0);
        modes.add(modelTemp);

        modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_3);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(3));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(3));
        modelTemp.setMode(3);
        modes.add(modelTemp);

        modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_6);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(6));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(6));
        modelTemp.setMode(6);
        modes.add(modelTemp);

        modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_1);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(1));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(1));
        modelTemp.setMode(1);
        modes.add(modelTemp);

        modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_4);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(4));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(4));
        modelTemp.setMode(4);
        modes.add(modelTemp);

        modelTemp = new ModelReadMode();
        modelTemp.setSettingIcon(R.drawable.commonsetting_bg_5);
        modelTemp.setBgColor(BusinessUtil.getPlayerBgColor(5));
        modelTemp.setTextColor(BusinessUtil.getPlayerTextColor(5));
        modelTemp.setMode(5);
        modes.add(modelTemp);

        // Each icon is a 40 dp square with a 10 dp right margin, 50 dp per entry.
        int size = (int) (40 * MethodsUtil.getScreenDensity());
        int readMode = BusinessUtil.getReadMode();
        for (final ModelReadMode modelTemp2 : modes) {
            ImageView iv = new ImageView(mActivityFrame);
            iv.setBackgroundResource(modelTemp2.getSettingIcon());
            iv.setImageResource(R.drawable.yt_btn_read_mode_bg_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = (int) (10 * MethodsUtil.getScreenDensity());
            llReadMode.addView(iv, params);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom mode opens the color editor and leaves the selection alone;
                    // onActivityResult selects it only when the editor returns RESULT_OK.
                    if (modelTemp2.getMode() == 7) {
                        startActivityForResult(new Intent(mActivityFrame, ActivitySelfDefineReaderColor.class), REQUEST_CODE_READ_MODE);
                        return;
                    }
                    // The mode is stored before the background is set, then only the tapped icon
                    // is marked and its text color is given to the page and the bottom labels.
                    BusinessUtil.setReadMode(modelTemp2.getMode());
                    final int count = llReadMode.getChildCount();
                    for (int i = 0; i < count; i++) {
                        llReadMode.getChildAt(i).setSelected(false);
                    }
                    v.setSelected(true);
                    BusinessUtil.setReaderBg(flPage, null);
                    tvContent.setTextColor(modelTemp2.getTextColor());
                    tvBottomBookName.setTextColor(modelTemp2.getTextColor());
                    tvBottomPercent.setTextColor(modelTemp2.getTextColor());
                    tvBottomTime.setTextColor(modelTemp2.getTextColor());
                }
            });
            // At build time the stored mode's icon is marked and its colors applied, so the screen
            // opens in the saved theme.
            if (modelTemp2.getMode() == readMode) {
                BusinessUtil.setReaderBg(flPage, null);
                tvContent.setTextColor(modelTemp2.getTextColor());
                tvBottomBookName.setTextColor(modelTemp2.getTextColor());
                tvBottomPercent.setTextColor(modelTemp2.getTextColor());
                tvBottomTime.setTextColor(modelTemp2.getTextColor());
                iv.setSelected(true);
            }
        }
        int size2 = (int) (50 * MethodsUtil.getScreenDensity());
        // Row width is 50 dp per mode plus 60 dp, for example 8 × 50 + 60 = 460 dp at the present
        // eight modes.
        llReadMode.getLayoutParams().width = size2 * modes.size() + (int) (60 * MethodsUtil.getScreenDensity());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the custom editor returns RESULT_OK, child 0 is selected because mode 7 was added
        // first, and the custom text color goes to the page and bottom labels.
        if (requestCode == REQUEST_CODE_READ_MODE) {
            if (resultCode == RESULT_OK) {
                int count = llReadMode.getChildCount();
                for (int i = 0; i < count; i++) {
                    try {
                        ImageView iv = (ImageView) llReadMode.getChildAt(i);
                        if (i == 0) {
                            iv.setSelected(true);
                        } else {
                            iv.setSelected(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                BusinessUtil.setReaderBg(flPage, null);
                tvContent.setTextColor(BusinessUtil.getSelfReadTextColor());
                tvBottomBookName.setTextColor(BusinessUtil.getSelfReadTextColor());
                tvBottomPercent.setTextColor(BusinessUtil.getSelfReadTextColor());
                tvBottomTime.setTextColor(BusinessUtil.getSelfReadTextColor());
            }
        } else {
            // For every other request code a RESULT_OK with data is taken as a chapter choice,
            // with chapter index 0 when the extra is absent; the highlight-color request otherwise
            // redraws the page from the current read state.
            if (resultCode == RESULT_OK && data != null) {
                int chapterIndex = data.getIntExtra("chapterIndex", 0);
                NovelPreviewMananger.getInstance().startReadBook(chapterIndex);
                return;
            } else if (requestCode == REQUEST_CODE_HIGHLIGHT_COLOR) {
                try {
                    readStateChanged(NovelPreviewMananger.getInstance().getReadState());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns early while finishing or paused. Margins are set before the ad container changes so
     * the page text does not sit under the banner.
     */
    private void updateAd() {
        if (isFinishing()) {
            return;
        }
        if (isActivityPause) {
            return;
        }
        // 先调整边距,避免内容与广告重叠.
        updateContentMargin();
        // 可能不再展示.
        if (!showBottomAd()) {
            // When ads are not shown, the container is emptied and hidden, and the margins set
            // above already leave out the banner height.
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
            return;
        }
        // A new banner is loaded at most once every 60 s after a success; doShow returning 1
        // counts as shown and starts that window, while any other code leaves the time so the next
        // 70 s tick tries again.
        if (System.currentTimeMillis() - lastBannerAdTime > 60000L) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);
            llAd.removeAllViews();
            int code = FlowReaderAdManager.getInstance().doShow(llAd);
            if (code == 1) {
                lastBannerAdTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Ads are off during app audit, when GdtUtil.isPardon holds, or for a VIP user; with no user
     * info the ads are shown.
     */
    private boolean showBottomAd() {
        if (GlobalManager.getInstance().isAppAudit()) {
            return false;
        }
        if (GdtUtil.isPardon()) {
            return false;
        }
        return AccountManager.getInstance().getUserInfo() == null ||
                !AccountManager.getInstance().getUserInfo().isVip();
    }

    /**
     * Zero means margins have not yet been applied; the first updateContentMargin call then sets
     * them without repaginating.
     */
    private long lastContentBottom = 0;

    /**
     * Top margin is 10 dp; bottom is 30 dp plus 105 dp when ads are shown, for example 20 px top
     * and 270 px bottom at density 2. After the first call, a posted check repaginates only when
     * the laid-out height differs from the height the manager has stored and the manager still
     * holds this activity's book.
     */
    private void updateContentMargin() {
        int topMargin = (int) (MethodsUtil.getScreenDensity() * 10);
        int bottomAdHeight = showBottomAd() ? (int) (MethodsUtil.getScreenDensity() * 105) : 0;
        int bottomMargin = bottomAdHeight + (int) (MethodsUtil.getScreenDensity() * 30);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        tvContent.setLayoutParams(layoutParams);
        if (lastContentBottom == 0) {
            lastContentBottom = bottomMargin;
            return;
        }
        lastContentBottom = bottomMargin;
        tvContent.post(new Runnable() {
            @Override
            public void run() {
                if (tvContent.getHeight() != NovelPreviewMananger.getInstance().getTextViewHeight()) {
                    NovelPreviewMananger.getInstance().setTextView(tvContent);
                    calLineHeight();
                    if (mBook != null) {
                        ModelBook book = NovelPreviewMananger.getInstance().getBook();
                        if (book != null && mBook.getBookId() == book.getBookId()) {
                            // 边距变化后重新分页.
                            int curPostionBeg = NovelPreviewMananger.getInstance().getCurPostionBeg();
                            NovelPreviewMananger.getInstance().curPage(curPostionBeg, true);
                        }
                    }
                }
            }
        });
    }

    private void calLineHeight() {
        // Guesses how many lines fit, minus four, with at least 2; for example height 1800 with
        // line height 60 gives 26 lines.
        int lineCount = tvContent.getHeight() / tvContent.getLineHeight() - 4;
        if (lineCount <= 1) {
            lineCount = 2;
        }
        String str = "";
        // Joins the sample lines with newlines and no trailing newline, so the measured height
        // covers exactly lineCount lines.
        for (int i = 0; i < lineCount; i++) {
            str += "测试行高 test";
            if (i < lineCount - 1) {
                str += "\n";
            }
        }
        final int lineCountTemp = lineCount;
        tvCalLineHeight.setText(str);
        // Waits 500 ms for the measuring view to lay out, so the new line height is stored after
        // that delay and not when this method returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Divides and rounds up any remainder; for example a height of 1570 over 26 lines
                // gives 60 remainder 10, so 61 is stored.
                int lineHeight = tvCalLineHeight.getHeight() / lineCountTemp;
                if (tvCalLineHeight.getHeight() % lineCountTemp != 0) {
                    lineHeight += 1;
                }
                // The height is saved in preferences under calLineHeight and the manager is then
                // told to recompute how many lines fit on a page.
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("calLineHeight", lineHeight);
                NovelPreviewMananger.getInstance().updateLineCount();
            }
        }, 500);
    }
}
