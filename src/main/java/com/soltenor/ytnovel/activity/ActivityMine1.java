/*
 * Runs the personal-center screen: a pull-to-refresh list with an inflated header that shows
 * account figures and holds many entry points to other screens, many of which open only for a
 * bound account and otherwise prompt login. Account data is read from AccountManager and pushed
 * into the header by setValuesForViews on resume, twice more on timers, after a refresh request
 * and after a bind callback. The avatar flow chains a dialog and activity results: camera or
 * document picker, a private copy shrunk to 640×640, an optional crop, an upload through
 * QiNiuUploadHeader, then a server request that is resent with a confirm flag when the server
 * asks. Topic-state and circle-id requests are kept in fields so responses to cancelled or
 * replaced requests are dropped. A background cache wipe hands back to the handler, which
 * recreates the deleted folders.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterGuangChangList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpGetMyCircleIds;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpQueryTopicCloseState;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUpdateUserHead;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.cropimage.CropImageActivity;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadHeader;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.readsns.ActivityReadSns;
import com.soltenor.ytnovel.util.ActivityInitHelper;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.writesns.ActivityWriteSns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActivityMine1 extends ActivityFrame implements AccountManager.OnBindListener{

    /**
     * Request codes passed to the permission prompt; onRequestPermissionsResult branches on the
     * TAKE_PHOTO and SCAN_CODE values.
     */
    public static final int RC_PERMISSION_TAKE_PHOTO = 1024;
    public static final int RC_PERMISSION_SELECT_PHOTO = 1025;
    public static final int RC_PERMISSION_SCAN_CODE = 1026;

    /**
     * Result codes for startActivityForResult; onActivityResult first lets the ZXing parser claim
     * a scan result, then tells camera, picker and crop results apart by these values.
     */
    public static final int SELECT_PHOTO = 3022;
    public static final int TAKE_PHOTO = 5022;
    public static final int CROP_IMAGE = 5023;

    /**
     * Set in initValues to the most recently created instance; cleared when it is destroyed.
     */
    public static ActivityMine1 mInstance;

    /**
     * Shows the coin amount with a text label, filled from the same user info as tvCoinCount.
     */
    private TextView tvCoin;

    private PullToRefreshView pullRefreshView;
    private ImageView ivSet;
    private ImageView ivUpdate;

    /**
     * Inflated in initViews and added to listView; every header widget is looked up through it,
     * and setListeners finds further click targets on it by id.
     */
    private View header;
    /***用户头像*/
    private ImageView ivHeader;

    private ImageView ivUserFlag;
    /***阅币数*/
    private TextView tvCoinCount;
    /**关注数*/
    private TextView tvFollowCount;
    /**被关注数*/
    private TextView tvFanCount;

    /***用户昵称*/
    private TextView tvNickName;
    /***个性签名*/
    private TextView tvSign;

    /**
     * Block around the nickname and signature; its click listener is set again on every
     * setValuesForViews call.
     */
    private View llUserInfo;

    private ListView listView;

    /**
     * Built with funs in initValues and attached in setAdapters, so initValues must run before
     * setAdapters.
     */
    private AdapterGuangChangList adapter;

    private List<ModelFunction> funs;

    private Button btnBuy;

    private ImageView ivHasNewMsg;

    /**
     * Content URI that the camera writes into; kept in a field because the TAKE_PHOTO branch of
     * onActivityResult reads the photo from here rather than from the result Intent.
     */
    private Uri mTakePhotoUri;

    /**
     * True from the start of startUpdateRequest until its failure, exception or one-argument
     * success callback; ivUpdate's click checks it so a second manual refresh is not started
     * meanwhile.
     */
    private boolean isUpdateRequesting;

    private long lastRecommendBookTime;

    private ImageView ivRecommendBook;

    /**
     * Book id waiting to be reported as shown; onScroll reports it once and resets it to 0, so a
     * value of 0 or below means nothing is pending.
     */
    private int recommendBookId;

    /**查询功能开放状态的任务*/
    private HttpQueryTopicCloseState mHttpQueryTopicCloseState;

    /**获取我的圈子id列表的任务*/
    private HttpGetMyCircleIds mHttpGetMyCircleIds;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_mine);
    }

    @Override
    protected void initValues() {
        // Assigned before anything else here; onDestroy clears it only while it still points to
        // this instance, so a newer instance keeps its reference.
        mInstance = this;
        funs = new ArrayList<>();
        // Depends on funs created on the previous line; the adapter and funs share the same list
        // instance from here on.
        adapter = new AdapterGuangChangList(funs, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivUpdate = ((ImageView) findViewById(R.id.ivUpdate));
        ivSet = (ImageView) findViewById(R.id.ivSet);

        listView = (ListView) findViewById(R.id.listView);

        pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        // Only pull-down refresh is turned on; pulling up to load more is switched off.
        pullRefreshView.setNeedPullDownUpdate(true);
        pullRefreshView.setNeedPullHighLoadMore(false);

        // Inflated without a parent so it can be handed to addHeaderView below.
        header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_activity_mine_header1, null);

        ivHeader = ((ImageView) header.findViewById(R.id.ivHeader));

        ivUserFlag = ((ImageView) header.findViewById(R.id.ivUserFlag));

        tvCoinCount = ((TextView) header.findViewById(R.id.tvCoinCount));
        tvFollowCount = ((TextView) header.findViewById(R.id.tvFollowCount));
        tvFanCount = ((TextView) header.findViewById(R.id.tvFanCount));
        tvCoin = ((TextView) header.findViewById(R.id.tvCoin));
        tvNickName = ((TextView) header.findViewById(R.id.tvNickName));
        tvSign = ((TextView) header.findViewById(R.id.tvSign));
        llUserInfo = header.findViewById(R.id.llUserInfo);

        btnBuy = ((Button) header.findViewById(R.id.btnBuy));
        ivHasNewMsg = ((ImageView) header.findViewById(R.id.ivHasNewMsg));
        ivRecommendBook = ((ImageView) header.findViewById(R.id.ivRecommendBook));
        // The header becomes row 0 of the list, so visibleItemCount in onScroll counts it along
        // with any adapter rows.
        listView.addHeaderView(header);
    }

    @Override
    protected void setValuesForViews() {
        // Both toolbar icons are hidden on each call, since this method runs many times over the
        // screen's life.
        findViewById(R.id.ivScan).setVisibility(View.GONE);
        findViewById(R.id.ivUpdate).setVisibility(View.GONE);
        tvTitle.setText("个人中心");

        // When AccountManager has no user info, the else branch shows zero counts, hides the level
        // flag and loads the default round avatar.
        ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if(userInfo != null){
            BusinessUtil.setUserFlagView(userInfo.getIsSigned(), userInfo.getLevelInt(),
                    userInfo.isVip(), userInfo.isYVip(), userInfo.isTVip(), ivUserFlag);
            MethodsUtil.setImageViewImageRound(userInfo.getHeaderUrl(), ivHeader);
            tvCoinCount.setText(userInfo.getCoinStr());
            tvFanCount.setText(userInfo.getFanCount() + "");
            tvFollowCount.setText(userInfo.getFollowCount() + "");
            tvCoin.setText("我的阅币:" + userInfo.getCoinStr());
        }else{
            ivUserFlag.setVisibility(View.GONE);
            MethodsUtil.setImageViewImageRound(null, ivHeader);
            tvCoinCount.setText("0");
            tvFanCount.setText("0");
            tvFollowCount.setText("0");
            tvCoin.setText("我的阅币:0");
        }

        // Bind state is checked separately from userInfo; the bound branch reads userInfo
        // directly, so it needs a bound account to have user info loaded.
        BusinessUtil.setButtonBackground(btnBuy);
        if(BusinessUtil.isBindAccount()){
            tvNickName.setText("" + userInfo.getNickName());
            // Sex 0 gets the male icon; any other value gets the female icon, drawn to the right
            // of the nickname.
            if(userInfo.getSex() == 0){
                tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.icon_male, 0);
            }else{
                tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.wn_icon_female, 0);
            }
            // Null and empty signatures both fall back to the placeholder text.
            if(userInfo.getSignature() != null && userInfo.getSignature().length() != 0){
                tvSign.setText("" + userInfo.getSignature());
            }else{
                tvSign.setText("还没有设置个性签名");
            }
        }else{
            tvNickName.setText("未登录");
            // Clears any gender icon left from an earlier bound state, since the same TextView is
            // reused on every refresh.
            tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    0, 0);
            tvSign.setText("点击登录");
        }

        // The listener checks binding at click time, so it follows login changes made after this
        // refresh.
        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    startActivity(new Intent(mActivityFrame, ActivityBindedHomePage.class));
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        // Pull-down starts startUpdateRequest; that request calls onHeaderRefreshComplete in its
        // failure, exception and one-argument success callbacks.
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                startUpdateRequest();
            }
        });
        // Pattern repeated by many listeners below: the target screen opens only when
        // BusinessUtil.isBindAccount is true, otherwise AccountManager.promptLogin runs and
        // nothing else happens.
        header.findViewById(R.id.tvGetRecommendTicket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityMyRecommendTicket.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityAbout.class));
            }
        });

        header.findViewById(R.id.tvGoodComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    MethodsUtil.showToast("手机上没有找到应用商店");
                }

            }
        });
        header.findViewById(R.id.tvKuring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityKuRing.class));
            }
        });

        header.findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Weibo text is this text plus the download URL plus a site address; WeChat
                // Moments gets its own short line, and title and content are set separately on the
                // same share model.
                String text = "今天发现一个非常好用的手机上写小说的APP,可以发布,可以签约,有超多小说写作教程,还可以看其它人的小说,下载地址:";
                text += BusinessUtil.getWriteNovelRecommendUrl();
                String weiBoText = text + " ,官网: http://www.writenovel.example ";
                ModelShareContent shareContent = new ModelShareContent();
                shareContent.setWeiBoContent(weiBoText);
                shareContent.setShareShort(true);
                shareContent.setWxLineContent("手机写小说，小说创作发布签约阅读交友一站式服务");

                shareContent.setTitle("手机写小说");
                shareContent.setContent("小说创作发布签约阅读交友一站式服务");
                BusinessUtil.showShareDialog(mActivityFrame, shareContent);
            }
        });
        header.findViewById(R.id.llMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityMessageCenter.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvMyInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityBindedHomePage.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvMyNovel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityUserNovels.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvWithdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityApplyWithdrawMoney.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvPurchasedBooks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityPurchasedBooks.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });
        header.findViewById(R.id.tvGiftBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityMyGiftBox.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });
        /***开通VIP会员*/
        header.findViewById(R.id.tvVip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.gotoVipCenter(mActivityFrame, 1);
            }
        });

        header.findViewById(R.id.tvVipCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        header.findViewById(R.id.tvCheckIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityCheckIn.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.llFanCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityMyFanPlayerList.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.llFollowCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()) {
                    Intent intent = new Intent(mActivityFrame, ActivityMyFollowPlayerList.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        ivSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivitySetting.class));
            }
        });

        // Reuses btnBuy's listener through performClick, so tapping the coin count opens the same
        // buy-coin dialog.
        header.findViewById(R.id.llCoinCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBuy.performClick();
            }
        });

        header.findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button runs clearCache; the cancel button has no listener and
                // just closes the dialog.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        "\n你确定要清空所有的封面缓存和书籍缓存吗?\n", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCache();
                            }
                        }, "取消", null, true);

            }
        });
        header.findViewById(R.id.tvFeedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityFeedBack.class));
            }
        });

        ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while a refresh is running; otherwise the refresh is started
                // through pullRefreshView's simulated pull instead of calling startUpdateRequest
                // directly.
                if(isUpdateRequesting){
                    return;
                }
                pullRefreshView.simulatePullDown();
            }
        });
        header.findViewById(R.id.llBuyCoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.showBuyCoinDialog(mActivityFrame);
            }
        });

        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    changeHeader();
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvReadHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityReadHistory.class);
                startActivity(intent);
            }
        });

        header.findViewById(R.id.tvReader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for a fixed package name through BusinessUtil; the tvVoice
                // listener does the same with a different name.
                BusinessUtil.jumpToAppStore(mActivityFrame, "com.wyfc.txtreader");
            }
        });

        header.findViewById(R.id.tvVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.jumpToAppStore(mActivityFrame, "com.wyfc.pzvoice");
            }
        });

        header.findViewById(R.id.tvTopic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    // closeTopic preference: 1 means topics and circles are turned off, -1 (the
                    // default when nothing is stored) means the state is unknown and must be
                    // queried, any other value lets the list open.
                    int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                    if(closeTopic == 1){
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                "你已经关闭动态/圈子,请到设置里去开启", "知道了", null, true);
                    }else if(closeTopic == -1){
                        // Style 0 tells queryCloseTopicState to open the topic list once the state
                        // has been fetched.
                        queryCloseTopicState(0);
                    }else{
                        if(BusinessUtil.getTopicStyle() == 0){
                            startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                        }else{
                            startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                        }
                    }

                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvWriteSns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityWriteSns.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });
        header.findViewById(R.id.tvReadSns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    Intent intent = new Intent(mActivityFrame, ActivityReadSns.class);
                    startActivity(intent);
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });

        header.findViewById(R.id.tvCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BusinessUtil.isBindAccount()){
                    // Same three-way check as the topic button, but an unknown state queries with
                    // style 1 so the circle path runs afterwards.
                    int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                    if(closeTopic == 1){
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null, true);
                    }else if(closeTopic == -1){
                        queryCloseTopicState(1);
                    }else{
                        // A null list means the ids were never fetched and a request is started;
                        // an empty list still counts as fetched and opens the circle list.
                        List<String> myCircleIds = GlobalManager.getInstance().getMyCircleIds();
                        if(myCircleIds != null){
                            Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
                            startActivity(intent);
                        }else{
                            startReuqestMyCircleIds();
                        }
                    }
                }else{
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // visibleItemCount includes the header row; when exactly two rows are visible and
                // an id is pending, the show is reported with a fixed position label and the id is
                // zeroed, so each id is reported once.
                if(recommendBookId > 0 && visibleItemCount == 2){
                    RecommendDataManager.getInstance().addRecommendDataShow(recommendBookId, "我的底部");
                    recommendBookId = 0;
                }
            }
        });
        // Registers for bind callbacks; onDestroy removes it again so AccountManager's listener
        // list does not keep holding this activity.
        AccountManager.getInstance().getBindListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        // listView already has its header from initViews when the adapter is attached.
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        ActivityInitHelper.init(mActivityFrame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes at once, then again 2 and 4 seconds later so account data that changes after
        // resume reaches the header; each delayed run returns early if the activity is finishing.
        setValuesForViews();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                setValuesForViews();
            }
        }, 2000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                setValuesForViews();
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if no newer instance has replaced it.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
        AccountManager.getInstance().getBindListeners().remove(this);
    }

    @Override
    public void bindSuccess() {
        // Runs when AccountManager reports a bind; redraws the header so nickname, signature,
        // counts and avatar switch to the bound account without leaving the screen.
        setValuesForViews();
    }

    /**
     * 清理缓存的文件。
     */
    private void clearCache(){
        // The progress dialog stays up until handleMyMessage dismisses it, about two seconds after
        // the deletions finish.
        showProgressDialog("正在清理...", null);
        // Deletion runs on a new thread because it reads the bookshelf and removes whole
        // directories; the UI follow-up is handed back through mHandler.
        new Thread(){
            @Override
            public void run() {
                List<ModelBook> books = BookDao.getInstance().getBookshelfBooks();
                for(ModelBook item : books){
                    // Local books are skipped in the per-book step, so no chapter database is
                    // removed for them; online books lose their chapter database, their content
                    // folder and the folder named with the extra d prefix.
                    if(item.isLocalBook()){
                        continue;
                    }
                    //清理服务器书籍缓存
                    OnlineBookChapterManager.getInstance().removeChapterDb(item.getBookId());
                    FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + item.getBookId());
                    //清理书的目录缓存
                    FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + "d" + item.getBookId());
                }
                // After the per-book pass both cache roots are deleted whole, which is why
                // handleMyMessage has to recreate them.
                FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR);
                FileUtil.delFileByRuntime(ConstantsUtil.IMAGE_CACHE_DIR);
                // Sent two seconds after the deletions end; handleMyMessage does not look at the
                // message code, so any message it gets runs the folder rebuild and finishing
                // steps.
                mHandler.sendEmptyMessageDelayed(273, 2000);
            }
        }.start();
    }

    @Override
    protected void handleMyMessage(Message msg) {
        //因为上面删除了文件，所以这里重新创建文件夹
        MethodsUtil.createDir(ConstantsUtil.CACHE_BOOK_DIR);
        MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
        // An empty .nomedia file in the image cache tells the platform media scanner to skip that
        // folder; a failure to create it is only logged. The folders and this file are rebuilt
        // before the isFinishing check, so they exist even if the screen has closed.
        File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        /**如果界面已经销毁了，君就不要再继续下去了吧*/
        if(isFinishing()){
            return;
        }
        // Reached only while the activity is not finishing, so the dialog dismissal and the toast
        // never act on a closing window.
        super.handleMyMessage(msg);
        dismissProgressDialog();
        MethodsUtil.showToast("清理完成");
    }

    /**
     * 更换头像
     */
    private void changeHeader(){
        // Avatar options dialog: tv1 starts the camera path, tv2 the document picker, tv3 opens
        // the avatar management screen, and tv4 is hidden.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View dialogView = mActivityFrame.getLayoutInflater().inflate(R.layout.yt_view_upload_header_dialog, null);
        // Width is the screen width minus 40 dp converted to pixels; at 1080 px and density 3.0
        // that is 1080 - 120 = 960 px.
        int dialogWidth = (int) (MethodsUtil.getScreenWidth() - 40 * MethodsUtil.getScreenDensity());
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText("更换头像");

        ((TextView) dialogView.findViewById(R.id.tv1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                List<ModelPermission> needPermissions = new ArrayList<ModelPermission>();
                ModelPermission modelPermission = new ModelPermission();
                modelPermission.setTitle("相机权限");
                modelPermission.setPermission(Manifest.permission.CAMERA);
                modelPermission.setPrompt("拍照需要此权限");
                needPermissions.add(modelPermission);
                // The prompt helper gets RC_PERMISSION_TAKE_PHOTO; when it returns true the camera
                // starts here, when false the capture can only start later from
                // onRequestPermissionsResult, which re-checks CAMERA for that code.
                if(BusinessUtil.showPermissionPromptDialog(mActivityFrame.getParent(), needPermissions, RC_PERMISSION_TAKE_PHOTO)){
                    doTakePhoto();
                }
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts the upload-token task before the picker opens, so the token request runs
                // while the user is choosing; doTakePhoto does the same after launching the
                // camera.
                HttpGetQiniuUploadToken.runTask(false, true, null);
                doSelectPhoto();
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(mActivityFrame, ActivityManageUserHead.class));
            }
        });
        TextView tv4 = ((TextView) dialogView.findViewById(R.id.tv4));
        tv4.setVisibility(View.GONE);
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BusinessUtil.requestPlayerInfo(mActivityFrame, -999);
            }
        });
        dialog.show();
    }

    /**
     * 上传图片到七牛的服务器
     */
    private void uploadPicture(final String photoName){
        // On upload success the local file at photoName is deleted before the returned URL is
        // passed on, so both the temp JPEG and a crop output file are removed this way.
        QiNiuUploadHeader qiNiuUploadHeader = new QiNiuUploadHeader(mActivityFrame,
                photoName, new QiNiuUploadHeader.UploadPictureListener() {
            @Override
            public void uploadSuccess(final String imgUrl) {
                FileUtil.deleteFile(photoName);
                // The first report always uses confirm flag 0; flag 1 is sent only after the user
                // agrees in the dialog from responseFailed.
                sendUpdateHeadUrlRequest(imgUrl, 0);
            }
        });
        qiNiuUploadHeader.startUpload();
    }
    /**
     * 发送头像的url到我们的服务器
     * @param imgUrl 头像的网络地址
     * @param confirmFlag 1 表示已确认使用阅币修改
     */
    private void sendUpdateHeadUrlRequest(final String imgUrl, final int confirmFlag) {
        // Each call, including the resend with flag 1, shows its own progress dialog; the failure,
        // exception and two-argument success callbacks dismiss it unless the activity is
        // finishing.
        showProgressDialog("正在发送请求...", null);
        HttpUpdateUserHead.runTask(1, imgUrl, confirmFlag,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String msg, HttpRequestBaseTask<String> task) {
                        if(isFinishing()){
                            return;
                        }
                        dismissProgressDialog();
                        // A fixed suffix is appended to the returned URL, and the suffixed string
                        // is both stored as the cached header URL and loaded into ivHeader, so
                        // later getHeaderUrl reads return the suffixed form.
                        String suffix = "?imageView2/2/w/220/q/75";
                        String newUrl = imgUrl + suffix;
                        AccountManager.getInstance().getUserInfo().setHeaderUrl(newUrl);
                        MethodsUtil.setImageViewImageRound(newUrl, ivHeader);
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                    }

                    @Override
                    public void responseSuccess(String msg) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedMsg, Object requestTask) {
                        if(isFinishing()){
                            return;
                        }
                        dismissProgressDialog();
                        // A failure whose text contains the coin-spending phrase is treated as a
                        // confirmation request: agreeing resends the same URL with flag 1,
                        // declining does nothing. Any other failure text is shown as is, and a
                        // null message shows nothing.
                        if(failedMsg != null && failedMsg.getValue() != null){
                            if(failedMsg.getValue().contains("确定要使用100阅币")){
                                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                                        failedMsg.getValue(), "确定修改", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sendUpdateHeadUrlRequest(imgUrl, 1);
                                            }
                                        }, "暂不修改", null, true);
                            }else{
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failedMsg.getValue(), "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseException(Exception exception, Object requestTask) {
                        if(isFinishing()){
                            return;
                        }
                        dismissProgressDialog();
                        // Exceptions without a message only dismiss the progress dialog; no dialog
                        // is shown for them.
                        if(exception != null && exception.getMessage() != null){
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + exception.getMessage(),
                                    "知道了", null, true);
                        }
                    }
                });
    }
    /**
     * 根据传递过来的图片创建上传确认对话框
     * @param originPhoto 图片的URI
     */
    private void showUploadDialog(Uri originPhoto){
        if(originPhoto == null){
            MethodsUtil.showToast("获取图片内容失败");
            return;
        }
        //先把图片保存到私有文件，裁剪的时候用的是这个文件
        String desFileName = ConstantsUtil.IMAGE_CACHE_DIR + "uploadImage.jpg";
        // The source may be the camera's FileProvider URI or a picked document; copying it first
        // gives getBitmapFromFile and the crop screen a plain file path to read.
        FileUtil.writeUriToPrivateFile(originPhoto, desFileName);
        /**如果图片有640*640的,就使用,否则就按比例改成640*640*/
        final Bitmap bitmap = getBitmapFromFile(desFileName);
        // A null bitmap means the copy or the decode failed; both cases give the same toast.
        if(bitmap == null){
            MethodsUtil.showToast("获取图片内容失败");
            return;
        }
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_write_novel_view_dialog_head_upload_prompt, null);
        int dialogWidth = MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside touches do not close this dialog, so it ends through one of its two buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);

        ((ImageView) view.findViewById(R.id.ivCover)).setImageBitmap(bitmap);
        // buttonOne uploads the 640×640 bitmap shown in the dialog; buttonTwo sends the full
        // cached copy to the cropper instead.
        Button buttonOne = ((Button) view.findViewById(R.id.buttonOne));
        Button buttonTwo = ((Button) view.findViewById(R.id.buttonTwo));
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Fixed temp name: any earlier file with this name is deleted first and missing
                // parent folders are created before writing.
                String tempPath = ConstantsUtil.IMAGE_CACHE_DIR + "uploadImageTemp.jpg";
                File file = new File(tempPath);
                if(file.exists()){
                    file.delete();
                }
                if(file.getParentFile() != null){
                    file.getParentFile().mkdirs();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // JPEG at quality 70; if opening the stream or compressing throws, the error
                    // is only logged and uploadPicture still runs with whatever is at tempPath.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                uploadPicture(tempPath);
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Timestamped output name so each crop writes a new file; the cropper is locked to
                // a 1:1 ratio and 640×640 output, and its result comes back as CROP_IMAGE with the
                // path under output_path.
                String cropOutput = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + "_cropImage.jpg";
                Intent intent = CropImageActivity.createIntentWithFixedRatio(mActivityFrame, desFileName,
                        cropOutput, 1, 1, 640, 640);
                startActivityForResult(intent, CROP_IMAGE);
            }
        });
        dialog.show();
    }

    /**
     * 传递过来的路径必须是自己独有的临时目录，不能是分享的
     */
    public Bitmap getBitmapFromFile(String filePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Sample size from the file size in bytes: above 512000 the decoder keeps every second
        // pixel per side, above 1024000 every fourth. A 700 KB file (716800 bytes) gets 2, a 1.5
        // MB file (1572864 bytes) gets 4, a 300 KB file decodes at full size.
        int size = FileUtil.getFileSize(filePath);//文件大小,字节单位
        option.inSampleSize = 1;
        /**在文件大于500K的时候,缩小为1/2*/
        if(size > 1024 * 500) {
            option.inSampleSize = 2;
        }
        if(size > 1024*1000) {
            option.inSampleSize = 4;
        }
        Bitmap img = BitmapFactory.decodeFile(filePath, option);
        if (img == null) {
            return null;
        } else {//缩小到640*640
            // An exact 640×640 decode is returned as is; any other size is scaled to exactly
            // 640×640 whatever its proportions, so a 1000×750 sample becomes 640×640, and the
            // intermediate bitmap is recycled to free its pixels at once.
            if(img.getWidth() == 640 && img.getHeight() == 640){
                return img;
            }else{
                Bitmap newBitmap = Bitmap.createScaledBitmap(img, 640, 640, true);
                img.recycle();
                return newBitmap;
            }
        }
    }

    /**
     * 下拉刷新时更新用户信息
     */
    private void startUpdateRequest(){
        // Set before the request is sent so ivUpdate clicks are ignored until one of the callbacks
        // below clears it.
        isUpdateRequesting = true;
        // The work is done in the one-argument success and the failure and exception callbacks;
        // the two-argument success is empty. Success redraws from AccountManager rather than from
        // the returned model.
        HttpGetCoinCount.runTask(false, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
            @Override
            public void responseSuccess(ModelUserInfo modelUserInfo, HttpRequestBaseTask<ModelUserInfo> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failedMessage, Object requestTask) {
                pullRefreshView.onHeaderRefreshComplete();
                isUpdateRequesting = false;
            }

            @Override
            public void responseException(Exception exception, Object requestTask) {
                pullRefreshView.onHeaderRefreshComplete();
                isUpdateRequesting = false;
            }

            @Override
            public void responseSuccess(ModelUserInfo modelUserInfo) {
                setValuesForViews();
                MethodsUtil.showToast("刷新成功");
                pullRefreshView.onHeaderRefreshComplete();
                isUpdateRequesting = false;
            }
        });
    }

    /**
     * 查询动态/圈子功能的开启状态
     * @param style 0 动态, 1圈子
     */
    private void queryCloseTopicState(final int style){
        // Cancelling the progress dialog nulls the field; the callbacks compare their task with
        // it, so a response to a cancelled or replaced query is ignored.
        showProgressDialog("正在查询状态...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpQueryTopicCloseState = null;
            }
        });
        // The callbacks' identity checks depend on this field holding the task that runTask
        // returns.
        mHttpQueryTopicCloseState = HttpQueryTopicCloseState.runTask(
                new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer integer, HttpRequestBaseTask<Integer> task) {
                if(isFinishing() || mHttpQueryTopicCloseState != task){
                    return;
                }
                dismissProgressDialog();
                // The returned integer is not used: the preference is read again, and unless it is
                // 1 the screen for the requested style opens, even when it is still -1.
                int closeTopic = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
                if(closeTopic == 1){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                            "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null, true);
                }else if(style == 0){
                    if(BusinessUtil.getTopicStyle() == 0){
                        startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                    }else{
                        startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
                    }
                }else if(style == 1){
                    List<String> myCircleIds = GlobalManager.getInstance().getMyCircleIds();
                    if(myCircleIds != null){
                        Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
                        startActivity(intent);
                    }else{
                        startReuqestMyCircleIds();
                    }
                }
            }

            @Override
            public void responseSuccess(Integer integer) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failedMessage, Object requestTask) {
                // Only the current query dismisses the progress dialog; missing or empty failure
                // text closes it without showing a message.
                if(requestTask == mHttpQueryTopicCloseState){
                    dismissProgressDialog();
                    if(failedMessage != null && failedMessage.getValue() != null
                            && failedMessage.getValue().length() > 0){
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failedMessage.getValue(),
                                "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception exception, Object requestTask) {
                if(requestTask == mHttpQueryTopicCloseState){
                    dismissProgressDialog();
                    if(exception != null){
                        try{
                            // The dialog shows the exception's class, not its message; the catch
                            // only logs the original exception if building or showing the dialog
                            // throws.
                            String contact = "";
                            contact += exception.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", contact,
                                    "知道了", null, true);
                        }catch (Exception e){
                            exception.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    /**获取我的圈子id列表*/
    private void startReuqestMyCircleIds(){
        // Same cancel pattern as the topic query: cancelling clears the field so a late response
        // fails the identity check.
        showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetMyCircleIds = null;
            }
        });
        mHttpGetMyCircleIds = HttpGetMyCircleIds.runTask(
                new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
                    @Override
                    public void responseSuccess(List<String> circleIds, HttpRequestBaseTask<List<String>> task) {
                        // Only the latest request counts; success stores the ids in GlobalManager
                        // so later circle taps open the list without fetching again.
                        if(task != mHttpGetMyCircleIds){
                            return;
                        }
                        dismissProgressDialog();
                        GlobalManager.getInstance().setMyCircleIds(circleIds);
                        Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
                        startActivity(intent);
                    }

                    @Override
                    public void responseSuccess(List<String> circleIds) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedMessage, Object requestTask) {
                        if(requestTask == mHttpGetMyCircleIds){
                            dismissProgressDialog();
                            if(failedMessage != null && failedMessage.getValue() != null
                                    && failedMessage.getValue().length() > 0){
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failedMessage.getValue(),
                                        "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseException(Exception exception, Object requestTask) {
                        if(requestTask == mHttpGetMyCircleIds){
                            dismissProgressDialog();
                            if(exception != null){
                                // Unlike the topic query, this puts a failure phrase in front of
                                // the exception class.
                                String contact = "查询失败,";
                                contact += exception.getClass();
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", contact,
                                        "知道了", null, true);
                            }
                        }
                    }
                });
    }


    /**录制拍照*/
    private void doTakePhoto() {
        // Timestamped name keeps each capture in its own file; the app-specific external Pictures
        // folder is used, falling back to a Pictures folder under internal files when
        // getExternalFilesDir returns null.
        String headPictureFile = System.currentTimeMillis() + "tempHeadTake.jpg";
        File tempFile = null;
        File dir = MyApp.mInstance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(dir == null){
            dir = new File(MyApp.mInstance.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if(!dir.exists()){
            dir.mkdirs();
        }
        tempFile = new File(dir, headPictureFile);
        //通过FileProvider生成拍照输出的Uri
        try {
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie under a path it shares; otherwise getUriForFile throws and the user sees
            // the error text.
            mTakePhotoUri = FileProvider.getUriForFile(MyApp.mInstance,
                    MyApp.mInstance.getPackageName() + ".fileprovider", tempFile);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                    "拍照失败\n" + e.getMessage(), "知道了", null, true);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Grants the camera app read and write access to the content URI; with EXTRA_OUTPUT the
        // photo is written to that URI, which is why onActivityResult reads mTakePhotoUri rather
        // than the returned Intent.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        try {
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (Exception exception) {
            exception.printStackTrace();
            MethodsUtil.showToast("没有找到可用的相机应用");
        }
        // Runs after the launch attempt whether or not a camera app was found, since the catch
        // above does not return.
        HttpGetQiniuUploadToken.runTask(false, true, null);
    }
    /**从相册选择图片 */
    private void doSelectPhoto() {
        try {
            Intent intent;
            // ACTION_OPEN_DOCUMENT with an openable image type returns a content URI in the result
            // Intent's data, which the SELECT_PHOTO branch reads.
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, SELECT_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            MethodsUtil.showToast("无法打开图片选择器");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == RC_PERMISSION_TAKE_PHOTO){
            // Re-checks the actual CAMERA permission instead of reading grantResults; if granted
            // the capture starts, otherwise a dialog offers to open this app's system settings
            // page.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                doTakePhoto();
            } else {
                String textContent = "\n" +
                        getString(R.string.app_name) + "需要获取相机权限和存储权限才能使用拍照功能。\n\n请点击下个界面中的\"权限\"开启相机权限后再试。\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        textContent, "去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }, "取消", null, false);
            }
        }else if(requestCode == RC_PERMISSION_SCAN_CODE){
            // For the scan code this branch acts only while CAMERA is still denied, showing the
            // settings prompt; it does nothing after a grant.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String textContent = "\n" +
                        getString(R.string.app_name) + "需要获取相机权限才能使用扫码功能。\n\n请点击下个界面中的\"权限\"开启相机权限后再试。\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        textContent, "去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }, "取消", null, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ZXing parser returns a result only for its own scan request code, so checking it
        // first keeps scans apart from the photo codes; a cancelled scan has null contents and is
        // ignored.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            if(intentResult.getContents() != null) {
                // The scanned text is transformed by encodeKey and then Base64-decoded as UTF-8.
                // If decoding throws, encodeMessage keeps the encodeKey output.
                String encodeMessage = BusinessUtil.encodeKey(intentResult.getContents(), 10);
                try {
                    encodeMessage = new String(Base64.decode(encodeMessage, Base64.DEFAULT), "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The login prefix is tested on the decoded text, but startLoginWeb receives the
                // raw scanned contents, not the decoded string.
                if(encodeMessage.startsWith("ytnovelweblogin")){
                    BusinessUtil.startLoginWeb(mActivityFrame, intentResult.getContents());
                }else{
                    // Other codes are shown decoded, with a copy button that puts that same
                    // decoded text on the clipboard.
                    final String finalContents = encodeMessage;
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "扫描结果", encodeMessage,
                            "复制", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(finalContents);
                                    Toast.makeText(mActivityFrame, "已经复制到粘贴板", Toast.LENGTH_LONG).show();
                                }
                            }, "取消", null, true);
                }
            }
        }else if( resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO){
            // Camera, crop and picker results are handled only with RESULT_OK; a cancelled capture
            // or pick matches no branch and shows nothing.
            if(mTakePhotoUri == null){
                MethodsUtil.showToast("获取图片失败");
                return;
            }
            showUploadDialog(mTakePhotoUri);
        }else if( resultCode == Activity.RESULT_OK && requestCode == CROP_IMAGE){
            // The cropper hands back its saved file path in output_path; uploadPicture deletes
            // that file once the upload succeeds.
            String newPath = data.getStringExtra("output_path");
            uploadPicture(newPath);
        }else if( resultCode == Activity.RESULT_OK && requestCode == SELECT_PHOTO){
            // A picker result with no Intent or no URI gives a toast instead of being passed on.
            if(data == null || data.getData() == null){
                MethodsUtil.showToast("没有获取到图片");
                return;
            }
            Uri uri = data.getData();
            showUploadDialog(uri);
        }
    }
}
