/*
 * Runs the "mine" screen: a pull-to-refresh list whose header shows the current account (avatar,
 * nickname, signature, coins, fans, follows), a new-message badge, a randomly chosen
 * recommended-book banner, and many entries that open other screens, most of them only after the
 * account is bound. Header values are re-read from AccountManager and GlobalManager by
 * setValuesForViews on resume, on bind and after a refresh. Changing the avatar runs from
 * changeHeader through the camera or picker and onActivityResult into showUploadDialog, then
 * either straight to uploadPicture or through the crop screen, and ends in
 * sendUpdateHeadUrlRequest. Cache clearing runs on a worker thread and finishes in handleMyMessage
 * on the UI thread. The static mInstance and the bind-listener registration are set up in
 * initValues and setListeners and undone in onDestroy.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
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
import android.widget.LinearLayout;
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
import com.soltenor.ytnovel.cashbook.ActivityCashBook;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.cropimage.CropImageActivity;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.diary.ActivityDiaryList;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadHeader;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.readsns.ActivityReadSns;
import com.soltenor.ytnovel.util.ActivityInitHelper;
import com.soltenor.ytnovel.util.BookUtil;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.GdtUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.writesns.ActivityWriteSns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements OnBindListener so that bindSuccess can redraw the header when an account is bound; it
 * registers itself at the end of setListeners and unregisters in onDestroy.
 */
public class ActivityMine extends ActivityFrame implements AccountManager.OnBindListener
{
	/**
	 * Adapter built over funs in initValues and attached to listView in setAdapters.
	 */
	private AdapterGuangChangList adapter;
	/**The static instance.*/
	public static ActivityMine mInstance;
	public static ModelRecommendChannel recommendChannel;
	/**
	 * Request codes that are passed to the permission prompt and matched again in
	 * onRequestPermissionsResult to resume the action the user asked for.
	 */
	public static final int RC_PERMISSION_TAKE_PHOTO = 0x400;
	public static final int RC_PERMISSION_SELECT_PHOTO = 0x401;
	public static final int RC_PERMISSION_SCAN_CODE = 0x402;
	/**
	 * Set to true in startUpdateRequest and cleared by every outcome callback there; while it is
	 * true, ivUpdate taps are ignored.
	 */
	private boolean isUpdateRequesting;//正在请求刷新
	private PullToRefreshView pullRefreshView;
	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_mine);
	}

	@Override
	protected void initValues()
	{
		// Published before any views exist, so code that reads mInstance may see a screen whose
		// views are not yet set up.
		mInstance=this;
		funs=new ArrayList<>();
		// funs is created empty here and handed to the adapter, which shares the same list object.
		adapter=new AdapterGuangChangList(funs, mActivityFrame);
	}

	private ImageView ivUpdate, ivSet;
	private ListView listView;
	private List<ModelFunction> funs;
	private View header,llUserInfo;
	private ImageView ivHeader;
	private TextView tvFollowCount, tvFanCount, tvNickName, tvSign, tvCoinCount,tvCoin;
	private Button btnBuy;
	private ImageView ivUserFlag;

	@Override
	protected void initViews()
	{
		ivUpdate=(ImageView) findViewById(R.id.ivUpdate);
		ivSet=(ImageView) findViewById(R.id.ivSet);
		listView=(ListView) findViewById(R.id.listView);
		pullRefreshView=(PullToRefreshView) findViewById(R.id.pullRefreshView);
		// Only pull-down refresh is enabled; pulling up to load more is turned off because the
		// list has no paging.
		pullRefreshView.setNeedPullDownUpdate(true);
		pullRefreshView.setNeedPullHighLoadMore(false);
		
		// The header is inflated without a parent and added as a list header, so the whole profile
		// area scrolls together with the list.
		header= LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_activity_mine_header, null);
		ivHeader=(ImageView) header.findViewById(R.id.ivHeader);
		ivUserFlag=(ImageView) header.findViewById(R.id.ivUserFlag);

		tvCoinCount=(TextView) header.findViewById(R.id.tvCoinCount);//阅币显示位置
		tvFollowCount=(TextView) header.findViewById(R.id.tvFollowCount);
		tvFanCount=(TextView) header.findViewById(R.id.tvFanCount);
		tvCoin=(TextView) header.findViewById(R.id.tvCoin);
		
		tvNickName=(TextView) header.findViewById(R.id.tvNickName);
		tvSign=(TextView) header.findViewById(R.id.tvSign);
		llUserInfo= header.findViewById(R.id.llUserInfo);
		btnBuy=(Button) header.findViewById(R.id.btnBuy);
		ivHasNewMsg=(ImageView) header.findViewById(R.id.ivHasNewMsg);

		ivRecommendBook=(ImageView) header.findViewById(R.id.ivRecommendBook);

		llRecommendBookChannel=(LinearLayout) header.findViewById(R.id.llRecommendBookChannel);

		// createRecommendChannelView can return null; in that case the channel container stays
		// empty.
		View view= BookUtil.createRecommendChannelView(GlobalManager.getInstance().getUpdateChannel(), mActivityFrame);
		if (view!=null)
			llRecommendBookChannel.addView(view);

		// Added here in initViews, before setAdapters attaches the adapter to the list.
		listView.addHeaderView(header);
	}

	@Override
	protected void setValuesForViews()
	{
		findViewById(R.id.llBuyCoin).setVisibility(View.VISIBLE);
		// User info may be null, for example before any account data is loaded; the else branch
		// then shows zero counts and the default round avatar.
		ModelUserInfo modelUserInfo = AccountManager.getInstance().getUserInfo();
		//设置用户标示
		if (modelUserInfo != null)
		{
			BusinessUtil.setUserFlagView(modelUserInfo.getIsSigned(), modelUserInfo.getLevelInt(), modelUserInfo.isVip(), modelUserInfo.isYVip(), modelUserInfo.isTVip(), ivUserFlag);
			MethodsUtil.setImageViewImageRound(modelUserInfo.getHeaderUrl(), ivHeader);
			tvCoinCount.setText(modelUserInfo.getCoinStr());
			tvFanCount.setText(modelUserInfo.getFanCount() + "");
			tvFollowCount.setText(modelUserInfo.getFollowCount() + "");
			tvCoin.setText("我的阅币:" + modelUserInfo.getCoinStr());
		}else
		{
			ivUserFlag.setVisibility(View.GONE);
			MethodsUtil.setImageViewImageRound(null, ivHeader);
			tvCoinCount.setText("0");
			tvFanCount.setText("0");
			tvFollowCount.setText("0");
			tvCoin.setText("我的阅币:" + "0");
		}
		// Applied on every call because this method reruns on resume, on bind and after each
		// refresh.
		BusinessUtil.setButtonBackground(btnBuy);

		// For a bound account, sex 0 selects the male icon and any other value selects the female
		// icon; a null or empty signature shows placeholder text instead.
		if (BusinessUtil.isBindAccount())
		{
			tvNickName.setText(""+modelUserInfo.getNickName());
			if (modelUserInfo.getSex()==0)
				tvNickName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_male,0);
			else
				tvNickName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.wn_icon_female,0);
			if (modelUserInfo.getSignature()==null||modelUserInfo.getSignature().length()==0)
				tvSign.setText("还没有设置个性签名");
			else
				tvSign.setText(""+modelUserInfo.getSignature());
		}else
		{
			tvNickName.setText("未登录");
			tvNickName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			tvSign.setText("点击登录");
		}

		// The click target depends on the bind state at click time, not at the time the listener
		// was set, so the same listener keeps working after a login.
		llUserInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount())
					startActivity(new Intent(mActivityFrame, ActivityBindedHomePage.class));
				else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		// The badge shows if any one of the four new-message flags is set, and is hidden only when
		// all four are clear.
		if (GlobalManager.getInstance().isHasNewPrivateMessage()
				||GlobalManager.getInstance().isHasNewNoticeMessage()
				||GlobalManager.getInstance().isHasNewSystemMessage()
				||GlobalManager.getInstance().isHasNewImMessage())
			ivHasNewMsg.setVisibility(View.VISIBLE);
		else
			ivHasNewMsg.setVisibility(View.GONE);

		//显示随机推荐书籍
		try
		{
			// The banner height is derived from the screen width with integer arithmetic; for a
			// 1080-pixel-wide screen, 1080*24/72 = 360, plus 1 gives 361.
			int height=MethodsUtil.getScreenWidth()*24/72+1;
			ivRecommendBook.getLayoutParams().height=height;
			// 3600000 ms is one hour. lastRecommendBookTime starts at 0, so the first call always
			// picks a book; within the hour the earlier image and click listener are left as they
			// are.
			if(System.currentTimeMillis()-lastRecommendBookTime>=3600000)
			{
				List<ModelPaoMaDeng> books=GlobalManager.getInstance().getPmdBooks();
				// A null or empty list hides the banner.
				if (books!=null&&books.size()>0)
				{
					ivRecommendBook.setVisibility(View.VISIBLE);
					Random random=new Random();
					// nextInt(size) yields an index from 0 to size-1, so each available book can
					// be picked.
					final ModelPaoMaDeng pmd=books.get(random.nextInt(books.size()));
					if (pmd.getImageUrl()!=null)
					{
						// Storing the id arms the scroll listener to log one impression for this
						// pick.
						recommendBookId =pmd.getBook().getBookId();
						MethodsUtil.setImageViewImage(pmd.getImageUrl(), ivRecommendBook, height);
						// The timestamp moves only when an image was actually set, so a book
						// without an image causes another pick on the very next call.
						lastRecommendBookTime=System.currentTimeMillis();
						ivRecommendBook.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								Intent intent=new Intent(mActivityFrame, YtActivityBookDetail.class);
								intent.putExtra(YtActivityBookDetail.BOOK, pmd.getBook());
								intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "我的底部");
								startActivity(intent);
								//推荐算法
								RecommendDataManager.getInstance().addRecommendData(pmd.getBook().getBookId(), "我的底部",1,0,0);
							}
						});
					}else
					{
						ivRecommendBook.setVisibility(View.GONE);
					}
				}else
				{
					ivRecommendBook.setVisibility(View.GONE);
				}
			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// The scan icon is made visible here only when isPardon is false; nothing in this method
		// hides it again.
		if (!GdtUtil.isPardon())
			findViewById(R.id.ivScan).setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners()
	{
		// 点击开始写书
		findViewById(R.id.tvWriteNovel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent=new Intent(mActivityFrame, ActivityWriteNovelMainNew.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.ivScan).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A single camera permission is requested. If the prompt helper returns true, the
				// scan starts at once; otherwise the answer arrives in onRequestPermissionsResult
				// with RC_PERMISSION_SCAN_CODE.
				List<ModelPermission> ps=new ArrayList<>();
				ModelPermission p=new ModelPermission();//相机权限
				p.setTitle("相机权限");
				p.setPermission(Manifest.permission.CAMERA);
				p.setPrompt("扫描二维码需要此权限");
				ps.add(p);

				if (BusinessUtil.showPermissionPromptDialog(mActivityFrame.getParent(), ps, RC_PERMISSION_SCAN_CODE))
					startScanCode();
			}
		});

		//刷新
		pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			// Pulling the list down, or the simulated pull started by ivUpdate, ends up in
			// startUpdateRequest.
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				// 刷新，加载最新数据
				startUpdateRequest();
			}
		});

		header.findViewById(R.id.tvGetRecommendTicket).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (BusinessUtil.isBindAccount())
				{
					Intent intent=new Intent(mActivityFrame, ActivityMyRecommendTicket.class);
					startActivity(intent);
				}
				else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		header.findViewById(R.id.tvAbout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mActivityFrame, ActivityAbout.class));
			}
		});

		header.findViewById(R.id.tvBookNovel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BusinessUtil.jumpToAppStore(mActivityFrame, "com.wyfc.booknovel");
			}
		});

		header.findViewById(R.id.tvGoodComment).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Opens the store page for this app's own package; when no app can handle the
					// market URI, the catch shows a toast instead.
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName));
					startActivity(intent);
				} catch (Exception e)//没找到应用市场,提示
				{
					MethodsUtil.showToast("手机上没有找到应用商店");
				}
			}
		});

		header.findViewById(R.id.tvKuring).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mActivityFrame, ActivityKuRing.class));
			}
		});

		header.findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The share text embeds the recommendation URL. The short-share flag and the
				// separate texts are handed to the shared share dialog.
				String weiBo = "今天发现一个非常好用的免费看小说APP,可以看小说,可以写小说,可以发布,可以签约,有超多小说写作教程,下载地址:"+BusinessUtil.getWriteNovelRecommendUrl();
				ModelShareContent share=new ModelShareContent();
				share.setWeiBoContent(weiBo);
				share.setShareShort(true);
				share.setWxLineContent("云吞小说，小说创作发布签约阅读交友一站式服务");
				share.setTitle("云吞小说");
				share.setContent("小说创作发布签约阅读交友一站式服务");
				BusinessUtil.showShareDialog(mActivityFrame, share);
			}
		});

		header.findViewById(R.id.llMessage).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (BusinessUtil.isBindAccount())
				{
					Intent intent=new Intent(mActivityFrame, ActivityMessageCenter.class);
					startActivity(intent);
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		//个人资料
		header.findViewById(R.id.tvMyInfo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount()){
					Intent intent=new Intent(mActivityFrame, ActivityBindedHomePage.class);
					startActivity(intent);
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		//我写的小说
		header.findViewById(R.id.tvMyNovel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount()){
					Intent intent=new Intent(mActivityFrame, ActivityUserNovels.class);
					startActivity(intent);
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		//每日一记
		header.findViewById(R.id.tvDiary).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(mActivityFrame, ActivityDiaryList.class));
			}
		});

		//记账本
		header.findViewById(R.id.tvCash).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(mActivityFrame, ActivityCashBook.class));
			}
		});

		//申请提现
		header.findViewById(R.id.tvWithdraw).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!BusinessUtil.isBindAccount())
				{
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent=new Intent(mActivityFrame, ActivityApplyWithdrawMoney.class);
				startActivity(intent);
			}
		});

		//已购
		header.findViewById(R.id.tvPurchasedBooks).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!BusinessUtil.isBindAccount())
				{
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent=new Intent(mActivityFrame, ActivityPurchasedBooks.class);
				startActivity(intent);
			}
		});

		//礼物盒
		header.findViewById(R.id.tvGiftBox).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount())
				{
					Intent intent=new Intent(mActivityFrame, ActivityMyGiftBox.class);
					startActivity(intent);
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});
		//VIP
		header.findViewById(R.id.tvVip).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				BusinessUtil.gotoVipCenter(mActivityFrame, 1);
			}
		});

		//每日签到
		header.findViewById(R.id.tvCheckIn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount())
				{
					Intent intent=new Intent(mActivityFrame, ActivityCheckIn.class);
					startActivity(intent);
				}
				else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		//粉丝
		header.findViewById(R.id.llFanCount).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount()){
					Intent intent=new Intent(mActivityFrame, ActivityMyFanPlayerList.class);
					startActivity(intent);
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		//正在关注
		header.findViewById(R.id.llFollowCount).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount()){
					Intent intent=new Intent(mActivityFrame, ActivityMyFollowPlayerList.class);
					startActivity(intent);
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		//设置
		ivSet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mActivityFrame, ActivitySetting.class));
			}
		});

		//阅币
		header.findViewById(R.id.llCoinCount).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The coin area forwards its tap to btnBuy, so both places open the same buy-coin
				// dialog.
				btnBuy.performClick();
			}
		});

		//清除缓存
		header.findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The confirmation dialog starts clearCache only when the positive button is
				// pressed; cancelling does nothing.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要清空所有的封面缓存和书籍缓存吗?\n", "确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						clearCache();
					}
				}, "取消", null,true);
			}
		});

		//意见反馈
		header.findViewById(R.id.tvFeedBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mActivityFrame, ActivityFeedBack.class));
			}
		});

		//更新
		ivUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Taps while a refresh is running are dropped; otherwise the pull view is asked to
				// simulate a pull-down.
				if (isUpdateRequesting)//正在更新,忽略
					return;
				//开始刷新
				pullRefreshView.simulatePullDown();
			}
		});

		header.findViewById(R.id.llBuyCoin).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}
		});
		//购买阅币
		btnBuy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				BusinessUtil.showBuyCoinDialog(mActivityFrame);
			}
		});

		//头像
		ivHeader.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unbound users are sent to the login prompt instead of the avatar dialog.
				if (BusinessUtil.isBindAccount())
					changeHeader();
				else
					AccountManager.promptLogin(mActivityFrame);
			}
		});


		header.findViewById(R.id.tvReadHistory).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(mActivityFrame, ActivityReadHistory.class));
			}
		});

		//本地阅读器
		header.findViewById(R.id.tvReader).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				BusinessUtil.jumpToAppStore(mActivityFrame, "com.wyfc.txtreader");
			}
		});

		header.findViewById(R.id.tvItingTxt2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				BusinessUtil.jumpToAppStore(mActivityFrame, "com.wyfc.itingtxt2");
			}
		});
		//语音机器人
		header.findViewById(R.id.tvVoice).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				BusinessUtil.jumpToAppStore(mActivityFrame, "com.wyfc.pzvoice");
			}
		});

		//动态列表
		header.findViewById(R.id.tvTopic).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount()){
					// The stored closeTopic value decides the outcome: 1 means the feature is
					// closed, so only a notice is shown; -1 means the state is unknown, so it is
					// fetched with queryCloseTopicState(0), which repeats this decision on
					// success; any other value opens the topic list.
					int closeTopic=PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
					if (closeTopic==1)//已经关闭
					{
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你已经关闭动态/圈子,请到设置里去开启", "知道了", null,true);
						return;
					}
					if (closeTopic==-1)//未知,重新请求一下
					{
						queryCloseTopicState(0);
						return;
					}

					if (BusinessUtil.getTopicStyle()==0)
						startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
					else
						startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		header.findViewById(R.id.tvWriteSns).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!BusinessUtil.isBindAccount())
				{
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent=new Intent(mActivityFrame, ActivityWriteSns.class);
				startActivity(intent);
			}
		});
		//读交友
		header.findViewById(R.id.tvReadSns).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!BusinessUtil.isBindAccount())
				{
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent=new Intent(mActivityFrame, ActivityReadSns.class);
				startActivity(intent);
			}
		});
		//圈子列表
		header.findViewById(R.id.tvCircle).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (BusinessUtil.isBindAccount()){
					// Same closeTopic check as the topic entry, with style 1. In addition, the
					// circle list needs the cached circle ids, so a null cache first fetches them
					// through startReuqestMyCircleIds, which opens the list on success.
					int closeTopic=PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
					if (closeTopic==1)//已经关闭
					{
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null,true);
						return;
					}
					if (closeTopic==-1)//未知,重新请求一下
					{
						queryCloseTopicState(1);
						return;
					}

					if (GlobalManager.getInstance().getMyCircleIds()!=null)
					{
						Intent intent=new Intent(mActivityFrame, ActivityMyCircleList.class);
						startActivity(intent);
					}else
						startReuqestMyCircleIds();
				}else
					AccountManager.promptLogin(mActivityFrame);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// An impression is logged when a banner pick is pending and exactly two list items
				// are visible; resetting the id to 0 limits each pick to one logged show.
				if (recommendBookId >0&&visibleItemCount==2)//两项可见时记为一次推荐展示
				{
					RecommendDataManager.getInstance().addRecommendDataShow(recommendBookId, "我的底部");
					recommendBookId =0;
				}
			}
		});
		// Registering here pairs with the removal in onDestroy; if it is left registered, bind
		// events would reach a destroyed screen.
		AccountManager.getInstance().getBindListeners().add(this);
	}

	@Override
	protected void setAdapters()
	{
		listView.setAdapter(adapter);
	}
	@Override
	protected void initOver()
	{
		ActivityInitHelper.init(mActivityFrame);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The header is redrawn at once, then again after 2 s and 4 s, so changes to the shared
		// account and message state made within those seconds show up; each delayed run is skipped
		// once the activity is finishing.
		setValuesForViews();
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (isFinishing())
					return;
				setValuesForViews();
			}
		}, 2000);
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (isFinishing())
					return;
				setValuesForViews();
			}
		}, 4000);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only when it still points here, so a newer instance that already replaced the
		// handle keeps it.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
		// Unregistered after super.onDestroy; until then a bind event can still call bindSuccess.
		AccountManager.getInstance().getBindListeners().remove(this);
	}

	@Override
	public void bindSuccess()
	{
		// Called on successful bind; redraws the header so the nickname, counts and the login
		// state of the click targets update.
		setValuesForViews();
	}

	private void startScanCode()
	{
		// The scan uses the ZXing IntentIntegrator with QR codes only, camera 0, the success beep
		// on and no saved barcode image; the result is picked up in onActivityResult through
		// parseActivityResult.
		IntentIntegrator intentIntegrator = new IntentIntegrator(mActivityFrame);
		//设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE_TYPES-二维码
		intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
		intentIntegrator.setPrompt("http://www.novelapp.example/author/login.html");//设置提示语
		intentIntegrator.setCameraId(0);//选择摄像头,可使用前置或者后置
		intentIntegrator.setBeepEnabled(true);//是否启用扫描成功后的"哔哔"声
		intentIntegrator.setBarcodeImageEnabled(false);//扫描成功后是否保存条码图片
		intentIntegrator.initiateScan();
	}

	//清空缓存
	private void clearCache()
	{
		// The progress dialog stays up until handleMyMessage dismisses it after the worker thread
		// finishes.
		showProgressDialog("正在清理...", null);
		new Thread()
		{
			@Override
			public void run()
			{
				//清除书架上在线书的章节
				List<ModelBook> books= BookDao.getInstance().getBookshelfBooks();
				for (ModelBook book:books)
				{
					// Local books are skipped. For each online book, its chapter database entry
					// and two cache folders, the book id and "d" plus the book id, are removed.
					if (!book.isLocalBook())
					{
						//清空章节缓存
						OnlineBookChapterManager.getInstance().removeChapterDb(book.getBookId());
						FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + book.getBookId());
						FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + "d" + book.getBookId());
					}
				}

				//删除CACHE_BOOK_DIR和IMAGE_CACHE_DIR目录
				FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR);
				FileUtil.delFileByRuntime(ConstantsUtil.IMAGE_CACHE_DIR);

				// Message 273 is posted to the UI-thread handler 2 s later; handleMyMessage then
				// recreates the directories and ends the progress dialog.
				mHandler.sendEmptyMessageDelayed(273, 2000);
			}
		}.start();
	}

	@Override
	protected void handleMyMessage(Message msg)
	{
		// The directories deleted by clearCache are recreated before the isFinishing check, so
		// they are restored even if the screen is closing.
		MethodsUtil.createDir(ConstantsUtil.CACHE_BOOK_DIR);
		MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
		//创建.nomedia文件,不让系统扫描的文件夹
		File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
		try
		{
			file.createNewFile();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		if (isFinishing())
			return;
		super.handleMyMessage(msg);
		dismissProgressDialog();
		MethodsUtil.showToast("清理完成");
	}

	private ImageView ivHasNewMsg;
	private LinearLayout llRecommendBookChannel;
	private ImageView ivRecommendBook;
	/**
	 * The book id of the current banner pick waiting for its impression to be logged; 0 means none
	 * is pending.
	 */
	private int recommendBookId;
	/**
	 * Time of the last banner pick in milliseconds; it starts at 0, so the first setValuesForViews
	 * picks a book.
	 */
	private long lastRecommendBookTime;



	/**
	 * Handles of the requests in flight. A cancelled progress dialog sets them to null, and the
	 * callbacks compare against them, so late or cancelled responses are ignored.
	 */
	private HttpGetMyCircleIds mHttpGetMyCircleIds;
	private HttpQueryTopicCloseState mHttpQueryTopicCloseState;
	/**更换头像*/
	private void changeHeader()
	{
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View v= mActivityFrame.getLayoutInflater().inflate(R.layout.yt_view_upload_header_dialog, null);
		int width = (int) (MethodsUtil.getScreenWidth() - 40 * MethodsUtil.getScreenDensity());
		dialog.setContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);

		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		tvTitle.setText("更换头像");

		//拍照
		((TextView) v.findViewById(R.id.tv1)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();

				List<ModelPermission> ps=new ArrayList<>();
				ModelPermission p=new ModelPermission();//相机权限
				p.setTitle("相机权限");
				p.setPermission(Manifest.permission.CAMERA);
				p.setPrompt("拍照需要此权限");
				ps.add(p);

				// Same permission pattern as scanning: if the prompt helper returns true the
				// camera starts now, otherwise onRequestPermissionsResult resumes it with
				// RC_PERMISSION_TAKE_PHOTO.
				if (BusinessUtil.showPermissionPromptDialog(mActivityFrame.getParent(), ps, RC_PERMISSION_TAKE_PHOTO))
					doTakePhoto();
			}
		});

		//从手机选择
		((TextView) v.findViewById(R.id.tv2)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
				// The upload token is requested before the picker opens, so it can be ready by the
				// time a picture has been chosen; doTakePhoto does the same for the camera path.
				HttpGetQiniuUploadToken.runTask(false, true, null);
				doSelectPhoto();
			}
		});

		//从已用头像选择
		((TextView) v.findViewById(R.id.tv3)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
				startActivity(new Intent(mActivityFrame, ActivityManageUserHead.class));
			}
		});

		//使用捏脸头像
		((TextView) v.findViewById(R.id.tv4)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
				//显示捏脸
				BusinessUtil.requestPlayerInfo(mActivityFrame, -999);
			}
		});

		dialog.show();
	}

	/**真实地址*/
	private void uploadPicture(String fileRealPath)
	{
		final String photoName=fileRealPath;
		new QiNiuUploadHeader(mActivityFrame, photoName, new QiNiuUploadHeader.UploadPictureListener()
		{
			@Override
			public void uploadSuccess(String urlPrefix)
			{
				FileUtil.deleteFile(photoName);
				sendUpdateHeadUrlRequest(urlPrefix, 0);
			}
		}).startUpload();
	}

	/**头像请求*/
	private void sendUpdateHeadUrlRequest( final String url, final int isCheckOne)
	{
		//请求提交
		showProgressDialog("正在发送请求...", null);
		HttpUpdateUserHead.runTask(1, url, isCheckOne, new HttpRequestBaseTask.OnHttpRequestListener<String>()
		{
			@Override
			public void responseSuccess(String value, HttpRequestBaseTask<String> task)
			{
				if (isFinishing())
					return;
				dismissProgressDialog();

				// On success the fixed image query string is appended before the URL is stored on
				// the user info and shown; for example "a.jpg" becomes
				// "a.jpg?imageView2/2/w/220/q/75".
				String newUrl = url+ "?imageView2/2/w/220/q/75";
				AccountManager.getInstance().getUserInfo().setHeaderUrl(newUrl);
				MethodsUtil.setImageViewImageRound(newUrl, ivHeader);
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", value, "知道了", null,true);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object reqTag)
			{
				if (isFinishing())
					return;
				dismissProgressDialog();
				// A failure without a message only closes the progress dialog, with no notice
				// shown.
				if (failed!=null&&failed.getValue()!=null)
				{
					if (failed.getValue().contains("确定要使用100阅币"))
					{
						DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", failed.getValue(), "确定修改", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								sendUpdateHeadUrlRequest(url, 1);
							}
						}, "暂不修改", null, true);
					}else
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null,true);
				}
			}

			@Override
			public void responseException(Exception e, Object reqTag)
			{
				if (isFinishing())
					return;
				dismissProgressDialog();
				if (e!=null&&e.getMessage()!=null)
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null,true);
			}

			@Override
			public void responseSuccess(String ps)
			{

			}
		});
	}


	/**刷新请求*/
	private void startUpdateRequest()
	{
		// Fetches the coin count and user info. Success is handled in the one-argument
		// responseSuccess, which redraws the header; the two-argument overload here is empty.
		// Every outcome ends the header refresh and clears isUpdateRequesting.
		isUpdateRequesting=true;
		HttpGetCoinCount.runTask(false, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>()
		{
			@Override
			public void responseSuccess(ModelUserInfo value)
			{
				setValuesForViews();
				MethodsUtil.showToast("刷新成功");
				pullRefreshView.onHeaderRefreshComplete();
				isUpdateRequesting=false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object reqTag)
			{
				pullRefreshView.onHeaderRefreshComplete();
				isUpdateRequesting=false;
			}

			@Override
			public void responseException(Exception e, Object reqTag)
			{
				pullRefreshView.onHeaderRefreshComplete();
				isUpdateRequesting=false;
			}

			@Override
			public void responseSuccess(ModelUserInfo value, HttpRequestBaseTask<ModelUserInfo> task)
			{

			}
		});
	}


	/**
	 * style 0 continues to the topic list and style 1 to the circle list once the close state is
	 * known. Cancelling the progress dialog nulls the request handle, so the later callbacks fail
	 * their identity check and do nothing.
	 */
	private void queryCloseTopicState(final int style)
	{
		showProgressDialog("正在查询状态...", new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mHttpQueryTopicCloseState=null;
			}
		});

		mHttpQueryTopicCloseState=HttpQueryTopicCloseState.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>()
		{
			@Override
			public void responseSuccess(Integer status, HttpRequestBaseTask<Integer> task)
			{
				if (ActivityMine.this.isFinishing()||mHttpQueryTopicCloseState!=task)
					return;
				dismissProgressDialog();

				// The decision uses the stored closeTopic flag, not the status argument. Any value
				// other than 1, including a still-unknown -1, lets the user continue, so this path
				// cannot start another query.
				if (PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1)==1)//已经关闭
				{
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经关闭动态/圈子,请到设置里去开启\n", "知道了", null,true);
					return;
				}

				if (style==0)
				{
					if (BusinessUtil.getTopicStyle()==0)
						startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
					else
						startActivity(new Intent(mActivityFrame, ActivityMyTopicList.class));
				}

				else if (style ==1)
				{
					//判断用户id
					if (GlobalManager.getInstance().getMyCircleIds() !=null)
					{
						Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
						startActivity(intent);
					}else
						startReuqestMyCircleIds();
				}

			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object reqTag)
			{
				// Failure and exception callbacks identify the request by reqTag, whereas the
				// success callback compares the task object.
				if (reqTag!=mHttpQueryTopicCloseState)
					return;
				dismissProgressDialog();
				if (failed!=null&&failed.getValue()!=null&&failed.getValue().length()>0)
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null,true);
			}

			@Override
			public void responseException(Exception e, Object reqTag)
			{
				if (reqTag!=mHttpQueryTopicCloseState)
					return;
				dismissProgressDialog();
				if (e!=null)
				{
					try
					{
						// Only the exception's class is shown to the user; if showing the dialog
						// itself throws, the original exception is logged.
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getClass(), "知道了", null,true);
					} catch (Exception e1)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void responseSuccess(Integer ps)
			{

			}
		});
	}

	//请求我的圈子的id
	private void startReuqestMyCircleIds()
	{
		showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mHttpGetMyCircleIds =null;
			}
		});
		mHttpGetMyCircleIds= HttpGetMyCircleIds.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>()
		{
			@Override
			public void responseSuccess(List<String> workIds, HttpRequestBaseTask<List<String>> task)
			{
				if (task!= mHttpGetMyCircleIds)
					return;
				dismissProgressDialog();
				//保存我的圈子数据
				GlobalManager.getInstance().setMyCircleIds(workIds);
				Intent intent=new Intent(mActivityFrame, ActivityMyCircleList.class);
				startActivity(intent);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object reqTag)
			{
				if (reqTag!= mHttpGetMyCircleIds)
					return;
				dismissProgressDialog();
				if (failed!=null&&failed.getValue()!=null&&failed.getValue().length()>0)
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null,true);
			}

			@Override
			public void responseException(Exception e, Object reqTag)
			{
				if (reqTag!= mHttpGetMyCircleIds)
					return;
				dismissProgressDialog();
				if (e!=null)
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "查询失败," + e.getClass(), "知道了", null,true);
			}

			@Override
			public void responseSuccess(List<String> workIds)
			{

			}
		});
	}
	/**
	 * Copies the picked or captured image to a fixed cache file, uploadImage.jpg, which each call
	 * overwrites, and decodes it to a 640x640 preview. The first button compresses and uploads
	 * that bitmap; the second sends the cached file to the crop screen. A null URI or a failed
	 * decode shows a toast and stops.
	 */
	private void showUploadDialog(Uri uri)
	{
		if (uri==null)
		{
			MethodsUtil.showToast("获取图片内容失败");
			return;
		}

		//写文件
		final String desFileName = ConstantsUtil.IMAGE_CACHE_DIR + "uploadImage.jpg";
		FileUtil.writeUriToPrivateFile(uri,desFileName);

		//显示确认预览
		final Bitmap bitmap=getBitmapFromFile(desFileName);
		if (bitmap==null)
		{
			MethodsUtil.showToast("获取图片内容失败");
			return;
		}
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_write_novel_view_dialog_head_upload_prompt, null);
		int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Touches outside the dialog do not close it, so the user has to choose one of the two
		// buttons or back out.
		dialog.setCanceledOnTouchOutside(false);
		ImageView ivCover = (ImageView) v.findViewById(R.id.ivCover);
		ivCover.setImageBitmap(bitmap);

		Button buttonOne = (Button) v.findViewById(R.id.buttonOne);
		Button buttonTwo = (Button) v.findViewById(R.id.buttonTwo);

		buttonOne.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
				final String fileRealPath;
				do
				{
					// The temporary file is deleted and its parent directory created before
					// writing. A failed write is only logged, and uploadPicture still receives the
					// path.
					final String fileCompressPath = ConstantsUtil.IMAGE_CACHE_DIR + "uploadImageTemp.jpg";
					File file= new File(fileCompressPath);
					if (file.exists())
						file.delete();
					if (file.getParentFile()!=null)
						file.getParentFile().mkdirs();

					FileOutputStream fOut = null;
					try
					{
						fOut = new FileOutputStream(file);
						// JPEG quality 70 is applied to the already scaled 640x640 bitmap.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
						fOut.flush();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					} finally
					{
						try
						{
							if (fOut != null)
							{
								fOut.close();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					// fileRealPath is final and assigned exactly once in this single-pass block,
					// so it can be handed to uploadPicture afterwards.
					fileRealPath = fileCompressPath;

				}
				while (false);

				uploadPicture(fileRealPath);
			}
		});

		buttonTwo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
				String cropFileName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis()+"_cropImage.jpg";
				// Requests a fixed-ratio crop with 1, 1 and 640, 640 into a file name stamped with
				// the current time; the result comes back under CROP_IMAGE with the path in
				// "output_path".
				Intent intent = CropImageActivity.createIntentWithFixedRatio(mActivityFrame, desFileName, cropFileName, 1, 1, 640, 640);
				startActivityForResult(intent, CROP_IMAGE);
			}
		});
		dialog.show();
	}

	/**
	 * Picks a decode sample size from the file size: 1 by default, 2 above 512000 bytes, 4 above
	 * 1024000 bytes; an 800000-byte file decodes at 2. The result is then scaled to exactly
	 * 640x640 without keeping its aspect ratio, unless it already has that size, and the
	 * intermediate bitmap is recycled. A failed decode returns null.
	 */
	public Bitmap getBitmapFromFile(String photoPath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		int fileSize = FileUtil.getFileSize(photoPath);
		options.inSampleSize = 1;
		if (fileSize > 512000)
			options.inSampleSize = 2;
		if (fileSize > 1024000)
			options.inSampleSize = 4;

		Bitmap bitmap=BitmapFactory.decodeFile(photoPath, options);
		if (bitmap==null)
			return null;
		if (bitmap!=null&&bitmap.getWidth()==640&&bitmap.getHeight()==640)
			return bitmap;
		Bitmap newBitmap=Bitmap.createScaledBitmap(bitmap, 640, 640, true);
		bitmap.recycle();
		return newBitmap;
	}


	/**
	 * Set in doTakePhoto before the camera starts and read in onActivityResult for TAKE_PHOTO,
	 * because the camera writes to this URI instead of returning the image.
	 */
	private Uri mTakePhotoUri;//拍照的地址
	/**
	 * TAKE_PHOTO, CROP_IMAGE and SELECT_PHOTO tell apart the activity results that
	 * onActivityResult handles after the scan check.
	 */
	public static final int TAKE_PHOTO = 5022;
	public static final int CROP_IMAGE = 5023;
	public static final int SELECT_PHOTO = 3022;
	/**
	 * Builds a time-stamped file in the app's external pictures folder, falling back to an
	 * internal "Pictures" folder, and shares it through a FileProvider whose authority is the
	 * package name plus ".fileprovider"; getUriForFile throws if no provider with that authority
	 * covers the path, which the catch reports.
	 */
	private void doTakePhoto()
	{
		//真实文件地址
		String path =System.currentTimeMillis()+ "tempHeadTake.jpg";
		//获取应用外部图片目录
		File dir = MyApp.mInstance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		//如果获取失败,尝试使用自己的目录
		if (dir == null) {
			dir = new File(MyApp.mInstance.getFilesDir(), "Pictures");
		}
		//目录不存在,创建
		if (!dir.exists())
			dir.mkdirs();

		File file = new File(dir, path);

		// 转换为uri
		try {
			mTakePhotoUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file);
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "拍照失败\n"+e.getMessage(),"知道了",null,true);
			return;
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//兼容适配,临时权限
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
		try
		{
			startActivityForResult(intent, TAKE_PHOTO);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MethodsUtil.showToast("没有找到可用的相机应用");
		}

		// The token request runs even when no camera app was found.
		HttpGetQiniuUploadToken.runTask(false, true, null);
	}
	//选择相册
	private void doSelectPhoto()
	{
		try
		{
			// The system document picker is limited to openable image content; the chosen URI
			// comes back under SELECT_PHOTO.
			Intent intent=new Intent("android.intent.action.OPEN_DOCUMENT");
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, SELECT_PHOTO);
		} catch (Exception e)
		{
			e.printStackTrace();
			MethodsUtil.showToast("无法打开图片选择器");
		}
	}

	/*********************************************申请权限***********************************************************/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The camera permission is checked again instead of reading grantResults. If it is still
		// denied, a dialog offers to open this app's details page in system settings.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==RC_PERMISSION_TAKE_PHOTO)
		{
			if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
				doTakePhoto();
			else
			{
				String prompt = "\n"+ getString(R.string.app_name)+"需要获取相机权限和存储权限才能使用拍照功能。\n\n请点击下个界面中的\"权限\"开启相机权限后再试。\n";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:"+getPackageName());
						intent.setData(uri);
						startActivity(intent);
					}
				},"取消",null,false);
			}
		}
		else if(requestCode==RC_PERMISSION_SCAN_CODE)
		{
			if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
				startScanCode();
			else
			{
				String prompt = "\n"+ getString(R.string.app_name)+"需要获取相机权限才能使用扫码功能。\n\n请点击下个界面中的\"权限\"开启相机权限后再试。\n";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:"+getPackageName());
						intent.setData(uri);
						startActivity(intent);
					}
				},"取消",null,false);
			}
		}
	}
	/*********************************************申请权限***********************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// parseActivityResult returns null for results that are not from the scanner, so other
		// request codes fall through to the photo branches below.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if(scanResult != null)
		{
			//经过处理的contents
			if (scanResult.getContents() != null)
			{
				// The text shown and copied is the transformed and Base64-decoded form. If the
				// charset is unsupported, the transformed text is kept as is; if it is not valid
				// Base64, the raw scanned text is used.
				String contents = BusinessUtil.encodeKey(scanResult.getContents(),10);
				try
				{
					contents=new String(Base64.decode(contents, Base64.DEFAULT),"utf-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				} catch (IllegalArgumentException e)
				{
					contents=scanResult.getContents();
				}

				//登录网页版
				if (contents.startsWith("ytnovelweblogin"))
				{
					BusinessUtil.startLoginWeb(mActivityFrame, scanResult.getContents());
					return;
				}

				final String finalContents = contents;
				// Any other content is shown in a dialog whose positive button copies the
				// displayed text to the clipboard.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "扫描结果", contents, "复制", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(finalContents);
						Toast.makeText(mActivityFrame,"已经复制到粘贴板",Toast.LENGTH_LONG).show();
					}
				}, "取消", null,true);

			}
			// A scanner result returns here even when it is cancelled and the contents are null,
			// so it never reaches the photo handling.
			return;
		}

		if (resultCode==RESULT_OK&&requestCode==TAKE_PHOTO)
		{
			// The captured image is taken from the saved URI rather than from data, which the
			// camera may leave empty when EXTRA_OUTPUT was given.
			if (mTakePhotoUri==null)
			{
				MethodsUtil.showToast("获取图片失败");
				return;
			}
			showUploadDialog(mTakePhotoUri);
		}
		else if (resultCode==RESULT_OK&&requestCode== CROP_IMAGE)
		{
			// The crop screen reports the written file's path in the "output_path" extra, and that
			// file is uploaded directly.
			uploadPicture(data.getStringExtra("output_path"));
		}
		else if (resultCode==RESULT_OK&&requestCode== SELECT_PHOTO)//选择相册
		{
			// A picker result without a data URI shows a toast and stops before any file is
			// written.
			if (data==null||data.getData()==null)
			{
				MethodsUtil.showToast("没有获取到图片");
				return;
			}
			showUploadDialog(data.getData());
		}
	}
}
