/*
 * Base tab-host activity that fixes one creation sequence for its subclasses. onCreate hides the
 * title bar, locks portrait, then calls setMyContentView and initValues, looks up the shared back
 * button and title, and calls initViews, setValuesForViews, setListeners, setAdapters and initOver
 * in that order. It also provides a Handler that forwards messages to handleMyMessage,
 * progress-dialog helpers built around the single mProgressDialog field, and startActivity
 * shortcuts.
 */
package com.soltenor.ytnovel.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

public abstract class ActivityTabFrame extends TabActivity {
	
	// 共用view类信息
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMyMessage(msg);
		}
	};
	protected Button btnBack;
	protected LinearLayout mLlTitle;
	protected TextView tvTitle;
	protected ActivityTabFrame mActivityFrame;
	protected ProgressDialog mProgressDialog;
	
	
	/**
	 * 直接调用父类的onCreate()
	 */
	public void superCreate(Bundle savedInstanceState) {
		// Runs only TabActivity.onCreate, skipping the window setup and the hook sequence in
		// onCreate below.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, which happens
		// later in this method in setMyContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置屏幕不旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		
		mActivityFrame = this;
		
		/**
		 * 以设置的layout作为基准值
		 */
		setMyContentView();
		
		initValues();
		
		// These are looked up only after setMyContentView and initValues, so they are still null
		// inside initValues. They come from the subclass layout and stay null if it lacks those
		// ids.
		btnBack = (Button) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		initViews();
		
		setValuesForViews();
		
		// The default back action is installed before setListeners, so a subclass can replace it
		// with its own listener.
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
	}

	protected void handleMyMessage(Message msg){
		
	}
	
	protected void sendHandlerMessage(int what, Bundle data) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if (data != null) {
			msg.setData(data);
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * durTime is the delay in milliseconds handed to sendMessageDelayed.
	 */
	protected void sendDelayHandlerMessage(int what, Bundle data, int durTime) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if (data != null) {
			msg.setData(data);
		}
		mHandler.sendMessageDelayed(msg, durTime);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void showProgressDialog(int messageResId, DialogInterface.OnCancelListener onStopListener){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getText(messageResId));
		mProgressDialog.setOnCancelListener(onStopListener);
		mProgressDialog.show();
	}
	
	/**
	 * 显示加载框
	 * @param msg
	 * @param listener
	 */
	public void showProgressDialog(String msg, DialogInterface.OnCancelListener listener) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setOnCancelListener(listener);
		mProgressDialog.show();
	}
	
	
	public void dismissProgressDialog() {
		// Clearing the field afterwards makes a repeated call do nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss() ;
			mProgressDialog = null ;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void openActivity(Intent intent) {
		startActivity(intent);
	}
	
	public void openActivity(Class<?> c) {
		Intent intent = new Intent(this, c);
		startActivity(intent);
	}
	
	/**
	 * 以下的方法必须实现。
	 *	由于OnCreate(）中的代码是通用的，所以抽象出来
	 */
	
	// 设置contentview布局
	protected abstract void setMyContentView();
	
	// 初始化变量。
	protected abstract void initValues();
	
	// 各个页面的setContentView布局与自带Title布局都有页面独特的content填充值。所以这里通过继承来解决
	protected abstract void initViews();
	
	// 各个页面的setContentView布局与自带Title布局都有页面独特的content填充值。所以这里通过继承来解决
	protected abstract void setValuesForViews();
	
	// 设置监听器
	protected abstract void setListeners();
	
	// 设置适配器
	protected abstract void setAdapters();
	
	// 收尾操作。
	protected abstract void initOver();
	
}
