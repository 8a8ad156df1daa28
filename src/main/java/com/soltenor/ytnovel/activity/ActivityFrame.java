/*
 * Base screen for plain Activity subclasses, registered in GlobalManager's activity list. onCreate
 * runs the seven abstract hooks in order and looks up optional title-bar and root views. onResume
 * reapplies brightness, title colour and background from shared settings whenever the screen
 * returns, and starts one coin refresh after a pay jump. onDestroy unregisters the instance and
 * destroys the banner in llAd and the ads stored through the setters. onActivityResult routes
 * Tencent login and share results to their listeners and resumes a pending APK install.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.tencent.tauth.Tencent;

public abstract class ActivityFrame extends Activity {
	protected ProgressDialog mProgressDialog;
	
	/**
	 * Set only in onCreate; superCreate leaves it null.
	 */
	protected ActivityFrame mActivityFrame;
	
	protected Button btnBack;
	protected TextView tvTitle;
	protected TextView btnRight;
	protected LinearLayout mLlTitle;
	/**
	 * Optional views; a null value means the layout lacks the id, and onResume checks for that
	 * before restyling.
	 */
	protected View llTitleBar;
	protected View llRoot;
	
	/**
	 * Express ad stored through setTtAd; onDestroy destroys it and clears the field.
	 */
	private TTNativeExpressAd ttAd;
	
	/**
	 * Last interstitial and express ads stored through their setters so onDestroy can destroy
	 * them.
	 */
	private UnifiedInterstitialAD lastGdtCpAd;
	private TTNativeExpressAd lastTtCpAd;
	
	public static final int ACTION_MANAGE_UNKNOWN_APP_SOURCES = 8873249;
	
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handleMyMessage(msg);
		}
	};
	
	protected void handleMyMessage(Message msg) {
	}
	
	/**
	 * Calls the platform onCreate only: no registration, no mActivityFrame, and none of the setup
	 * hooks.
	 */
	public void superCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Removed again at the start of onDestroy.
		GlobalManager.getInstance().getActivitys().add(this);
		
		mActivityFrame = this;
		
		setMyContentView();
		
		BusinessUtil.setStatusBarColor(this);
		
		initValues();
		
		btnBack = (Button) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (TextView) findViewById(R.id.btnRight);
		// Optional like the title views; onResume uses these two to apply the current colours and
		// background.
		llTitleBar = findViewById(R.id.llTitleBar);
		llRoot = findViewById(R.id.llRoot);
		
		initViews();
		
		setValuesForViews();
		
		// Set after setValuesForViews, so only a listener added in setListeners replaces this
		// finish handler.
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
	protected void onResume() {
		super.onResume();
		
		// Done in onResume rather than onCreate, so brightness, colour and background settings
		// changed while this screen was hidden show when the user comes back.
		BusinessUtil.setScreenBrightness(this);
		
		if (llTitleBar != null) {
			llTitleBar.setBackgroundColor(BusinessUtil.getTitleBgColor());
		}
		
		if (llRoot != null) {
			// A shared background drawable wins; a plain colour is used only when none is set.
			if (GlobalManager.getInstance().getBgDrawable() == null) {
				llRoot.setBackgroundColor(BusinessUtil.getBgColor());
			}else {
				// View.setBackground exists from API 16; earlier versions need the older
				// setBackgroundDrawable.
				if (BusinessUtil.getSdkInt() >= 16) {
					llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
				}else {
					llRoot.setBackgroundDrawable(GlobalManager.getInstance().getBgDrawable());
				}
			}
		}
		
		if (GlobalManager.getInstance().isJumpToPay()) {
			// The flag is cleared before the task starts, so one pay jump causes one refresh, not
			// one per later resume.
			GlobalManager.getInstance().setJumpToPay(false);
			
			HttpGetCoinCount.runTask(true, null);
		}
	}
	
	protected boolean pleaseFinish() {
		return false;
	}
	
	protected abstract void setMyContentView();
	
	protected abstract void initValues();
	
	protected abstract void initViews();
	
	protected abstract void setValuesForViews();
	
	protected abstract void setListeners();
	
	protected abstract void setAdapters();
	
	protected abstract void initOver();
	
	/**
	 * Takes a pooled Message, leaves its data unset when bundle is null, and queues it for
	 * handleMyMessage.
	 */
	protected void sendHandlerMessage(int what, Bundle bundle) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if (bundle != null) {
			msg.setData(bundle);
		}
		
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Queued delayMillis ahead; the handler is public through getHandler, so outside code may post
	 * to it as well.
	 */
	protected void sendDelayHandlerMessage(int what, Bundle bundle, int delayMillis) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if (bundle != null) {
			msg.setData(bundle);
		}
		
		mHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Exceptions are printed and swallowed; mProgressDialog is overwritten each time, with no
	 * dismissal of an earlier dialog.
	 */
	public void showProgressDialog(int messageId, DialogInterface.OnCancelListener listener) {
		try {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getText(messageId));
			mProgressDialog.setOnCancelListener(listener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showProgressDialog(String msg, DialogInterface.OnCancelListener listener) {
		try {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setOnCancelListener(listener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showProgressDialog(String msg, boolean isCancelable, DialogInterface.OnCancelListener listener) {
		try {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setCancelable(isCancelable);
			mProgressDialog.setOnCancelListener(listener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the field even when dismiss throws, so repeated calls are harmless.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered first; the outer try swallows any exception from the ad cleanup below, so
		// super.onDestroy is still reached.
		GlobalManager.getInstance().getActivitys().remove(this);
		
		try {
			// Only the first child of llAd is checked, and it is destroyed only when it is a
			// UnifiedBannerView.
			ViewGroup container = (ViewGroup) findViewById(R.id.llAd);
			if (container != null) {
				if (container.getChildCount() > 0) {
					View ad = container.getChildAt(0);
					if (ad instanceof UnifiedBannerView) {
						UnifiedBannerView gdtAd = (UnifiedBannerView) ad;
						gdtAd.destroy();
					}
				}
			}
			
			// Each ad is destroyed in its own try, so one failure doesn't skip the ads after it.
			if (lastGdtCpAd != null) {
				try {
					lastGdtCpAd.destroy();
					lastGdtCpAd = null;
				}catch (Exception e){
					e.printStackTrace();
				}
				
			}
			
			if (lastTtCpAd != null) {
				try {
					lastTtCpAd.destroy();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (ttAd != null) {
				try {
					ttAd.destroy();
					ttAd = null;
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e){
		
		}
		
		super.onDestroy();
	}
	
	/**
	 * Pass a style such as ProgressDialog.STYLE_HORIZONTAL when progress updates should show as a
	 * bar; outside touches never cancel this one.
	 */
	public void showProgressDialog(String msg, int style, DialogInterface.OnCancelListener listener) {
		try {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setProgressStyle(style);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(listener);
			mProgressDialog.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the overload above, but the caller decides whether an outside touch cancels.
	 */
	public void showProgressDialog(String msg, int style, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
		try {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setProgressStyle(style);
			mProgressDialog.setOnCancelListener(listener);
			mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			mProgressDialog.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignored when no dialog is held.
	 */
	public void updateProgressDialog(int progress) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}
	
	public void loginSuccess() {}
	
	public void loginFailed() {}
	
	public void logoutSuccess() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 11101: QQ login result, 10104: QQ share/API result
		if (requestCode == 11101) {
			// The login listener comes from AccountManager, so the result reaches the account flow
			// no matter which screen started the login.
			Tencent.onActivityResultData(requestCode, resultCode, data, AccountManager.getInstance().getQQLoginListener());
		}else if (requestCode == 10104) {
			// Share and other API results go to the listener held in GlobalManager.
			Tencent.onActivityResultData(requestCode, resultCode, data, GlobalManager.getInstance().getIUiListener());
		}else if (requestCode == ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
			if (resultCode == RESULT_OK) {
				if (getIntent() != null) {
					String apkLocalPath = getIntent().getStringExtra("apkLocalPath");
					
					// When the launching intent lacks the extra, the path stored in preferences
					// under the same key is used.
					if (apkLocalPath == null) {
						apkLocalPath = PreferencesUtil.getInstance(MyApp.mInstance).getString("apkLocalPath");
					}
					
					BusinessUtil.installApp(mActivityFrame, apkLocalPath);
				}
			}
		}
	}
	
	public TTNativeExpressAd getTtAd() {
		return ttAd;
	}
	
	/**
	 * Stores an ad on this screen so onDestroy destroys it with the screen.
	 */
	public void setTtAd(TTNativeExpressAd ttAd) {
		this.ttAd = ttAd;
	}
	
	public UnifiedInterstitialAD getLastGdtCpAd() {
		return lastGdtCpAd;
	}
	
	public void setLastGdtCpAd(UnifiedInterstitialAD lastGdtCpAd) {
		this.lastGdtCpAd = lastGdtCpAd;
	}
	
	public TTNativeExpressAd getLastTtCpAd() {
		return lastTtCpAd;
	}
	
	public void setLastTtCpAd(TTNativeExpressAd lastTtCpAd) {
		this.lastTtCpAd = lastTtCpAd;
	}
	
	/**
	 * Outside code can post to this Handler; those messages still arrive at handleMyMessage.
	 */
	public Handler getHandler() {
		return mHandler;
	}
}
