/*
 * Password-change screen for the user passed in the "userInfo" intent extra. The confirm button
 * checks the two new-password fields locally and then starts an HttpUpdatePassword request while a
 * progress dialog is shown. Each callback first checks that its task is still the one held in
 * mHttpUpdatePassword and that the activity is not finishing, so responses from cancelled requests
 * are ignored. The page and status-bar colours follow the stored skin.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUpdatePassword;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

public class ActivitySetPassword extends ActivityFrame
{
	private ImageView		ivBack;
	private Button        btnConfirm;
	
	private TextView		tvYuetingNumber;
	
	private EditText		etOldPassword;
	private EditText		etNewPassword;
	private EditText		etNewPasswordAgain;
	
	private ModelUserInfo	mUserInfo;
	
	/**
	 * Intent extra key for the ModelUserInfo. setValuesForViews calls mUserInfo.getYuetingNumber()
	 * without a null check, so callers must supply it.
	 */
	public static final String	USER_INFO	= "userInfo";
	
	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_set_password);
	}
	
	@Override
	protected void initValues()
	{
		mUserInfo = (ModelUserInfo)getIntent().getSerializableExtra(USER_INFO);
	}
	
	@Override
	protected void initViews()
	{
		ivBack = (ImageView)findViewById(R.id.ivBack);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		tvYuetingNumber = (TextView)findViewById(R.id.tvYuetingNumber);
	}
	
	@Override
	protected void setValuesForViews()
	{
		// The three password fields are looked up here. The confirm handler reads their text.
		etOldPassword = (EditText)findViewById(R.id.etOldPassword);
		etNewPassword = (EditText)findViewById(R.id.etNewPassword);
		etNewPasswordAgain= (EditText)findViewById(R.id.etNewPasswordAgain);
		
		findViewById(R.id.rlOldPassword).setBackgroundResource(BusinessUtil.getBindingEditorBg());
		findViewById(R.id.rlNewPassword).setBackgroundResource(BusinessUtil.getBindingEditorBg());
		findViewById(R.id.rlNewPasswordAgain).setBackgroundResource(BusinessUtil.getBindingEditorBg());
		btnConfirm.setBackgroundResource(BusinessUtil.getBindingButtonBg());
		
		// Picks one background colour per skin for both the status bar and the root layout. Skin 0
		// and any unlisted value share the same colour.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", BusinessUtil.getDefaultSkin());
		if (skin == 0)
		{
			BusinessUtil.setStatusBarColor(this, Color.parseColor("#f5f5ff"));
			findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f5f5ff"));
		}
		else if (skin == 1)
		{
			BusinessUtil.setStatusBarColor(this, Color.parseColor("#f3f8ff"));
			findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f3f8ff"));
		}
		else if (skin == 2)
		{
			BusinessUtil.setStatusBarColor(this, Color.parseColor("#f2fbff"));
			findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f2fbff"));
		}
		else if (skin == 4)
		{
			BusinessUtil.setStatusBarColor(this, Color.parseColor("#f7f7ff"));
			findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f7f7ff"));
		}
		else if (skin == 5)
		{
			BusinessUtil.setStatusBarColor(this, Color.parseColor("#fff6fa"));
			findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#fff6fa"));
		}
		else
		{
			BusinessUtil.setStatusBarColor(this, Color.parseColor("#f5f5ff"));
			findViewById(R.id.llMyRoot).setBackgroundColor(Color.parseColor("#f5f5ff"));
		}
		
		tvYuetingNumber.setText("为YT号：" + mUserInfo.getYuetingNumber() + "设置密码");
	}
	
	@Override
	protected void setListeners()
	{
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener()
			{
			
			@Override
			public void onClick(View v)
			{
				String oldPassword = etOldPassword.getText().toString();
				String newPassword = etNewPassword.getText().toString();
				String newPasswordAgain = etNewPasswordAgain.getText().toString();
				// The checks run in order: a mismatch is reported first, then a length under 6.
				// For example, "abc12" typed twice passes the first check and fails the second.
				// The old password is not checked locally.
				if (!newPassword.equals(newPasswordAgain))
				{
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "2次新密码不一致", "知道了", null, true);
					return;
				}
				if (newPassword.length() < 6)
				{
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "新密码不能小于6位", "知道了", null, true);
					return;
				}
				startRequest(oldPassword, newPassword);
			}
			});
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	/**
	 * Holds the request currently in flight. Callbacks compare their task against it, and
	 * cancelling the dialog clears it.
	 */
	private HttpUpdatePassword  mHttpUpdatePassword;
	private void startRequest(String oldPassword, final String newPassword)
	{
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener()
			{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Once this is cleared, any later callback for that task fails the identity check
				// and is dropped.
				mHttpUpdatePassword = null;
			}
			});
		mHttpUpdatePassword = HttpUpdatePassword.runTask(oldPassword, newPassword, new HttpRequestBaseTask.OnHttpRequestListener<String>()
			{
				
				@Override
				public void responseSuccess(String result, HttpRequestBaseTask<String> task)
				{
					if (mHttpUpdatePassword == task && !isFinishing())
					{
						dismissProgressDialog();
						// The old-password field is updated to the new password, so a further
						// change starts from the current password.
						etOldPassword.setText(newPassword);
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "密码修改成功，请牢记您的帐号和密码", "知道了", null, true);
					}
				}
				
				@Override
				public void responseFailed(ModelHttpFailed failed, Object task)
				{
					if (mHttpUpdatePassword == task && !isFinishing())
					{
						dismissProgressDialog();
						// A failure dialog appears only when the server message is non-empty;
						// otherwise the progress dialog just closes.
						if (failed != null && failed.getValue() != null && failed.getValue().length() > 0)
						{
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
						}
					}					
				}
				
				@Override
				public void responseException(Exception exception, Object task)
				{
					if (mHttpUpdatePassword == task && !isFinishing())
					{
						dismissProgressDialog();
						if (exception != null)
						{
							// The message shows only the exception's class, not its message text.
							String msg = "设置失败," + exception.getClass();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
						}
					}
				}

				// This one-argument overload is left empty; success is handled by the two-argument
				// version above.
				@Override
				public void responseSuccess(String result)
				{
					
				}
			});
	}
	
	@Override
	protected void setAdapters()
	{
		
	}
	
	@Override
	protected void initOver()
	{
		
	}
}
