/*
 * Holds process-wide app state as one lazily created singleton: reader and playback settings,
 * cached lists, blacklist data, message flags and background drawables. Its constructor does the
 * one-time startup work. It reads the channel from manifest meta-data, registers headset and
 * media-button receivers, records the first install date, time and version in preferences, posts
 * the app-status request, loads the skin background and creates notification channels. Audio
 * methods manage two MediaPlayers, a background-music player and a muted looping player with a
 * 20-minute timeout, and their delayed work is posted to one Handler. Blacklist methods keep an
 * in-memory list and a preferences copy keyed by user id.
 */
package com.soltenor.ytnovel.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetAppStatus;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.model.ModelBanTopicReply;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookType;
import com.soltenor.ytnovel.model.ModelGift;
import com.soltenor.ytnovel.model.ModelMessagePrivate;
import com.soltenor.ytnovel.model.ModelNovelTag;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicBlackList;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.receivers.HeadsetPlugReceiver;
import com.soltenor.ytnovel.receivers.MediaKeyEventReceiver;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PackageUtil;
import com.soltenor.ytnovel.util.PreferencesBlackListUtil;
import com.soltenor.ytnovel.util.PreferencesPolyphoneUtil;
import com.soltenor.ytnovel.util.PreferencesRemarkUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every caller shares the instance from getInstance, and the getters return the fields themselves
 * rather than copies, so a change a caller makes to a returned list is seen by all other callers.
 */
public class GlobalManager {

    /**
     * Assigned under the class lock in getInstance, so the constructor's startup side effects run
     * once per process.
     */
    private static GlobalManager instance = null;

    public static final String WINXIN_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WINXIN_APP_SECRET="YOUR_WECHAT_APP_SECRET";
    
    /**
     * Kept so unRegisterMediaReceiver can pass the same component that registerMediaReceiver
     * registered.
     */
    private ComponentName mediaKeyEventReceiver;
    private HeadsetPlugReceiver headsetPlugReceiver;

    private IWXAPI wxapi;
    
    
 	

	/**
	 * Live list handed out by getActivitys; no method in this class adds to it.
	 */
	private List<ActivityFrame> mActivitys = new ArrayList<ActivityFrame>();
	
	
	private List<ModelBookType> mBookTypes = new ArrayList<ModelBookType>();
	
	private List<ModelNovelTag> mNovelTags = new ArrayList<ModelNovelTag>();
	
	/**
	 * True when the stored or fetched app status equals 1; read through isAppAudit, which also
	 * compares install and running versions.
	 */
	private boolean appAudit;

	private int versionCode;
	
	
	/**
	 * First-launch date in yyyy-MM-dd form, persisted under installDate; the usage tick compares
	 * today's date with it.
	 */
	private String installDate;
	
	
	/**
	 * First-launch time in epoch milliseconds, persisted under installTime.
	 */
	private long installTime;
	
	
	private List<ModelTopicType> mTopicTypes = new ArrayList<ModelTopicType>();
	
	private List<ModelGift> mGifts = new ArrayList<ModelGift>();
	
	
	private List<ModelBanTopicReply> mBanTopicReplyIds = new ArrayList<ModelBanTopicReply>();


	private List<ModelVipPrice> mVipPrices = new ArrayList<ModelVipPrice>();

	private List<String> mVipRights = new ArrayList<String>();
	
	/**
	 * A set, so adding the same book id twice keeps one entry.
	 */
	private Set<String> mSelfBookUpdatedIds = new HashSet<String>();
	
	
	
	private String mChannelId;
	

	/**
	 * Posted once from the constructor to refresh appAudit from the server.
	 */
	private Runnable mCheckAppAuditRunnable;


	
	private int brightness;
	
	private boolean isReadingHighlight;
	
	private List<String> mMyCircleIds;
	
	private boolean exitCircle;

	private boolean circleCreated;
	
	private boolean circleEdited;
	
	private boolean circleFreezed;
	
	private List<ModelPlayer> topicAtUsers = new ArrayList<ModelPlayer>();


	private PowerManager.WakeLock mWakelock;
	private PowerManager mPowerManager;

	/**
	 * These flags hold raw ints; the matching is-getters report true only for exactly 1, and any
	 * other value reads as false.
	 */
	private int hasNewPrivateMessage;
	private int hasNewSystemMessage;
	private int hasNewNoticeMessage;
	
	/**
	 * Starts true until setShowKp changes it.
	 */
	private boolean showKp = true;
	
	private MediaPlayer mPlayer;
	/**
	 * 20 minutes in milliseconds: how long the muted player may run after its latest start.
	 */
	private static final long MAX_MUSIC_DURATION = 1200000L;
	private MediaPlayer mNoVolumePlayer;
	
	private List<ModelTopicBlackList> mTopicBlackListArray;
	
	private boolean userBebanned;
	
	private IUiListener mIUiListener;
	
	/**
	 * While true, startPLayBgMusic returns at once without touching either player.
	 */
	private boolean isPlayingSinglePrompt;
	
	private Drawable mBgDrawable;
	
	private Drawable mReaderBgDrawable;
	
	private Drawable mPlayerBgDrawable;
	
	private boolean jumpToPay;
	
	//pmd弹窗数据
	private ModelPaoMaDeng malePopBook;
	private ModelPaoMaDeng femalePopBook;
	private List<ModelPaoMaDeng> pmdBooks;
	private List<ModelBook> snsBooks;
	/**
	 * Filled from the remark preferences at construction; getRemarkUsers replaces a null map with
	 * an empty one.
	 */
	private HashMap<String, String> remarkUsers;
	
    private ModelRecommendChannel updateChannel;



	private Intent fromOutAppIntent;
	
	/**
	 * Copy of the polyphone preferences with every value turned into its string form.
	 */
	private HashMap<String, String> mPolyphoneHash;

	private GlobalManager() {


		LogUtil.writeLog("GdtUtil", "GlobalManager init");
		// Startup work below runs once, on the first getInstance call.
		initChannelId();
		registerHeadsetPlugReceiver();
		registerMediaReceiver();
		isReadingHighlight = BusinessUtil.isReadingHighlight();
		NetworkManager.getInstance(MyApp.mInstance).registerNetworkState();
		
		
		versionCode = PackageUtil.getVerCode(MyApp.mInstance);
		
		installDate = PreferencesUtil.getInstance(MyApp.mInstance).getString("installDate");
		// A zero-length stored date means first launch: today's date is stored, and later launches
		// read it back, so installDate keeps its first-run value.
		if(installDate.length() == 0){
			installDate = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
			PreferencesUtil.getInstance(MyApp.mInstance).putString("installDate", installDate);
		}


		installTime = PreferencesUtil.getInstance(MyApp.mInstance).getLong("installTime");
		// Same pattern as installDate, with a stored 0 treated as unset.
		if(installTime == 0) {
			installTime = System.currentTimeMillis();
			PreferencesUtil.getInstance(MyApp.mInstance).putLong("installTime", installTime);
		}


		// Records the version code of the first run only; isAppAudit compares it with the running
		// version.
		if(BusinessUtil.getInstallVersion() <= 0){
			BusinessUtil.setInstallVersion(versionCode);
		}
		
		// The default of 1 makes appAudit true before any server reply has been stored.
		int appStatus = PreferencesUtil.getInstance(MyApp.mInstance).getInt("appStatus", 1);
		appAudit = appStatus == 1;
		
		// 检查过审接口
		mCheckAppAuditRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Only a successful reply updates appAudit and persists it; exceptions and
				// failures keep the previous value. For example a reply of 0 sets appAudit false
				// and stores 0 for the next launch.
				HttpGetAppStatus.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {

					@Override
					public void responseSuccess(Integer response) {}

					@Override
					public void responseSuccess(Integer response, HttpRequestBaseTask<Integer> task) {
						appAudit = response == 1;
						PreferencesUtil.getInstance(MyApp.mInstance).putInt("appStatus", response);
					}

					@Override
					public void responseException(Exception e, Object obj) {}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object obj) {}
				});
			}
		};
		// mHandler is created by a field initializer, and initializers run before the constructor
		// body, so it already exists here although it is declared further down.
		mHandler.post(mCheckAppAuditRunnable);

		// Passing false makes the load skip when an earlier load was left unfinished; see
		// loadBgDrawable.
		loadBgDrawable(false);

		// The cast requires getAll to return a HashMap at runtime, otherwise it throws
		// ClassCastException.
		remarkUsers = (HashMap<String, String>) PreferencesRemarkUtil.getInstance(MyApp.mInstance).getAll();

		mPolyphoneHash = new HashMap<String, String>();
		Map<String, ?> keys = PreferencesPolyphoneUtil.getInstance(MyApp.mInstance).getKeys();
		for (String key : keys.keySet()) {
			mPolyphoneHash.put(key, keys.get(key) + "");
		}


		// 区分通知音频控制
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
			// NotificationChannel exists only from API 26, so older devices skip this block.
			createNotificationChannel("txtControl", "文本朗读控制",
					NotificationManager.IMPORTANCE_LOW);
			createNotificationChannel("audioControl", "有声播放控制",
					NotificationManager.IMPORTANCE_LOW);
			createNotificationChannel("chat", "私信聊天",
					NotificationManager.IMPORTANCE_HIGH);
		}
		// 无声字音音频定时自动停止逻辑
		noVolumeMusicTimeOut = new Runnable() {

			@Override
			public void run() {
				// Polls once a second while the muted player exists. For example, if the player
				// started at time t, the check keeps rescheduling until t + 1,200,000 ms and then
				// releases the player. A null player ends the loop without rescheduling.
				if (mNoVolumePlayer == null) {
					return;
				}
				if (System.currentTimeMillis() - lastStartnoVolumeMusicTime < MAX_MUSIC_DURATION) {
					mHandler.postDelayed(this, 1000);
				} else {
					releaseNoVolumeMusic();
				}
			}
		};
	}

	/**
	 * Double-checked: the unlocked test avoids locking after creation, and the second test inside
	 * the lock stops two first callers from both constructing. The first call must come from a
	 * thread with a Looper, because the no-argument Handler field binds to the constructing
	 * thread's Looper.
	 */
	public static GlobalManager getInstance() {

		if (null == instance) {
			synchronized (GlobalManager.class) {
				if (null == instance) {
					instance = new GlobalManager();
				}
			}
		}
		return instance;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	public String getChannelId() {
		return mChannelId;
	}
	
	public void setChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}
	
	/**
	 * Reads the channel from application meta-data; if the package lookup throws, mChannelId stays
	 * null.
	 */
	private void initChannelId() {
		try {
			ApplicationInfo appInfo = MyApp.mInstance.getPackageManager()
			        .getApplicationInfo(MyApp.mInstance.getPackageName(),
			                PackageManager.GET_META_DATA);
			this.mChannelId = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
	}
	
	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public boolean isReadingHighlight() {
		return isReadingHighlight;
	}

	public void setReadingHighlight(boolean isReadingHighlight) {
		this.isReadingHighlight = isReadingHighlight;
	}
	
	/**
	 * Builds the component on each call and stores it for unRegisterMediaReceiver; nothing is
	 * registered if the audio service is unavailable.
	 */
	public void registerMediaReceiver() {
		mediaKeyEventReceiver = new ComponentName(MyApp.mInstance.getPackageName(),
		        MediaKeyEventReceiver.class.getName());
		AudioManager audioMgr = (AudioManager) MyApp.mInstance
		        .getSystemService(Context.AUDIO_SERVICE);
		if (audioMgr != null) {
			audioMgr.registerMediaButtonEventReceiver(mediaKeyEventReceiver);
		}
	}
	
	public void unRegisterMediaReceiver() {
		AudioManager audioMgr = (AudioManager) MyApp.mInstance
		        .getSystemService(Context.AUDIO_SERVICE);
		if (audioMgr != null) {
			audioMgr.unregisterMediaButtonEventReceiver(mediaKeyEventReceiver);
		}
	}
		
	/**
	 * unregisterReceiver removes every filter registered for that receiver, so this one call ends
	 * both headset registrations.
	 */
	public void unRegisterHeadsetPlugReceiver() {
            MyApp.mInstance.unregisterReceiver(headsetPlugReceiver);
	}
	
	/**
	 * One receiver serves both the wired plug and the Bluetooth headset connection broadcasts.
	 * Each registration has its own try, so a failure in the first still lets the second run.
	 */
	public void registerHeadsetPlugReceiver() {
	    headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		try {
		    MyApp.mInstance.registerReceiver(headsetPlugReceiver, intentFilter);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		intentFilter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		try {
		    MyApp.mInstance.registerReceiver(headsetPlugReceiver, intentFilter);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Created and registered on first use; later calls return the same handle.
	 */
	public IWXAPI getWxapi() {
		
		if(wxapi == null){
			wxapi = WXAPIFactory.createWXAPI(MyApp.mInstance, WINXIN_APP_ID,false);
			wxapi.registerApp(WINXIN_APP_ID);
		}

		return wxapi;
	}
	
	public List<ActivityFrame> getActivitys(){
		
		return this.mActivitys;
	}

	/**
	 * Returns false whenever the version recorded at first run differs from the running one, for
	 * example first installed as 5 and now running 6, whatever the server status. Otherwise it
	 * returns the stored flag.
	 */
	public boolean isAppAudit(){
		if(BusinessUtil.getInstallVersion() !=  GlobalManager.getInstance().getVersionCode()){
			return false;
		}
		return appAudit;
	}
	
	public void setAppAudit(boolean appAudit) {
		
		this.appAudit = appAudit;
	}
	
	public String getInstallDate() {
		
		return installDate;
	}
	
	public long getInstallTime() {
		return installTime;
	}
	
	/**
	 * Returns the live shared list; callers fill and read it in place.
	 */
	public List<ModelBookType> getBookTypes() {
		return mBookTypes;
	}


	public List<ModelTopicType> getTopicTypes() {
		return mTopicTypes;
	}

	public void setTopicTypes(List<ModelTopicType> mTopicTypes) {
		this.mTopicTypes = mTopicTypes;
	}

	public boolean isHasNewPrivateMessage() {
		return hasNewPrivateMessage == 1;
	}

	public void setHasNewPrivateMessage(int hasNewPrivateMessage) {
		this.hasNewPrivateMessage = hasNewPrivateMessage;
	}

	public boolean isHasNewSystemMessage() {
		return hasNewSystemMessage == 1;
	}

	public void setHasNewSystemMessage(int hasNewSystemMessage) {
		this.hasNewSystemMessage = hasNewSystemMessage;
	}


	public boolean isHasNewNoticeMessage() {
		return hasNewNoticeMessage == 1;
	}

	public void setHasNewNoticeMessage(int hasNewNoticeMessage) {
		this.hasNewNoticeMessage = hasNewNoticeMessage;
	}

	public List<ModelNovelTag> getNovelTags() {
		return mNovelTags;
	}

	public void setNovelTags(List<ModelNovelTag> mNovelTags) {
		this.mNovelTags = mNovelTags;
	}

	public List<String> getMyCircleIds() {
		return mMyCircleIds;
	}

	public void setMyCircleIds(List<String> mMyCircleIds) {
		this.mMyCircleIds = mMyCircleIds;
	}

	public boolean isExitCircle() {
		return exitCircle;
	}

	public void setExitCircle(boolean exitCircle) {
		this.exitCircle = exitCircle;
	}

	public boolean isCircleCreated() {
		return circleCreated;
	}

	public void setCircleCreated(boolean circleCreated) {
		this.circleCreated = circleCreated;
	}

	public boolean isCircleEdited() {
		return circleEdited;
	}

	public void setCircleEdited(boolean circleEdited) {
		this.circleEdited = circleEdited;
	}

	public boolean isCircleFreezed() {
		return circleFreezed;
	}

	public void setCircleFreezed(boolean circleFreezed) {
		this.circleFreezed = circleFreezed;
	}

	/**
	 * The lock is created once and is not reference counted, so repeated calls need no matching
	 * releases; each acquire carries a 120,000 ms (2-minute) timeout. Any exception is printed and
	 * swallowed.
	 */
	public void acquireWakeLock() {
		try {
			if (mWakelock == null) {
				mPowerManager = (PowerManager) MyApp.mInstance.getSystemService(Context.POWER_SERVICE);
				if (mPowerManager != null) {
					mWakelock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":writeNovel");
					mWakelock.setReferenceCounted(false);
				}
			}
			mWakelock.acquire(120000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound to the Looper of the thread that builds the singleton, so every runnable posted below
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable noVolumeMusicTimeOut;
	private long lastStartnoVolumeMusicTime;
	/**
	 * Chooses the player in this order: the user's music file when background music is enabled,
	 * then the bundled muted track when the online config defaultBgMusic is 1, then none. It
	 * reuses an existing player, and it always releases the muted player first.
	 */
	public void startPLayBgMusic() {
		if (isPlayingSinglePrompt) return;

		releaseNoVolumeMusic();

		if(mPlayer == null && BusinessUtil.playBgMusic()) {
			String mBgMusicPath = BusinessUtil.getBgMusicPath();
			if (FileUtil.isFileExist(mBgMusicPath)) {
				mPlayer = new MediaPlayer();
				try {
					mPlayer.setLooping(true);
					mPlayer.setDataSource(mBgMusicPath);
					// The stored volume is a percentage; for example 40 becomes 0.4f for both
					// channels.
					float volume = (float)(BusinessUtil.bgMusicVolume() / 100.0);
					mPlayer.setVolume(volume, volume);
					// prepare is synchronous, so the start call at the end can run immediately.
					mPlayer.prepare();

					// Posted so the one-time notice dialog shows after this call returns, on the
					// Handler's thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							promptBgMusic();
						}
					});
				} catch (IllegalArgumentException e) {
					// Any setup failure leaves mPlayer null, so the fallback below still gets its
					// chance.
					e.printStackTrace();
					mPlayer = null;
				} catch (SecurityException e) {
					e.printStackTrace();
					mPlayer = null;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mPlayer = null;
				} catch (IOException e) {
					e.printStackTrace();
					mPlayer = null;
				}
			}
		}
		if(mPlayer == null){
			String sessionValue = OnlineConfigManager.getConfigParams(MyApp.mInstance, "defaultBgMusic");
			if (sessionValue.equals("1")) {
				// The fallback track loops at zero volume.
				mPlayer = MediaPlayer.create(MyApp.mInstance, R.raw.music);
				mPlayer.setLooping(true);
				mPlayer.setVolume(0F, 0F);
			}
		}
		// The isPlaying check avoids restarting a player that is already running.
		if(mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}
	
	/**
	 * Pauses, resets and releases, then nulls the field so the next startPLayBgMusic builds a new
	 * player.
	 */
	public void releaseBgMusic() {
		if(mPlayer != null) {
			if(mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}
	/**
	 * Each call restarts the 20-minute window: it refreshes the timestamp, reschedules the timeout
	 * check one second out, and releases any previous muted player before starting a new one.
	 */
	public void playNoVolumeMusic() {
		lastStartnoVolumeMusicTime = System.currentTimeMillis();
		mHandler.removeCallbacks(noVolumeMusicTimeOut);
		mHandler.postDelayed(noVolumeMusicTimeOut, 1000);
		if (mNoVolumePlayer != null) {
			mNoVolumePlayer.reset();
			mNoVolumePlayer.release();
			mNoVolumePlayer = null;
		}
		mNoVolumePlayer = MediaPlayer.create(MyApp.mInstance, R.raw.music1);
		mNoVolumePlayer.setLooping(true);
		mNoVolumePlayer.setVolume(0F, 0F);
		mNoVolumePlayer.start();
	}
	public void releaseNoVolumeMusic() {
		if (mNoVolumePlayer != null) {
			mNoVolumePlayer.reset();
			mNoVolumePlayer.release();
			mNoVolumePlayer = null;
		}
	}
	
	/**
	 * Applies the stored percentage to both channel gains, for example 25 gives 0.25; nothing
	 * happens when background music is off or no player exists.
	 */
	public void updateBgVolume(int volume){
		if(BusinessUtil.playBgMusic() && mPlayer!=null){
			float finalVolume = (float)(BusinessUtil.bgMusicVolume() / 100.0);
			mPlayer.setVolume(finalVolume, finalVolume);
		}
	}

	public List<ModelGift> getGifts() {
		return mGifts;
	}

	public Set<String> getSelfBookUpdatedIds() {
		return mSelfBookUpdatedIds;
	}

	public List<ModelBanTopicReply> getBanTopicReplyIds() {
		return mBanTopicReplyIds;
	}

	public List<ModelVipPrice> getVipPrices() {
		return mVipPrices;
	}

	public List<String> getVipRights() {
		return mVipRights;
	}

	public List<ModelTopicBlackList> getTopicBlackListArray() {
		return mTopicBlackListArray;
	}

	/**
	 * Rewrites the preferences copy from scratch: it clears them, then writes one true entry per
	 * user id. Duplicate ids collapse to a single key, and a null list leaves the preferences
	 * empty.
	 */
	public void setTopicBlackListArray(List<ModelTopicBlackList> mTopicBlackListArray) {
		this.mTopicBlackListArray = mTopicBlackListArray;
		PreferencesBlackListUtil.getInstance(MyApp.mInstance).clear();
		if(this.mTopicBlackListArray != null) {
			for(ModelTopicBlackList model:this.mTopicBlackListArray) {
				String key = model.getUserId() + "";
				PreferencesBlackListUtil.getInstance(MyApp.mInstance).putBoolean(key, true);
			}
		}
	}
	
	/**
	 * Returns the first entry with that user id, whatever its type, or null.
	 */
	public ModelTopicBlackList getBlacklist(int userId) {
		if(mTopicBlackListArray == null || mTopicBlackListArray.size() == 0)
			return null;
		for(ModelTopicBlackList model:mTopicBlackListArray) {
			if(model.getUserId() == userId)
				return model;
		}
		return null;
	}
	
	public void filterBlackListTopic(List<ModelTopic> list) {
		if(list == null || list.size() == 0)
			return;
		if(mTopicBlackListArray == null || mTopicBlackListArray.size() == 0)
			return;
		
		// Ids are joined as ,12,34, so contains(",12,") matches whole ids only; id 2 does not
		// match inside ,12,.
		String userIds = ",";
		String deviceIds = ",";
		for(ModelTopicBlackList model:mTopicBlackListArray) {
			if(model.getUserId() > 0) {
				userIds += (model.getUserId() + ",");
			}
			if(model.getDeviceId() != null && model.getDeviceId().length() > 0) {
				deviceIds += (model.getDeviceId() + ",");
			}
		}
		for (int i = 0; i < list.size()&&list.size()>=10; i++) {
			ModelTopic model = list.get(i);
			
			if(userIds.contains("," + model.getUserId() + ",")){
				// After a removal the next item shifts into index i, so i steps back to examine
				// it.
				list.remove(model);
				i--;
			}else if(deviceIds.contains("," + model.getDeviceId() + ",")) {
				list.remove(model);
				i--;
			}
		}
	}
	
	public void filterBlackListMessage(List<ModelMessagePrivate> list) {
		if(list == null || list.size() == 0)
			return;
		if(mTopicBlackListArray == null || mTopicBlackListArray.size() == 0)
			return;
		
		String userIds = ",";
		for(ModelTopicBlackList model:mTopicBlackListArray) {
			if(model.getUserId() > 0) {
				userIds += (model.getUserId() + ",");
			}
		}
		for (int i = 0; i < list.size()&&list.size()>=10; i++) {
			ModelMessagePrivate model = list.get(i);
			if(userIds.contains("," + model.getFromUserId() + ",")){
				list.remove(model);
				i--;
			}
		}
	}

	/**
	 * Writes the preference even when the in-memory list is null. An existing entry is reset to
	 * type 0, which isInBlackList counts as blocked; otherwise a new entry holding only the user
	 * id is appended.
	 */
	public void addToBlackList(int userId) {
		String key = userId + "";
		PreferencesBlackListUtil.getInstance(MyApp.mInstance).putBoolean(key, true);

		if(mTopicBlackListArray != null && userId > 0) {
			for (ModelTopicBlackList model : mTopicBlackListArray) {
				if (model.getUserId() == userId) {
					if (model.getType() != 0) {
						model.setType(0);
					}
					return;
				}
			}
			ModelTopicBlackList blackList = new ModelTopicBlackList();
			blackList.setUserId(userId);
			mTopicBlackListArray.add(blackList);
		}
	}

	/**
	 * Removes every entry with the id, not just the first; the i-- after a removal cancels the
	 * i++, so the shifted element is checked.
	 */
	public void removeFromBlackList(int userId) {
		String key = userId + "";
		PreferencesBlackListUtil.getInstance(MyApp.mInstance).remove(key);

		if (mTopicBlackListArray != null && mTopicBlackListArray.size() != 0 && userId > 0) {
			int i = 0;
			while (i < mTopicBlackListArray.size()) {
				ModelTopicBlackList model = mTopicBlackListArray.get(i);

				if (model.getUserId() == userId) {
					mTopicBlackListArray.remove(model);
					i--;
				}
				i++;
			}
		}
	}

	/**
	 * Only types 0 and 2 count as blocked. An entry of another type returns false here, although
	 * getBlacklist would still return it.
	 */
	public boolean isInBlackList(int userId) {
		if(mTopicBlackListArray == null || userId <= 0 || mTopicBlackListArray.size() == 0)
			return false;
		for (int i = 0; i < mTopicBlackListArray.size(); i++) {
			ModelTopicBlackList model = mTopicBlackListArray.get(i);
			if(model.getUserId() == userId) {
				if(model.getType() == 0 || model.getType() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	

	/**
	 * Queries the chat conversation store on each call; nothing is cached here.
	 */
	public boolean isHasNewImMessage() {
		return UserManager.getInstance().getConversationDao().hasUnreadMsg();
	}


	public boolean isUserBebanned() {
		return userBebanned;
	}

	public void setUserBebanned(boolean userBebanned) {
		this.userBebanned = userBebanned;
	}

	public Drawable getBgDrawable() {
		return mBgDrawable;
	}

	public void setBgDrawable(Drawable mBgDrawable) {
		this.mBgDrawable = mBgDrawable;
	}
	
	/**
	 * Acts only when the SkinBg preference is 2. loadSkinBgState is set to 1 before decoding and
	 * to 2 after, so a state left at 1 means an earlier load never finished. Automatic calls then
	 * skip, and only a manual call retries.
	 */
	public void loadBgDrawable(boolean isManual) {
	    if (PreferencesUtil.getInstance(MyApp.mInstance).getInt("SkinBg") != 2)
	        return;
	    if (PreferencesUtil.getInstance(MyApp.mInstance).getInt("loadSkinBgState") == 1 && !isManual)
	        return;
	    PreferencesUtil.getInstance(MyApp.mInstance).putInt("loadSkinBgState", 1);
        String bg_path = PreferencesUtil.getInstance(MyApp.mInstance).getString("SkinBgImagePath");
        // Four names map to bundled drawables; any other value is treated as a file path.
        if (bg_path.equals("default_bg_1")) {
            mBgDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.wn_bg_1);
        } else if (bg_path.equals("default_bg_2")) {
            mBgDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.wn_bg_2);
        } else if (bg_path.equals("default_bg_3")) {
            mBgDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.wn_bg_3);
        } else if (bg_path.equals("default_bg_4")) {
            mBgDrawable = MyApp.mInstance.getResources().getDrawable(R.drawable.wn_bg_4);
        } else {
            if (bg_path.length() > 0 && FileUtil.isFileExist(bg_path)) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // The first pass with inJustDecodeBounds reads only the dimensions; an unreadable
                // file leaves them non-positive and mBgDrawable unchanged.
                Bitmap bm = BitmapFactory.decodeFile(bg_path, opts);
                if (opts.outHeight > 0 && opts.outWidth > 0) {
                    // Downsamples by width. A 2160-pixel-wide image on a 1080-pixel screen gives
                    // 2160/1080+1 = 3, which the decoder rounds down to the power of two 2. The +1
                    // keeps narrow images at 1: 500/1080+1 = 1.
                    opts.inSampleSize = opts.outWidth / MethodsUtil.getScreenWidth() + 1;
                    opts.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeFile(bg_path, opts);
                    mBgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), bm);
                }
            }
        }
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("loadSkinBgState", 2);
	}
	
	/**
	 * Cached after the first successful decode. While the path is empty, missing or undecodable,
	 * the method returns null and tries the decode again on the next call.
	 */
	public Drawable getReaderBgDrawable() {
		if(mReaderBgDrawable != null) {
			return mReaderBgDrawable;
		}
		String mReaderBgPath = BusinessUtil.getReaderBgImagePath();
		if (mReaderBgPath.length() == 0) {
			return null;
		}
		File file = new File(mReaderBgPath);
		if(!file.exists()) {
			return null;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(mReaderBgPath, opts);
		if (opts.outHeight > 0 && opts.outWidth > 0) {
			opts.inSampleSize = opts.outWidth / MethodsUtil.getScreenWidth() + 1;
			opts.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(mReaderBgPath, opts);
			mReaderBgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), bm);
		}
		return mReaderBgDrawable;
	}
	
	public void setReaderBgDrawable(Drawable mReaderBgDrawable) {
		this.mReaderBgDrawable = mReaderBgDrawable;
	}
	
	/**
	 * Unlike the reader background, this decodes the whole file without sampling; the result stays
	 * cached until setPlayerBgDrawable replaces it.
	 */
	public Drawable getPlayerBgDrawable() {
		if(mPlayerBgDrawable != null)
			return mPlayerBgDrawable;
		String mPlayerBgPath = PreferencesUtil.getInstance(MyApp.mInstance).getString("playerBgImagePath");
		if(mPlayerBgPath.length() == 0) {
			return null;
		}
		File file = new File(mPlayerBgPath);
		if(!file.exists()) {
			return null;
		}
		mPlayerBgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), mPlayerBgPath);
		return mPlayerBgDrawable;
	}
	
	public void setPlayerBgDrawable(Drawable mPlayerBgDrawable) {
		this.mPlayerBgDrawable = mPlayerBgDrawable;
	}

	/**
	 * One listener is created lazily and shared by every share request. On completion it shows a
	 * dialog on the top activity if one is alive, otherwise a toast.
	 */
	public IUiListener getIUiListener() {
		if(mIUiListener == null) {
			mIUiListener = new IUiListener() {

				@Override
				public void onError(UiError error) {
					MethodsUtil.showToast("分享失败:"+error.errorMessage);
				}

				@Override
				public void onComplete(Object arg0) {
					ActivityFrame activity = BusinessUtil.getTopActivity();
					if(activity != null && !activity.isFinishing()) {
						DialogUtil.showOneButtonDialog(activity, "提示", "\n分享成功\n", "知道了", null, true);
					} else {
						MethodsUtil.showToast("分享成功");
					}
				}

				@Override
				public void onCancel() {
					MethodsUtil.showToast("你取消了分享");
				}

				@Override
				public void onWarning(int arg0) {}
			};
		}
		return mIUiListener;
	}

	public HashMap<String, String> getRemarkUsers() {
		if(remarkUsers == null) {
			remarkUsers = new HashMap<String, String>();
		}
		return remarkUsers;
	}
	
	/**
	 * The argument must be a HashMap at runtime, or the cast throws ClassCastException.
	 */
	public void setRemarkUsers(Map<String, ?> remarkUsers) {
		this.remarkUsers = (HashMap<String, String>)remarkUsers;
	}

	/**
	 * Called only inside the constructor's API 26 check, since NotificationChannel requires that
	 * level.
	 */
	private void createNotificationChannel(String id, String name, int importance) {
	    NotificationChannel channel = new NotificationChannel(id, name, importance);
	    NotificationManager notificationManager = (NotificationManager) MyApp.mInstance
	            .getSystemService(Context.NOTIFICATION_SERVICE);
	    if (notificationManager != null) {
	        notificationManager.createNotificationChannel(channel);
	    }
	}

	/**
	 * Shows the notice once per install, setting the promptBgMusic flag to 1 before the dialog.
	 * When there is no live top activity, the flag stays unset and the notice is tried again on a
	 * later start.
	 */
	private void promptBgMusic() {
		ActivityFrame activity = BusinessUtil.getTopActivity();
		if (activity != null && !activity.isFinishing()
				&& PreferencesUtil.getInstance(activity).getInt("promptBgMusic") != 1) {
			PreferencesUtil.getInstance(activity).putInt("promptBgMusic", 1);
		    DialogUtil.showOneButtonDialog(activity, "提示", "为了避免软件在后台自动停止朗读，已为你默认开启朗读背景音乐，可以在设置里更换和取消",
		            "知道了", null, true);
		}
	}

    public List<ModelPaoMaDeng> getPmdBooks() {
        return pmdBooks;
    }

    public void setPmdBooks(List<ModelPaoMaDeng> pmdBooks) {
        this.pmdBooks = pmdBooks;
    }

    public List<ModelBook> getSnsBooks() {
        return snsBooks;
    }

    public void setSnsBooks(List<ModelBook> snsBooks) {
        this.snsBooks = snsBooks;
    }

    public ModelPaoMaDeng getMalePopBook() {
		return malePopBook;
	}

	public void setMalePopBook(ModelPaoMaDeng malePopBook) {
		this.malePopBook = malePopBook;
	}

	public ModelPaoMaDeng getFemalePopBook() {
		return femalePopBook;
	}

	public void setFemalePopBook(ModelPaoMaDeng femalePopBook) {
		this.femalePopBook = femalePopBook;
	}

	public List<ModelPlayer> getTopicAtUsers() {
		return topicAtUsers;
	}

	public void setTopicAtUsers(List<ModelPlayer> topicAtUsers) {
		this.topicAtUsers = topicAtUsers;
	}
	
	public Intent getFromOutAppIntent() {
		return fromOutAppIntent;
	}

	public void setFromOutAppIntent(Intent fromOutAppIntent) {
		this.fromOutAppIntent = fromOutAppIntent;
	}

	public HashMap<String, String> getPolyphoneHash() {
		return mPolyphoneHash;
	}

	public boolean isPlayingSinglePrompt() {
		return isPlayingSinglePrompt;
	}

	public void setPlayingSinglePrompt(boolean isPlayingSinglePrompt) {
		this.isPlayingSinglePrompt = isPlayingSinglePrompt;
	}

	public ModelRecommendChannel getUpdateChannel() {
		return updateChannel;
	}

	public void setUpdateChannel(ModelRecommendChannel updateChannel) {
		this.updateChannel = updateChannel;
	}

	public boolean isJumpToPay() {
		return jumpToPay;
	}

	public void setJumpToPay(boolean jumpToPay) {
		this.jumpToPay = jumpToPay;
	}

	public boolean isShowKp() {
		return showKp;
	}

	public void setShowKp(boolean showKp) {
		this.showKp = showKp;
	}

	private Runnable mUseRunnable;
	/**
	 * Counts usage in the useTime preference, adding 3 per 3-second tick. A tick stops on the
	 * install date itself, and once the total would pass 480*60*60 = 1,728,000. A tick that
	 * returns early does not reschedule, so counting resumes only on the next startUseRunnable
	 * call.
	 */
	public void startUseRunnable() {
		if (mUseRunnable == null) {
			mUseRunnable = new Runnable() {
				@Override
				public void run() {
					String nowDate = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
					if (nowDate.equals(GlobalManager.getInstance().getInstallDate())) {
						return;
					}
					long time = PreferencesUtil.getInstance(MyApp.mInstance).getLong("useTime", 0) + 3l;
					if (time > 480 * 60 * 60l) {
						return;
					}
					PreferencesUtil.getInstance(MyApp.mInstance).putLong("useTime", time);

					mHandler.removeCallbacks(mUseRunnable);
					mHandler.postDelayed(this, 3 * 1000);
				}
			};
		}
		// Removing the pending tick first leaves only one tick queued when this is called
		// repeatedly.
		mHandler.removeCallbacks(mUseRunnable);
		mHandler.postDelayed(mUseRunnable, 3 * 1000);
	}

	/**
	 * Cancels the pending tick but keeps the runnable for reuse by startUseRunnable.
	 */
	public void removeUseRunnable() {
		if (mUseRunnable != null) {
			mHandler.removeCallbacks(mUseRunnable);
		}
	}

}
