/*
 * Shows an online book one page at a time in a single TextView, and lets the reader change
 * settings, listen through text-to-speech, buy locked chapters and see ads. Chapter loading,
 * pagination and bookmarks live in the OnlineReadContentManager singleton, which calls back
 * readStateChanged and playStateChanged; this activity turns each state into visible layers
 * (content, error and purchase panel, reward row, author card, ad page). Setup is split across
 * initValues (intent extras and timer runnables), initViews, setValuesForViews (persisted
 * preferences), setListeners (controls and manager registration) and initOver (starts loading);
 * onNewIntent reruns the value, view-value and initOver steps. Touches pass through a
 * GestureDetector that turns taps and flings into page turns or menu toggles. A second "Temp" page
 * layer holds a copy of the old page while it slides away, and two Handler loops refresh the clock
 * and read time and the bottom ad.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddCollectCount;
import com.soltenor.ytnovel.asynctask.HttpAddReadCount;
import com.soltenor.ytnovel.asynctask.HttpFollowPlayer;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById;
import com.soltenor.ytnovel.asynctask.HttpGetRelationShip;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.BookReadHistoryDao;
import com.soltenor.ytnovel.jingjia.CpKpAdManager;
import com.soltenor.ytnovel.jingjia.FlowOReaderBAdManager;
import com.soltenor.ytnovel.jingjia.FlowOReaderCAdManager;
import com.soltenor.ytnovel.jingjia.VideoAd;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.LocalReadContentMananger;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.OnlineReadContentManager;
import com.soltenor.ytnovel.manager.OnlineReadContentManager.ReadState;
import com.soltenor.ytnovel.manager.PlayerEngineManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager.PlayState;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.manager.TimerCloseManger;
import com.soltenor.ytnovel.manager.WebListManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelChapterContentError;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelReadMode;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.NotchUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.PreferencesUtilReadTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线书阅读
 */
public class ActivityOnlineBookReader extends ActivityFrame implements OnGestureListener, OnTouchListener,
		TimerCloseManger.OnTimerChange, OnlineReadContentManager.OnReadStateListener, AccountManager.OnBindListener {

	/**
	 * Set to this activity in initValues, so it refers to the reader instance that was initialised
	 * most recently.
	 */
	public static ActivityOnlineBookReader instance;
	/**
	 * Intent extra keys. BOOK and CHAPTER are read in initValues and also passed on to the menu
	 * and comment screens. CHAPTER_SORT and START_POS are read back from the chapter menu's result
	 * in onActivityResult.
	 */
	public static final String CHAPTER = "chapter";
	public static final String CHAPTER_SORT = "chapterSort";
	public static final String BOOK = "book";
	public static final String START_POS = "startPos";
	public static final String FROM_BOOK_SHELF = "fromBookShelf";
	public static String FROM_RECOMMEND_POS = "fromRecommendPos";
	/**
	 * Both page layers get the reader background through BusinessUtil.setReaderBg. flPageTemp
	 * stays hidden except while pageAnimation slides the previous page out over flPage.
	 */
	private FrameLayout flPage;// 页面容器层
	private FrameLayout flPageTemp;// 页面容器层
	private TextView tvContent;// 内容
	/**
	 * Off-screen measuring view. It gets the same font size and line spacing as tvContent, and
	 * calLineHeight fills it with test lines to work out the real height of one line.
	 */
	private TextView tvCalLineHeight;// 用于计算行高
	private TextView tvContentTemp;// 内容
	/**
	 * True while the settings panel opened from tvSetting is showing. onBackPressed then closes
	 * the panel instead of leaving, and taps or flings on rlOp reset it to false.
	 */
	private boolean isShowSettingView;// 是否显示设置界面
	/**
	 * Follow state of the author from the server. A value above 0 means followed and selects
	 * ivFollowAuthor. Either failure callback in checkFollowState sets it to -1.
	 */
	private int relationship;// 关注状态
	/**
	 * Filled by checkFollowState. The author card in updateRewardLayout, the follow request and
	 * the head-image click all need it, and the head click and the card do nothing while it is
	 * null.
	 */
	private ModelPlayer mAuthor;// 作者
	private View rlOp;// 操作层
	private View llOp;// 操作层
	private View llSetting;// 设置层
	/**
	 * Request codes passed to startActivityForResult. onActivityResult dispatches on them: chapter
	 * menu, custom reader colour, and custom highlight colour.
	 */
	public static final int REQUEST_CODE_SELECT_CHAPTER = 17;
	public static final int REQUEST_CODE_READ_MODE = 18;
	public static final int REQUEST_CODE_HIGHLIGHT_COLOR = 19;
	private ImageView ivBack;// 返回键
	private GestureDetector mGestureDetector;// 手势监听器
	private List<ModelReadMode> modes;// 通用样式列表
	private LinearLayout llReadMode;// 通用样式
	private TextView tvBottomPercent;// 进度
	private TextView tvBottomPercentTemp;// 进度
	private TextView tvBottomTime;// 当前时间
	private TextView tvBottomTimeTemp;// 当前时间
	private TextView tvBottomChapterName;// 章节名
	private TextView tvBottomChapterNameTemp;// 章节名
	private LinearLayout llBottom;// 底部层
	private TextView tvSetting;
	/**
	 * Set when the SHOW_AD state is drawn. nextPage and prePage ignore any turn within 3000 ms of
	 * it, so a tap right after an ad page appears cannot skip past it at once.
	 */
	private long lastCenterAdTime;//中间广告最后加载时间
	private Animation mAnimationLeft;
	private Animation mAnimationRight;
	private Animation mAnimationTop;
	private Animation mAnimationBottom;
	private TextView tvPrompt;
	private Button btnInfo;
	private Button btnBuyVip;
	private Button btnBuyCoin;
	private Button btnFreeCoin;//看广告获取章节
	private Button btnFreeStyle;//免费模式
	private Button btnCancelFreeMode;//取消免费模式
	private SeekBar sbBrightness;
	private TextView tvErrorMsg;
	private TextView tvReward;
	private Button btnPageMode;//翻页方式
	private TextView tvPause;//暂停语音
	private TextView tvPlay;
	private TextView tvTimer;
	private TextView tvBookMark;
	private TextView tvSystemBright;
	private Button btnLogin;
	private Button btnSeeVideo;
	private TextView tvFreeMode;//免费模式
	private TextView tvPromptAd;
	private LinearLayout llAd;//广告
	private ImageView ivAuthorHead;
	private ImageView ivAuthorUserFlag;
	private TextView tvAuthorName;
	private TextView tvAuthorSign;
	private View llBuyChapter;
	private TextView tvChapterPrice;
	private TextView tvOldPrice;
	private View flOldPrice;
	private View llBuyWhole;
	private TextView tvWholePrice;
	private TextView tvOldWholePrice;
	private TextView tvAutoBuy;
	private View llHead;
	private View llReward;
	private TextView tvMoreEnd;
	private TextView tvRewardEnd;
	private TextView tvCommentEnd;
	private TextView tvShareEnd;
	private TextView tvPageAnimation;//翻页动画
	private TextView tvPageAnimationTop;//上下翻页动画
	private TextView tvReadingHighlight;//听书文本高亮
	private TextView tvReport;
	private Button btnSetSpeaker;
	private Button btnSetEngine;
	private Button btnSetBgMusic;
	private TextView tvFullScreen;//全屏显示
	private TextView tvMenu;
	private SeekBar sbSpeakSpeed;
	private TextView tvAutoRead;//自动阅读
	private TextView tvAlwaysBright;//常亮
	private TextView tvSetAutoBuy;//开启自动购买
	private TextView tvNotHideOp;//不隐藏上下栏
	private TextView tvVolumePage;//是否音量键翻页
	private Button btnFontAdd;
	private Button btnFontDown;
	private TextView tvFontSize;
	private Button btnLineSpacingAdd;
	private Button btnLineSpacingDown;
	private TextView tvLineSpacing;
	private ImageView ivFollowAuthor;
	private RelativeLayout rlFollowAuthor;
	private RelativeLayout rlError;
	/**
	 * Chapter asked for in the intent. Null means "continue wherever the manager is", which
	 * initOver and onResume test. Button handlers reassign it to the manager's current chapter
	 * before they reload.
	 */
	private ModelOnlineChapter mChapter;
	private ModelBook mBook;
	/**
	 * Web entry picked at random in updateRewardLayout when tvMoreEnd shows a web title. The
	 * tvMoreEnd click handler opens it.
	 */
	private ModelWeb mCurWeb;
	/**
	 * updateAd reloads the bottom ad only when more than 60 s have passed since this time. Setting
	 * it to 0, as the free-mode handlers do, lets the next updateAd show the ad at once.
	 */
	private long lastBannerAdTime;//上一次加载底部广告的时间
	/**
	 * When false, updateBookInfo returns at once, so book details are refreshed from the server
	 * only for books opened from the shelf.
	 */
	private boolean fromBookShelf;
	/**
	 * Forwarded to RecommendDataManager when the book is added to the shelf on back press.
	 * initValues replaces null with an empty string.
	 */
	private String fromRecommendPos;
	/**
	 * Set in onStop and cleared in onResume. While true, the 10 s timer keeps updating the clock
	 * but stops adding reading time.
	 */
	private boolean isActivityStop;
	/**
	 * Set in onPause and cleared in onResume. While true, updateAd returns without touching the ad
	 * or the margins.
	 */
	private boolean isActivityPause;
	/**
	 * Rewarded video used to unlock a chapter. getChapterContentByAd destroys any previous
	 * instance before creating a new one, and onDestroy destroys the last one.
	 */
	private VideoAd mVideoAd;

	/**
	 * Converts a 0–255 brightness into the window's 0.0–1.0 screenBrightness. For example 128
	 * becomes 128/255 ≈ 0.502. Only this window changes, not the system setting.
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Float.valueOf((float) brightness * (1.0f / 255.0f));
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Returns the system SCREEN_BRIGHTNESS value, or 0 if reading the setting throws.
	 */
	public static int getSystemBrightness(Activity context) {
		int systemBrightness = 0;
		try {
			systemBrightness = android.provider.Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemBrightness;
	}

	/**
	 * Keeping the screen on is done with FLAG_KEEP_SCREEN_ON on this window only, so it ends when
	 * the window goes away.
	 */
	public static void setAlwaysBright(Activity act, boolean always) {
		if (always) {// 保持常亮
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the layout extend into a display cutout. It then passes true to
		// setSystemUiVisibility, the same value this class uses whenever the operation layer is
		// hidden.
		NotchUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());//异形屏
		MethodsUtil.setSystemUiVisibility(this, true);
	}

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_online_book_reader);
	}

	@Override
	protected void initValues() {
		// If a local (offline) book is still open in LocalReadContentMananger, its speech is
		// stopped, a bookmark is saved with argument 1, and its data is reset before the online
		// reader takes over.
		if (LocalReadContentMananger.getInstance().getCurBook() != null) {
			PlayerEngineManager.getInstance().stopSpeak(true);
			LocalReadContentMananger.getInstance().saveBookMark(1);
			LocalReadContentMananger.getInstance().resetAllData();
		}

		// Four slide animations are loaded once and reused for every page turn. onFling, nextPage
		// and prePage choose among them by gesture direction and the page-animation preferences.
		mAnimationLeft = AnimationUtils.loadAnimation(mActivityFrame, R.anim.yt_slide_out_from_left);
		mAnimationRight = AnimationUtils.loadAnimation(mActivityFrame, R.anim.yt_slide_out_from_right);
		mAnimationTop = AnimationUtils.loadAnimation(mActivityFrame, R.anim.yt_slide_out_from_top);
		mAnimationBottom = AnimationUtils.loadAnimation(mActivityFrame, R.anim.yt_slide_out_from_bottom);

		// This detector receives events from onTouch. This activity is its listener, so onDown,
		// onFling and onSingleTapUp below are the gesture callbacks.
		mGestureDetector = new GestureDetector(this);
		instance = this;
		// The book comes from the intent, or else from the manager's current book. It can still be
		// null, and setValuesForViews1/2 and initOver then show an error toast and stop.
		mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
		if (mBook == null) {
			mBook = OnlineReadContentManager.getInstance().getCurBook();
		}
		// May be null. initOver then treats the launch as "resume the book the manager already
		// has" if the ids match.
		mChapter = (ModelOnlineChapter) getIntent().getSerializableExtra(CHAPTER);

		fromBookShelf = getIntent().getBooleanExtra(FROM_BOOK_SHELF, false);
		fromRecommendPos = getIntent().getStringExtra(FROM_RECOMMEND_POS);
		if (fromRecommendPos == null) {
			fromRecommendPos = "";
		}
		//定时任务
		mTimeRunnable = new Runnable() {

			@Override
			public void run() {
				// Reschedules itself first, so the 10 s loop keeps going until removeCallbacks in
				// onDestroy, even when the body below does nothing.
				mHandler.postDelayed(this, 10 * 1000);
				updateTime();
				// Reading time is counted only while the activity is not stopped. Each tick adds
				// 10 s to the per-book counter (keyed by book id) and to "allBookReadSec". For
				// example, a stored 120 becomes 130.
				if (mBook != null && !isFinishing() && !isActivityStop) {
					// 每10秒更新一次阅读时长
					int n1 = PreferencesUtilReadTime.getInstance(MyApp.mInstance).getInt(mBook.getBookId() + "") + 10;
					PreferencesUtilReadTime.getInstance(MyApp.mInstance).putInt(mBook.getBookId() + "", n1);
					int n2 = PreferencesUtilReadTime.getInstance(MyApp.mInstance).getInt("allBookReadSec") + 10;
					PreferencesUtilReadTime.getInstance(MyApp.mInstance).putInt("allBookReadSec", n2);
				}
			}
		};
		//更新广告的定时任务
		mUpdateAdRunnable = new Runnable() {
			@Override
			public void run() {
				updateAd();
				// Removes any pending copy before posting the next run in 70 s, so only one ad
				// refresh chain stays queued even though initOver also posts this runnable.
				mHandler.removeCallbacks(mUpdateAdRunnable);
				mHandler.postDelayed(this, 70 * 1000);
			}
		};
	}

	@Override
	protected void initViews() {
		flPage = (FrameLayout) findViewById(R.id.flPage);
		flPageTemp = (FrameLayout) findViewById(R.id.flPageTemp);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvCalLineHeight = (TextView) findViewById(R.id.tvCalLineHeight);
		tvContentTemp = (TextView) findViewById(R.id.tvContentTemp);
		rlOp = findViewById(R.id.rlOp);
		llOp = findViewById(R.id.llOp);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		llBuyChapter = findViewById(R.id.llBuyChapter);
		tvChapterPrice = (TextView) findViewById(R.id.tvChapterPrice);
		tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);
		flOldPrice = findViewById(R.id.flOldPrice);
		llBuyWhole = findViewById(R.id.llBuyWhole);
		tvWholePrice = (TextView) findViewById(R.id.tvWholePrice);
		tvAutoBuy = (TextView) findViewById(R.id.tvAutoBuy);
		tvOldWholePrice = (TextView) findViewById(R.id.tvOldWholePrice);
		btnBuyVip = (Button) findViewById(R.id.btnBuyVip);
		btnBuyCoin = (Button) findViewById(R.id.btnBuyCoin);
		btnFreeCoin = (Button) findViewById(R.id.btnFreeCoin);
		btnFreeStyle = (Button) findViewById(R.id.btnFreeStyle);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		llHead = findViewById(R.id.llHead);
		llSetting = findViewById(R.id.llSetting);
		llReadMode = (LinearLayout) findViewById(R.id.llReadMode);
		tvSetting = (TextView) findViewById(R.id.tvSetting);
		tvBookMark = (TextView) findViewById(R.id.tvBookMark);
		tvMenu = (TextView) findViewById(R.id.tvMenu);
		tvReward = (TextView) findViewById(R.id.tvReward);
		tvPlay = (TextView) findViewById(R.id.tvPlay);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		tvPause = (TextView) findViewById(R.id.tvPause);
		tvReadingHighlight = (TextView) findViewById(R.id.tvReadingHighlight);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnFontDown = (Button) findViewById(R.id.btnFontDown);
		btnFontAdd = (Button) findViewById(R.id.btnFontAdd);
		tvFontSize = (TextView) findViewById(R.id.tvFontSize);
		btnLineSpacingAdd = (Button) findViewById(R.id.btnLineSpacingAdd);
		btnLineSpacingDown = (Button) findViewById(R.id.btnLineSpacingDown);
		tvLineSpacing = (TextView) findViewById(R.id.tvLineSpacing);
		sbSpeakSpeed = (SeekBar) findViewById(R.id.sbSpeakSpeed);
		sbBrightness = (SeekBar) findViewById(R.id.sbBrightness);
		tvSystemBright = (TextView) findViewById(R.id.tvSystemBright);
		tvAlwaysBright = (TextView) findViewById(R.id.tvAlwaysBright);
		btnSetSpeaker = (Button) findViewById(R.id.btnSetSpeaker);
		btnSetEngine = (Button) findViewById(R.id.btnSetEngine);
		btnSetBgMusic = (Button) findViewById(R.id.btnSetBgMusic);
		tvFullScreen = (TextView) findViewById(R.id.tvFullScreen);
		tvSetAutoBuy = (TextView) findViewById(R.id.tvSetAutoBuy);
		tvFreeMode = (TextView) findViewById(R.id.tvFreeMode);
		tvVolumePage = (TextView) findViewById(R.id.tvVolumePage);
		tvPageAnimation = (TextView) findViewById(R.id.tvPageAnimation);
		tvPageAnimationTop = (TextView) findViewById(R.id.tvPageAnimationTop);
		tvAutoRead = (TextView) findViewById(R.id.tvAutoRead);
		tvNotHideOp = (TextView) findViewById(R.id.tvNotHideOp);
		btnPageMode = (Button) findViewById(R.id.btnPageMode);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvBottomPercent = (TextView) findViewById(R.id.tvBottomPercent);
		tvBottomPercentTemp = (TextView) findViewById(R.id.tvBottomPercentTemp);
		tvBottomTime = (TextView) findViewById(R.id.tvBottomTime);
		tvBottomTimeTemp = (TextView) findViewById(R.id.tvBottomTimeTemp);
		// tvBottomChapterName is bound to the tvBottomBookName id, but readStateChanged writes the
		// chapter name into it.
		tvBottomChapterName = (TextView) findViewById(R.id.tvBottomBookName);
		tvBottomChapterNameTemp = (TextView) findViewById(R.id.tvBottomBookNameTemp);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		// addReadMode must run after flPage, flPageTemp, tvContent, tvContentTemp and the bottom
		// TextViews are bound above, because it colours them for the saved read mode while it
		// builds the swatches.
		addReadMode();
		llAd = (LinearLayout) findViewById(R.id.llAd);
		tvPromptAd = (TextView) findViewById(R.id.tvPromptAd);
		btnSeeVideo = (Button) findViewById(R.id.btnSeeVideo);
		btnCancelFreeMode = (Button) findViewById(R.id.btnCancelFreeMode);
		llReward = findViewById(R.id.llReward);
		tvRewardEnd = (TextView) findViewById(R.id.tvRewardEnd);
		tvMoreEnd = (TextView) findViewById(R.id.tvMoreEnd);
		tvCommentEnd = (TextView) findViewById(R.id.tvCommentEnd);
		tvShareEnd = (TextView) findViewById(R.id.tvShareEnd);
		tvReport = (TextView) findViewById(R.id.tvReport);
		rlFollowAuthor = (RelativeLayout) findViewById(R.id.rlFollowAuthor);
		ivFollowAuthor = (ImageView) findViewById(R.id.ivFollowAuthor);
		ivAuthorHead = (ImageView) findViewById(R.id.ivAuthorHead);
		ivAuthorUserFlag = (ImageView) findViewById(R.id.ivAuthorUserFlag);
		tvAuthorName = (TextView) findViewById(R.id.tvAuthorName);
		tvAuthorSign = (TextView) findViewById(R.id.tvAuthorSign);
	}

	/**
	 * First half of the preference-to-view pass: colours, fonts and checkbox states. It runs only
	 * from setValuesForViews. The second half is also rerun in onResume.
	 */
	protected void setValuesForViews1() {
		if (mBook == null) {
			MethodsUtil.showToast("发生错误,请重启应用");
			return;
		}

		// Theme colours and backgrounds come from BusinessUtil, so the end-of-chapter links and
		// purchase buttons follow the current skin.
		tvCommentEnd.setTextColor(BusinessUtil.getButtonTextColor());
		tvShareEnd.setTextColor(BusinessUtil.getButtonTextColor());
		tvRewardEnd.setTextColor(BusinessUtil.getButtonTextColor());
		tvMoreEnd.setTextColor(BusinessUtil.getButtonTextColor());
		tvReport.setTextColor(BusinessUtil.getButtonTextColor());
		rlFollowAuthor.setBackgroundResource(BusinessUtil.getGzBg());
		btnBuyVip.setBackgroundResource(BusinessUtil.getBuyChapterButtonBg());
		btnFreeCoin.setBackgroundResource(BusinessUtil.getBuyChapterButtonBg());
		btnBuyCoin.setBackgroundResource(BusinessUtil.getBuyChapterButtonBg());
		btnFreeStyle.setBackgroundResource(BusinessUtil.getBuyChapterButtonBg());
		btnCancelFreeMode.setBackgroundResource(BusinessUtil.getBuyChapterButtonBg());
		tvAutoBuy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);

		btnRight.setText("书 评");
		btnRight.setVisibility(View.VISIBLE);
		tvTitle.setText(mBook.getBookName());
		// Font size is set in sp on all three text views. The measuring view must match tvContent,
		// or calLineHeight would compute a wrong line height.
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
		tvCalLineHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
		tvContentTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
		// Extra line spacing is the stored value times screen density, in pixels. For example, 10
		// at density 3.0 adds 30 px per line.
		tvContent.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);
		tvCalLineHeight.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);
		tvContentTemp.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);

		// Placeholder shown until the manager reports a state through readStateChanged.
		tvContent.setText("\n正在加载数据,请稍候...");
		rlError.setVisibility(View.GONE);

		tvFontSize.setText(BusinessUtil.getFontSize() + "");
		tvLineSpacing.setText(BusinessUtil.getLineSpacing() + "");
		sbSpeakSpeed.setProgress(BusinessUtil.getSpeakSpeed());

		// With free mode hidden, the free-mode checkbox and the ad prompt are removed. btnSeeVideo
		// starts hidden in both branches, and only the SHOW_AD state can make it visible.
		if (BusinessUtil.isHideFreeMode()) {
			tvFreeMode.setVisibility(View.GONE);
			tvPromptAd.setVisibility(View.GONE);
			btnSeeVideo.setVisibility(View.GONE);
		} else {
			tvFreeMode.setVisibility(View.VISIBLE);
			tvPromptAd.setVisibility(View.VISIBLE);
			btnSeeVideo.setVisibility(View.GONE);
		}

		// The configured number of minutes is put into the label as raw text. SHOW_AD parses the
		// same key to decide whether the button is shown.
		String videoFreeMinute = OnlineConfigManager.getConfigParams(mActivityFrame, "videoFreeMinute");
		btnSeeVideo.setText("看视频免" + videoFreeMinute + "分钟广告");

		// Each of these option TextViews shows a stored boolean through its left compound
		// drawable: checkbox_selected when on, checkbox_unselected when off. The click handlers in
		// setListeners flip the preference and redraw the icon the same way.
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

		if (BusinessUtil.isVolumePage()) {
			tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		} else {
			tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}

		if (BusinessUtil.isPageAnimationTop()) {
			tvPageAnimationTop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		} else {
			tvPageAnimationTop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}

		if (BusinessUtil.isPageAnimation()) {
			tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		} else {
			tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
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

		// Unlike the other toggles, this one also applies to the window at once, so the
		// keep-screen-on flag matches the saved choice on every entry.
		if (BusinessUtil.isAlwaysBright()) {
			setAlwaysBright(mActivityFrame, true);
			tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		} else {
			setAlwaysBright(mActivityFrame, false);
			tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}

		// The top reward entry is made visible only for books whose getFrom() is 2 and when the
		// "reward" config is not "false". Otherwise only the end-of-chapter reward link is hidden.
		if (mBook.getFrom() == 2
				&& !OnlineConfigManager.getConfigParams(mActivityFrame, "reward").equals("false")) {
			tvReward.setVisibility(View.VISIBLE);
		} else {
			tvRewardEnd.setVisibility(View.GONE);
		}

		// Auto-buy is stored per book id, so the setting checkbox reflects this book only.
		if (BusinessUtil.isAutoBuy(mBook.getBookId())) {
			tvSetAutoBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		} else {
			tvSetAutoBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}

		if (BusinessUtil.isFreeMode()) {
			tvFreeMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		} else {
			tvFreeMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}
	}

	/**
	 * Second half of the preference pass: clock, sleep-timer icon, brightness and content margins.
	 * These can change while another screen is on top, so onResume calls this half again.
	 */
	protected void setValuesForViews2() {
		if (mBook == null) {
			MethodsUtil.showToast("发生错误,请重启应用");
			return;
		}
		updateTime();

		// The sleep timer's running state picks the clock icon. onTimerChange switches it back
		// when the countdown ends.
		if (TimerCloseManger.getInstance(mActivityFrame).isRunning()) {
			tvTimer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yt_reader_icon_clock_enable, 0, 0);
		} else {
			tvTimer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yt_reader_icon_clock, 0, 0);
		}

		// A stored brightness of 0 means "follow the system". Otherwise the stored value is
		// applied to the window.
		int brightness = GlobalManager.getInstance().getBrightness();
		if (brightness == 0) {
			brightness = getSystemBrightness(mActivityFrame);
			tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		} else {
			setBrightness(mActivityFrame, brightness);
			tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}
		// The seek bar is offset by 10 from real brightness. A stored 138 gives progress 128, and
		// a system value of 255 gives 245.
		sbBrightness.setProgress(brightness - 10);

		updateContentMargin();
	}

	@Override
	protected void setValuesForViews() {
		setValuesForViews1();
		setValuesForViews2();
	}

	@Override
	protected void setListeners() {
		// Both the page text and the operation layer send touches to onTouch, which records the
		// touched view so the gesture callbacks can tell a page gesture from a tap on the overlay.
		tvContent.setOnTouchListener(this);
		rlOp.setOnTouchListener(this);

		tvMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chapter menu is refused while the chapter list is still being fetched.
				if (OnlineReadContentManager.getInstance().getReadState() == ReadState.GET_CHAPTER_LIST) {
					MethodsUtil.showToast("目录获取中,请稍后再试");
					return;
				}
				if (mBook == null) {
					MethodsUtil.showToast("系统错误,请重启应用后再试");
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityOnlineBookMenu.class);
				intent.putExtra(BOOK, mBook);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CHAPTER);
			}
		});

		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityTimerClose.class));
			}
		});

		tvSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowSettingView = true;
				llHead.setVisibility(View.GONE);
				llSetting.setVisibility(View.VISIBLE);
				llReward.setVisibility(View.GONE);
				rlFollowAuthor.setVisibility(View.GONE);
				if (BusinessUtil.isFreeMode()) {
					tvFreeMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					tvFreeMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});

		// The empty listener makes the panel clickable, so touches on it are consumed by the panel
		// and do not reach rlOp's touch listener, where a tap would hide the whole layer.
		llOp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		llSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Font size moves in steps of 2 between 12 and 38. A press at a bound only disables that
		// button. For example 14 → 12 works, and the next press on 12 disables the minus button.
		btnFontDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int fontSize = BusinessUtil.getFontSize();
				if (fontSize <= 12) {
					btnFontDown.setEnabled(false);
					return;
				}
				fontSize -= 2;
				btnFontAdd.setEnabled(true);
				resetFontSize(fontSize);
			}
		});

		btnFontAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int fontSize = BusinessUtil.getFontSize();
				if (fontSize >= 38) {
					btnFontAdd.setEnabled(false);
					return;
				}
				fontSize += 2;
				btnFontDown.setEnabled(true);
				resetFontSize(fontSize);
			}
		});

		// Line spacing moves in steps of 1 between 5 and 20. As with font size, the button is
		// disabled only when pressed at the bound.
		btnLineSpacingDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int lineSpacing = BusinessUtil.getLineSpacing();
				if (lineSpacing <= 5) {
					btnLineSpacingDown.setEnabled(false);
					return;
				}
				lineSpacing -= 1;
				btnLineSpacingAdd.setEnabled(true);
				resetLineSpacing(lineSpacing);
			}
		});

		btnLineSpacingAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int lineSpacing = BusinessUtil.getLineSpacing();
				if (lineSpacing >= 20) {
					btnLineSpacingAdd.setEnabled(false);
					return;
				}
				btnLineSpacingDown.setEnabled(true);
				resetLineSpacing(lineSpacing + 1);
			}
		});

		// Speech stops as soon as dragging starts. The new speed is applied to the TTS engine and
		// reading resumes only when the finger lifts, so intermediate progress values are ignored.
		sbSpeakSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				PlayerEngineManager.getInstance().stopSpeak(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				TtsManager.getInstance().getTts().setSpeakSpeed(sbSpeakSpeed.getProgress());
				OnlineReadContentManager.getInstance().resumeSpeak();
			}
		});

		tvAutoRead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the preference is changed here. It takes effect in initOver the next time a
				// book is opened.
				boolean autoRead = !BusinessUtil.isAutoRead();
				if (autoRead) {
					tvAutoRead.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					tvAutoRead.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
				BusinessUtil.setAutoRead(autoRead);
			}
		});

		// After storing the highlight choice, the current read state is dispatched again, so the
		// visible page is redrawn with or without highlighting.
		tvReadingHighlight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean readingHighlight = !BusinessUtil.isReadingHighlight();
				if (readingHighlight) {
					tvReadingHighlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0,
							0, 0);
				} else {
					tvReadingHighlight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0,
							0, 0);
				}
				BusinessUtil.setReadingHighlight(readingHighlight);
				GlobalManager.getInstance().setReadingHighlight(readingHighlight);
				readStateChanged(OnlineReadContentManager.getInstance().getReadState());
			}
		});

		// Switches between system and custom brightness. From custom, it stores 0 and applies the
		// current system value. From system, it takes the seek bar progress plus 10: progress 90
		// gives 100.
		tvSystemBright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int brightness = GlobalManager.getInstance().getBrightness();
				if (brightness != 0) {// 当前是自定义亮度模式,改为系统亮度模式
					int nowSystemBrightness = getSystemBrightness(mActivityFrame);
					setBrightness(mActivityFrame, nowSystemBrightness);
					GlobalManager.getInstance().setBrightness(0);
					tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					brightness = sbBrightness.getProgress() + 10;
					GlobalManager.getInstance().setBrightness(brightness);
					setBrightness(mActivityFrame, brightness);
					tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});

		tvAlwaysBright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean alwaysBright = !BusinessUtil.isAlwaysBright();
				BusinessUtil.setAlwaysBright(alwaysBright);
				setAlwaysBright(mActivityFrame, alwaysBright);
				if (alwaysBright) {
					tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					tvAlwaysBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});

		// A tap on the bottom bar opens the operation menu. Page modes 3 and 5 describe this as
		// the way to reach the menu.
		llBottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlOp.setVisibility(View.VISIBLE);
				llHead.setVisibility(View.VISIBLE);
				llSetting.setVisibility(View.GONE);
				llOp.setVisibility(View.VISIBLE);
				MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
			}
		});

		// Changing full screen changes the height available to the text, so setFullScreen also
		// repaginates.
		tvFullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean fullScreen = !BusinessUtil.isFullScreen();
				if (fullScreen) {
					tvFullScreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					tvFullScreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
				BusinessUtil.setFullScreen(fullScreen);
				setFullScreen(fullScreen);
			}
		});

		btnPageMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPageModeDialog();
			}
		});

		// Turning free mode off releases background music, stops speech and marks it as manually
		// stopped so it does not restart by itself. updateAd then removes the bottom ad and
		// margin.
		btnCancelFreeMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.setFreeMode(false);
				tvFreeMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				GlobalManager.getInstance().releaseBgMusic();
				PlayerEngineManager.getInstance().stopSpeak(true);
				PlayerEngineManager.getInstance().setManualStop(true);
				updateAd();
			}
		});

		tvBookMark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
						"\n你是否要将当前页添加到书签?\n添加到书签后请到目录中进行查看\n", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The online bookmark is saved through the manager with argument
								// 0.
								OnlineReadContentManager.getInstance().saveBookMark(0);
							}
						}, "取消", null, true);
			}
		});

		sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Only user drags count. Progress plus 10 is applied and stored, so the lowest
			// reachable brightness is 10 of 255, and custom mode is checked off the system box.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					progress = progress + 10;
					setBrightness(mActivityFrame, progress);
					GlobalManager.getInstance().setBrightness(progress);
					tvSystemBright.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0,
							0);
				}
			}
		});

		btnInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
				intent.putExtra(YtActivityBookDetail.BOOK, mBook);
				intent.putExtra(YtActivityBookDetail.FROM_READER, true);
				startActivity(intent);
			}
		});

		// Opens comments for the current chapter when the manager has one, otherwise for the whole
		// book.
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelOnlineChapter chapter = OnlineReadContentManager.getInstance().getCurChapter();
				if (chapter != null) {
					Intent intent = new Intent(mActivityFrame, ActivityChapterComments.class);
					intent.putExtra(BOOK, mBook);
					intent.putExtra(CHAPTER, chapter);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, YtActivityBookComments.class);
					intent.putExtra(BOOK, mBook);
					startActivity(intent);
				}
			}
		});

		tvReward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.showRewardDialog(mActivityFrame, mBook, true);
			}
		});

		// Playback needs an installed TTS engine and a successfully loaded chapter. It clears the
		// manual-stop flag and resumes speech. If the background-music prompt was shown, it
		// returns before the interstitial ad is requested.
		tvPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalManager.getInstance().setPlayingSinglePrompt(false);
				if (TtsManager.getInstance().isTtsInstalled(mActivityFrame)) {
					if (OnlineReadContentManager.getInstance().getReadState() != ReadState.LOAD_CHAPTER_CONTENT_SUCCESS) {
						MethodsUtil.showToast("请章节内容加载成功后再试!");
					} else {
						PlayerEngineManager.getInstance().setManualStop(false);
						OnlineReadContentManager.getInstance().resumeSpeak();
						if (BusinessUtil.showBgMusicPrompt(mActivityFrame)) {
							return;
						}
						CpKpAdManager.getInstance().loadAndShowCpAd();
					}
				} else {
					TtsManager.getInstance().promptSetEngine(mActivityFrame);
				}
			}
		});

		// Pausing marks speech as manually stopped, so nothing restarts it until play is pressed
		// again, and it then requests the interstitial ad.
		tvPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalManager.getInstance().releaseBgMusic();
				PlayerEngineManager.getInstance().stopSpeak(true);
				PlayerEngineManager.getInstance().setManualStop(true);
				CpKpAdManager.getInstance().loadAndShowCpAd();
			}
		});

		// The panels are reset to the main operation view before the speaker chooser opens.
		btnSetSpeaker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlOp.setVisibility(View.VISIBLE);
				llHead.setVisibility(View.VISIBLE);
				llSetting.setVisibility(View.GONE);
				llOp.setVisibility(View.VISIBLE);
				TtsManager.getInstance().getTts().chooseSpeaker(mActivityFrame);
			}
		});

		tvRewardEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.showRewardDialog(mActivityFrame, mBook, true);
			}
		});

		// The action depends on the label updateRewardLayout last put on tvMoreEnd. "投点赞票" opens
		// the vote list, "赚阅币" opens the earn-coins screen, and any other label opens mCurWeb.
		tvMoreEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelBook book = OnlineReadContentManager.getInstance().getCurBook();
				if (tvMoreEnd.getText().toString().equals("投点赞票") && book != null) {
					Intent intent = new Intent(mActivityFrame, YtActivityBookRecommendTicketList.class);
					intent.putExtra("bookId", book.getBookId());
					startActivity(intent);
				} else if (tvMoreEnd.getText().toString().equals("赚阅币")) {
					showEarnCoinDialog();
				} else {
					if (mCurWeb != null) {
						// A web entry with browser == 1 is opened with an external VIEW intent. If
						// that throws, it is opened in an in-app web screen instead: ActivityWebX5
						// when getX5() is 1, ActivityWeb otherwise.
						if (mCurWeb.getBrowser() == 1) {
							try {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(mCurWeb.getUrl());
								intent.setData(content_url);
								startActivity(intent);
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (mCurWeb.getX5() == 1) {
							Intent intent = new Intent(mActivityFrame, ActivityWebX5.class);
							intent.putExtra("web", mCurWeb);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
							intent.putExtra("web", mCurWeb);
							startActivity(intent);
						}
					}
				}
			}
		});

		tvCommentEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelOnlineChapter chapter = OnlineReadContentManager.getInstance().getCurChapter();
				if (chapter != null) {
					Intent intent = new Intent(mActivityFrame, ActivityChapterComments.class);
					intent.putExtra(BOOK, mBook);
					intent.putExtra(CHAPTER, chapter);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, YtActivityBookComments.class);
					intent.putExtra(BOOK, mBook);
					startActivity(intent);
				}
			}
		});

		tvShareEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBook();
			}
		});

		tvVolumePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean volumePage = !BusinessUtil.isVolumePage();
				if (volumePage) {
					tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0,
							0);
				} else {
					tvVolumePage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected,
							0, 0, 0);
				}
				BusinessUtil.setVolumePage(volumePage);
			}
		});

		tvPageAnimation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean pageAnimation = !BusinessUtil.isPageAnimation();
				if (pageAnimation) {
					tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0,
							0, 0);
				} else {
					tvPageAnimation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected,
							0, 0, 0);
				}
				BusinessUtil.setPageAnimation(pageAnimation);
			}
		});

		tvPageAnimationTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean pageAnimationTop = !BusinessUtil.isPageAnimationTop();
				if (pageAnimationTop) {
					tvPageAnimationTop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0,
							0, 0);
				} else {
					tvPageAnimationTop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected,
							0, 0, 0);
				}
				BusinessUtil.setPageAnimationTop(pageAnimationTop);
			}
		});

		// The highlight colour screen's result is handled in onActivityResult, which redraws the
		// page.
		findViewById(R.id.btnLightColor).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySelfDefineHighlightColor.class);
				startActivityForResult(intent, REQUEST_CODE_HIGHLIGHT_COLOR);
			}
		});

		btnSetEngine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlOp.setVisibility(View.VISIBLE);
				llHead.setVisibility(View.VISIBLE);
				llSetting.setVisibility(View.GONE);
				llOp.setVisibility(View.VISIBLE);
				Intent intent = new Intent(mActivityFrame, ActivitySetTts.class);
				startActivity(intent);
			}
		});

		btnSetBgMusic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySetBgMusic.class);
				startActivity(intent);
			}
		});

		tvReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelOnlineChapter curChapter = OnlineReadContentManager.getInstance().getCurChapter();
				BusinessUtil.showReportBookDialog(mBook, mActivityFrame, curChapter);
			}
		});

		// Following needs a bound account. Otherwise the login prompt is shown, and bindSuccess
		// reloads the chapter after login.
		ivFollowAuthor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BusinessUtil.isBindAccount()) {
					followPlayer();
				} else {
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});

		rlFollowAuthor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ivAuthorHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAuthor == null) {
					return;
				}
				BusinessUtil.requestPlayerInfo(mActivityFrame, mAuthor.getId());
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountManager.promptLogin(mActivityFrame);
			}
		});

		// Sets the one-shot "buyChapterOnce" preference and then reloads the current chapter
		// through startReadBook. No purchase request is sent from this class.
		llBuyChapter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyChapterOnce", true);
				mChapter = OnlineReadContentManager.getInstance().getCurChapter();
				OnlineReadContentManager.getInstance().startReadBook(mBook, mChapter);
			}
		});

		// Same pattern as the single-chapter button, using the "buyWholeBookOnce" preference.
		llBuyWhole.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyWholeBookOnce", true);
				mChapter = OnlineReadContentManager.getInstance().getCurChapter();
				OnlineReadContentManager.getInstance().startReadBook(mBook, mChapter);
			}
		});

		btnBuyCoin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.showBuyCoinDialog(mActivityFrame);
			}
		});

		// Starts a rewarded video. The chapter is requested only after the reward callback.
		btnFreeCoin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getChapterContentByAd();
			}
		});

		// Entering free mode stops speech and reloads the current chapter. The B flow ad is loaded
		// now and the C flow ad 2 s later. lastBannerAdTime is reset to 0 so the following
		// updateAd shows the bottom ad without waiting 60 s.
		btnFreeStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.setFreeMode(true);
				GlobalManager.getInstance().releaseBgMusic();
				PlayerEngineManager.getInstance().stopSpeak(true);
				PlayerEngineManager.getInstance().setManualStop(true);
				mChapter = OnlineReadContentManager.getInstance().getCurChapter();
				OnlineReadContentManager.getInstance().startReadBook(mBook, mChapter);
				FlowOReaderBAdManager.getInstance().loadFlowAd();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						FlowOReaderCAdManager.getInstance().loadFlowAd();
						lastBannerAdTime = 0;
						updateAd();
					}
				}, 2000);
			}
		});

		// Toggles free mode, with the same steps as the cancel and enable buttons. Both branches
		// end by reloading the current chapter so its locked or free state is worked out again.
		tvFreeMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BusinessUtil.isFreeMode()) {
					BusinessUtil.setFreeMode(false);
					tvFreeMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
					GlobalManager.getInstance().releaseBgMusic();
					PlayerEngineManager.getInstance().stopSpeak(true);
					PlayerEngineManager.getInstance().setManualStop(true);
					updateAd();
				} else {
					BusinessUtil.setFreeMode(true);
					tvFreeMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
					GlobalManager.getInstance().releaseBgMusic();
					PlayerEngineManager.getInstance().stopSpeak(true);
					PlayerEngineManager.getInstance().setManualStop(true);
					FlowOReaderBAdManager.getInstance().loadFlowAd();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							FlowOReaderCAdManager.getInstance().loadFlowAd();
							lastBannerAdTime = 0;
							updateAd();
						}
					}, 2000);
				}

				mChapter = OnlineReadContentManager.getInstance().getCurChapter();
				OnlineReadContentManager.getInstance().startReadBook(mBook, mChapter);
			}
		});

		btnBuyVip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BusinessUtil.isBindAccount()) {
					BusinessUtil.gotoVipCenter(mActivityFrame, 2);
				} else {
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});

		// Tapping the error text retries only in the two failed states. In any other state the
		// text is not acting as a retry link.
		tvErrorMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadState readState = OnlineReadContentManager.getInstance().getReadState();
				if (readState != ReadState.GET_CHAPTER_LIST_FAILED
						&& readState != ReadState.GET_CHAPTER_CONTENT_FAILED) {
					return;
				}

				mChapter = OnlineReadContentManager.getInstance().getCurChapter();
				OnlineReadContentManager.getInstance().startReadBook(mBook, mChapter);
			}
		});

		// The auto-buy box in the purchase panel and the one in settings share one preference.
		// Each handler redraws the other's view so both stay the same.
		tvAutoBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvAutoBuy.setSelected(!tvAutoBuy.isSelected());
				BusinessUtil.setAutoBuy(mBook, tvAutoBuy.isSelected());
				if (BusinessUtil.isAutoBuy(mBook.getBookId())) {
					tvSetAutoBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					tvSetAutoBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});

		tvSetAutoBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.setAutoBuy(mBook, !BusinessUtil.isAutoBuy(mBook.getBookId()));
				if (BusinessUtil.isAutoBuy(mBook.getBookId())) {
					tvSetAutoBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					tvSetAutoBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
				tvAutoBuy.setSelected(BusinessUtil.isAutoBuy(mBook.getBookId()));
			}
		});

		// Opens the operation menu from the ad prompt, unless the operation bars are set never to
		// hide.
		tvPromptAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BusinessUtil.isNotHideOp()) {
					return;
				}
				if (rlOp.getVisibility() == View.GONE) {
					rlOp.setVisibility(View.VISIBLE);
					llHead.setVisibility(View.VISIBLE);
					llSetting.setVisibility(View.GONE);
					llOp.setVisibility(View.VISIBLE);
				}
			}
		});

		btnSeeVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		//监听账号绑定
		AccountManager.getInstance().getBindListeners().add(this);

		//监听定时关闭
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().add(this);

		//监听阅读状态变化
		OnlineReadContentManager.getInstance().getListeners().add(this);
	}

	/**
	 * Last setup step. It starts the ad loop after 3 s and the clock loop at once, then either
	 * re-renders the book already loaded or starts loading this one.
	 */
	@Override
	protected void initOver() {
		if (mBook == null) {
			MethodsUtil.showToast("发生错误,请重启应用");
			return;
		}
		mHandler.removeCallbacks(mUpdateAdRunnable);
		mHandler.postDelayed(mUpdateAdRunnable, 3 * 1000);

		mHandler.post(mTimeRunnable);

		showUsePrompt();

		ModelBook curBook = OnlineReadContentManager.getInstance().getCurBook();
		// No requested chapter and the manager already on the same book id means an already-open
		// book is returning. The current read and play states are drawn again without reloading.
		if (mChapter == null && curBook != null && curBook.getBookId() == mBook.getBookId()) {// 从选择章节之外进入,则不刷新界面
			readStateChanged(OnlineReadContentManager.getInstance().getReadState());
			playStateChanged(PlayerEngineManager.getInstance().getPlayState());
		} else {
			// 添加到阅读记录
			BookReadHistoryDao.getInstance().addReadHistory(mBook.getBookId(), mBook.getBookName(),
					mBook.getAuthor());
			// For a new book: it is added to the read history and speech is stopped. After 500 ms
			// the text view is attached, its line height measured, and loading started.
			// calLineHeight divides tvContent's laid-out height, which is normally known by then.
			PlayerEngineManager.getInstance().stopSpeak(false);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Speech starts by itself only when auto-read is on, free mode is off and a
					// TTS engine is installed. In every other case speech is marked as manually
					// stopped.
					if (BusinessUtil.isAutoRead() && !BusinessUtil.isFreeMode()) {// 自动开始听书
						if (TtsManager.getInstance().isTtsInstalled(mActivityFrame)) {
							PlayerEngineManager.getInstance().setManualStop(false);
						} else {
							PlayerEngineManager.getInstance().setManualStop(true);
						}
					} else {
						PlayerEngineManager.getInstance().setManualStop(true);
					}
					OnlineReadContentManager.getInstance().setTextView(tvContent);
					calLineHeight();
					OnlineReadContentManager.getInstance().startReadBook(mBook, mChapter);
				}
			}, 500);
		}

		// The detail refresh runs 1 s later and does something only for books opened from the
		// shelf.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateBookInfo();
			}
		}, 1000);
		checkFollowState();// 检查关注状态
		HttpAddReadCount.runTask(mBook.getBookId(), null);
		// In free mode, both flow ads are preloaded, with the C ad 2 s after the B ad.
		if (BusinessUtil.isFreeMode()) {
			FlowOReaderBAdManager.getInstance().loadFlowAd();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FlowOReaderCAdManager.getInstance().loadFlowAd();
				}
			}, 2000);
		}
	}

	/**
	 * Also rerun after coming back from other screens. If the last load failed and the failure
	 * belongs to this book, the current chapter is requested again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isActivityStop = false;
		setValuesForViews2();
		ReadState readState = OnlineReadContentManager.getInstance().getReadState();
		if (readState == ReadState.GET_CHAPTER_LIST_FAILED || readState == ReadState.GET_CHAPTER_CONTENT_FAILED) {
			if (mChapter == null || mChapter == OnlineReadContentManager.getInstance().getCurChapter()) {
				ModelChapterContentError error = OnlineReadContentManager.getInstance()
						.getChapterContentError();
				// The error stores the book id as a string, so the long id is compared as text. An
				// id of 1024 must match "1024".
				if (error.getBookId() != null && error.getBookId().equals("" + mBook.getBookId())) {
					mChapter = OnlineReadContentManager.getInstance().getCurChapter();
					OnlineReadContentManager.getInstance().startReadBook(mBook, mChapter);
				}
			}
		}
		isActivityPause = false;
		ModelBook book = OnlineReadContentManager.getInstance().getCurBook();
		// The bottom ad is refreshed only when the manager is still on this activity's book.
		if (mBook != null && book != null && mBook.getBookId() == book.getBookId()) {
			updateAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityPause = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isActivityStop = true;
	}

	/**
	 * Reuses the same activity for a new book: the new intent replaces the old one, so initValues
	 * reads the new extras before the views are refreshed and loading starts again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		initValues();
		setValuesForViews();
		mHandler.removeCallbacks(mTimeRunnable);
		initOver();
	}

	/**
	 * Releases the video ad, stops both Handler loops and unregisters this activity from the
	 * read-state, timer and account listener lists it joined in setListeners.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mVideoAd != null) {
			mVideoAd.destroy();
		}
		mHandler.removeCallbacks(mTimeRunnable);
		mHandler.removeCallbacks(mUpdateAdRunnable);
		OnlineReadContentManager.getInstance().getListeners().remove(this);
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().remove(this);
		AccountManager.getInstance().getBindListeners().remove(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chapter menu returns the chosen chapter's sort (default 1) and a start position
		// (default 0). Speech stops before the manager switches chapters.
		if (requestCode == REQUEST_CODE_SELECT_CHAPTER) {
			if (resultCode == RESULT_OK && data != null) {
				int chapterId = data.getIntExtra(CHAPTER_SORT, 1);
				int startPos = data.getIntExtra(START_POS, 0);
				PlayerEngineManager.getInstance().stopSpeak(true);
				OnlineReadContentManager.getInstance().changeChapter(chapterId, startPos);
			}
		} else if (requestCode == REQUEST_CODE_READ_MODE) {
			// After a custom colour is saved, the custom swatch is selected and the stored custom
			// text colour is applied to both page layers and the bottom info.
			if (resultCode == RESULT_OK) {
				int childCount = llReadMode.getChildCount();
				// Index 0 is the custom-colour button, which becomes the selected mode after
				// returning from the colour screen. The cast is inside try so a child that is not
				// an ImageView is skipped.
				for (int j = 0; j < childCount; ++j) {
					try {
						ImageView iv = (ImageView) llReadMode.getChildAt(j);
						if (j == 0) {
							iv.setSelected(true);
						} else {
							iv.setSelected(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				BusinessUtil.setReaderBg(flPage, flPageTemp);
				tvContent.setTextColor(BusinessUtil.getSelfReadTextColor());
				tvContentTemp.setTextColor(BusinessUtil.getSelfReadTextColor());
				tvBottomChapterName.setTextColor(BusinessUtil.getSelfReadTextColor());
				tvBottomChapterNameTemp.setTextColor(BusinessUtil.getSelfReadTextColor());
				tvBottomPercent.setTextColor(BusinessUtil.getSelfReadTextColor());
				tvBottomPercentTemp.setTextColor(BusinessUtil.getSelfReadTextColor());
				tvBottomTime.setTextColor(BusinessUtil.getSelfReadTextColor());
				tvBottomTimeTemp.setTextColor(BusinessUtil.getSelfReadTextColor());
			}
		} else if (requestCode == REQUEST_CODE_HIGHLIGHT_COLOR) {
			try {
				readStateChanged(OnlineReadContentManager.getInstance().getReadState());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the read-mode swatches once. A second call returns because modes is already set. Mode
	 * 7 is the custom colour entry and is added first, which onActivityResult depends on when it
	 * selects child 0.
	 */
	private void addReadMode() {
		if (modes != null) {
			return;
		}
		modes = new ArrayList<>();

		ModelReadMode model7 = new ModelReadMode();
		model7.setSettingIcon(R.drawable.commonsetting_bg_7);
		model7.setBgColor(BusinessUtil.getPlayerBgColor(7));
		model7.setTextColor(BusinessUtil.getPlayerTextColor(7));
		model7.setMode(7);
		modes.add(model7);

		ModelReadMode model2 = new ModelReadMode();
		model2.setSettingIcon(R.drawable.commonsetting_bg_2);
		model2.setBgColor(BusinessUtil.getPlayerBgColor(2));
		model2.setTextColor(BusinessUtil.getPlayerTextColor(2));
		model2.setMode(2);
		modes.add(model2);

		ModelReadMode model0 = new ModelReadMode();
		model0.setSettingIcon(R.drawable.commonsetting_bg_0);
		model0.setBgColor(BusinessUtil.getPlayerBgColor(0));
		model0.setTextColor(BusinessUtil.getPlayerTextColor(0));
		model0.setMode(0);
		modes.add(model0);

		ModelReadMode model3 = new ModelReadMode();
		model3.setSettingIcon(R.drawable.commonsetting_bg_3);
		model3.setBgColor(BusinessUtil.getPlayerBgColor(3));
		model3.setTextColor(BusinessUtil.getPlayerTextColor(3));
		model3.setMode(3);
		modes.add(model3);

		ModelReadMode model6 = new ModelReadMode();
		model6.setSettingIcon(R.drawable.commonsetting_bg_6);
		model6.setBgColor(BusinessUtil.getPlayerBgColor(6));
		model6.setTextColor(BusinessUtil.getPlayerTextColor(6));
		model6.setMode(6);
		modes.add(model6);

		ModelReadMode model1 = new ModelReadMode();
		model1.setSettingIcon(R.drawable.commonsetting_bg_1);
		model1.setBgColor(BusinessUtil.getPlayerBgColor(1));
		model1.setTextColor(BusinessUtil.getPlayerTextColor(1));
		model1.setMode(1);
		modes.add(model1);

		ModelReadMode model4 = new ModelReadMode();
		model4.setSettingIcon(R.drawable.commonsetting_bg_4);
		model4.setBgColor(BusinessUtil.getPlayerBgColor(4));
		model4.setTextColor(BusinessUtil.getPlayerTextColor(4));
		model4.setMode(4);
		modes.add(model4);

		ModelReadMode model5 = new ModelReadMode();
		model5.setSettingIcon(R.drawable.commonsetting_bg_5);
		model5.setBgColor(BusinessUtil.getPlayerBgColor(5));
		model5.setTextColor(BusinessUtil.getPlayerTextColor(5));
		model5.setMode(5);
		modes.add(model5);

		// Each swatch is 40 dp square with a 10 dp right margin.
		int iv_wh = (int) (40 * MethodsUtil.getScreenDensity());
		int curReadMode = BusinessUtil.getReadMode();
		for (final ModelReadMode modelTemp : modes) {
			ImageView iv = new ImageView(mActivityFrame);
			iv.setBackgroundResource(modelTemp.getSettingIcon());
			iv.setImageResource(R.drawable.yt_btn_read_mode_bg_selector);
			LayoutParams params = new LayoutParams(iv_wh, iv_wh);
			params.rightMargin = (int) (10 * MethodsUtil.getScreenDensity());
			iv.setLayoutParams(params);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The custom swatch does not apply anything itself. It opens the colour
					// screen, and the selection changes only when that screen returns RESULT_OK.
					if (modelTemp.getMode() == 7) {
						Intent intent = new Intent(mActivityFrame, ActivitySelfDefineReaderColor.class);
						startActivityForResult(intent, REQUEST_CODE_READ_MODE);
					} else {
						// A preset mode is saved, every swatch is deselected, the tapped one is
						// selected, and its text colour is copied to the main and temp page views.
						BusinessUtil.setReadMode(modelTemp.getMode());
						int childCount = llReadMode.getChildCount();
						for (int i = 0; i < childCount; ++i) {
							llReadMode.getChildAt(i).setSelected(false);
						}
						v.setSelected(true);
						BusinessUtil.setReaderBg(flPage, flPageTemp);
						tvContent.setTextColor(modelTemp.getTextColor());
						tvContentTemp.setTextColor(modelTemp.getTextColor());
						tvBottomChapterName.setTextColor(modelTemp.getTextColor());
						tvBottomChapterNameTemp.setTextColor(modelTemp.getTextColor());
						tvBottomPercent.setTextColor(modelTemp.getTextColor());
						tvBottomPercentTemp.setTextColor(modelTemp.getTextColor());
						tvBottomTime.setTextColor(modelTemp.getTextColor());
						tvBottomTimeTemp.setTextColor(modelTemp.getTextColor());
					}
				}
			});

			llReadMode.addView(iv);
			// At build time, the swatch that matches the saved mode is selected and its colours
			// applied, so the page opens with the right theme.
			if (modelTemp.getMode() == curReadMode) {
				BusinessUtil.setReaderBg(flPage, flPageTemp);
				tvContent.setTextColor(modelTemp.getTextColor());
				tvContentTemp.setTextColor(modelTemp.getTextColor());
				tvBottomChapterName.setTextColor(modelTemp.getTextColor());
				tvBottomChapterNameTemp.setTextColor(modelTemp.getTextColor());
				tvBottomPercent.setTextColor(modelTemp.getTextColor());
				tvBottomPercentTemp.setTextColor(modelTemp.getTextColor());
				tvBottomTime.setTextColor(modelTemp.getTextColor());
				tvBottomTimeTemp.setTextColor(modelTemp.getTextColor());
				iv.setSelected(true);
			}
		}

		// Container width is 50 dp per swatch (40 + 10 margin) plus 60 dp. With the 8 modes that
		// is 460 dp.
		llReadMode.getLayoutParams().width = (int) (50 * MethodsUtil.getScreenDensity()) * modes.size()
				+ (int) (60 * MethodsUtil.getScreenDensity());
	}

	/**
	 * First press closes the settings panel. Otherwise the shelf is backed up if the book is on
	 * it. If the book is neither stored nor on the shelf, a dialog offers to add it, and both
	 * answers then leave through superOnBackPressed.
	 */
	@Override
	public void onBackPressed() {
		if (isShowSettingView) {
			isShowSettingView = false;
			llSetting.setVisibility(View.GONE);
			rlOp.setVisibility(View.GONE);
			MethodsUtil.setSystemUiVisibility(mActivityFrame, true);
		} else {
			final ModelBook curReading = OnlineReadContentManager.getInstance().getCurBook();
			if (curReading != null && BookDao.getInstance().isExist(curReading.getBookId())) {// 书籍在书架才需要更新到服务器
				BusinessUtil.backUpBookShelf(true, null);
			}
			if (curReading != null && curReading.getDbId() == 0
					&& !BookDao.getInstance().isExist(curReading.getBookId())) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否将此书添加到书架?\n", "是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Adding from the dialog stamps the last-read time, saves the
								// book, subscribes it to push, reports a collect and records it
								// with the recommendation position before backing up the shelf.
								curReading.setLastReadTime(System.currentTimeMillis());
								BookDao.getInstance().addBook(curReading);
								PushManager.getInstance().subscribe(curReading.getBookId());
								HttpAddCollectCount.runTask(curReading.getBookId(), null);
								RecommendDataManager.getInstance().addRecommendData(curReading.getBookId(),
										fromRecommendPos, 0, 0, 1);
								BusinessUtil.backUpBookShelf(true, null);
								superOnBackPressed();
							}
						}, "否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								superOnBackPressed();
							}
						}, true);
			} else {
				superOnBackPressed();
			}
		}
	}

	/**
	 * Lets the dialog callbacks in onBackPressed reach the inherited back handling, skipping this
	 * class's own override.
	 */
	private void superOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key only opens the operation layer when it is hidden. When it is already
		// showing, the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (rlOp.getVisibility() == View.GONE) {
				rlOp.setVisibility(View.VISIBLE);
				llHead.setVisibility(View.VISIBLE);
				llSetting.setVisibility(View.GONE);
				llOp.setVisibility(View.VISIBLE);
				MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (BusinessUtil.isVolumePage()) {
				nextPage(null);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (BusinessUtil.isVolumePage()) {
				prePage(null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The view that received the current touch stream, recorded in onTouch. onFling and
	 * onSingleTapUp read it because GestureDetector does not report which view was touched.
	 */
	private View mTouchingView;

	@Override
	public boolean onTouch(View touchedView, MotionEvent event) {
		mTouchingView = touchedView;
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Returning true for the down event makes onTouch report it as consumed, so the view keeps
	 * receiving the rest of the gesture and fling and tap callbacks can fire.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	/**
	 * On the page text, the larger axis of movement decides the direction. Moving more than 20 px
	 * toward left or up turns forward, and more than 10 px toward right or down turns back. For
	 * example, x from 500 to 300 gives distanceX 200 and a forward turn with the left-slide
	 * animation.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mTouchingView == tvContent) {
			float distanceX = e1.getX() - e2.getX();
			float distanceY = e1.getY() - e2.getY();
			if (Math.abs(distanceX) > Math.abs(distanceY)) {// 滑动动作是水平方向
				if (distanceX > 20) {// 手指向左移动
					nextPage(mAnimationLeft);
				} else if (distanceX < -10) {// 手指向右移动
					prePage(mAnimationRight);
				}
			} else if (Math.abs(distanceX) < Math.abs(distanceY)) {// 滑动动作是垂直方向
				if (distanceY > 20) {// 手指向上移动
					nextPage(mAnimationTop);
				} else if (distanceY < -10) {// 手指向下移动
					prePage(mAnimationBottom);
				}
			}
		} else if (mTouchingView == rlOp) {
			isShowSettingView = false;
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
	public boolean onSingleTapUp(MotionEvent e) {
		// In the failed states, a tap on the overlay hides it. On the page, a tap in the top 30%
		// or below the middle shows the overlay. For a 2000 px screen, that is y < 600 or y >
		// 1000.
		ReadState readState = OnlineReadContentManager.getInstance().getReadState();
		if (readState == ReadState.GET_CHAPTER_CONTENT_FAILED || readState == ReadState.GET_CHAPTER_LIST_FAILED) {
			if (mTouchingView == rlOp) {
				rlOp.setVisibility(View.GONE);
				MethodsUtil.setSystemUiVisibility(mActivityFrame, true);
				return false;
			}

			if ((e.getRawY() < MethodsUtil.getScreenHeight() * 0.3)
					|| (e.getRawY() > MethodsUtil.getScreenHeight() * 0.5)) {
				if (rlOp.getVisibility() != View.VISIBLE) {
					rlOp.setVisibility(View.VISIBLE);
					MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
				}
			}
		} else {
			if (mTouchingView == rlOp) {
				isShowSettingView = false;
				rlOp.setVisibility(View.GONE);
				llSetting.setVisibility(View.GONE);
				MethodsUtil.setSystemUiVisibility(mActivityFrame, true);
				return false;
			}

			// Page modes match the dialog list order. 0: bottom 30% opens the menu, elsewhere
			// turns forward. 1: top 30% opens the menu. 2: top 30% back, bottom 30% forward,
			// middle opens the menu. 3: any tap turns forward. 4: any tap opens the menu. 5 has no
			// branch, so taps do nothing.
			int pageMode = BusinessUtil.getPageMode();
			if (pageMode == 0) {
				if (e.getRawY() > MethodsUtil.getScreenHeight() * 0.7) {
					rlOp.setVisibility(View.VISIBLE);
					llHead.setVisibility(View.VISIBLE);
					llSetting.setVisibility(View.GONE);
					llOp.setVisibility(View.VISIBLE);
					MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
				} else {
					nextPage(null);
				}
			} else if (pageMode == 1) {
				if (e.getRawY() < MethodsUtil.getScreenHeight() * 0.3) {
					rlOp.setVisibility(View.VISIBLE);
					llHead.setVisibility(View.VISIBLE);
					llSetting.setVisibility(View.GONE);
					llOp.setVisibility(View.VISIBLE);
					MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
				} else {
					nextPage(null);
				}
			} else if (pageMode == 2) {
				if (e.getRawY() < MethodsUtil.getScreenHeight() * 0.3) {
					prePage(null);
				} else if (e.getRawY() > MethodsUtil.getScreenHeight() * 0.7) {
					nextPage(null);
				} else {
					rlOp.setVisibility(View.VISIBLE);
					llHead.setVisibility(View.VISIBLE);
					llSetting.setVisibility(View.GONE);
					llOp.setVisibility(View.VISIBLE);
					MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
				}
			} else if (pageMode == 3) {
				nextPage(null);
			} else if (pageMode == 4) {
				rlOp.setVisibility(View.VISIBLE);
				llHead.setVisibility(View.VISIBLE);
				llSetting.setVisibility(View.GONE);
				llOp.setVisibility(View.VISIBLE);
				MethodsUtil.setSystemUiVisibility(mActivityFrame, false);
			}
		}
		return false;
	}

	/**
	 * Only the live clock label is written here. pageAnimation copies it into the temp layer when
	 * a turn starts.
	 */
	private void updateTime() {
		String time = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm");
		tvBottomTime.setText(time);
	}

	/**
	 * Turns are allowed only with loaded content, an ad page, or a failed chapter (so the reader
	 * can move past it). They are also blocked for 3 s after an ad page appears.
	 */
	private void nextPage(Animation animation) {
		if (OnlineReadContentManager.getInstance().getReadState() != ReadState.LOAD_CHAPTER_CONTENT_SUCCESS
				&& OnlineReadContentManager.getInstance().getReadState() != ReadState.SHOW_AD
				&& OnlineReadContentManager.getInstance().getReadState() != ReadState.GET_CHAPTER_CONTENT_FAILED) {
			return;
		}

		if (System.currentTimeMillis() - lastCenterAdTime < 3000) {
			return;
		}

		// The slide runs only if a next page exists and animation is enabled. The default
		// direction depends on the vertical-animation setting. Speech is stopped before the
		// manager advances.
		if (OnlineReadContentManager.getInstance().canPageNext() && BusinessUtil.isPageAnimation()) {
			if (animation == null) {
				if (BusinessUtil.isPageAnimationTop()) {
					animation = mAnimationTop;
				} else {
					animation = mAnimationLeft;
				}
			}
			pageAnimation(animation);
		}
		PlayerEngineManager.getInstance().stopSpeak(true);
		OnlineReadContentManager.getInstance().nextPage(true, false);
	}

	/**
	 * Mirror of nextPage for turning back. The default slide comes from the bottom or the right,
	 * and canPageUp decides whether there is anything to animate.
	 */
	private void prePage(Animation animation) {
		if (OnlineReadContentManager.getInstance().getReadState() != ReadState.LOAD_CHAPTER_CONTENT_SUCCESS
				&& OnlineReadContentManager.getInstance().getReadState() != ReadState.SHOW_AD
				&& OnlineReadContentManager.getInstance().getReadState() != ReadState.GET_CHAPTER_CONTENT_FAILED) {
			return;
		}
		if (System.currentTimeMillis() - lastCenterAdTime < 3000) {
			return;
		}

		if (OnlineReadContentManager.getInstance().canPageUp() && BusinessUtil.isPageAnimation()) {
			if (animation == null) {
				if (BusinessUtil.isPageAnimationTop()) {
					animation = mAnimationBottom;
				} else {
					animation = mAnimationRight;
				}
			}
			pageAnimation(animation);
		}
		PlayerEngineManager.getInstance().stopSpeak(true);
		OnlineReadContentManager.getInstance().prePage(true, false);
	}

	/**
	 * Saves and applies the size, then works in a post so the new size is laid out first. The text
	 * view is re-attached, the line height re-measured, and the page rebuilt from its current
	 * start position so the reader keeps their place.
	 */
	private void resetFontSize(int fontSize) {
		BusinessUtil.setFontSize(fontSize);
		tvFontSize.setText(fontSize + "");
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
		tvCalLineHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
		tvContentTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, BusinessUtil.getFontSize());
		tvContent.post(new Runnable() {
			@Override
			public void run() {
				OnlineReadContentManager.getInstance().setTextView(tvContent);
				calLineHeight();
				int nowPos = OnlineReadContentManager.getInstance().getCurPostionBeg();
				OnlineReadContentManager.getInstance().curPage(nowPos, true);
			}
		});
	}

	/**
	 * Same re-layout and repagination steps as resetFontSize, for line spacing.
	 */
	private void resetLineSpacing(int lineSpacing) {
		BusinessUtil.setLineSpacing(lineSpacing);
		tvLineSpacing.setText(lineSpacing + "");
		tvContent.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);
		tvCalLineHeight.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);
		tvContentTemp.setLineSpacing(BusinessUtil.getLineSpacing() * MethodsUtil.getScreenDensity(), 1);
		tvContent.post(new Runnable() {
			@Override
			public void run() {
				OnlineReadContentManager.getInstance().setTextView(tvContent);
				calLineHeight();
				int nowPos = OnlineReadContentManager.getInstance().getCurPostionBeg();
				OnlineReadContentManager.getInstance().curPage(nowPos, true);
			}
		});
	}

	/**
	 * FLAG_FULLSCREEN is set or cleared on the window attributes. The repaginating post follows so
	 * the page fits the new height.
	 */
	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {// 全屏
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attr);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
		}
		tvContent.post(new Runnable() {
			@Override
			public void run() {
				OnlineReadContentManager.getInstance().setTextView(tvContent);
				calLineHeight();
				int nowPos = OnlineReadContentManager.getInstance().getCurPostionBeg();
				OnlineReadContentManager.getInstance().curPage(nowPos, true);
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	/**
	 * Dialog width is the screen width minus 40 dp. On a 1080 px screen at density 3.0 that is 960
	 * px.
	 */
	private void showPageModeDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_page_mode, null);
		int dialogWidth = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(view, new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

		ListView listView = (ListView) view.findViewById(R.id.listView);
		ArrayList<ModelFunction> list = new ArrayList<>();

		ModelFunction model1 = new ModelFunction();
		model1.setName("点击屏幕中上部翻页,点击屏幕底部弹出操作菜单");
		list.add(model1);

		ModelFunction model2 = new ModelFunction();
		model2.setName("点击屏幕中下部翻页,点击屏幕顶部弹出操作菜单");
		list.add(model2);

		ModelFunction model0 = new ModelFunction();
		model0.setName("点击屏幕顶部上一页,点击屏幕中间弹出操作菜单,点击屏幕底部下一页");
		list.add(model0);

		ModelFunction model3 = new ModelFunction();
		model3.setName("点击屏幕全部用于翻页,仅点击底部章节名弹出操作菜单");
		list.add(model3);

		ModelFunction model4 = new ModelFunction();
		model4.setName("点击屏幕不翻页,全部用于弹出操作菜单");
		list.add(model4);

		ModelFunction model5 = new ModelFunction();
		model5.setName("点击屏幕不翻页,也不弹出操作菜单,仅左右滑动翻页和点击底部章节名弹出操作菜单");
		list.add(model5);

		// The speaker-list adapter is reused to show the options with the current one marked. The
		// clicked position is stored as the page mode, so the list order must match the mode
		// numbers in onSingleTapUp.
		AdapterSpeakerList adapter = new AdapterSpeakerList(list, mActivityFrame);
		adapter.setCurSpeaker(list.get(BusinessUtil.getPageMode()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				BusinessUtil.setPageMode(position);
			}
		});
		dialog.show();
	}

	/**
	 * Shows the reading guide image once. The flag is saved before showing, so closing the app
	 * during the guide still counts as shown. Tapping the image or outside it closes the dialog.
	 */
	private void showUsePrompt() {

		boolean showUsePrompt = PreferencesUtil.getInstance(mActivityFrame).getBoolean("showUsePrompt");
		if (showUsePrompt) {
			return;
		} else {
			PreferencesUtil.getInstance(mActivityFrame).putBoolean("showUsePrompt", true);
		}
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = mActivityFrame.getLayoutInflater().inflate(R.layout.yt_view_dialog_read_guide, null);
		dialog.setContentView(view,
				new LinearLayout.LayoutParams(MethodsUtil.getScreenWidth(), MethodsUtil.getScreenHeight()));
		dialog.setCanceledOnTouchOutside(true);
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
		ivImage.setImageResource(R.drawable.wn_guide);
		ivImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Called by OnlineReadContentManager for each state change, and also called directly to
	 * redraw. Each state sets the page text and decides which of the error, reward, author and ad
	 * layers are visible.
	 */
	@Override
	public void readStateChanged(ReadState state) {
		switch (state) {
		case GET_CHAPTER_CONTENT:
			tvContent.setText("\n正在获取数据...");
			rlError.setVisibility(View.GONE);
			llReward.setVisibility(View.GONE);
			rlFollowAuthor.setVisibility(View.GONE);
			llAd.setVisibility(View.GONE);
			break;
		// The failed-content view starts with the chapter name, then shows the part of the error
		// panel that fits the error code.
		case GET_CHAPTER_CONTENT_FAILED:
			String chapterName = OnlineReadContentManager.getInstance().getCurChapter().getChapter_name();
			tvContent.setText(chapterName);
			tvBottomChapterName.setText(chapterName);
			rlError.setVisibility(View.VISIBLE);
			tvErrorMsg.setVisibility(View.VISIBLE);
			ModelChapterContentError error = OnlineReadContentManager.getInstance()
					.getChapterContentError();
			String code = error.getErrorCode();
			// No error code means a plain failure: every panel child is hidden and only the retry
			// message stays.
			if (code == null) {
				for (int i = 0; i < rlError.getChildCount(); ++i) {
					rlError.getChildAt(i).setVisibility(View.GONE);
				}
				tvErrorMsg.setVisibility(View.VISIBLE);
				tvErrorMsg.setText(
						OnlineReadContentManager.getInstance().getChapterContentError().getPrompt() + "，点击重试");
			} else {
				// Every panel child is hidden first, so only the controls for this code appear.
				// Code "5" shows the login button, and any other code shows the purchase panel.
				for (int i = 0; i < rlError.getChildCount(); ++i) {
					rlError.getChildAt(i).setVisibility(View.GONE); // 隐藏所有的处理，再显示
				}
				if (code.equals("5")) {// 未登录
					btnLogin.setVisibility(View.VISIBLE);
				} else {
					// The balance is shown on the recharge button. The video-unlock button appears
					// when getAdFree() is 1, and recharge only for codes "3" or "1".
					btnBuyCoin.setText("充值阅币，帐户余额：" + error.getLeftCoin() + "阅币");
					if (error.getAdFree() == 1) {
						btnFreeCoin.setVisibility(View.VISIBLE);
					}
					if (code.equals("3") || code.equals("1")) {
						btnBuyCoin.setVisibility(View.VISIBLE);
					} else {
						btnBuyCoin.setVisibility(View.GONE);
					}

					llBuyChapter.setVisibility(View.VISIBLE);
					if (error.getIsVip() != null && error.getIsVip().equals("true")) {// 如果是阅读会员，则隐藏开通阅读会员的按钮
						btnBuyVip.setVisibility(View.GONE);
					} else {
						btnBuyVip.setVisibility(View.VISIBLE);
					}
					String priceTemp = null;
					String wholePriceTemp = null;
					// A whole-book option appears when the price is present and not "0". Members
					// see the VIP price and others the discounted price, with the full price shown
					// after a slash.
					if (error.getWholeBookPrice() != null && !error.getWholeBookPrice().equals("0")) {
						llBuyWhole.setVisibility(View.VISIBLE);
						tvOldWholePrice.setText("/" + error.getWholeBookPrice() + "阅币");
						if (error.getIsVip() != null && error.getIsVip().equals("true")) {
							tvWholePrice.setText(error.getWholeBookVipPrice() + "阅币");
							wholePriceTemp = error.getWholeBookVipPrice();
						} else {
							tvWholePrice.setText(error.getWholeBookDiscountPrice() + "阅币");
							wholePriceTemp = error.getWholeBookDiscountPrice();
						}
					} else {
						llBuyWhole.setVisibility(View.GONE);
					}
					// When getVipFree() is "1", membership makes the book free, so the plain
					// chapter price is shown without a crossed-out old price. Otherwise members
					// see the VIP price next to the normal one.
					if (error.getVipFree().equals("1")) {
						tvChapterPrice.setText(error.getPrice() + "阅币");
						priceTemp = error.getPrice();
						flOldPrice.setVisibility(View.GONE);
						btnBuyVip.setText("开通读书会员，本书免费读");
					} else {
						if (error.getIsVip() != null && error.getIsVip().equals("true")) {// 如果是阅读会员，则显示vip单章价格
							tvChapterPrice.setText(error.getVipPrice() + "阅币");
							priceTemp = error.getVipPrice();
							flOldPrice.setVisibility(View.VISIBLE);
							tvOldPrice.setText("/" + error.getPrice() + "阅币");
						} else {
							tvChapterPrice.setText(error.getPrice() + "阅币");
							priceTemp = error.getPrice();
							flOldPrice.setVisibility(View.GONE);
						}
						btnBuyVip.setText("开通读书会员，再享8折优惠");
					}

					if (error.getIsVip() != null && error.getIsVip().equals("true")) {
						tvPrompt.setText("已进入收费章节\n作者码字辛苦 谢谢支持\n你是读书会员 购买享8折优惠");
					} else {
						if (error.getVipFree().equals("1")) {
							tvPrompt.setText("已进入收费章节\n作者码字辛苦 谢谢支持\n开通读书会员 本书免费读");
						} else {
							tvPrompt.setText("已进入收费章节\n作者码字辛苦 谢谢支持\n开通读书会员 再享8折优惠");
						}
					}
					tvPrompt.setVisibility(View.VISIBLE);

					tvAutoBuy.setVisibility(View.VISIBLE);
					// The auto-buy label uses the "chapterPrice" config and shows "4" when the
					// value is empty.
					String chapterPriceTemp = OnlineConfigManager.getConfigParams(MyApp.mInstance,
							"chapterPrice");
					if (chapterPriceTemp.length() == 0) {
						chapterPriceTemp = "4";
					}
					tvAutoBuy.setText("自动购买下一章,每千字" + chapterPriceTemp + "阅币");
					boolean isAutoBuy = BusinessUtil.isAutoBuy(mBook.getBookId());
					tvAutoBuy.setSelected(isAutoBuy);

					// Purchase choices start with the normal background and are greyed when the
					// balance is below the price. Both are parsed as doubles, so a balance of "30"
					// against a price of "45" disables the chapter option.
					llBuyChapter.setBackgroundResource(BusinessUtil.getBgPopRecommendRead());
					llBuyWhole.setBackgroundResource(BusinessUtil.getBgPopRecommendRead());
					if (priceTemp != null && error.getLeftCoin() != null
							&& Double.valueOf(error.getLeftCoin()) < Double.valueOf(priceTemp)) {
						llBuyChapter.setBackgroundResource(R.drawable.bg_pop_recommend_read_disable);
					}

					if (wholePriceTemp != null && error.getLeftCoin() != null
							&& Double.valueOf(error.getLeftCoin()) < Double.valueOf(wholePriceTemp)) {
						llBuyWhole.setBackgroundResource(R.drawable.bg_pop_recommend_read_disable);
					}
				}
			}

			llReward.setVisibility(View.GONE);
			rlFollowAuthor.setVisibility(View.GONE);
			llAd.setVisibility(View.GONE);
			break;
		case GET_CHAPTER_LIST:
			tvContent.setText("\n正在获取目录信息...");
			rlError.setVisibility(View.GONE);
			llReward.setVisibility(View.GONE);
			rlFollowAuthor.setVisibility(View.GONE);
			llAd.setVisibility(View.GONE);
			break;
		case GET_CHAPTER_LIST_FAILED:
			String bookName = "《" + OnlineReadContentManager.getInstance().getCurBook().getBookName() + "》";
			tvContent.setText(bookName);
			rlError.setVisibility(View.VISIBLE);
			for (int i = 0; i < rlError.getChildCount(); ++i) {
				rlError.getChildAt(i).setVisibility(View.GONE);
			}
			tvErrorMsg.setVisibility(View.VISIBLE);
			tvErrorMsg.setText(
					OnlineReadContentManager.getInstance().getChapterContentError().getPrompt() + "，点击重试");
			rlFollowAuthor.setVisibility(View.GONE);
			llReward.setVisibility(View.GONE);
			llAd.setVisibility(View.GONE);
			break;
		case LOAD_CHAPTER_CONTENT:
			tvContent.setText("\n正在获取数据...");
			rlError.setVisibility(View.GONE);
			llReward.setVisibility(View.GONE);
			rlFollowAuthor.setVisibility(View.GONE);
			llAd.setVisibility(View.GONE);
			break;
		// The percentage, the chapter name (guarded in case there is no current chapter) and the
		// page content (rendered as HTML) are set. updateRewardLayout then uses the space left
		// under the text.
		case LOAD_CHAPTER_CONTENT_SUCCESS:
			tvBottomPercent.setText(OnlineReadContentManager.getInstance().getChapterPercent());
			try {
				tvBottomChapterName.setText(OnlineReadContentManager.getInstance().getCurChapter().getChapter_name());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				tvContent.setText(Html.fromHtml(OnlineReadContentManager.getInstance().getDisplayStr()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			rlError.setVisibility(View.GONE);
			llAd.setVisibility(View.GONE);
			updateRewardLayout();
			break;
		// An ad page blanks the text, fills the first child of llAd with the C flow ad for the
		// current chapter's nid, and records lastCenterAdTime for the 3 s page-turn lock.
		case SHOW_AD:
			tvBottomPercent.setText(OnlineReadContentManager.getInstance().getChapterPercent());
			try {
				tvBottomChapterName.setText(OnlineReadContentManager.getInstance().getCurChapter().getChapter_name());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			tvContent.setText("");
			rlError.setVisibility(View.GONE);
			llReward.setVisibility(View.GONE);
			rlFollowAuthor.setVisibility(View.GONE);
			llAd.setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) llAd.getChildAt(0);
			ll.removeAllViews();
			String nid = null;
			if(OnlineReadContentManager.getInstance().getCurChapter() != null){
				nid = OnlineReadContentManager.getInstance().getCurChapter().getNid();
			}
			FlowOReaderCAdManager.getInstance().doShow(ll,nid);
			// The video button appears only if "videoFreeMinute" parses to a positive integer. "5"
			// shows it, while an empty or non-numeric value leaves n at 0 and hides it.
			String videoFreeMinute = OnlineConfigManager.getConfigParams(mActivityFrame, "videoFreeMinute");
			int n=0;
			try{
				n = Integer.valueOf(videoFreeMinute);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(n > 0){
				btnSeeVideo.setVisibility(View.VISIBLE);
			}else{
				btnSeeVideo.setVisibility(View.GONE);
			}
			lastCenterAdTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
	}

	/**
	 * While speaking, the page is redrawn from getDisplayStr and pause replaces play. Any other
	 * state shows play.
	 */
	@Override
	public void playStateChanged(PlayState state) {
		if (state == PlayState.PLAYING) {
			try {
				tvContent.setText(Html.fromHtml(OnlineReadContentManager.getInstance().getDisplayStr()));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			tvPause.setVisibility(View.VISIBLE);
			tvPlay.setVisibility(View.GONE);
		} else {
			tvPause.setVisibility(View.GONE);
			tvPlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCloseChapterPlayOver() {
	}

	/**
	 * Refreshes the book's details from the server, only for shelf books and only while the
	 * activity is still open.
	 */
	private void updateBookInfo() {
		if (!fromBookShelf) {
			return;
		}

		if (isFinishing()) {
			return;
		}

		HttpGetNovelDetailById.runTask(mBook.getBookId(), true,
				new OnHttpRequestListener<ModelBook>() {

					@Override
					public void responseSuccess(ModelBook t) {

					}

					@Override
					public void responseFailed(ModelHttpFailed responseFailed, Object errorTag) {
					}

					@Override
					public void responseException(Exception e, Object errorTag) {
					}

					// The two-argument success callback does the work. The result is merged into
					// the manager's current book, which mBook then refers to, provided it is still
					// the same book id.
					@Override
					public void responseSuccess(ModelBook object, HttpRequestBaseTask<ModelBook> task) {
						if (object == null || isFinishing()) {
							return;
						}
						ModelBook curBook = OnlineReadContentManager.getInstance().getCurBook();
						if (curBook != null && curBook.getBookId() == mBook.getBookId()) {
							HttpGetNovelDetailById task1 = (HttpGetNovelDetailById) task;
							mBook = curBook;
							mBook.setBookCover(object.getBookCover());
							mBook.setSigned(object.getSigned());
							mBook.setAverageScore(object.getAverageScore());
							mBook.setEnd(object.getEnd());
							mBook.setDisableComment(object.getDisableComment());
							mBook.setChapterCount(object.getChapterCount());
							mBook.setExt(object.getExt());
							mBook.setFrom(object.getFrom());
							mBook.setLastChapterName(object.getLastChapterName());
							mBook.setScoreCount(object.getScoreCount());
							mBook.setSize(object.getSize());
							mBook.setUpdateDate(object.getUpdateDate());
							// The old update time is kept so the chapter list is refreshed only
							// when the server's time is later. For example, stored 1000 and server
							// 2000 triggers updateChaptersInfo.
							long bkUpdateTime = mBook.getUpdateTime();
							mBook.setUpdateTime(object.getUpdateTime());
							mBook.setWordCount(object.getWordCount());
							BookDao.getInstance().updateBook(mBook);
							if (mBook.getUpdateTime() > bkUpdateTime) {
								updateChaptersInfo();
							}
						}
					}

				});
	}

	private void updateChaptersInfo() {
		OnlineReadContentManager.getInstance().updateChapterList();
	}

	/**
	 * Places the end-of-chapter extras in the empty space under the text. With settings open, all
	 * extras are hidden.
	 */
	private void updateRewardLayout() {
		if (llSetting.getVisibility() == View.VISIBLE) {
			llReward.setVisibility(View.GONE);
			rlFollowAuthor.setVisibility(View.GONE);
			llAd.setVisibility(View.GONE);
			return;
		}
		final int curTextTotalHeight = OnlineReadContentManager.getInstance().getTotalTextHeight();
		final int textViewHeight = OnlineReadContentManager.getInstance().getTextViewHeight();
		// Free height is the text view height minus the text height. The reward row needs more
		// than 90 dp and sits 30 dp below the text. At density 3.0, 1800 − 1400 = 400 px > 270, so
		// its top margin is 1400 + 90 = 1490.
		float bottomH = textViewHeight - curTextTotalHeight;
		if (bottomH > 90 * MethodsUtil.getScreenDensity()) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llReward.getLayoutParams();
			params.topMargin = (int) (curTextTotalHeight + 30 * MethodsUtil.getScreenDensity());

			llReward.setLayoutParams(params);
			llReward.setVisibility(View.VISIBLE);
			// 设置初始内容
			ModelOnlineChapter curChapter = OnlineReadContentManager.getInstance().getCurChapter();
			// Books with getFrom() 2 show the vote link on chapters whose sort % 3 == 1 (1, 4,
			// 7...). Otherwise there is a 1-in-3 chance of the earn-coins link, else a random web
			// entry, and the link is hidden when there are none.
			if (mBook.getFrom() == 2 && curChapter != null && (curChapter.getSort() % 3 == 1)) {
				tvMoreEnd.setVisibility(View.VISIBLE);
				tvMoreEnd.setText("投点赞票");
			} else {
				Random r = new Random();
				if (r.nextInt(3) == 1) {
					tvMoreEnd.setText("赚阅币");
					tvMoreEnd.setVisibility(View.VISIBLE);
				} else {
					List<ModelWeb> webs = WebListManager.getInstance().getWebs();
					if (webs.size() == 0) {
						tvMoreEnd.setVisibility(View.GONE);
					} else {
						int pos = r.nextInt(webs.size());
						tvMoreEnd.setText(webs.get(pos).getTitle());
						tvMoreEnd.setVisibility(View.VISIBLE);
						mCurWeb = webs.get(pos);
					}
				}
			}
		} else {
			llReward.setVisibility(View.GONE);
		}

		// 设置作者
		int screenWidth = MethodsUtil.getScreenWidth();
		// The author card keeps a 1080:308 shape, so a 1080 px wide screen gives a 308 px tall
		// card. It appears only when the author is known, more than 250 dp is free, and the
		// chapter index % 5 == 4 (indexes 4, 9, 14...).
		float authorViewHeight = screenWidth * 308 / 1080;// 1080*308
		if (mAuthor != null && bottomH > 250 * MethodsUtil.getScreenDensity() && getCurChapterIndex() % 5 == 4) {
			rlFollowAuthor.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llReward.getLayoutParams();
			FrameLayout.LayoutParams authorParams = (FrameLayout.LayoutParams) rlFollowAuthor.getLayoutParams();
			// The card is placed 80 dp below the reward row's top margin. It can only show when
			// more than 250 dp is free, and at that point the row has already been placed, since
			// it needs more than 90 dp.
			authorParams.topMargin = (int) (params.topMargin + 80 * MethodsUtil.getScreenDensity());
			authorParams.height = (int) authorViewHeight;
			rlFollowAuthor.setLayoutParams(authorParams);
			MethodsUtil.setImageViewImageRound(mAuthor.getHeaderUrl(), ivAuthorHead);
			BusinessUtil.setUserFlagView(mAuthor.getIsSigned(), mAuthor.getSignLevel(), mAuthor.isVip(),
					mAuthor.isYVip(), mAuthor.isTVip(), ivAuthorUserFlag);
			tvAuthorName.setText(mAuthor.getNickName());
			tvAuthorSign.setText(mAuthor.getSignature());
		} else {
			rlFollowAuthor.setVisibility(View.GONE);
		}
	}

	/**
	 * Sharing works only for books whose getFrom() is 2. The cached chapter text is read as GBK,
	 * cut to 500 characters plus "...", and given the bracketed book title if it does not already
	 * start with one, then put after the promotional text.
	 */
	private void shareBook() {
		if (mBook.getFrom() == 2) {
			String content = FileUtil.readFile(MyApp.mInstance.getDir("readingChapterContent", Context.MODE_PRIVATE).getAbsolutePath()
					+ File.separator + "temp.txt", "GBK");
			if (content.length() > 500) {
				content = content.substring(0, 500) + "...";
			}
			if (!content.startsWith("《")) {
				content = "《" + mBook.getBookName() + "》\n\n" + content;
			}
			String shareText = "今天看了一本非常好看的小说,下载[手机写小说]在手机上阅读:"
					+ BusinessUtil.getWriteNovelRecommendUrl() + " ,"
					+ "网页阅读:" + "http://www.novel-reader.example/list.php?id=" + mBook.getBookId()
					+ " \n";
			shareText = shareText + content;
			ModelShareContent shareContent = new ModelShareContent();
			shareContent.setWeiBoContent(shareText);
			shareContent.setBook(mBook);
			BusinessUtil.showShareDialog(mActivityFrame, shareContent);
		}
	}

	/**
	 * Only the end of the countdown changes the icon here. The running icon is set in
	 * setValuesForViews2.
	 */
	@Override
	public void onTimerChange(long remainTime) {
		if (remainTime <= 0) {
			tvTimer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yt_reader_icon_clock, 0, 0);
		}
	}

	/**
	 * Must run before the manager turns the page. It copies the current page and its footer into
	 * the temp layer, which slides out on top while tvContent underneath gets the new page. The
	 * layer is hidden when the animation ends.
	 */
	private void pageAnimation(Animation animation) {
		flPageTemp.setVisibility(View.VISIBLE);
		flPageTemp.startAnimation(animation);
		tvContentTemp.setText(tvContent.getText());
		tvBottomChapterNameTemp.setText(tvBottomChapterName.getText());
		tvBottomPercentTemp.setText(tvBottomPercent.getText());
		tvBottomTimeTemp.setText(tvBottomTime.getText());
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flPageTemp.setVisibility(View.GONE);
			}
		});
	}

	private void showEarnCoinDialog() {
		Intent intent = new Intent(mActivityFrame, ActivityEarnCoin.class);
		startActivity(intent);
	}

	/**
	 * Loads the author and the follow state for this book. A positive result selects the follow
	 * icon, which the author card shows.
	 */
	private void checkFollowState() {
		HttpGetRelationShip.runTaskBookId(mBook.getBookId(), new OnHttpRequestListener<Integer>() {
			@Override
			public void responseSuccess(Integer t) {
			}

			@Override
			public void responseFailed(ModelHttpFailed responseFailed, Object errorTag) {
				relationship = -1;
			}

			@Override
			public void responseException(Exception e, Object errorTag) {
				relationship = -1;
			}

			@Override
			public void responseSuccess(Integer object, HttpRequestBaseTask<Integer> task) {
				HttpGetRelationShip task1 = (HttpGetRelationShip) task;
				mAuthor = task1.getPlayer();
				relationship = object;
				if (relationship > 0) {
					ivFollowAuthor.setSelected(true);
				}
			}
		});
	}

	/**
	 * The progress dialog is closed in each callback that does work. The new state comes from the
	 * "relationship" field, and only a positive value confirms the follow.
	 */
	private void followPlayer() {
		showProgressDialog("正在发送请求...", null);
		HttpFollowPlayer.runTask(mAuthor.getId(), new OnHttpRequestListener<JSONObject>() {
			@Override
			public void responseSuccess(JSONObject object) {
				dismissProgressDialog();
				try {
					relationship = object.getInt("relationship");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (relationship > 0) {
					MethodsUtil.showToast("关注成功");
					ivFollowAuthor.setSelected(true);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed responseFailed, Object errorTag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object errorTag) {
				dismissProgressDialog();
			}

			@Override
			public void responseSuccess(JSONObject object, HttpRequestBaseTask<JSONObject> task) {
			}
		});
	}

	/**
	 * Returns the position of the current chapter in the manager's list, matched by sort number,
	 * or -1 when there is no chapter, no list or no match.
	 */
	private int getCurChapterIndex() {
		ModelOnlineChapter curChapter = OnlineReadContentManager.getInstance().getCurChapter();
		if (curChapter == null) {
			return -1;
		}
		List<ModelOnlineChapter> chapters = OnlineReadContentManager.getInstance().getChapters();
		if (chapters == null || chapters.size() == 0) {
			return -1;
		}

		for (int i = 0; i < chapters.size(); ++i) {
			if (curChapter.getSort() == chapters.get(i).getSort()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * After login succeeds, the current chapter is requested again, so login-required or paid
	 * states are checked with the new account.
	 */
	@Override
	public void bindSuccess() {
		if (isFinishing()) {
			return;
		}
		ModelBook book = OnlineReadContentManager.getInstance().getCurBook();
		ModelOnlineChapter chapter = OnlineReadContentManager.getInstance().getCurChapter();
		OnlineReadContentManager.getInstance().startReadBook(book, chapter);
	}

	/**
	 * Only one video ad exists at a time. Its reward callback passes the ad union and id to
	 * doRequestChapterContentByAd.
	 */
	private void getChapterContentByAd() {
		if (mVideoAd != null) {
			mVideoAd.destroy();
		}
		mVideoAd = new VideoAd(new VideoAd.VideoAdListener() {
			@Override
			public void close(boolean b) {
			}

			@Override
			public void noAd() {
			}

			@Override
			public void loadSuccess() {
			}

			@Override
			public void rewardSuccess(String adUnion, String adId) {
				doRequestChapterContentByAd(adUnion, adId);
			}
		});
		mVideoAd.loadAd(mActivityFrame);
	}

	/**
	 * The chapter request with the reward details is sent 500 ms after the reward callback.
	 */
	private void doRequestChapterContentByAd(final String adUnion, final String adId) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				OnlineReadContentManager.getInstance().requestChapterContentByAd(adUnion, adId);
			}
		}, 500);
	}

	/**
	 * Bottom margin is 30 dp, plus 105 dp while the bottom ad applies (free mode, showBottomAd,
	 * not in app audit). At density 2.0 that is 60 px or 270 px. The same params object goes to
	 * both page views.
	 */
	private void updateContentMargin() {
		int leftBottom = 0;
		if(BusinessUtil.isFreeMode() && OnlineReadContentManager.getInstance().showBottomAd() && !GlobalManager.getInstance().isAppAudit()){
			leftBottom = (int) (105*MethodsUtil.getScreenDensity());
		}
		int bottomMargin = (int) (30 * MethodsUtil.getScreenDensity()) + leftBottom;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
		params.topMargin = (int) (10 * MethodsUtil.getScreenDensity());
		params.bottomMargin = bottomMargin;
		tvContent.setLayoutParams(params);
		tvContentTemp.setLayoutParams(params);
		// The first call only records the margin. Later calls post a check after layout and
		// repaginate only when tvContent's height differs from the height the manager last
		// recorded, so an unchanged height keeps the current page.
		if(lastContentBottom == 0){
			lastContentBottom = bottomMargin;
		}else{
			lastContentBottom = bottomMargin;
			tvContent.post(new Runnable() {
				@Override
				public void run() {
					if(tvContent.getHeight() != OnlineReadContentManager.getInstance().getTextViewHeight()){
						OnlineReadContentManager.getInstance().setTextView(tvContent);
						calLineHeight();
						if (mBook != null) {
							ModelBook curBook = OnlineReadContentManager.getInstance().getCurBook();
							if (curBook != null && mBook.getBookId() == curBook.getBookId() && OnlineReadContentManager.getInstance().getCurChapter() != null) {
								int nowPos = OnlineReadContentManager.getInstance().getCurPostionBeg();
								OnlineReadContentManager.getInstance().curPage(nowPos, true);
							}
						}
					}
				}
			});
		}
	}

	private long lastContentBottom = 0;
	private Runnable mUpdateAdRunnable;
	private Runnable mTimeRunnable;

	/**
	 * Returns while finishing or paused. Otherwise the margins are recalculated first, so the text
	 * area grows or shrinks with the ad.
	 */
	private void updateAd() {
		if (isFinishing() || isActivityPause) {
			return;
		}

		updateContentMargin();

		long timeTemp = System.currentTimeMillis() - lastBannerAdTime;
		LogUtil.writeLog("GdtUtil","System.currentTimeMillis() - lastBannerAdTime="+timeTemp);
		if (BusinessUtil.isFreeMode() && OnlineReadContentManager.getInstance().showBottomAd()
				&& !GlobalManager.getInstance().isAppAudit()) {// 底部广告
			// The bottom ad is reloaded at most once a minute, and the time is recorded only when
			// doShow returns 1. After a failed show, the next run of the 70 s loop tries again.
			if (timeTemp > 60 * 1000) {// 至少间隔1分钟
				LinearLayout ll = (LinearLayout) findViewById(R.id.llBottomAd);
				ll.setVisibility(View.VISIBLE);
				ll.removeAllViews();
				String nid = null;
				if(OnlineReadContentManager.getInstance().getCurChapter() != null){
					nid = OnlineReadContentManager.getInstance().getCurChapter().getNid();
				}
				if(FlowOReaderBAdManager.getInstance().doShow(ll,nid)==1){
					lastBannerAdTime = System.currentTimeMillis();
				}
			}
		} else {
			LinearLayout ll = (LinearLayout) findViewById(R.id.llBottomAd);
			ll.removeAllViews();
			ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Estimates how many lines fit: tvContent height divided by its line height, minus 4, and at
	 * least 2. For example 1800 / 60 = 30 gives 26 test lines.
	 */
	private void calLineHeight() {
		int lineCount = tvContent.getHeight()/tvContent.getLineHeight();
		lineCount -= 4;
		if (lineCount <= 1) {
			lineCount = 2;
		}
		//用多行测试文本计算实际行高
		String str = "";
		for (int i = 0; i < lineCount; ++i) {
			str += "测试行高 test";
			if (i < lineCount - 1) {
				str += "\n";
			}
		}
		tvCalLineHeight.setText(str);

		final int lineCountTemp = lineCount;
		// After 500 ms, to let the measuring view lay out, the line height is its height divided
		// by the line count, rounded up. 1573 / 26 = 60 remainder 13 gives 61. This is saved as
		// "calLineHeight" before the manager recalculates its line count.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int lineHeight = tvCalLineHeight.getHeight() / lineCountTemp;
				if (tvCalLineHeight.getHeight() % lineCountTemp != 0) {
					lineHeight += 1;
				}
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("calLineHeight", lineHeight);
				OnlineReadContentManager.getInstance().updateLineCount();
			}
		}, 500);
	}
}
