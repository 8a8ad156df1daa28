/*
 * Runs the writing home screen as a three-page pager: locally created novels, cloud backups
 * fetched page by page from the server, and a recycle-bin menu. initValues builds the lists and
 * adapters, and initViews inflates the three pages into views in pager order. setListeners wires
 * taps, long presses, paging and pull-to-refresh, and setAdapters attaches the adapters; onResume
 * then reloads local novels and re-applies view values each time the screen returns. Every cloud
 * request path reads and updates the shared paging state in mServerNovelIndex and
 * isRequestingServerNovel. A QR scan, started from the web-sync dialog or the more menu after a
 * camera permission check, returns through onActivityResult, where web-login codes go to a login
 * flow and other codes are shown with a copy option.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterGuangChangList;
import com.soltenor.ytnovel.adapter.AdapterNovelList;
import com.soltenor.ytnovel.adapter.AdapterServerNovelList;
import com.soltenor.ytnovel.asynctask.HttpDeleteBackupBook;
import com.soltenor.ytnovel.asynctask.HttpGetServerNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.diary.ActivityDiaryList;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActivityWriteNovelMainNew extends ActivityFrame {
	
	/**
	 * These request codes are passed to the permission prompt helper; onRequestPermissionsResult
	 * in this class matches only RC_PERMISSION_SCAN_CODE.
	 */
	public static final int RC_PERMISSION_CREATE = 1024;
	public static final int RC_PERMISSION_RECYCLE = 1025;
	public static final int RC_PERMISSION_SCAN_CODE = 1026;
	
	/**
	 * Readers of this static reference must null-check it, since it is null before the first
	 * initValues and after this instance is destroyed.
	 */
	public static ActivityWriteNovelMainNew mInstance;
	private ViewPager vpPager;
	private Button btnLocal;
	private Button btnServer;
	private Button btnRecycle;
	private ImageView ivMore;
	// 页面视图集合
	private List<View> views;
	/**
	 * Holds the pager wiring. initViews must fill views before setListeners creates it, because
	 * the pages are handed over in list order, which fixes index 0 as local, 1 as cloud and 2 as
	 * recycle bin.
	 */
	private ViewPagerUtil viewPagerUtil;
	// 当前页
	private int curPage;
	private View llLoginUsers;
	private View llLoginDevices;
	private PullToRefreshView mServerPullRefreshView;
	// 创建新作品
	private TextView tvWebUrl;
	private ImageView ivPublish;
	private LoadMoreListView listView;
	private List<ModelNovel> novels;// 书列表
	private AdapterNovelList adapter;
	// 云端备份
	private LoadMoreListView mServerNovelListView;
	private List<ModelServerNovel> mServerNovels;// 书列表
	private AdapterServerNovelList mServerNovelAdapter;
	/**
	 * Zero-based page index for the next cloud backup request; pull-to-refresh resets it to 0, and
	 * each successful response sets it to the answered page plus one.
	 */
	private int mServerNovelIndex;
	// 回收站
	private LoadMoreListView mRecycleBinMainListView;
	/**
	 * Fixed menu of recycle-bin entries built in initValues; clicking a row runs that entry's own
	 * listener.
	 */
	private List<ModelFunction> mRecycleBinMainItems;
	private AdapterGuangChangList mRecycleBinMainAdapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_write_novel_main_new);
	}

	@Override
	protected void initValues() {
		// initValues sets mInstance to the latest instance, and onDestroy clears it while it still refers to this one.
		mInstance = this;
		views = new ArrayList<View>();
		// 创建新作品
		novels = new ArrayList<ModelNovel>();
		adapter = new AdapterNovelList(novels, mActivityFrame);
		// 云端备份
		mServerNovels = new ArrayList<ModelServerNovel>();
		mServerNovelAdapter = new AdapterServerNovelList(mServerNovels, mActivityFrame);
		// 回收站列表
		mRecycleBinMainItems = new ArrayList<ModelFunction>();
		mRecycleBinMainAdapter = new AdapterGuangChangList(mRecycleBinMainItems, mActivityFrame);
		
		// Entries are added in display order: temporary autosaved chapters, deleted chapters, then
		// the cloud recycle bin.
		ModelFunction item0 = new ModelFunction();
		item0.setName("自动保存的临时章节内容");
		item0.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				Intent intent = new Intent(mActivityFrame, ActivityRecycleBinTempDayList.class);
				startActivity(intent);
			}
		});
		mRecycleBinMainItems.add(item0);

		ModelFunction item = new ModelFunction();
		item.setName("误删除的章节");
		item.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				Intent intent = new Intent(mActivityFrame, ActivityRecycleBin.class);
				startActivity(intent);
			}
		});
		mRecycleBinMainItems.add(item);
		
		ModelFunction itemCloud = new ModelFunction();
		itemCloud.setName("云端回收站");
		itemCloud.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				// The cloud recycle bin needs a bound account; without one the login prompt is
				// shown instead of opening the screen.
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityRecycleBinServerNovel.class);
				startActivity(intent);
			}
		});
		mRecycleBinMainItems.add(itemCloud);
	}

	@Override
	protected void initViews() {
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		btnLocal = (Button) findViewById(R.id.btnLocal);
		btnServer = (Button) findViewById(R.id.btnServer);
		btnRecycle = (Button) findViewById(R.id.btnRecycle);
		ivMore = (ImageView) findViewById(R.id.ivMore);
		// 创建新作品
		View viewLocal = LayoutInflater.from(mActivityFrame).inflate( R.layout.yt_page_write_novel_main, null);
		views.add(viewLocal);
		listView = (LoadMoreListView) viewLocal.findViewById(R.id.listView);
		tvWebUrl = (TextView) viewLocal.findViewById(R.id.tvWebUrl);
		ivPublish = (ImageView) viewLocal.findViewById(R.id.ivPublish);
		// 云端备份
		View viewServer = LayoutInflater.from(mActivityFrame).inflate( R.layout.yt_page_server_novel_list, null);
		views.add(viewServer);
		mServerNovelListView = (LoadMoreListView) viewServer.findViewById(R.id.listView);
		llLoginUsers = viewServer.findViewById(R.id.llLoginUsers);
		llLoginDevices = viewServer.findViewById(R.id.llLoginDevices);
		mServerPullRefreshView = (PullToRefreshView) viewServer.findViewById(R.id.pullRefreshView);
		// The cloud page refreshes only by pulling down; further pages come from the list's
		// load-more footer instead.
		mServerPullRefreshView.setNeedPullDownUpdate(true);// 设置支持下拉刷新
		mServerPullRefreshView.setNeedPullHighLoadMore(false);// 设置不支持上拉加载
		// 回收站
		View viewRecycle = LayoutInflater.from(mActivityFrame).inflate( R.layout.yt_page_recycle_bin, null);
		views.add(viewRecycle);
		mRecycleBinMainListView = (LoadMoreListView) viewRecycle.findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		// This method also runs on every onResume, so the publish icon, empty-list texts and tab
		// sizes are re-applied each time the screen returns.
		ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
		// 创建新作品
		listView.setEmptyViewEmpty();
		listView.getTvEmpty().setTextColor(Color.parseColor("#888888"));
		listView.getTvEmpty().setText("没有创建作品");
		OnlineConfigManager.getConfigParams(mActivityFrame, "novelPrompt").length();
		// 云端备份
		mServerNovelListView.setEmptyViewEmpty();
		mServerNovelListView.getTvEmpty().setTextColor(Color.parseColor("#888888"));
		mServerNovelListView.getTvEmpty().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Html.fromHtml renders the line breaks and the red highlighted account label in the
		// empty-state text.
		mServerNovelListView.getTvEmpty().setText(Html.fromHtml("还有没备份记录<br>若找不到备份的作品<br>请检查登录后的<font color=\"#ff0000\">YT号</font><br>是否和备份时的YT号一致<br>"));
		// Sizes the tab buttons from curPage, which is 0 until a page is selected, so the local
		// tab starts highlighted.
		setTextColor();
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside novels, such as a row past the data, are ignored; a null entry
				// gets a restart prompt instead of opening the chapter list.
				if(position >= novels.size() || position < 0){
					return;
				}
				ModelNovel novel = novels.get(position);
				if (novel == null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n请退出本软件,重新启动本软件后再试\n", "知道了",	null, true);
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityChapterList.class);
				intent.putExtra("novel", novel);
				startActivity(intent);
			}
		});
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int pos) {
				curPage = pos;
				setTextColor();
				// Entering the cloud page while logged out clears any list fetched earlier; an
				// empty list then triggers a simulated pull-down, so the page does not simply sit
				// empty.
				if (pos == 1) {
					if (!BusinessUtil.isBindAccount()) {
						// 没有登录
						if (mServerNovels.size() > 0) {
							mServerNovels.clear();
							mServerNovelAdapter.notifyDataSetChanged();
						}
					}
					if (mServerNovels.size() == 0) {
						mServerPullRefreshView.simulatePullDown();
					}
				}
			}
		});
		ivPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityEditNovelDetail.class);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Long presses past the data return false so they are not consumed; a valid one
				// opens the delete confirmation.
				if (pos >= novels.size()) {
					return false;
				}
				deleteNovel(novels.get(pos));
				return true;
			}
		});
		ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreOpDialog();
			}
		});
		tvWebUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog offers to copy the sync address to the clipboard or to scan a login
				// code; clipboard errors are only printed, so the copied toast appears only when
				// setPrimaryClip succeeded.
				DialogUtil
						.showTwoButtonDialog(mActivityFrame, "提示","电脑同步写作网址:\nhttp://www.writer-site.example/author/login.html",
								"复制到粘贴板", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											clip.setPrimaryClip(ClipData.newPlainText("url","http://www.writer-site.example/author/login.html"));
											MethodsUtil.showToast("已复制到粘贴板");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, "扫码登录", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Unlike the scan entry in the more menu, this path
										// requires a bound account before asking for the camera.
										if (!BusinessUtil.isBindAccount()) {
											AccountManager.promptLogin(mActivityFrame);
											return;
										}
										// 相机权限
										List<ModelPermission> permissions = new ArrayList<ModelPermission>();
										ModelPermission permission1 = new ModelPermission();
										permission1.setTitle("相机权限");
										permission1.setPermission(Manifest.permission.CAMERA);
										permission1.setPrompt("扫描二维码需要此权限");
										permissions.add(permission1);
										// The prompt is shown on the parent activity when this
										// screen is embedded in one. A true result starts the scan
										// at once; otherwise onRequestPermissionsResult starts it
										// for RC_PERMISSION_SCAN_CODE once the camera is granted.
										if (BusinessUtil.showPermissionPromptDialog(mActivityFrame.getParent() == null ? mActivityFrame : mActivityFrame.getParent(), permissions, ActivityWriteNovelMainNew.RC_PERMISSION_SCAN_CODE)) {
											startScanCode();
										}
									}
								}, true);
			}
		});
		mServerNovelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (pos >= mServerNovels.size()) {
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityServerNovelChapterList.class);
				// The cast selects the Serializable overload of putExtra, so the chapter list
				// receives the backup as a serialized extra.
				intent.putExtra("novel", (Serializable) mServerNovels.get(pos));
				startActivity(intent);
			}
		});
		mServerNovelListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
			@Override
			public void doLoadData() {
				// Load-more requests the page at mServerNovelIndex, which the last successful
				// response set to the next page.
				requestServerNovels();
			}
		});
		mServerNovelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				if (pos >= mServerNovels.size()) {
					return false;
				}
				// Deletion goes through two confirmation dialogs before any request is sent.
				showConfirmDeleteServerNovelDialog(pos);
				return true;
			}
		});
		mServerPullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// While a request is in flight, the pull is ignored and the index is left alone;
				// that request's callbacks call onHeaderRefreshComplete, which ends this pull's
				// indicator too. Resetting to 0 makes the response replace the list instead of
				// appending to it.
				if (isRequestingServerNovel) {
					return;
				}
				mServerNovelIndex = 0;
				requestServerNovels();
			}
		});
		llLoginUsers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityDeviceLoginUserList.class);
				startActivity(intent);
			}
		});
		llLoginDevices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityLoggedInDeviceList.class);
				startActivity(intent);
			}
		});
		mRecycleBinMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows past the menu, or without a listener, do nothing.
				if (position >= mRecycleBinMainItems.size()) {
					return;
				}
				if (mRecycleBinMainItems.get(position).getListener() == null) {
					return;
				}
				mRecycleBinMainItems.get(position).getListener().onClicked();
			}
		});
		btnLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab buttons only move the pager; curPage, tab sizes and cloud loading are
				// updated in onPageSelected.
				vpPager.setCurrentItem(0);
			}
		});
		btnServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		btnRecycle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
	}

	@Override
	protected void setAdapters() {
		// 创建新作品
		listView.setAdapter(adapter);
		mServerNovelListView.setAdapter(mServerNovelAdapter);
		mRecycleBinMainListView.setAdapter(mRecycleBinMainAdapter);
	}

	@Override
	protected void initOver() {
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh runs before setValuesForViews, so local novels are reloaded from the database
		// each time the screen returns, picking up books created or edited on other screens.
		refresh();
		setValuesForViews();
	}

	private void refresh() {
		// 刷新本地创建的作品
		novels.clear();
		// Clearing and reloading the whole list keeps it in step with the database after any
		// change made elsewhere.
		LocalNovelDao localNovelDao = LocalNovelDao.getInstance();
		novels.addAll(localNovelDao.loadAllNovels());
		adapter.notifyDataSetChanged();
		// 刷新云端备份的作品
		if (curPage == 1) {
			if (BusinessUtil.isBindAccount()) {
				mServerPullRefreshView.simulatePullDown();
			} else {
				mServerNovels.clear();
				mServerNovelAdapter.notifyDataSetChanged();
			}
		}
	}

	// 扫描二维码
	private void startScanCode() {
		// Requests QR codes only, shows the sync address as the scan prompt, and uses camera 0
		// with a beep and no saved barcode image; the result comes back through onActivityResult.
		IntentIntegrator integrator = new IntentIntegrator(mActivityFrame);
		integrator
				.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
				.setPrompt("http://www.writer-site.example/author/login.html")
				.setCameraId(0).setBeepEnabled(true)
				.setBarcodeImageEnabled(false).initiateScan();
	}

	// 重置 textview 字体大小
	private void setTextColor() {
		// The selected tab is drawn at 17sp and the other two at 14sp; a curPage outside 0 to 2
		// leaves the sizes unchanged.
		if (curPage == 0) {
			btnLocal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			btnServer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btnRecycle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (curPage == 1) {
			btnLocal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btnServer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			btnRecycle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (curPage == 2) {
			btnLocal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btnServer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btnRecycle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
	}

	/**
	 * Guards requestServerNovels against overlapping calls; it is set before each request and
	 * cleared in the failure, exception and two-argument success callbacks.
	 */
	private boolean isRequestingServerNovel;

	private void requestServerNovels() {
		// Without a bound account, the pull indicator is closed here because no callback will run
		// to close it, and the login prompt is shown.
		if (!BusinessUtil.isBindAccount()) {
			// 没有登录
			mServerPullRefreshView.onHeaderRefreshComplete();
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		if (isRequestingServerNovel) {
			return;
		}
		isRequestingServerNovel = true;
		// The empty-state view is hidden while loading so the no-backup text does not show before
		// data arrives.
		mServerNovelListView.setEmptyViewNone();
		// pageSize decides whether more pages may exist: a full page of 20 shows the load-more
		// footer, and a shorter one removes it.
		int pageSize = 20;
		// The index is captured at request time, so the response works with the page it asked for
		// even if a pull-down reset mServerNovelIndex meanwhile.
		final int requestIndex = mServerNovelIndex;
		HttpGetServerNovelList.runTask(0, mServerNovelIndex, pageSize, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovel>>() {
			// All handling is in the two-argument success variant below; this one is left empty.
			@Override
			public void responseSuccess(List<ModelServerNovel> processedData) {
			}

			@Override
			public void responseSuccess(List<ModelServerNovel> processedData,
					HttpRequestBaseTask<List<ModelServerNovel>> requestTask) {
				mServerNovelListView.setVisibility(View.VISIBLE);
				// Example: page 0 returns 20 items, so the footer is added, the list is cleared
				// and filled with 20, and the index becomes 1. The next load-more asks for page 1;
				// if it returns 7, the footer is removed, the list holds 27 and the index becomes
				// 2.
				if (processedData.size() >= pageSize) {
					mServerNovelListView.addFooterLoadMore();
				} else {
					mServerNovelListView.removeFooterLoadMore();
				}
				// Page 0 replaces the list; any later page appends to it.
				if (requestIndex == 0) {
					mServerNovels.clear();
				}
				mServerNovels.addAll(processedData);
				mServerNovelAdapter.notifyDataSetChanged();
				mServerNovelIndex = requestIndex + 1;
				mServerNovelListView.setEmptyViewEmpty();
				isRequestingServerNovel = false;
				mServerPullRefreshView.onHeaderRefreshComplete();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object o) {
				// On failure the list shows its refresh state and the index is not advanced, so
				// the next attempt asks for the same page again.
				mServerNovelListView.showRefresh();
				mServerNovelListView.setEmptyViewRefresh();
				isRequestingServerNovel = false;
				mServerPullRefreshView.onHeaderRefreshComplete();
			}

			@Override
			public void responseException(Exception exc, Object o) {
				mServerNovelListView.showRefresh();
				mServerNovelListView.setEmptyViewRefresh();
				isRequestingServerNovel = false;
				mServerPullRefreshView.onHeaderRefreshComplete();
			}
		});
	}

	private void deleteNovel(final ModelNovel novel) {
		// Only local data is removed; the message tells the user to delete cloud backups from the
		// cloud page.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示","你确定删除这本书吗,删除后已经云端备份的书可以到查看云端备份中重新恢复?\n此处只能删除手机本地的数据,需要删除云端备份的书请到查看云端备份中长按书籍列表!", "取消",	
				null, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 本地数据
						LocalNovelDao.getInstance().delete(novel.getLocalId());// 删除数据库
						// Chapters and ideas are read before their rows are deleted below;
						// reversing the order would leave nothing to copy into the recycle bin.
						List<ModelNovelChapter> chapters = LocalNovelChapterDao.getInstance().loadChaptersAllInfo(novel.getLocalId());// 加载作品中所有的章节
						List<ModelRecycle> recycles = new ArrayList<ModelRecycle>();
						for (ModelNovelChapter one : chapters) {
							ModelRecycle tp = new ModelRecycle();
							tp.setTitle(one.getTitle());
							tp.setContent(one.getContent());
							recycles.add(tp);
						}
						// Ideas with null or empty content are skipped, while every chapter is
						// copied whatever its content.
						List<ModelNovelIdea> ideas = NovelIdeaDao.getInstance().loadNovelIdeasAllInfo(novel.getLocalId());
						for (ModelNovelIdea one : ideas) {
							ModelRecycle tp = new ModelRecycle();
							tp.setTitle(one.getTitle());
							tp.setContent(one.getContent());
							if(tp.getContent() != null && tp.getContent().length() > 0){
								recycles.add(tp);
							}
						}
						RecycleDao.getInstance().insert(recycles);// 章节放到回收站中
						LocalNovelChapterDao.getInstance().deleteByColumnName("bookId",novel.getLocalId() + "");// 删除作品中所有的章节
						// Ideas are removed by their novelId column, matching the bookId delete
						// for chapters; both take the local id as a string.
						NovelIdeaDao.getInstance().deleteByColumnName("novelId",novel.getLocalId() + "");
						// remove(Object) drops the first entry equal to novel; the long-press
						// handler passes the element taken from this list, so the tapped row
						// disappears.
						novels.remove(novel);
						adapter.notifyDataSetChanged();
					}
				}, true);
	}

	private void showConfirmDeleteServerNovelDialog(final int pos) {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "是否从云端备份中删除此书?\n\n警告:删除后你可以去云端回收站中恢复此书,请谨慎操作!\n\n警告:删除云端备份并不会让此书在书城中下架!",
				"取消", null, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "再次确认你是否要从云端备份中删除此书?\n\n删除后你可以去云端回收站中恢复此书,请谨慎操作", "取消", 
										null, "确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// pos is turned into a backup only when the second
												// confirmation is accepted.
												ModelServerNovel novel = mServerNovels.get(pos);
												deleteServerNovel(novel);
											}
										}, true);
							}
						}, true);
	}

	private void deleteServerNovel(final ModelServerNovel novel) {
		// The progress dialog is dismissed in the failure, exception and two-argument success
		// callbacks.
		showProgressDialog("正在发送请求...", null);
		HttpDeleteBackupBook.runTask(novel.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String processedData) {

			}

			@Override
			public void responseSuccess(String processedData, HttpRequestBaseTask<String> requestTask) {
				dismissProgressDialog();
				// The toast shows the server's reply text; the empty-string prefix turns a null
				// reply into text instead of passing null.
				MethodsUtil.showToast("" + processedData);
				// 从列表中删除已经删除的书
				mServerNovels.remove(novel);
				// The novel came from mServerNovels, so remove(Object) finds it and its row
				// disappears; on failure or exception the list is left as it was.
				mServerNovelAdapter.notifyDataSetChanged();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object o) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception exc, Object o) {
				dismissProgressDialog();
			}
		});
	}

	private void showMoreOpDialog() {
		// Builds a small popup menu as a Dialog; every entry dismisses it before acting.
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
		View viewPop = LayoutInflater.from(mActivityFrame).inflate( R.layout.yt_writemain_view_dialog_more_op, null);
		viewPop.setBackgroundResource(BusinessUtil.getPopMenuBg());
		dialog.addContentView(viewPop, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView tvData = (TextView) viewPop.findViewById(R.id.tvWriteData);
		tvData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Writing data needs a bound account; the guide, scan, diary and store entries do
				// not check for one.
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent = new Intent(mActivityFrame,ActivityWriteData.class);
				startActivity(intent);
			}
		});
		TextView tvGuide = (TextView) viewPop.findViewById(R.id.tvWriteGuide);
		tvGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame, ActivityWriteGuide.class);
				startActivity(intent);
			}
		});
		TextView tvScanCode = (TextView) viewPop.findViewById(R.id.tvScan);
		tvScanCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 相机权限
				List<ModelPermission> permissions = new ArrayList<ModelPermission>();
				ModelPermission permission1 = new ModelPermission();
				permission1.setTitle("相机权限");
				permission1.setPermission(Manifest.permission.CAMERA);
				permission1.setPrompt("扫描二维码需要此权限");
				permissions.add(permission1);
				// Same camera permission flow as the web-sync dialog, but without a login check.
				if (BusinessUtil.showPermissionPromptDialog(mActivityFrame.getParent() == null ? mActivityFrame : mActivityFrame.getParent(), permissions, ActivityWriteNovelMainNew.RC_PERMISSION_SCAN_CODE)) {
					startScanCode();
				}
			}
		});
		TextView tvDiary = (TextView) viewPop.findViewById(R.id.tvDiary);
		tvDiary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame, ActivityDiaryList.class);
				startActivity(intent);
			}
		});
		TextView tvBookStore = (TextView) viewPop.findViewById(R.id.tvBookStore);
		tvBookStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame, YtActivityBookStore.class);
				startActivity(intent);
			}
		});

		// The popup is anchored to the top-left, so the x and y set below are offsets from that
		// corner.
		int[] pos = new int[2];
		ivMore.getLocationOnScreen(pos);

		dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;

		// y places the menu 8dp below ivMore: the icon's top on screen plus its height, less the
		// status bar height. Example: top 50px, height 48px, status bar 24px and density 3 give 50
		// + 48 - 24 + 24 = 98.
		int Y = (int) (pos[1] + ivMore.getHeight()
				- MethodsUtil.getStatusBarHeight(mActivityFrame) + MethodsUtil
				.getScreenDensity() * 8);

		dialog.getWindow().getAttributes().y = Y;
		// x puts the menu's left edge 122dp in from the right screen edge, e.g. 1080 - 3 * 122 =
		// 714px at density 3; the cast drops any fraction.
		int x = (int) (MethodsUtil.getScreenWidth() - MethodsUtil
				.getScreenDensity() * (122));
		dialog.getWindow().getAttributes().x = x;
		// Tapping outside the menu closes it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == RC_PERMISSION_SCAN_CODE) {
			// 相机权限
			if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				startScanCode();
			} else {
				// When the camera is still denied, a dialog offers to open this app's system
				// settings page, addressed with the package: scheme and getPackageName().
				String message = "\n" + getString(R.string.app_name)+ "需要获取相机权限才能扫二维码。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "去设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
		// parseActivityResult gives null for request codes that are not the scanner's, and
		// getContents is null when the scan was cancelled, so other results pass through
		// untouched.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode,	resultCode, data);
		if (result != null && result.getContents() != null) {
			// 解码content
			String findContent = BusinessUtil.encodeKey(result.getContents(), 10);
			// If decoding throws, findContent keeps the encodeKey output. The prefix test
			// below runs on the decoded text, but startLoginWeb receives the raw scanned contents.
			try {
				// The decoded bytes are read as UTF-8; Base64.decode throws
				// IllegalArgumentException on bad input, which is caught below along with the
				// encoding exception.
				findContent = new String(Base64.decode(findContent, Base64.DEFAULT), "utf-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e1) {
				e1.printStackTrace();
			}
			// Codes whose decoded text starts with this prefix are web-login codes and end here
			// without the result dialog.
			if (findContent.startsWith("ytnovelweblogin")) {
				BusinessUtil.startLoginWeb(mActivityFrame,	result.getContents());
				return;// 网页登录二维码
			}
			// Any other code shows the decoded text, or the encodeKey output if decoding failed,
			// with a copy button.
			final String finalContents = findContent;
			DialogUtil.showTwoButtonDialog(mActivityFrame, "扫描结果",findContent, "复制", new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// The older ClipboardManager.setText is used here, hence the deprecation
					// suppression; it copies the shown text, not the raw scanned contents.
					clip.setText(finalContents);
					Toast.makeText(mActivityFrame, "已经复制到粘贴板",Toast.LENGTH_LONG).show();
				}
			}, "取消", null, true);
		}
	}
}
