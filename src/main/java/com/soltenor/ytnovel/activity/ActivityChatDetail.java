/*
 * One-to-one chat screen: it loads the newest page of stored messages for one player from a
 * message DAO, shows them through AdapterChatDetail, and sends text and images through the
 * UserManager singleton. The activity registers itself as an OnSendMsgListener, so received
 * messages, withdrawals, server acks, ack timeouts and online status changes arrive as callbacks.
 * Each callback is filtered to this conversation and changes mdatas only inside runOnUiThread.
 * initValues must run before the other setup hooks, because it sets mPlayer, mdatas and adapter,
 * which they all use. A shared map keyed by player id keeps one chat screen per player. Picked or
 * captured images are copied into the private cache directory and queued through mHandler, 300 ms
 * apart, to sendPicture.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterChatDetail;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpGetGiftList;
import com.soltenor.ytnovel.asynctask.HttpGetQiniuUploadToken;
import com.soltenor.ytnovel.asynctask.HttpReportUser;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.chat.EMChatMessageDao;
import com.soltenor.ytnovel.chat.EMConversation;
import com.soltenor.ytnovel.chat.EMGroupChatMessage;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelGift;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 */
public class ActivityChatDetail extends ActivityFrame implements UserManager.OnSendMsgListener
{
	/**
	 * Page size for every DAO load. A page that comes back full is also the sign that older
	 * messages may still exist.
	 */
	public static final int LOAD_MESSAGE_COUNT=40;

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	/**
	 * In-memory conversation, oldest first: older pages are inserted at index 0 and new messages
	 * are appended. Every change here is followed by adapter.notifyDataSetChanged.
	 */
	private List<EMChatMessage> mdatas;
	private AdapterChatDetail adapter;
	/**
	 * A quarter of the screen height, used to tell keyboard show and hide from small layout
	 * changes. Example: on a 2000 px tall screen it is 500 px.
	 */
	private int keyHeight;
	/**
	 * Cropped background built on the first keyboard show and reused after that, so the bitmap is
	 * cut only once.
	 */
	private BitmapDrawable mRootBgDrawable;
	/**
	 * Root height read after the first layout pass. It stays 0 until then, and setBgImage falls
	 * back to the screen height while it is 0.
	 */
	private int llRootHeight;
	private ModelPlayer mPlayer;//对话对象
	private String mFromAccount;//消息来源账号
	private TextView tvHasNewMsg;
	private TextView tvOfflineState;
	private EMChatMessageDao mMessageDao;

	public static final int HANDLER_MESSAGE_REFRESH_LIST=0;
	public static final String QUICK_REPLY="quickReply";
	/**
	 * When true, the soft keyboard is opened as soon as the screen is ready.
	 */
	private boolean quickReply;
	/**
	 * Set from outside by a newer chat screen for the same player, so that this instance's
	 * onDestroy does not evict the newer entry from the shared map.
	 */
	private boolean callFinish;
	/**
	 * True between onStop and onStart. onMessageReceived reads it to decide whether to set the
	 * unread flag.
	 */
	private boolean isActivityStoped;
	public static final String PLAYER ="player";
	/**
	 * Controls whether pull-to-refresh may load older messages. Once a short page is returned it
	 * becomes false and the swipe layout is disabled.
	 */
	private boolean haveMoreData;
	private EditText etContent;
	private Button btnSend;
	private Button btnAdd;
	private ImageView ivTakePicture;
	private ImageView ivPicture;
	private View llTakePicture;
	private View llPicture;

	public static final String FROM_ACCOUNT="fromAccount";
	/**
	 * Handler codes are chained from 0, giving 0 to 4. handleMyMessage dispatches on them and
	 * passes unknown codes to the superclass.
	 */
	public static final int HANDLER_MESSAGE_SELECT_LAST=HANDLER_MESSAGE_REFRESH_LIST+1;
	public static final int HANDLER_MESSAGE_SEEK_TO=HANDLER_MESSAGE_SELECT_LAST+1;
	public static final int HANDLER_MESSAGE_LOAD_OVER=HANDLER_MESSAGE_SEEK_TO+1;
	public static final int HANDLER_MESSAGE_SEND_IMAGE=HANDLER_MESSAGE_LOAD_OVER+1;

	public static final int REQUEST_CODE_CAMERA = 18;//拍照
	public static final int REQUEST_CODE_LOCAL_IMAGE = 19;//相册
	public static final int REQUEST_SELECT_PHOTO = 3022;//系统图片选择器
	public static final int RC_PERMISSION_TAKE_PHOTO=1024;//拍照的权限
	public static final int RC_PERMISSION_SELECT_PHOTO=1025;//选择本地图片的权限
	/**
	 * FileProvider Uri that the camera app writes into. It must be kept from selectPicFromCamera
	 * until onActivityResult copies the file out.
	 */
	private Uri mTakePhotoUri;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_chat_detail);
	}

	@Override
	protected void initValues()
	{
		quickReply =getIntent().getBooleanExtra(QUICK_REPLY, false);
		mPlayer =(ModelPlayer)getIntent().getSerializableExtra(PLAYER);
		mFromAccount =getIntent().getStringExtra(FROM_ACCOUNT);
		mdatas=new ArrayList<>();
		// A non-empty source account opens the DAO with two keys, the source account and the
		// player id. Otherwise only the player id is used.
		if (mFromAccount!=null && mFromAccount.length()>0)
		{
			mMessageDao = UserManager.getInstance().getMessageDao(mFromAccount + "", mPlayer.getId() + "");
		}else
		{
			mMessageDao=UserManager.getInstance().getMessageDao(mPlayer.getId()+"");
		}
		// Passing null as the anchor requests the newest page. onRefresh later passes the oldest
		// loaded message to page backwards.
		List<EMChatMessage> list=mMessageDao.loadMessage(null,LOAD_MESSAGE_COUNT);
		mdatas.addAll(list);
		// A full page means more may exist. Example: 40 rows sets haveMoreData, 39 rows leaves it
		// false. With exactly 40 stored messages, one extra empty load happens on the first pull.
		if (mdatas.size()>=LOAD_MESSAGE_COUNT)
		{
			haveMoreData=true;
		}
		adapter =new AdapterChatDetail(mdatas,mActivityFrame);
		adapter.setPlayer(mPlayer);
		keyHeight= MethodsUtil.getScreenHeight()/4;
	}

	@Override
	protected void initViews()
	{
		tvHasNewMsg=(TextView)findViewById(R.id.tvHasNewMsg);
		tvOfflineState=(TextView)findViewById(R.id.tvOfflineState);
		llTakePicture=findViewById(R.id.llTakePicture);
		llPicture=findViewById(R.id.llPicture);
		etContent=(EditText)findViewById(R.id.etContent);
		btnSend=(Button)findViewById(R.id.btnSend);
		btnAdd=(Button)findViewById(R.id.btnAdd);
		ivTakePicture=(ImageView)findViewById(R.id.ivTakePicture);
		ivPicture=(ImageView) findViewById(R.id.ivPicture);
		listView=(ListView)findViewById(R.id.listView);
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.chat_swipe_layout);
	}

	@Override
	protected void setValuesForViews()
	{
		BusinessUtil.setButtonBackground(btnSend);
		btnAdd.setBackgroundResource(BusinessUtil.getAddIcon());
		tvTitle.setText(BusinessUtil.getUserRemarkName(mPlayer.getId(), mPlayer.getNickName()));

		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// With no older messages the pull gesture is disabled from the start, so the spinner never
		// shows for nothing.
		if (!haveMoreData)
		{
			swipeRefreshLayout.setEnabled(false);
		}
		// Initial banner state comes from the current connection status. onStatusChanged keeps it
		// up to date afterwards.
		if (UserManager.getInstance().getStatus()==MIMCConstant.OnlineStatus.ONLINE)
		{
			tvOfflineState.setVisibility(View.GONE);
		}else
		{
			tvOfflineState.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListeners()
	{
		// Registers for UserManager callbacks. onDestroy removes this entry; without that,
		// callbacks would keep reaching a destroyed screen.
		UserManager.getInstance().getOnSendMsgListeners().add(this);
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The send guards run in order: bound account, phone check, login-failure message,
				// then empty input. The first one that fails stops the send.
				if (!BusinessUtil.isBindAccount()) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							"\n你已经退出了登录\n", "知道了",
							null, true);
					return;
				}

				int userId=mPlayer.getId();
				//这些用户不受checkNBPhone限制
				if(!(userId==231180 || userId==4 || userId==93350 ||
						userId==137865 || userId==137865 || userId==1242430)
						&& BusinessUtil.checkNBPhone(mActivityFrame))
				{
					return;
				}

				if (UserManager.getInstance().getLoginFailedMsg()!=null)
				{
					String msg=UserManager.getInstance().getLoginFailedMsg();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							msg, "知道了", null, true);
					return;
				}

				// Only a zero-length string is ignored. The text is not trimmed, so input made
				// only of spaces is still sent.
				String content=etContent.getText().toString();
				if (content.length()==0)
				{
					return;
				}
				etContent.setText("");

				// sendTextMsg returns the outgoing message, which is shown at once. onServerAck or
				// onServerAckTimeOut later update its delivered state by matching its packet id.
				EMChatMessage chatMessage=UserManager.getInstance().sendTextMsg(mPlayer,content);
				mdatas.add(chatMessage);
				adapter.notifyDataSetChanged();
				listView.setSelection(mdatas.size()-1);
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch on the list hides the keyboard. Returning false lets the ListView
				// still scroll and handle the event.
				MethodsUtil.hideKeybord(mActivityFrame);
				return false;
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// Older messages load only when the top row is visible and more data is known to
			// exist. The spinner is stopped in every case.
			@Override
			public void onRefresh() {
				// 下拉刷新业务请求
				if(listView.getFirstVisiblePosition() == 0 && haveMoreData) {

					//查询更久以前的消息
					EMChatMessage chatMessage = mdatas.get(0);

					// A short page ends paging. Example: 40 rows keeps paging on; 25 rows disables
					// the swipe layout.
					List<EMChatMessage> list =  mMessageDao.loadMessage(chatMessage,LOAD_MESSAGE_COUNT);
					if (list.size()<LOAD_MESSAGE_COUNT)
					{
						haveMoreData=false;
						swipeRefreshLayout.setEnabled(false);
					}else
					{
						haveMoreData=true;
					}
					if(list.size() > 0) {
						// The older rows go in front of the list. setSelectionFromTop(list.size(),
						// offset) keeps the previously first message in view. Example: after 40
						// rows are inserted, that message moves from index 0 to index 40 and is
						// placed 30 dp below the top.
						mdatas.addAll(0,list);
						adapter.setLoadMoreMsgCount(list.size());
						adapter.notifyDataSetChanged();
						int offset=(int)(30* MethodsUtil.getScreenDensity());
						listView.setSelectionFromTop(list.size(),offset);
					}
				}
				swipeRefreshLayout.setRefreshing(false);
			}
		});

		//查看更多操作（发礼物什么的）
		findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMoreOpDialog();
			}
		});

		//添加按钮，发送图片
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The recent-image prompt appears only when the panel is being opened, not when it
				// is already visible. It is posted through mHandler 50 ms later, after this click
				// handler has shown the panel.
				if (llTakePicture.getVisibility()==View.GONE)
				{
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							showMaySendImagePromptDialog();
						}
					},50);
				}
				llTakePicture.setVisibility(View.VISIBLE);
				llPicture.setVisibility(View.VISIBLE);
				MethodsUtil.hideKeybord(mActivityFrame);
				// Fetches an upload token in the background each time the panel opens, ahead of
				// any image send.
				HttpGetQiniuUploadToken.runTask(false,true,null);
			}
		});

		etContent.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An empty input shows the add button; any text swaps it for the send button. This
				// also runs when text is set by code.
				if (etContent.getText().toString().length()==0)
				{
					btnAdd.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				}else
				{
					btnAdd.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				}
			}
		});

		etContent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the input collapses the image panel so that it does not sit under the
				// keyboard.
				llTakePicture.setVisibility(View.GONE);
				llPicture.setVisibility(View.GONE);
			}
		});

		ivTakePicture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int userId=mPlayer.getId();
				//这些用户不受checkNBPhone限制
				if(!(userId==231180 || userId==4 || userId==93350 ||
						userId==137865  || userId==1242430)
						&& BusinessUtil.checkNBPhone(mActivityFrame))
				{
					return;
				}
				if (UserManager.getInstance().getLoginFailedMsg()!=null)
				{
					String msg=UserManager.getInstance().getLoginFailedMsg();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							msg, "知道了", null, true);
					return;
				}
				List<ModelPermission> list=new ArrayList<>();
				ModelPermission model=new ModelPermission();
				model.setTitle("相机权限");
				model.setPermission(Manifest.permission.CAMERA);
				model.setPrompt("拍照需要此权限");
				list.add(model);
				// A true return lets the camera start now. Otherwise the outcome arrives in
				// onRequestPermissionsResult under RC_PERMISSION_TAKE_PHOTO.
				if (BusinessUtil.showPermissionPromptDialog(mActivityFrame,list,RC_PERMISSION_TAKE_PHOTO))
				{
					selectPicFromCamera();
				}
			}
		});

		ivPicture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int userId=mPlayer.getId();
				//这些用户不受checkNBPhone限制
				if(!(userId==231180 || userId==4 || userId==93350 ||
						userId==137865 || userId==1242430)
						&& BusinessUtil.checkNBPhone(mActivityFrame))
				{
					return;
				}
				if (UserManager.getInstance().getLoginFailedMsg()!=null)
				{
					String msg=UserManager.getInstance().getLoginFailedMsg();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							msg, "知道了", null, true);
					return;
				}
				List<ModelPermission> list=new ArrayList<>();
				ModelPermission model=new ModelPermission();
				model.setTitle("存储权限");
				model.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
				model.setPrompt("读取图片需要此权限");
				list.add(model);
				// A true return opens the picker now. Otherwise onRequestPermissionsResult calls
				// selectPicFromLocal for RC_PERMISSION_SELECT_PHOTO.
				if (BusinessUtil.showPermissionPromptDialog(mActivityFrame,list,RC_PERMISSION_SELECT_PHOTO))
				{
					selectPicFromLocal();
				}
			}
		});

		findViewById(R.id.llRoot).addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				try
				{
					// Zero bottoms, such as on the first layout, are skipped. A shrink larger than
					// keyHeight counts as keyboard shown and the background is cropped to the new
					// bottom; a growth larger than keyHeight restores it. Example: keyHeight 500,
					// bottom 1900 to 1100 is 800 and calls setBgImage(1100).
					if (oldBottom!=0 && bottom!=0 && oldBottom-bottom>keyHeight)
					{
						setBgImage(bottom);
					}else if (oldBottom!=0 && bottom!=0 && bottom-oldBottom>keyHeight)
					{
						setBgImage(0);
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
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
				// Reaching the last row, by scrolling or otherwise, hides the new-message banner.
				if (listView.getLastVisiblePosition()==mdatas.size()-1)
				{
					tvHasNewMsg.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver()
	{
		//选中最后一条已接收或已发送的消息
		if (mdatas.size()>0)
		{
			// Selecting the last row is queued through the handler, so it runs after this setup
			// pass returns rather than during it.
			mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
		}
		// The map holds at most one chat screen per player id string. An existing screen for the
		// same player is removed from the map, flagged and finished before this one registers.
		ActivityChatDetail activity= (ActivityChatDetail) UserManager.getInstance().getChatActivityHash().get(""+ mPlayer.getId());
		if (activity!=null)
		{
			UserManager.getInstance().getChatActivityHash().remove(""+mPlayer.getId());
			// The replaced instance does not remove the map entry in its onDestroy.
			activity.callFinish=true;
			if (!activity.isFinishing())
			{
				activity.finish();
			}
		}
		UserManager.getInstance().getChatActivityHash().put(""+mPlayer.getId(),this);
		if (quickReply)
		{
			// Posted so that the keyboard request runs after the window is set up rather than
			// during initOver.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					MethodsUtil.showKeybord(mActivityFrame);
				}
			});
		}
		// Posted so that the height is read after layout. Before this runnable runs the value
		// stays 0.
		llRoot.post(new Runnable()
		{
			@Override
			public void run()
			{
				llRootHeight=llRoot.getHeight();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//设置背景，在聊天里处理一下换肤
		if (GlobalManager.getInstance().getBgDrawable()==null)
		{
			// These colours are applied only when there is no global background drawable. A stored
			// SkinBg of 0 selects the gray colour; any other value uses the self background
			// colour.
			int i= PreferencesUtil.getInstance(MyApp.mInstance).getInt("SkinBg");
			int color;
			if (i==0)
			{
				color= MyApp.mInstance.getResources().getColor(R.color.bg_gray_color);
			}else
			{
				color=BusinessUtil.getSelfBgColor();
			}
			llRoot.setBackgroundColor(color);
		}
	}

	@Override
	public void onDestroy()
	{
		// Unregisters first so that no callback reaches this instance while it is being torn down.
		UserManager.getInstance().getOnSendMsgListeners().remove(this);
		if (!callFinish)
		{
			UserManager.getInstance().getChatActivityHash().remove(""+mPlayer.getId());
		}
		super.onDestroy();
	}

	/**
	 * 消息被撤回
	 */
	@Override
	public void onMessageWithdraw(final EMChatMessage message)
	{
		// A message belongs here if it goes from the player to the current account or the other
		// way round. Ids are compared as strings. Anything else returns before touching the UI.
		String accountCurrent= UserManager.getInstance().getAccount();

		String from=message.getFromAccount();
		String to=message.getToAccount();
		if (from.equals(""+mPlayer.getId()) && to.equals(accountCurrent))
		{

		}else if (to.equals(""+mPlayer.getId()) && from.equals(accountCurrent))
		{

		}else
		{
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				// Matches by message id, marks only the first match as withdrawn and redraws.
				for (EMChatMessage item : mdatas)
				{
					if (item.getId()==message.getId())
					{
						item.setWithdraw(1);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	/**
	 * 接收消息
	 */
	@Override
	public void onMessageReceived(final EMChatMessage message)
	{
		String accountCurrent= UserManager.getInstance().getAccount();

		String from=message.getFromAccount();
		String to=message.getToAccount();
		if (from.equals(""+mPlayer.getId()) && to.equals(accountCurrent))
		{

		}else if (to.equals(""+mPlayer.getId()) && from.equals(accountCurrent))
		{

		}else
		{
			return;
		}

		// The conversation is open, so its unread count is reset on every incoming message of this
		// conversation.
		setUnreadMsgCountZero();
		if (!isActivityStoped)
		{
			// The flag is set to 1 only while the screen is not stopped. A message that arrives in
			// the background keeps its flag as received.
			message.setUnreadFlag(1);
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mdatas.add(message);
				adapter.notifyDataSetChanged();

				// The list follows new messages only when the reader was already at the bottom.
				// Example: with 10 messages and last visible index 9, the list grows to 11, size
				// minus 2 is 9, so index 10 is selected. Otherwise the banner appears.
				if (listView.getLastVisiblePosition()==mdatas.size()-2)
				{
					listView.setSelection(mdatas.size()-1);
					tvHasNewMsg.setVisibility(View.GONE);
				}else
				{
					tvHasNewMsg.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 服务器状态变化
	 */
	@Override
	public void onStatusChanged(final MIMCConstant.OnlineStatus status)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Any status other than ONLINE shows the offline banner.
				if (status==MIMCConstant.OnlineStatus.ONLINE)
				{
					tvOfflineState.setVisibility(View.GONE);
				}else
				{
					tvOfflineState.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 服务器已接收消息
	 */
	@Override
	public void onServerAck(final MIMCServerAck serverAck)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Searches from the end, because outgoing messages awaiting acks are usually the
				// newest. Messages with no packet id are skipped. The first match is marked
				// delivered and given the server sequence.
				for (int i = mdatas.size() - 1; i >= 0; i--) {
					EMChatMessage item=mdatas.get(i);
					if (item.getPacketId()!=null && item.getPacketId().equals(serverAck.getPacketId()))
					{
						item.setDelivered(1);
						item.setSequence(serverAck.getSequence());
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	@Override
	public void onServerAckTimeOut(final String packetId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (int i = mdatas.size() - 1; i >= 0; i--) {
					EMChatMessage item=mdatas.get(i);
					if (item.getPacketId()!=null && item.getPacketId().equals(packetId))
					{
						// A timeout marks the matching message with delivered -1. An unknown
						// packet id changes nothing.
						item.setDelivered(-1);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	/**
	 * The group callbacks of the listener interface are no-ops: this screen only handles
	 * one-to-one messages.
	 */
	@Override
	public void onQuitGroup(String groupId, boolean success)
	{

	}

	@Override
	public void onUpdateGroup(String groupId, boolean success)
	{

	}

	@Override
	public void onKickGroup(String groupId, boolean success)
	{

	}

	@Override
	public void onDismissGroup(String groupId, boolean success)
	{

	}

	@Override
	public void onJoinGroup(String groupId, boolean success)
	{

	}

	@Override
	public void onCreateGroup(String topicId, boolean success)
	{

	}

	@Override
	public void onQueryGroupInfo(String topicId, boolean success)
	{

	}

	@Override
	public void onQueryGroupsOfAccount(String account, boolean success)
	{

	}

	@Override
	public void onPullP2THistory(String topicId, boolean success)
	{

	}

	@Override
	public void onPullP2PHistory(String account, boolean success)
	{

	}

	@Override
	public void onGroupMessageReceived(EMGroupChatMessage message)
	{

	}

	@Override
	public void onUploadImageFailed(EMChatMessage message) {
		// Only failures for messages sent to this player cause a redraw. The redraw is posted to
		// the UI thread.
		if (!message.getToAccount().equals("" + mPlayer.getId()))
		{
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void handleMyMessage(Message msg)
	{
		// REFRESH_LIST and LOAD_OVER are accepted but do nothing. SEEK_TO takes its index from
		// arg1, and SEND_IMAGE takes a file path from obj.
		if (msg.what==HANDLER_MESSAGE_REFRESH_LIST)
		{

		}else if (msg.what==HANDLER_MESSAGE_SELECT_LAST)
		{
			if (mdatas.size()>0)
			{
				listView.setSelection(mdatas.size()-1);
			}
		}else if (msg.what==HANDLER_MESSAGE_SEEK_TO)
		{
			int index=msg.arg1;
			listView.setSelection(index);
		}else if (msg.what==HANDLER_MESSAGE_LOAD_OVER)
		{

		}else if (msg.what==HANDLER_MESSAGE_SEND_IMAGE)
		{
			String path= (String) msg.obj;
			sendPicture(path);
		}else
		{
			super.handleMyMessage(msg);
		}
	}

	/**
	 * 每次聊天时，会话表中的未读数量需要清零
	 */
	private void setUnreadMsgCountZero()
	{
		final UserManager userManager= UserManager.getInstance();
		// Clears the unread count of this player's row in the conversation table for the current
		// account.
		userManager.getConversationDao().updateUnReadMsgCount(userManager.getAccount(),mPlayer.getId(),true,0);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Coming to the foreground clears unread state, cancels the notification whose id equals
		// the player id, and on API 19 and above clears that id's push notification too.
		isActivityStoped=false;
		setUnreadMsgCountZero();
		NotificationManager notificationManager = (NotificationManager) MyApp.mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager!=null)
		{
			notificationManager.cancel(mPlayer.getId());
		}
		if (BusinessUtil.getSdkInt()>=19)
		{
			MiPushClient.clearNotification(mActivityFrame, mPlayer.getId());
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		isActivityStoped=true;
	}

	//清空聊天记录，并删除会话表
	private void clearHistory()
	{
		//删除聊天记录表
		UserManager.getInstance().removeChatMessageDb(UserManager.getInstance().getAccount(),""+mPlayer.getId());
		//删除会话表
		UserManager.getInstance().getConversationDao().deleteConversation(mPlayer.getId());
		// The screen finishes after deleting, so it never keeps showing messages that were removed
		// from storage.
		MethodsUtil.showToast("删除成功");
		finish();
	}

	/**
	 * 显示更多操作
	 */
	private void showMoreOpDialog()
	{
		final Dialog dialog=new Dialog(mActivityFrame,R.style.dialog_1);
		View contentView=LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_chat_more_op,null);
		// The dialog is the screen width minus 40 dp. Example: 1080 px at density 3 gives 1080 -
		// 120 = 960 px. Outside taps do not close it, so only an option or Cancel does.
		int dialogWidth=MethodsUtil.getScreenWidth()-(int)(40* MethodsUtil.getScreenDensity());
		dialog.addContentView(contentView,new ViewGroup.LayoutParams(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);

		//发礼物
		TextView tvSendGift=(TextView)contentView.findViewById(R.id.tvSendGift);
		tvSendGift.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// An empty cached gift list triggers a fetch that opens the gift screen when it
				// succeeds. Otherwise the gift screen opens directly.
				if (GlobalManager.getInstance().getGifts().size()==0)
				{
					//还未获取到礼物类型信息，重新拉取下，成功后跳转到赠送礼物界面
					requestGiftTypes();
				}else
				{
					Intent intent=new Intent(mActivityFrame,ActivitySendGift.class);
					intent.putExtra("user",mPlayer);
					startActivity(intent);
				}
			}
		});

		//删除聊天记录
		TextView tvDel=(TextView)contentView.findViewById(R.id.tvDel);
		tvDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						clearHistory();
					}
				};
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要删除和TA的所有聊天记录吗?\n",
						"确定", listener,
						"取消", null, true);
			}
		});

		//拉入黑名单
		TextView tvAddBlack=(TextView)contentView.findViewById(R.id.tvAddBlack);
		tvAddBlack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startAddToBlackList(mPlayer.getId());
					}
				};
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n"+"你确定要将TA拉入黑名单吗?"+"\n",
						"确定", listener,
						"取消", null, true);
			}
		});

		//置顶TextView
		TextView tvTop=(TextView)contentView.findViewById(R.id.tvTop);
		final UserManager userManager= UserManager.getInstance();
		final EMConversation conversation=userManager.getConversationDao().loadConversation(userManager.getAccount(),mPlayer.getId()+"");
		// With no conversation row, the pin option and its divider are hidden. Its click handler
		// reads conversation without a null check, so it must stay unreachable in that case.
		if (conversation==null)
		{
			tvTop.setVisibility(View.GONE);
			contentView.findViewById(R.id.ivLineTop).setVisibility(View.GONE);
		}
		if (conversation!=null && conversation.getIsTop()==1)
		{
			tvTop.setText("取消置顶");
		}
		tvTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Toggles the pin flag between 1 and 0 on the loaded object, then writes it back
				// under the current account and the conversation's user id.
				if (conversation.getIsTop()==1)
				{
					conversation.setIsTop(0);
				}else
				{
					conversation.setIsTop(1);
				}
				userManager.getConversationDao().updateConversationTop(userManager.getAccount(),conversation.getUserId(),conversation.getIsTop());
				MethodsUtil.showToast("设置成功");
			}
		});

		//举报
		TextView tvReport=(TextView)contentView.findViewById(R.id.tvReport);
		tvReport.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showReportDialog();
			}
		});


		//反馈给客服
		TextView tvServer=(TextView)contentView.findViewById(R.id.tvServer);
		tvServer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent(mActivityFrame,ActivityServerImChatDetail.class);
				intent.putExtra(PLAYER,mPlayer);
				startActivity(intent);
			}
		});

		//点击取消
		(contentView.findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 礼物列表为空时请求服务器获取礼物列表，成功后跳转到赠送礼物界面
	 */
	private void requestGiftTypes()
	{
		showProgressDialog("正在获取礼物列表...", null);
		HttpGetGiftList.runTask(false,new HttpRequestBaseTask.OnHttpRequestListener<List<ModelGift>>() {
			@Override
			public void responseSuccess(List<ModelGift> gifts) {
				if (isFinishing())
				{
					return;
				}
				dismissProgressDialog();
				// Replaces the cached gift list, so later gift clicks go straight to the gift
				// screen.
				GlobalManager.getInstance().getGifts().clear();
				GlobalManager.getInstance().getGifts().addAll(gifts);
				Intent intent=new Intent(mActivityFrame,ActivitySendGift.class);
				intent.putExtra("user",mPlayer);
				startActivity(intent);
			}

			@Override
			public void responseSuccess(List<ModelGift> result, HttpRequestBaseTask<List<ModelGift>> task) {

			}

			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object tag) {
				dismissProgressDialog();
			}
		});
	}


	private HttpAddBlackList mHttpAddBlackList;
	/**
	 * 用户点击拉入黑名单
	 */
	public void startAddToBlackList(final int userId)
	{
		// Cancelling the progress dialog nulls the stored task. The identity checks below then
		// ignore its late response.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpAddBlackList = null;
			}
		});
		mHttpAddBlackList = HttpAddBlackList.runTask(true,userId,
				0,0,0,new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {

			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				//把好友加入本地黑名单
				GlobalManager.getInstance().addToBlackList(userId);

				if (isFinishing()) {
					return;
				}
				if (mHttpAddBlackList != task) {
					return;
				}
				dismissProgressDialog();

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
						"" + result, "知道了", null, true);
			}

			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object tag) {
				if (isFinishing())
				{
					return;
				}
				// The failure tag is compared with the stored task by identity, the same way the
				// success path compares task.
				if (tag!= mHttpAddBlackList)
				{
					return;
				}
				dismissProgressDialog();
				if (httpFailed!=null && httpFailed.getValue()!=null && httpFailed.getValue().length()>0)
				{
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							httpFailed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object tag) {
				if (isFinishing()) {
					return;
				}
				if (tag != mHttpAddBlackList) {
					return;
				}
				dismissProgressDialog();
				if (e != null) {
					try {
						// The message shows the exception's class, not its text.
						String msg = "发送失败," + e.getClass();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
								msg, "知道了", null, true);
					} catch (Exception exp) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 显示举报用户的对话框
	 */
	private void showReportDialog()
	{
		final Dialog dialog=new Dialog(mActivityFrame,R.style.dialog_1);
		View contentView=LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_report_user,null);
		int dialogWidth=MethodsUtil.getScreenWidth()-(int)(40* MethodsUtil.getScreenDensity());
		dialog.addContentView(contentView,new ViewGroup.LayoutParams(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);

		TextView tvTitle=(TextView)contentView.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

		final View ll1=contentView.findViewById(R.id.ll1);
		final View ll2=contentView.findViewById(R.id.ll2);
		final EditText etReason=(EditText)contentView.findViewById(R.id.etContent2);
		etReason.setBackgroundResource(BusinessUtil.getInputBg());
		final ImageView ivState1=(ImageView)contentView.findViewById(R.id.ivState1);
		final ImageView ivState2=(ImageView)contentView.findViewById(R.id.ivState2);
		ivState1.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
		ivState2.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());

		ll1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The two reasons act as a radio pair: selecting one clears the other.
				ivState1.setSelected(true);
				ivState2.setSelected(false);
			}
		});

		ll2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ivState1.setSelected(false);
				ivState2.setSelected(true);
			}
		});

		//点击取消按钮
		Button buttonOne=(Button)contentView.findViewById(R.id.buttonOne);
		//点击确定按钮
		Button buttonTwo=(Button)contentView.findViewById(R.id.buttonTwo);
		buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		buttonTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// A reason must be chosen. The second option requires typed text; the first sends
				// a fixed reason string instead of the input.
				if (!ivState1.isSelected() && !ivState2.isSelected())
				{
					MethodsUtil.showToast("请选择举报原因");
					return;
				}
				String content=etReason.getText().toString().trim();
				if (ivState2.isSelected())
				{
					if (content.length()==0)
					{
						MethodsUtil.showToast("请输入举报原因");
						return;
					}
				}else
				{
					content="网编";
				}

				dialog.dismiss();
				startReportUserRequest(content);
			}
		});

		dialog.show();
	}

	private HttpReportUser mHttpReportUser;

	/**
	 * 用户点击确定，点击举报
	 */
	private void startReportUserRequest(String content)
	{
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpReportUser = null;
			}
		});
		// Same cancel and staleness scheme as startAddToBlackList: only the task still stored in
		// mHttpReportUser may close the progress dialog or show a result.
		mHttpReportUser = HttpReportUser.runTask(content,mPlayer.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {

			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if (isFinishing()) {
					return;
				}
				if (mHttpReportUser != task) {
					return;
				}
				dismissProgressDialog();

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
						"" + result, "知道了", null, true);
			}

			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object tag) {
				if (isFinishing())
				{
					return;
				}
				if (tag!= mHttpReportUser)
				{
					return;
				}
				dismissProgressDialog();
				if (httpFailed!=null && httpFailed.getValue()!=null && httpFailed.getValue().length()>0)
				{
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							httpFailed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object tag) {
				if (isFinishing()) {
					return;
				}
				if (tag != mHttpReportUser) {
					return;
				}
				dismissProgressDialog();
				if (e != null) {
					try {
						String msg = "发送失败," + e.getClass();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
								msg, "知道了", null, true);
					} catch (Exception exp) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 消息长按时显示操作菜单
	 * location为消息View在屏幕上的左上角坐标，w为其宽度
	 */
	public void showMessageOpDialog(final EMChatMessage message, final int[] location, final int w)
	{
		// Only TEXT and IMAGE messages get the long-press menu; other types return silently.
		if (!message.getMsgType().equals("TEXT") && !message.getMsgType().equals("IMAGE"))
		{
			return;
		}
		final Dialog dialog=new Dialog(mActivityFrame,R.style.dialog_4);
		View contentView=getLayoutInflater().inflate(R.layout.yt_view_dialog_chat_msg_op,null);
		dialog.setContentView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
		params.gravity= Gravity.LEFT| Gravity.TOP;
		// The menu is centred 60 dp left of the bubble's midpoint and 75 dp above its top.
		// Example: density 3, left 100, width 400 and top 600 give x = 100 + 200 - 180 = 120 and y
		// = 600 - 225 = 375.
		params.x= (int) (location[0]+w/2-60* MethodsUtil.getScreenDensity());
		params.y= (int) (location[1]-75* MethodsUtil.getScreenDensity());
		TextView tvCopy=(TextView)contentView.findViewById(R.id.tvCopy);
		if (message.getMsgType().equals("IMAGE"))
		{
			tvCopy.setVisibility(View.GONE);
		}
		tvCopy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("content", "" + message.getContent()));
				MethodsUtil.showToast("已复制");
			}
		});

		TextView tvDel=(TextView)contentView.findViewById(R.id.tvDel);
		tvDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Deletes from storage by id first, then from the shown list by object.
				mMessageDao.delete(message.getId());
				mdatas.remove(message);
				adapter.notifyDataSetChanged();
				MethodsUtil.showToast("已删除");
			}
		});

		TextView tvWithdraw=(TextView)contentView.findViewById(R.id.tvWithdraw);
		tvWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// A false return leaves the message untouched and shows a network hint. On success
				// the withdraw flag is saved through the DAO and redrawn.
				boolean isSuccess= UserManager.getInstance().sendWithdrawMsg(mPlayer,message);
				if (!isSuccess)
				{
					MethodsUtil.showToast("撤回失败，请检查网络");
					return;
				}
				message.setWithdraw(1);
				mMessageDao.update(message);
				adapter.notifyDataSetChanged();
			}
		});

		// Withdraw is made visible only for the current user's own messages sent under 120,000 ms
		// ago. Example: sent 119 s ago shows it, 121 s ago does not.
		ModelUserInfo userInfo=AccountManager.getInstance().getUserInfo();
		if (userInfo!=null && message.getFromAccount().equals(""+userInfo.getId()))
		{
			//120秒内的消息才能撤回（单位毫秒）
			if (System.currentTimeMillis()-message.getTimestamp()<1000*120)
			{
				tvWithdraw.setVisibility(View.VISIBLE);
			}
		}
		dialog.show();
	}

	//从本地相册选择图片
	public void selectPicFromLocal()
	{
		int permission=checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		if(permission== PackageManager.PERMISSION_GRANTED)
		{
			// With storage permission on API 29 the system document picker is used; other API
			// levels use the in-app picker, which is capped at 9 images. Without the permission
			// the document picker is used. The two paths return under different request codes.
			if (BusinessUtil.getSdkInt()==29)
			{
				try
				{
					Intent intent2 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent2.setType("image/*");
					//多选
					intent2.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					intent2.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent2, REQUEST_SELECT_PHOTO);
				}catch (Exception e)
				{
					e.printStackTrace();
					MethodsUtil.showToast("无法打开图片选择器");
				}
			}else
			{
				Intent intent1 = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
				intent1.putExtra("limit", 9);
				intent1.putExtra("fromChat", 1);
				intent1.putExtra("noTakePicture", true);
				startActivityForResult(intent1, REQUEST_CODE_LOCAL_IMAGE);
			}
		}else
		{
			try
			{
				Intent intent2 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent2.setType("image/*");
				//多选
				intent2.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				intent2.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent2, REQUEST_SELECT_PHOTO);
			}catch (Exception e)
			{
				e.printStackTrace();
				MethodsUtil.showToast("无法打开图片选择器");
			}
		}
	}

	//开启一个拍照程序
	public void selectPicFromCamera()
	{
		//拍照图片的保存路径
		String fileName = System.currentTimeMillis() + "tempTakePhoto.jpg";
		// The app-specific pictures directory is used, falling back to a Pictures folder in
		// internal files when external storage is unavailable. The file name is prefixed with the
		// current millis so that captures do not overwrite each other.
		File vFile=MyApp.mInstance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (vFile==null)
		{
			vFile=new File(MyApp.mInstance.getFilesDir(),"Pictures");
		}
		if (!vFile.exists())
		{
			vFile.mkdirs();
		}
		File file = new File(vFile,fileName);
		try
		{
			//Android7.0以后，必须是获取FileProvider的Uri
			mTakePhotoUri = FileProvider.getUriForFile(MyApp.mInstance,(MyApp.mInstance.getPackageName() + ".fileprovider"),file);
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
					"拍照失败\n" + e.getMessage(), "知道了", null, true);
			return;
		}

		// The grant flags let the camera app read and write through the FileProvider Uri. A
		// missing camera app ends in a toast instead of a crash.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//加上URI使用权限
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
		try
		{
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}catch (Exception e)
		{
			e.printStackTrace();
			MethodsUtil.showToast("没有找到可用的相机应用");
		}
	}

	//发送图片，先确认图片文件存在
	private void sendPicture(String path)
	{
		// A null path or a missing file stops with a toast before any account checks run.
		if (path==null)
		{
			MethodsUtil.showToast("没有找到图片对应的文件");
			return;
		}
		File file=new File(path);
		if (!file.exists())
		{
			file.delete();
			MethodsUtil.showToast("选择的文件不存在");
			return;
		}

		if (!BusinessUtil.isBindAccount()) {
			// When logged out, copies made in the private cache directory are deleted so they do
			// not pile up. Files outside that directory are left alone.
			if (path.startsWith(ConstantsUtil.IMAGE_CACHE_DIR))
			{
				file.delete();
			}
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
					"\n你已经退出了登录\n", "知道了",
					null, true);
			return;
		}

		if (UserManager.getInstance().getLoginFailedMsg()!=null)
		{
			String msg=UserManager.getInstance().getLoginFailedMsg();
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
					msg, "知道了", null, true);
			return;
		}
		// sendImageMsg returns the outgoing message, which is shown immediately, the same as text
		// messages.
		EMChatMessage chatMessage=UserManager.getInstance().sendImageMsg(mPlayer,path);
		mdatas.add(chatMessage);
		adapter.notifyDataSetChanged();
		listView.setSelection(mdatas.size()-1);
	}

	@Override
	public void onBackPressed()
	{
		// The first Back press collapses the image panel; only a second press leaves the screen.
		if (llTakePicture.getVisibility()==View.VISIBLE)
		{
			llTakePicture.setVisibility(View.GONE);
			llPicture.setVisibility(View.GONE);
		}else
		{
			super.onBackPressed();
		}
	}

	//30秒内有新图片且未提示过时，弹出提示可直接发送该图片
	private void showMaySendImagePromptDialog()
	{
		// An image from the last 30 s is offered once. It is skipped if it cannot be decoded or
		// equals the last path offered. The path is stored before the dialog shows, so reopening
		// the panel will not offer it again.
		String path=BusinessUtil.queryLastImageIn30Second();
		if (path!=null)
		{
			Bitmap bitmap=BitmapFactory.decodeFile(path);
			if (bitmap==null || path.equals(PreferencesUtil.getInstance(mActivityFrame).getString("maySendImagePath")))
			{
				return;
			}
			PreferencesUtil.getInstance(mActivityFrame).putString("maySendImagePath",path);

			final Dialog dialog=new Dialog(mActivityFrame,R.style.dialog_4);
			LayoutInflater inflater=LayoutInflater.from(mActivityFrame);
			View contentView=inflater.inflate(R.layout.yt_view_dialog_may_send_image_prompt,null);
			dialog.addContentView(contentView ,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

			contentView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					llTakePicture.setVisibility(View.GONE);
					llPicture.setVisibility(View.GONE);
					sendPicture(path);
				}
			});

			ImageView imageView=(ImageView) contentView.findViewById(R.id.ivImage);
			imageView.setImageBitmap(bitmap);

			int[] position=new int[2];
			btnAdd.getLocationOnScreen(position);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			// Places the preview above the add button. Example at density 2: button top 1800 and
			// status bar 50 give y = 1800 - 310 - 50 = 1440, and on a 1080 px screen x = 1080 -
			// 210 = 870.
			lp.y=(int)(position[1]- 155* MethodsUtil.getScreenDensity()-MethodsUtil.getStatusBarHeight(mActivityFrame));
			lp.x=(int)( MethodsUtil.getScreenWidth()-105* MethodsUtil.getScreenDensity());
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * 键盘弹出时按可见高度裁剪背景图，visibleHeight为0时恢复完整背景
	 */
	public void setBgImage(int visibleHeight)
	{
		try
		{
			// setBackground needs API 16, and nothing happens without a global background
			// drawable. A visible height of 0 restores the full drawable.
			if (BusinessUtil.getSdkInt()>=16 && GlobalManager.getInstance().getBgDrawable()!=null)
			{
				if (visibleHeight==0)
				{
					llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
				}else
				{
					// Once a crop exists it is reused for every later keyboard show, whatever
					// visible height is passed.
					if (mRootBgDrawable!=null)
					{
						llRoot.setBackground(mRootBgDrawable);
						return;
					}
					Bitmap bitmap=((BitmapDrawable)GlobalManager.getInstance().getBgDrawable()).getBitmap();
					if (bitmap!=null)
					{
						if (llRootHeight==0)
						{
							llRootHeight= MethodsUtil.getScreenHeight();
						}
						// Keeps the top rows of the bitmap in proportion to the visible part of
						// the root. Example: a 1920 px bitmap, root 1800 and visible 1100 give
						// 1100 × 1920 / 1800 = 1173 rows. A drawable that is not a BitmapDrawable
						// throws and is caught below.
						int y=(int)(visibleHeight*bitmap.getHeight()*1.0/llRootHeight);
						bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),y);
						mRootBgDrawable=new BitmapDrawable(MyApp.mInstance.getResources(),bitmap);
						llRoot.setBackground(mRootBgDrawable);
					}
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 重新编辑撤回的消息
	 */
	public void reeditWithdrawMsg(EMChatMessage message)
	{
		if (message.getContent()!=null)
		{
			// Puts the withdrawn text back into the input with the cursor at the end. The text
			// watcher then swaps in the send button.
			etContent.setText(message.getContent());
			etContent.setSelection(etContent.getText().toString().length());
		}
	}

	/**
	 * 删除消息
	 */
	public void deleteMsg(EMChatMessage message)
	{
		// Same removal as the long-press delete, without the toast.
		mMessageDao.delete(message.getId());
		mdatas.remove(message);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==RC_PERMISSION_TAKE_PHOTO)
		{
			// A denied camera permission leads to a dialog that opens this app's system settings
			// page.
			int permission= checkSelfPermission(Manifest.permission.CAMERA);
			if(permission!=PackageManager.PERMISSION_GRANTED)
			{
				String message = "\n"+getString(R.string.app_name) + "需要获取相机权限才能使用拍照功能。\n\n请点击下个界面中的\"权限\"开启相机权限后再试。\n";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message,
						"去设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.parse("package:" + getPackageName());
								intent.setData(uri);
								startActivity(intent);
							}
						}, "取消", null, false);
				return;
			}
			selectPicFromCamera();
		}else if (requestCode==RC_PERMISSION_SELECT_PHOTO)
		{
			// Called whatever the result, because selectPicFromLocal falls back to the document
			// picker when permission is missing.
			selectPicFromLocal();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode== RESULT_OK && requestCode== REQUEST_CODE_CAMERA )
		{
			llTakePicture.setVisibility(View.GONE);
			llPicture.setVisibility(View.GONE);
			//拍照图片复制到私有缓存目录后发送
			String path=ConstantsUtil.IMAGE_CACHE_DIR + "im"+System.currentTimeMillis()+".jpg";
			// The captured file is copied from the FileProvider Uri into a timestamped cache file,
			// and that copy is sent.
			FileUtil.writeUriToPrivateFile(mTakePhotoUri, path);
			sendPicture(path);
		}
		else if(resultCode== RESULT_OK && requestCode== REQUEST_CODE_LOCAL_IMAGE)
		{
			llTakePicture.setVisibility(View.GONE);
			llPicture.setVisibility(View.GONE);
			// The in-app picker returns paths under selectedImages. Each send is delayed by 300 ms
			// per position, so three images go at 0, 300 and 600 ms, in order.
			List<String> list= (List<String>) data.getSerializableExtra("selectedImages");
			int ms=0;
			for (String item : list)
			{
				Message message=mHandler.obtainMessage(HANDLER_MESSAGE_SEND_IMAGE);
				message.obj=item;
				mHandler.sendMessageDelayed(message,ms*300);
				ms++;
			}
		}else if (resultCode== RESULT_OK && requestCode== REQUEST_SELECT_PHOTO)
		{
			llTakePicture.setVisibility(View.GONE);
			llPicture.setVisibility(View.GONE);
			List<Uri> uris=new ArrayList<>();
			//多选
			if (data.getClipData()!=null)
			{
				// Multi-select results come in ClipData and a single pick in getData. Null Uris
				// are skipped.
				ClipData clipData=data.getClipData();
				int count=clipData.getItemCount();
				for (int i=0;i<count;i++)
				{
					Uri uri=clipData.getItemAt(i).getUri();
					if (uri!=null)
					{
						uris.add(uri);
					}
				}
			}else if (data.getData()!=null)
			{
				uris.add(data.getData());
			}

			List<String> list=new ArrayList<>();
			int i=0;
			int ms=0;
			for (Uri uri : uris)
			{
				//复制文件到私有目录
				String path = ConstantsUtil.IMAGE_CACHE_DIR + "chat" + System.currentTimeMillis() + "_" + (i++) + ".jpg";
				// Each Uri is copied to a private cache file whose name ends in a running index,
				// such as chat<millis>_0.jpg and chat<millis>_1.jpg, so copies made in the same
				// millisecond do not collide.
				FileUtil.writeUriToPrivateFile(uri, path);
				list.add(path);
			}
			for (String item : list)
			{
				Message message=mHandler.obtainMessage(HANDLER_MESSAGE_SEND_IMAGE);
				message.obj=item;
				mHandler.sendMessageDelayed(message,ms*300);
				ms++;
			}
		}
	}
}
