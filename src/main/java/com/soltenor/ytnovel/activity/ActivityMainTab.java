/*
 * Hosts the app's main screen as a TabHost of child activities and picks one of three tab sets:
 * five reading tabs, five write-mode tabs led by the writing screen, or four tabs when there are
 * no books and write mode is off. onCreate runs a fixed chain (content view, views, listeners,
 * initOver). initOver starts network, ad and cache work and a worker thread for the crash-log
 * upload and default assets, then tries the VIP prompt, the daily recommended book and the update
 * check in that order, stopping at the first that reports it popped. The parallel icon lists and
 * mTabTitles are filled by position in each initTab method and read by that same position in
 * refreshTabBar, so they must stay aligned with the tabs added. onResume and onNewIntent rebuild
 * the tabs when book or mode state changes, and intents carrying push messages, shared text files
 * or the app's own link scheme are routed to a tab, the reader or a book lookup.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddCrashLog;
import com.soltenor.ytnovel.asynctask.HttpCheckAppUpdate;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpGetRemarkUsers;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.db.PlayCountDao;
import com.soltenor.ytnovel.audios.http.HttpAddPlayCount;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelPlayCount;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.cashbook.ActivityCashBook;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.diary.ActivityDiaryList;
import com.soltenor.ytnovel.downloadapps.DownloadApkManager;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.AsyncImageLoadManager;
import com.soltenor.ytnovel.manager.BookChapterDownloadManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.PlayerEngineManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.manager.WebListManager;
import com.soltenor.ytnovel.model.ModelApp;
import com.soltenor.ytnovel.model.ModelAppUpdate;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.model.ModelUpdateResponse;
import com.soltenor.ytnovel.push.ModelPushMessage;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.util.BitmapUtil;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PackageUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself with AudioPlayerManager in setListeners so playStateChanged can start or stop
 * the cover animation on the floating audio control; the other three listener callbacks are left
 * empty.
 */
public class ActivityMainTab extends ActivityTabFrame implements AudioPlayerManager.OnPlayStateListener {
    public static final int RC_PERMISSION_IMPORT = 6024;

    /**
     * Icon resources indexed by tab position: tabs_icon_normal is drawn for every unselected tab,
     * and tabs_icon_pressed for the selected tab when the skin value is none of 1, 2, 4 or 5.
     */
    private List<Integer> tabs_icon_normal = new ArrayList<>();
    private List<Integer> tabs_icon_pressed = new ArrayList<>();

    /**
     * Selected-tab icons for skin values 1, 2, 4 and 5. Each list is refilled together with the
     * others by initTab, initTab1 or initTab2 and needs at least as many entries as there are
     * tabs, or refreshTabBar fails with an index error.
     */
    private List<Integer> tabs_icon_1_pressed = new ArrayList<>();
    private List<Integer> tabs_icon_2_pressed = new ArrayList<>();
    private List<Integer> tabs_icon_4_pressed = new ArrayList<>();
    private List<Integer> tabs_icon_5_pressed = new ArrayList<>();

    /**
     * Titles by tab position, also used as each tab's tag in newTabSpec.
     */
    private List<String> mTabTitles = new ArrayList<>();
    private TabHost mHost;
    /**
     * Static handle to the live main screen, set in onCreate and cleared in onDestroy only when it
     * still points at this instance.
     */
    public static ActivityMainTab mInstance;
    /**
     * New-message dot inside the last tab's indicator. It stays null until refreshTabBar finds it
     * and is reset to null whenever the tabs are rebuilt, so the new indicator's view is looked up
     * instead of a detached one.
     */
    private ImageView ivHasNewMsg;
    private ImageView ivAudioCover;
    private View llAudioControl;
    /**
     * Set by the long-press confirmation and kept only in memory, so onResume keeps the audio
     * control hidden only until this activity is recreated.
     */
    private boolean hideAudioControl;
    /**
     * Loaded once on the first PLAYING state and reused for later starts.
     */
    private Animation mAudioCoverAnimation;

    /**
     * Order matters: the content view must be set before the findViewById calls, and initViews
     * must build the tabs before setListeners attaches to mHost and llAudioControl. The result of
     * PlayerEngineManager.getInstance() is discarded, so that call only triggers whatever the
     * singleton's creation does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        superCreate(savedInstanceState);
        mInstance = this;
        mActivityFrame = this;
        PlayerEngineManager.getInstance();
        setMyContentView();
        updateStatusBarColor();
        initValues();
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        initViews();
        setValuesForViews();
        setListeners();
        setAdapters();
        initOver();
    }

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_main_tab);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initViews() {
        mHost = getTabHost();
        ivAudioCover = (ImageView) findViewById(R.id.ivAudioCover);
        llAudioControl = findViewById(R.id.llAudioControl);
        // The four-tab layout is used only when there are no books and write mode is off. In that
        // case the second tab (index 1) is opened first, while the five-tab layouts start on index
        // 0.
        if (BusinessUtil.noBook() && !BusinessUtil.isWriteMode()) {
            initTab2();
            gotoTab(1);
        } else {
            if (BusinessUtil.isWriteMode()) {
                initTab1();
            } else {
                initTab();
            }
        }
    }

    @Override
    protected void setValuesForViews() {
        // ImageView.setAlpha(int) takes 0 to 255, so 100 gives about 39% opacity.
        ivAudioCover.setAlpha(100);
    }

    @Override
    protected void setListeners() {
        // Every tab switch redraws all indicators, so only the new current tab shows the selected
        // icon and color.
        mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                refreshTabBar();
            }
        });
        llAudioControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BusinessUtil.gotoAudioPlayer(mActivityFrame);
            }
        });

        // Returning true consumes the long press, so the click listener does not also open the
        // player. Confirming hides the control only until the activity is recreated, because
        // hideAudioControl is not stored.
        llAudioControl.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定需要隐藏此播放状态图标吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideAudioControl = true;
                        llAudioControl.setVisibility(View.GONE);
                    }
                }, "暂不", null, true);
                return true;
            }
        });

        // Paired with the removal in onDestroy. Without that removal the player manager would keep
        // calling into a destroyed activity.
        AudioPlayerManager.getInstance().getListeners().add(this);
    }

    @Override
    protected void setAdapters() {
    }

    /**
     * Runs once from onCreate. Most calls only start singletons or background requests. The two
     * flow-ad loads are posted 500 ms and 3000 ms later on mHandler instead of running now.
     */
    @Override
    protected void initOver() {
        NetworkManager.getInstance(this).registerNetworkState();
        OnlineConfigManager.getInstance().updateOnlineConfig();
        HttpGetQiniuUploadToken.runTask(true, true, null);
        AccountManager.getInstance();
        HttpGetCoinCount.runTask(true, null);
        HttpGetRemarkUsers.runTask(false);
        WebListManager.getInstance().startRequest();
        uploadPlayCount();
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        TtsManager.getInstance().getTts();
        BusinessUtil.moveBookShelf();
        BusinessUtil.moveTempNovelContent();
        BookChapterDownloadManager.getInstance().startDownload(true);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FlowAdCoManager.getInstance().loadFlowAd();
            }
        }, 500);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FlowReaderAdManager.getInstance().loadFlowAd();
            }
        }, 3000);
        refreshTabBar();

        // The disk work runs off the UI thread. Everything sits in one try block, so an exception
        // in any step skips all the steps after it.
        new Thread() {
            @Override
            public void run() {
                try {
                    //上传异常日志
                    String path = ConstantsUtil.LOG_DIR + "crashLog.txt";
                    // The crash log is deleted as soon as runTask returns, with a null listener,
                    // so nothing confirms the upload first.
                    String log = FileUtil.readFile(path);
                    if (log != null && log.length() > 0) {
                        HttpAddCrashLog.runTask(log, null);
                        FileUtil.deleteFile(path);
                    }
                    //删除网络图片
                    deleteCacheImage();
                    //删除章节缓存
                    deleteCacheChapters();
                    //写入默认背景音乐
                    String bgPath = BusinessUtil.getBgMusicPath();
                    // When the configured background music file is missing, the bundled raw track
                    // is copied into the app-private temp directory. That new path is then saved
                    // as the setting, so later launches find the file.
                    File file = new File(bgPath);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        String dest = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + File.separator + "gaoshanliushui.mp3";
                        FileUtil.writeRawFileToSdcard(mActivityFrame, R.raw.gaoshanliushui, dest);
                        BusinessUtil.setBgMusicPath(dest);
                    }
                    //写入默认阅读背景图
                    String defaultBg = BusinessUtil.getDefaultReaderBgImagePath();
                    // The default reader background is copied to the configured path itself, and
                    // only when no file is there yet.
                    file = new File(defaultBg);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        FileUtil.writeRawFileToSdcard(mActivityFrame, R.raw.default_read_bg, defaultBg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Launch-time handling: the starting intent is checked for a push message, then any stored
        // external intent is processed, then at most one popup chain runs.
        checkAppHasUpdateFromPushMsg(getIntent(), false);
        CompCodeManager.getInstance().getLastUnfinishedRoom();
        doneOutAppStart();
        // If the VIP prompt shows, nothing else runs. Otherwise, with books present, the
        // recommended-book dialog is tried, and the update check runs only if neither step
        // reported popping.
        boolean popped = false;
        if (GlobalManager.getInstance().isShowKp()) {
            popped = showPromptBuyVip();
        }
        if (!popped) {
            if (!BusinessUtil.noBook()) {
                popped = showPopRecommendBook();
            }
            if (!popped) {
                checkUpdate(mActivityFrame);
            }
        }
    }

    @Override
    protected void onResume() {
        // Brightness, tab styling and the message dot are reapplied on every return, since they
        // may change while other screens are open.
        super.onResume();
        BusinessUtil.setScreenBrightness(this);
        refreshTabBar();
        updateHasNewMsg();
        // The floating control is shown only while the player has a book and the user has not
        // hidden it. A book without a cover URL gets the bundled default cover, rounded.
        ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
        if (book != null && !hideAudioControl) {
            llAudioControl.setVisibility(View.VISIBLE);
            llAudioControl.setBackgroundResource(BusinessUtil.getHomePlayBg());
            if (book.getCoverImage() != null && book.getCoverImage().length() > 0) {
                MethodsUtil.setImageViewImageRound(book.getCoverImage(), ivAudioCover);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_audio_cover);
                bitmap = BitmapUtil.toRoundBitmap(bitmap);
                ivAudioCover.setImageBitmap(bitmap);
            }
        } else {
            llAudioControl.setVisibility(View.GONE);
        }
        // Called last so that a change in book count or write mode since the last visit rebuilds
        // the tabs.
        reInitTab();
    }

    /**
     * 根据是否有书重新加载tab
     */
    private void reInitTab() {
        // A four-child widget matches the no-book layout and a five-child one matches either of
        // the others, so a rebuild happens only when the count is wrong. Example: five tabs with
        // noBook now true clears all tabs and builds the four-tab set. A switch between the two
        // five-tab layouts is not detected here; onNewIntent with changeMode handles that case.
        int childCount = mHost.getTabWidget().getChildCount();
        boolean noBook = BusinessUtil.noBook() && !BusinessUtil.isWriteMode();
        if (childCount == 4 && noBook) {
            return;
        }
        if (childCount == 5 && !noBook) {
            return;
        }
        mHost.clearAllTabs();
        ivHasNewMsg = null;
        if (noBook) {
            initTab2();
        } else if (BusinessUtil.isWriteMode()) {
            initTab1();
        } else {
            initTab();
        }
        refreshTabBar();
    }

    @Override
    protected void onDestroy() {
        AudioPlayerManager.getInstance().getListeners().remove(this);
        // This guard keeps a newer main screen's handle from being cleared when an older instance
        // is destroyed later.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Time of the last back-key down event, used to measure how long back was held.
     */
    private long backKeyDoneTime;

    /**
     * A back press whose up event arrives within 500 ms of its down event is treated as a tap.
     * Example: down at t and up at t+120 gives diff 120, so the exit confirmation shows; a 600 ms
     * hold falls through to the default dispatch. Returning false without calling super keeps the
     * normal back action from closing the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backKeyDoneTime = System.currentTimeMillis();
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long diff = System.currentTimeMillis() - backKeyDoneTime;
            LogUtil.writeLog("GdtUtil", "dispatchKeyEvent diff= " + diff);
            if (diff < 500) {
                //弹出确认退出对话框
                if (getCurSubActivity() instanceof ActivitySnsNew) {
                    // The community tab gets the first chance at back. When its backPressed
                    // returns true, nothing else happens for this press.
                    boolean back = ((ActivitySnsNew) getCurSubActivity()).backPressed();
                    if (back) {
                        return false;
                    }
                }
                // Pending recommendation data is uploaded before the exit dialog appears.
                RecommendDataManager.getInstance().forceUploadData();
                MethodsUtil.showExitConfirmDialog(mActivityFrame);
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * tab显示刷新
     */
    private void refreshTabBar() {
        // Redraws every indicator from the current lists. The current tab gets the icon list for
        // the active skin (5, 4, 2, 1, or the default list for any other value) plus the selected
        // text color; all other tabs get the normal icon and the unselected color. Example: skin 2
        // with tab 3 current uses tabs_icon_2_pressed.get(3) for tab 3 and tabs_icon_normal for
        // tabs 0, 1, 2 and 4.
        int tabCount = mHost.getTabWidget().getChildCount();
        int cur = mHost.getCurrentTab();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup ll = (ViewGroup) mHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) ll.findViewById(R.id.title);
            tv.setText(mTabTitles.get(i));
            if (i == cur) {
                if (BusinessUtil.getSkin() == 5) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0,
                            tabs_icon_5_pressed.get(i), 0, 0);
                } else if (BusinessUtil.getSkin() == 4) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0,
                            tabs_icon_4_pressed.get(i), 0, 0);
                } else if (BusinessUtil.getSkin() == 2) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0,
                            tabs_icon_2_pressed.get(i), 0, 0);
                }else if (BusinessUtil.getSkin() == 1) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0,
                            tabs_icon_1_pressed.get(i), 0, 0);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0,
                            tabs_icon_pressed.get(i), 0, 0);
                }
                tv.setTextColor(BusinessUtil.getSelectedColor());
            } else {
                tv.setTextColor(getResources().getColor(R.color.un_selected_color));
                tv.setCompoundDrawablesWithIntrinsicBounds(0,
                        tabs_icon_normal.get(i), 0, 0);
            }
            // Only the last indicator's dot is captured, and only while the field is still null.
            if (ivHasNewMsg == null && i == tabCount - 1) {
                ivHasNewMsg = (ImageView) ll.findViewById(R.id.ivHasNewMsg);
            }
        }
    }

    /**
     * 创建tab
     */
    private void initTab() {
        // Builds the reading layout. Each list is cleared before refilling because this method may
        // run again after clearAllTabs. The icons, titles and addTab calls all follow the same
        // five positions, which getCurSubActivity also assumes.
        LayoutInflater inflater = LayoutInflater.from(this);
        tabs_icon_normal.clear();
        tabs_icon_normal.add(R.drawable.tab_shucheng);
        tabs_icon_normal.add(R.drawable.tab_xieshu);
        tabs_icon_normal.add(R.drawable.tab_shequ);
        tabs_icon_normal.add(R.drawable.tab_shujia);
        tabs_icon_normal.add(R.drawable.tab_more);

        tabs_icon_pressed.clear();
        tabs_icon_pressed.add(R.drawable.tab_shucheng_select);
        tabs_icon_pressed.add(R.drawable.tab_xieshu_select);
        tabs_icon_pressed.add(R.drawable.tab_shequ_select);
        tabs_icon_pressed.add(R.drawable.tab_shujia_select);
        tabs_icon_pressed.add(R.drawable.tab_more_select);

        tabs_icon_1_pressed.clear();
        tabs_icon_1_pressed.add(R.drawable.tab_shucheng_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_xieshu_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_shequ_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_shujia_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_more_select_1);

        tabs_icon_2_pressed.clear();
        tabs_icon_2_pressed.add(R.drawable.tab_shucheng_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_xieshu_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_shequ_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_shujia_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_more_select_2);

        tabs_icon_4_pressed.clear();
        tabs_icon_4_pressed.add(R.drawable.tab_shucheng_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_xieshu_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_shequ_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_shujia_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_more_select_4);

        tabs_icon_5_pressed.clear();
        tabs_icon_5_pressed.add(R.drawable.tab_shucheng_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_xieshu_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_shequ_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_shujia_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_more_select_5);

        mTabTitles.clear();
        mTabTitles.add("首页");
        mTabTitles.add("分类");
        mTabTitles.add("社区");
        mTabTitles.add("书架");
        mTabTitles.add("我的");

        TabHost.TabSpec spec;

        // Every tab inflates its own yt_tab_indicator view, which supplies the title TextView and
        // the new-message dot that refreshTabBar looks up.
        spec = mHost.newTabSpec(mTabTitles.get(0));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, YtActivityBookStore.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(1));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, YtActivityBookStoreTypeNew.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(2));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivitySnsNew.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(3));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, YtActivityBookShelf.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(4));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivityMine.class));
        mHost.addTab(spec);
    }


    /**
     * 创建tab
     */
    private void initTab1() {
        // Write-mode layout with the same five slots as initTab, except that the writing screen
        // comes first and the book store second. getCurSubActivity mirrors this swap through
        // isWriteMode.
        LayoutInflater inflater = LayoutInflater.from(this);
        tabs_icon_normal.clear();
        tabs_icon_normal.add(R.drawable.tab_xieshu);
        tabs_icon_normal.add(R.drawable.tab_shucheng);
        tabs_icon_normal.add(R.drawable.tab_shequ);
        tabs_icon_normal.add(R.drawable.tab_shujia);
        tabs_icon_normal.add(R.drawable.tab_more);

        tabs_icon_pressed.clear();
        tabs_icon_pressed.add(R.drawable.tab_xieshu_select);
        tabs_icon_pressed.add(R.drawable.tab_shucheng_select);
        tabs_icon_pressed.add(R.drawable.tab_shequ_select);
        tabs_icon_pressed.add(R.drawable.tab_shujia_select);
        tabs_icon_pressed.add(R.drawable.tab_more_select);

        tabs_icon_1_pressed.clear();
        tabs_icon_1_pressed.add(R.drawable.tab_xieshu_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_shucheng_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_shequ_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_shujia_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_more_select_1);

        tabs_icon_2_pressed.clear();
        tabs_icon_2_pressed.add(R.drawable.tab_xieshu_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_shucheng_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_shequ_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_shujia_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_more_select_2);

        tabs_icon_4_pressed.clear();
        tabs_icon_4_pressed.add(R.drawable.tab_xieshu_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_shucheng_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_shequ_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_shujia_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_more_select_4);

        tabs_icon_5_pressed.clear();
        tabs_icon_5_pressed.add(R.drawable.tab_xieshu_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_shucheng_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_shequ_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_shujia_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_more_select_5);

        mTabTitles.clear();
        mTabTitles.add("创作");
        mTabTitles.add("书城");
        mTabTitles.add("社区");
        mTabTitles.add("书架");
        mTabTitles.add("我的");

        TabHost.TabSpec spec;

        spec = mHost.newTabSpec(mTabTitles.get(0));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivityWriteNovelMainNew.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(1));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, YtActivityBookStore.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(2));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivitySnsNew.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(3));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, YtActivityBookShelf.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(4));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivityMine.class));
        mHost.addTab(spec);
    }

    /**
     * 创建tab
     */
    private void initTab2() {
        // Four-tab layout for users without books outside write mode. It has no community tab, and
        // updateHasNewMsg skips the message dot for this layout by checking for four tabs.
        LayoutInflater inflater = LayoutInflater.from(this);
        tabs_icon_normal.clear();
        tabs_icon_normal.add(R.drawable.tab_shucheng);
        tabs_icon_normal.add(R.drawable.tab_xieshu);
        tabs_icon_normal.add(R.drawable.tab_shujia);
        tabs_icon_normal.add(R.drawable.tab_more);

        tabs_icon_pressed.clear();
        tabs_icon_pressed.add(R.drawable.tab_shucheng_select);
        tabs_icon_pressed.add(R.drawable.tab_xieshu_select);
        tabs_icon_pressed.add(R.drawable.tab_shujia_select);
        tabs_icon_pressed.add(R.drawable.tab_more_select);

        tabs_icon_1_pressed.clear();
        tabs_icon_1_pressed.add(R.drawable.tab_shucheng_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_xieshu_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_shujia_select_1);
        tabs_icon_1_pressed.add(R.drawable.tab_more_select_1);

        tabs_icon_2_pressed.clear();
        tabs_icon_2_pressed.add(R.drawable.tab_shucheng_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_xieshu_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_shujia_select_2);
        tabs_icon_2_pressed.add(R.drawable.tab_more_select_2);

        tabs_icon_4_pressed.clear();
        tabs_icon_4_pressed.add(R.drawable.tab_shucheng_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_xieshu_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_shujia_select_4);
        tabs_icon_4_pressed.add(R.drawable.tab_more_select_4);

        tabs_icon_5_pressed.clear();
        tabs_icon_5_pressed.add(R.drawable.tab_shucheng_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_xieshu_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_shujia_select_5);
        tabs_icon_5_pressed.add(R.drawable.tab_more_select_5);

        mTabTitles.clear();
        mTabTitles.add("写日记");
        mTabTitles.add("写小说");
        mTabTitles.add("记账");
        mTabTitles.add("个人");

        TabHost.TabSpec spec;

        spec = mHost.newTabSpec(mTabTitles.get(0));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivityDiaryList.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(1));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivityWriteNovelMainNew.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(2));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivityCashBook.class));
        mHost.addTab(spec);

        spec = mHost.newTabSpec(mTabTitles.get(3));
        spec.setIndicator(inflater.inflate(R.layout.yt_tab_indicator, null));
        spec.setContent(new Intent(this, ActivityMine1.class));
        mHost.addTab(spec);
    }

    /**
     * 改变有消息提示
     */
    public void updateHasNewMsg() {
        // Does nothing before the dot has been found or in the four-tab layout. Otherwise the dot
        // is visible when any of the four new-message flags is set, and hidden only when all four
        // are clear.
        if (ivHasNewMsg == null || mHost.getTabWidget().getChildCount() == 4) {
            return;
        }
        if (!GlobalManager.getInstance().isHasNewPrivateMessage()
                && !GlobalManager.getInstance().isHasNewNoticeMessage()
                && !GlobalManager.getInstance().isHasNewSystemMessage()
                && !GlobalManager.getInstance().isHasNewImMessage()) {
            ivHasNewMsg.setVisibility(View.GONE);
        } else {
            ivHasNewMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除缓存图片
     */
    private void deleteCacheImage() {
        // If the cache path exists as a plain file, that file is removed so a directory can take
        // its place.
        File file = new File(ConstantsUtil.IMAGE_CACHE_DIR);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
        // A freshly created directory gets an empty .nomedia file, which tells Android's media
        // scanner to skip it.
        if (!file.exists()) {
            MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
            File nomedia = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Only names ending in lowercase .jpg are counted; other files are left alone.
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".jpg")) {
                        return true;
                    }
                    return false;
                }
            });
            // Trims the cache to 2000 images: the list is sorted with sortFileByTime, and entries
            // are deleted from its end until 2000 remain. Example: 2150 images leads to 150
            // deletions. The do-while is safe because the size is known to exceed 2000 on entry.
            if (files != null && files.length > 2000) {
                List<File> list = new ArrayList<File>();
                for (File temp : files) {
                    list.add(temp);
                }
                MethodsUtil.sortFileByTime(list);
                do {
                    File temp = list.get(list.size() - 1);
                    temp.delete();
                    list.remove(temp);
                } while (list.size() > 2000);
            }
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate(final Activity activity) {
        // Failures and exceptions from the request are ignored silently; only the two-argument
        // responseSuccess acts on the result.
        HttpCheckAppUpdate.runTask(true, new HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate>() {
            @Override
            public void responseSuccess(ModelAppUpdate object) {
            }

            @Override
            public void responseSuccess(ModelAppUpdate object, HttpRequestBaseTask<ModelAppUpdate> task) {
                if (object == null || !object.isHasUpate()) {
                    return;
                }
                String myPackageName = PackageUtil.getPackageName(MyApp.mInstance);
                //更新包名与本应用不同时，若手机上已安装该应用，则不提示
                if (object.getPackageName() != null && !object.getPackageName().equals(myPackageName)) {
                    // When the update targets another package that is already installed, no prompt
                    // is shown. An update for this app's own package is always offered.
                    boolean install = MethodsUtil.checkAppInstalled(object.getPackageName());
                    if (install) {
                        return;
                    }
                }
                //检查新版本
                try {
                    // Repacks the server fields into the JSON shape that ModelUpdateResponse is
                    // built from; showUpdateDialog later reads version, path, updateLog and
                    // target_size from it. Any JSON or constructor exception is printed and the
                    // dialog is skipped.
                    JSONObject jsonObject = new JSONObject()
                            .put("update", "Yes")
                            .put("version", String.valueOf(object.getVersionName()))
                            .put("path", String.valueOf(object.getApkUrl()))
                            .put("origin", "")
                            .put("update_log", String.valueOf(object.getUpdateLog()))
                            .put("proto_ver", "1.4")
                            .put("delta", false)
                            .put("new_md5", String.valueOf(object.getMd5()))
                            .put("size", String.valueOf(object.getApkSize()))
                            .put("patch_md5", "")
                            .put("target_size", String.valueOf(object.getApkSize()))
                            .put("display_ads", false);
                    final ModelUpdateResponse update = new ModelUpdateResponse(jsonObject);
                    showUpdateDialog(activity, update, object.getPackageName(), object.getAppstoreEnable());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object obj) {
            }

            @Override
            public void responseException(Exception e, Object obj) {
            }

        });
    }

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(final Activity activity, final ModelUpdateResponse response, final String packageName, int appstoreEnable) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.umeng_update_dialog, null);
        // The dialog width is the screen width minus 40 density-independent pixels of margin.
        // Example: 1080 px at density 3.0 gives 960 px.
        int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40);
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvContent = (TextView) view.findViewById(R.id.umeng_update_content);
        String size = response.target_size;
        try {
            // target_size is a byte count turned into megabytes with two decimals. Example:
            // 15728640 becomes 15.00M. If the value is not a number, the raw string stays in the
            // text.
            size = String.format("%.2fM", Long.valueOf(response.target_size) / 1024.0 / 1024.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String content = "最新版本:" + response.version + "\n" + "新版本大小:" + size + "\n" + "\n" + "更新内容" + "\n" + response.updateLog;
        tvContent.setText(content);
        Button btnOk = (Button) view.findViewById(R.id.umeng_update_id_ok);
        Button btnOkAppStore = (Button) view.findViewById(R.id.umeng_update_id_ok_appstore);
        Button btnCancle = (Button) view.findViewById(R.id.umeng_update_id_cancel);
        ImageView ivWifi = (ImageView) view.findViewById(R.id.umeng_update_wifi_indicator);
        // The wifi indicator stays visible for every network state other than WIFI.
        if (NetworkManager.getInstance(this).networkState == NetworkManager.NetworkState.WIFI) {
            ivWifi.setVisibility(View.GONE);
        }
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Downloads the APK from response.path under this app's name through
                // DownloadApkManager, then closes the dialog.
                ModelApp app = new ModelApp();
                app.setDownloadUrl(response.path);
                app.setName(getString(R.string.app_name));
                DownloadApkManager.getInstance().startDownloadApk(app);
                dialog.dismiss();
            }
        });
        btnOkAppStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (packageName != null && packageName.length() > 0) {
                        BusinessUtil.jumpToAppStore(mActivityFrame, packageName);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName));
                        startActivity(intent);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    MethodsUtil.showToast("手机上没有找到应用商店");
                }
            }
        });
        // When the server disables the store option, that button is hidden and the download button
        // takes the primary style.
        if (appstoreEnable == 0) {
            btnOkAppStore.setVisibility(View.GONE);
            btnOk.setBackgroundResource(R.drawable.umeng_update_button_ok_bg_selector);
            btnOk.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // Only the buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 进入某个tab
     */
    public void gotoTab(int index) {
        // The same index means a different screen in each layout. Example: 1 is the category
        // screen in reading mode, the book store in write mode and the novel-writing screen in the
        // four-tab layout.
        mHost.setCurrentTab(index);
    }

    /**
     * 获取当前的子Activity
     */
    public ActivityFrame getCurSubActivity() {
        // Maps the current index to the static instance of the activity that initTab, initTab1 or
        // initTab2 placed there, so it must change together with those methods. Returns null for
        // an unknown index or when that activity has not set its instance.
        int index = mHost.getCurrentTab();
        if (mHost.getTabWidget().getChildCount() == 5) {
            if (index == 0) {
                if (BusinessUtil.isWriteMode()) {
                    return ActivityWriteNovelMainNew.mInstance;
                } else {
                    return YtActivityBookStore.mInstance;
                }
            } else if (index == 1) {
                if (BusinessUtil.isWriteMode()) {
                    return YtActivityBookStore.mInstance;
                } else {
                    return YtActivityBookStoreTypeNew.mInstance;
                }
            } else if (index == 2) {
                return ActivitySnsNew.mInstance;
            } else if (index == 3) {
                return YtActivityBookShelf.mInstance;
            } else if (index == 4) {
                return ActivityMine.mInstance;
            }
        } else {
            if (index == 0) {
                return ActivityDiaryList.mInstance;
            } else if (index == 1) {
                return ActivityWriteNovelMainNew.mInstance;
            } else if (index == 2) {
                return ActivityCashBook.mInstance;
            } else if (index == 3) {
                return ActivityMine1.mInstance;
            }
        }
        return null;
    }

    /**
     * 收到新消息时刷新消息提示
     */
    public void onMessageReceived(EMChatMessage message) {
        // Posted through runOnUiThread because updateHasNewMsg changes view visibility, and views
        // may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateHasNewMsg();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is read as a string and compared with "true", so getStringExtra returns null
        // for a boolean extra and no rebuild happens.
        String changeMode = intent.getStringExtra("changeMode");
        if (changeMode != null && changeMode.equals("true")) {
            // Rebuilds the tabs by the same rule as initViews but does not jump to index 1, then
            // restyles the bar and refreshes the dot.
            mHost.clearAllTabs();
            ivHasNewMsg = null;
            if (BusinessUtil.noBook() && !BusinessUtil.isWriteMode()) {
                initTab2();
            } else {
                if (BusinessUtil.isWriteMode()) {
                    initTab1();
                } else {
                    initTab();
                }
            }
            refreshTabBar();
            updateHasNewMsg();
        } else {
            // Any other new intent is handled like a launch: the push payload first, then the
            // stored external intent.
            checkAppHasUpdateFromPushMsg(intent, true);
            doneOutAppStart();
        }
    }

    /**
     * Reads a push message from the key_message extra and parses its content as JSON with Gson.
     * Type 4 starts the update check. Type 3 switches to tab index 3, which is the bookshelf in
     * both five-tab layouts and the last tab in the four-tab layout. Other types, and intents
     * without the extra, are ignored.
     */
    private void checkAppHasUpdateFromPushMsg(Intent intent, boolean isNewIntent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        if (message == null) {
            return;
        }
        ModelPushMessage pm = new Gson().fromJson(message.getContent(), ModelPushMessage.class);
        if (pm != null) {
            int type = pm.getMsgType();
            if (type == 4) {
                checkUpdate(mActivityFrame);
            } else if (type == 3) {
                // On a new intent the tab switches at once, and the bookshelf, if it exists,
                // refreshes its last chapter. At launch the switch is posted 100 ms later and no
                // refresh is requested.
                if (isNewIntent) {
                    mHost.setCurrentTab(3);
                    if (YtActivityBookShelf.mInstance != null) {
                        YtActivityBookShelf.mInstance.updateLastChapter();
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHost.setCurrentTab(3);
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * 更新状态栏颜色
     */
    public void updateStatusBarColor() {
        BusinessUtil.setStatusBarColor(this);
    }

    /**
     * 上传未上传的播放数
     */
    public void uploadPlayCount() {
        // Only rows the DAO reports as not uploaded are sent, and no request is made when there
        // are none.
        List<ModelPlayCount> array = PlayCountDao.getInstance().getNotUploadArray();
        if (array == null || array.size() == 0) {
            return;
        }
        HttpAddPlayCount.runTask(array, null);
    }

    @Override
    public void playStateChanged(AudioPlayerManager.PlayState playState) {
        // The cover animation runs only while the state is PLAYING; any other state stops it.
        if (playState == AudioPlayerManager.PlayState.PLAYING) {
            if (mAudioCoverAnimation == null) {
                mAudioCoverAnimation = AnimationUtils.loadAnimation(mActivityFrame, R.anim.audio_cover_animaiton);
            }
            ivAudioCover.startAnimation(mAudioCoverAnimation);
        } else {
            ivAudioCover.clearAnimation();
        }
    }

    @Override
    public void playProgressChanged(long progress, long length) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onInfo(int what, int extra) {

    }

    /**
     * 每天弹一次推荐书籍
     */
    private boolean showPopRecommendBook() {
        // Returns true as soon as the dialog is built, even when the cover is still loading and
        // the dialog may appear later or never. initOver then skips the update check.
        boolean ret = false;
        ModelPaoMaDeng book;
        // The candidate book depends on the reader's gender preference. Without an image URL, a
        // book and a book cover, nothing is shown.
        if (BusinessUtil.likeFemale()) {
            book = GlobalManager.getInstance().getFemalePopBook();
        } else {
            book = GlobalManager.getInstance().getMalePopBook();
        }
        if (book != null && book.getImageUrl() != null && book.getBook() != null) {
            if (book.getBook().getBookCover() == null) {
                return ret;
            }
            // Limits the popup to once per calendar day. The stored yyyy-MM-dd date is compared
            // with today, and the new date is written only when the dialog is actually shown.
            final String lastPopRecommendDate = PreferencesUtil.getInstance(mActivityFrame).getString("lastPopRecommendDate");
            String today = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
            if (today.equals(lastPopRecommendDate)) {
                return ret;
            }
            final ModelBook mb = book.getBook();
            String cover = book.getBook().getBookCover();
            // Strips a query string from the cover URL or, when there is none, a '!' suffix. Only
            // one of the two cuts is applied. Example: cover.jpg?w=200 becomes cover.jpg.
            if (cover.contains("?")) {
                cover = cover.split("\\?")[0];
            } else if (cover.contains("!")) {
                cover = cover.split("!")[0];
            }
            final String bookCover = cover;
            final String today1 = today;
            final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
            View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_show_recommend_book, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(false);
            final ImageView ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
            ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
            Button btnRead = (Button) view.findViewById(R.id.btnRead);
            btnRead.setBackgroundResource(BusinessUtil.getBgPopRecommendRead());
            // The cover is 70% of the screen width at a 3:4 ratio, capped at 70% of the screen
            // height. Example: on 1080x1920, a width of 756 and a height of 1008 fit. On 1080x1200
            // the height is capped at 840 and the width becomes 630.
            int width = (int) (MethodsUtil.getScreenWidth() * 0.7);
            int height = 4 * width / 3;
            if (height > MethodsUtil.getScreenHeight() * 0.7) {
                height = (int) (MethodsUtil.getScreenHeight() * 0.7);
                width = 3 * height / 4;
            }
            ivBookCover.getLayoutParams().width = width;
            ivBookCover.getLayoutParams().height = height;
            // loadBitmap either returns a cached bitmap at once, or returns null and calls back
            // later. The callback shows the dialog only if this activity is not finishing and the
            // loaded URL is the one requested.
            Bitmap bitmap = AsyncImageLoadManager.getInstance().loadBitmap(bookCover, new AsyncImageLoadManager.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (!isFinishing() && bitmap != null && imageUrl != null && imageUrl.equals(bookCover)) {
                        PreferencesUtil.getInstance(mActivityFrame).putString("lastPopRecommendDate", today1);
                        ivBookCover.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap));
                        dialog.show();
                        RecommendDataManager.getInstance().addRecommendDataShow(mb.getBookId(), "弹窗推荐");
                    }
                }
            });
            // On an immediate cache hit, today's date is stamped, the dialog is shown and the
            // impression is logged.
            if (bitmap != null) {
                PreferencesUtil.getInstance(mActivityFrame).putString("lastPopRecommendDate", today1);
                ivBookCover.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap));
                dialog.show();
                ret = true;
                RecommendDataManager.getInstance().addRecommendDataShow(mb.getBookId(), "弹窗推荐");
            }

            // The online PopRType setting decides the action: "detail" opens the book detail page,
            // and any other value opens the reader.
            String popRType = OnlineConfigManager.getConfigParams(mActivityFrame, "PopRType");
            if (popRType.equals("detail")) {
                btnRead.setText("查看详情");
            }
            final String finalPopRType = popRType;
            // The read button reuses the cover's click handler, so both follow one code path.
            btnRead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ivBookCover.performClick();
                }
            });
            ivBookCover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (finalPopRType.equals("detail")) {
                        Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                        intent.putExtra(YtActivityBookDetail.BOOK, mb);
                        intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "弹窗推荐");
                        startActivity(intent);
                        // The recorded recommendation entry differs between the detail path and
                        // the reader path only in the fourth argument.
                        RecommendDataManager.getInstance().addRecommendData(mb.getBookId(), "弹窗推荐", 1, 0, 0);
                    } else {
                        Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
                        //如果本地有此书，则带上本地书籍信息进入阅读器
                        ModelBook modelBook = BookDao.getInstance().getBook(mb.getBookId());
                        // A copy already in the local database is preferred and opened with
                        // fromBookShelf set; otherwise the server's book model is passed.
                        if (modelBook != null) {
                            intent.putExtra("book", modelBook);
                            intent.putExtra("fromBookShelf", true);
                            intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "弹窗推荐");
                            startActivity(intent);

                        } else {
                            intent.putExtra("book", mb);
                            intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "弹窗推荐");
                            startActivity(intent);
                        }
                        RecommendDataManager.getInstance().addRecommendData(mb.getBookId(), "弹窗推荐", 1, 1, 0);
                    }
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            return true;
        }
        return ret;
    }

    /**
     * Handles an intent stored in GlobalManager from a launch by another app.
     */
    private void doneOutAppStart() {
        Intent intent1 = GlobalManager.getInstance().getFromOutAppIntent();
        if (intent1 == null) {
            return;
        }
        String scheme = intent1.getScheme();
        // Without the app's own scheme, only text/plain SEND or VIEW intents are acted on. Every
        // branch clears the stored intent before handling it, so it is not processed again on the
        // next launch or new intent.
        if (scheme == null || !scheme.equals("yingtaoapp")) {
            final String action = intent1.getAction();
            final String type = intent1.getType();
            if (type != null && type.equals("text/plain") && Intent.ACTION_SEND.equals(action)) {
                GlobalManager.getInstance().setFromOutAppIntent(null);
                handleSendTxt(intent1);
            } else if (type != null && type.equals("text/plain") && Intent.ACTION_VIEW.equals(action)) {
                GlobalManager.getInstance().setFromOutAppIntent(null);
                handleViewTxt(intent1);
            } else {
                GlobalManager.getInstance().setFromOutAppIntent(null);
            }
            return;
        }
        // For the app's own scheme, the book id comes from the bookId extra and falls back to the
        // URI query parameter. A missing or non-numeric id makes Integer.valueOf throw, which is
        // caught and printed.
        if (intent1.getData() != null) {
            String bookId = intent1.getStringExtra("bookId");
            if (bookId == null) {
                bookId = intent1.getData().getQueryParameter("bookId");
            }
            try {
                BusinessUtil.requestBookInfo(MyApp.mInstance, Integer.valueOf(bookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * VIEW intents carry the file in their data URI. The content is first saved through
     * saveUriContent; if that gives no path, a path is resolved from the content URI; if both
     * fail, an error toast is shown.
     */
    private void handleViewTxt(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String path = MethodsUtil.saveUriContent(uri);
            if (path == null) {
                path = MethodsUtil.getPhotoPathFromContentUri(mActivityFrame, uri);
            }
            if (path != null) {
                readTxtFile(path);
            } else {
                MethodsUtil.showToast("获取文件失败");
            }
        }
    }

    /**
     * Same flow as handleViewTxt, except that SEND intents carry the URI in EXTRA_STREAM.
     */
    private void handleSendTxt(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            String path = MethodsUtil.saveUriContent(uri);
            if (path == null) {
                path = MethodsUtil.getPhotoPathFromContentUri(mActivityFrame, uri);
            }
            if (path != null) {
                readTxtFile(path);
            } else {
                MethodsUtil.showToast("获取文件失败");
            }
        }
    }

    private void readTxtFile(String path) {
        File file = new File(path);
        //从数据库查找
        ModelBook book = BookDao.getInstance().getBookByPath(file.getAbsolutePath());
        // An unknown path becomes a new database record before the file-existence check below. Its
        // id is the path's hashCode, an int that can be negative and that two different paths
        // could share.
        if (book == null) {
            book = new ModelBook();
            //书的ID用hash code
            book.setBookId(file.getAbsolutePath().hashCode());
            book.setDownloadPath(file.getAbsolutePath());
            // replace removes every .txt or .TXT in the name. Example: notes.txt becomes notes.
            // Other casings such as .Txt stay in the name.
            book.setBookName(file.getName().replace(".txt", "").replace(".TXT", ""));
            book.setPercent("0.00%");
            book.setLastReadTime(System.currentTimeMillis());
            //添加到数据库
            BookDao.getInstance().addBook(book);
        }
        //判断文件是否存在
        if (!FileUtil.isFileExist(file.getAbsolutePath())) {
            MethodsUtil.showToast("文件不存在,可能已经被删除或者文件内容为空");
        } else {
            Intent intent = new Intent(mActivityFrame, ActivityLocalBookReader.class);
            intent.putExtra("book", book);
            startActivity(intent);
            // After the reader opens, the tab bar switches to index 1, whose screen depends on the
            // current layout.
            gotoTab(1);
        }
    }

    /**
     * 删除今天之前的缓存章节
     */
    private void deleteCacheChapters() {
        // Walks the chapter cache. In each subdirectory whose name does not start with "d",
        // entries whose absolute path lacks today's yyyy-MM-dd text are deleted, and the
        // subdirectory is then removed if nothing is left. File.delete removes a directory only
        // when it is empty, so non-empty nested entries survive.
        String cacheDir = ConstantsUtil.CACHE_BOOK_DIR;
        File dir = new File(cacheDir);
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File temp : list) {
            if (temp.isDirectory() && !temp.getName().startsWith("d")) {
                File[] list1 = temp.listFiles();
                if (list1 != null) {
                    for (File temp1 : list1) {
                        if (!temp1.getAbsolutePath().contains(MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd"))) {
                            temp1.delete();
                        }
                    }
                }
                File[] list2 = temp.listFiles();
                if (list2 == null || list2.length == 0) {
                    temp.delete();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results straight to the child activity of the current tab, without
        // calling super.
        getLocalActivityManager().getCurrentActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Skipped when GdtUtil.isPardon() is true, when the user is a VIP, or after three showings. It
     * also needs a top activity that is not finishing, and that activity is the one that receives
     * the VIP-center jump.
     */
    private boolean showPromptBuyVip() {
        boolean ret = false;
        if (GdtUtil.isPardon()) {
            return ret;
        }
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            return ret;
        }
        int count = PreferencesUtil.getInstance(MyApp.mInstance).getInt("promptBuyVipCount");
        if (count >= 3) {
            return ret;
        }
        final ActivityFrame activityFrame = BusinessUtil.getTopActivity();
        if (activityFrame == null || activityFrame.isFinishing()) {
            return ret;
        } else {
            ret = true;
        }
        // The counter is raised before the dialog shows, and the middle button sets it straight to
        // 3. Example: a count of 2 shows the prompt and stores 3, so later launches skip it.
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("promptBuyVipCount", count + 1);
        DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", "开通会员去掉广告，享受清爽极速使用体验。\n\n感谢您的理解和支持。",
                "去开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BusinessUtil.gotoVipCenter(activityFrame, 1);
                    }
                }, "不再提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesUtil.getInstance(MyApp.mInstance).putInt("promptBuyVipCount", 3);
                    }
                }, "以后再说", null, true);
        return ret;
    }
}
