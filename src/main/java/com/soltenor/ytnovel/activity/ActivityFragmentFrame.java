/*
 * Base screen for FragmentActivity subclasses. onCreate registers the instance in
 * BusinessUtil.fragmentActivitys, then calls the seven abstract hooks in a fixed order and wires a
 * shared back button between them. A Handler forwards every message to handleMyMessage, and
 * sendHandlerMessage and sendDelayHandlerMessage post to it; onDestroy drops pending messages and
 * unregisters the instance. A single ProgressDialog field is replaced by each showProgressDialog
 * overload and released by dismissProgressDialog. onActivityResult resumes an APK install once the
 * unknown-sources screen returns.
 */
package com.soltenor.ytnovel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.util.BusinessUtil;

public abstract class ActivityFragmentFrame extends FragmentActivity {
	/**
	 * Holds only the most recently created dialog: each showProgressDialog overload overwrites it
	 * without dismissing the previous one, so dismissProgressDialog closes only the latest.
	 */
	protected ProgressDialog mProgressDialog;
	
	/**
	 * Self-reference set in onCreate and superCreate; onActivityResult passes it to
	 * BusinessUtil.installApp as the context.
	 */
	protected ActivityFragmentFrame mActivityFrame;
	
	protected Button btnBack;
	protected TextView tvTitle;
	protected TextView btnRight;
	protected LinearLayout mLlTitle;
	
	/**
	 * Request code for the unknown-app-sources screen; onActivityResult matches it before
	 * installing.
	 */
	public static final int ACTION_MANAGE_UNKNOWN_APP_SOURCES = 8873249;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMyMessage runs on that thread.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handleMyMessage(msg);
		}
	};
	
	/**
	 * The default ignores every message; subclasses override it to act on the what codes they
	 * send.
	 */
	protected void handleMyMessage(Message msg) {
	}
	
	/**
	 * Calls the platform onCreate directly, bypassing this class's onCreate, so it registers the
	 * instance and sets mActivityFrame but runs none of the setup hooks.
	 */
	public void superCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivityFrame = this;
		
		BusinessUtil.fragmentActivitys.add(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onDestroy removes this entry, so the list holds screens between create and destroy.
		BusinessUtil.fragmentActivitys.add(this);
		
		mActivityFrame = this;
		
		// Must run before the findViewById calls below, which return null without a content view.
		setMyContentView();
		
		BusinessUtil.setStatusBarColor(this);
		
		initValues();
		
		// These ids are optional; a layout without them leaves the field null. btnRight is cast to
		// TextView, so a Button (a TextView subclass) also fits.
		btnBack = (Button) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (TextView) findViewById(R.id.btnRight);
		
		initViews();
		
		setValuesForViews();
		
		// Attached after setValuesForViews, so a listener a subclass puts on btnBack in an earlier
		// hook is replaced by this finish handler; one set in setListeners replaces this one.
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
	
	protected abstract void setMyContentView();
	
	protected abstract void initValues();
	
	protected abstract void initViews();
	
	protected abstract void setValuesForViews();
	
	protected abstract void setListeners();
	
	protected abstract void setAdapters();
	
	protected abstract void initOver();
	
	/**
	 * Takes a pooled Message, leaves its data unset when bundle is null, and queues it;
	 * handleMyMessage runs later, not during this call.
	 */
	protected void sendHandlerMessage(int what, Bundle bundle) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if (bundle != null) {
			msg.setData(bundle);
		}
		
		mHandler.sendMessage(msg);
	}
	
	protected void sendDelayHandlerMessage(int what, Bundle bundle, int delayMillis) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if (bundle != null) {
			msg.setData(bundle);
		}
		
		// A message still queued when onDestroy runs is removed and never handled.
		mHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	/**
	 * Any exception while building or showing is printed and swallowed, so callers can't tell
	 * whether the dialog appeared.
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
	
	/**
	 * Only this overload sets cancelable; the others keep the dialog's default.
	 */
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
	 * A no-op when no dialog is held; the field is cleared even if dismiss throws, so a second
	 * call does nothing.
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
		// A null token removes every pending callback and message, so handleMyMessage is not
		// reached after destruction.
		mHandler.removeCallbacksAndMessages(null);
		
		BusinessUtil.fragmentActivitys.remove(this);
		
		super.onDestroy();
	}
	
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
	
	/**
	 * Empty by default; subclasses override these to react to account changes.
	 */
	public void loginSuccess() {}
	
	public void loginFailed() {}
	
	public void logoutSuccess() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
			if (resultCode == RESULT_OK) {
				if (getIntent() != null) {
					// Read from the intent that launched this screen; it is null when that extra
					// is absent.
					String apkLocalPath = getIntent().getStringExtra("apkLocalPath");
					BusinessUtil.installApp(mActivityFrame, apkLocalPath);
				}
			}
		}
	}
}
