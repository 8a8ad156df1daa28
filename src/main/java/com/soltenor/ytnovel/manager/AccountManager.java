/*
 * Runs sign-in and third-party account binding through QQ and WeChat, and holds the signed-in
 * user's profile in memory. A lazily created singleton loads the profile from preferences when it
 * is built. QQ (login, then BaseUiListener, then a QQ profile request) and WeChat (weiXinOauth,
 * then weiXinAuthResult called with the auth response, then two HTTP tasks) both end in trueLogin,
 * which calls the server login task or bindThridAccount depending on the mode set when the flow
 * started. activityFrame and mBind are per-flow state that each new start overwrites; later
 * callbacks use them for the progress dialog. Success notifies every registered OnBindListener,
 * and a login can then lead to a coin-merge, phone-binding or share prompt.
 */
package com.soltenor.ytnovel.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.activity.ActivityManageAccounts;
import com.soltenor.ytnovel.activity.ActivityYinSi;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpBindedThridAccount;
import com.soltenor.ytnovel.asynctask.HttpGetWeiXinToken;
import com.soltenor.ytnovel.asynctask.HttpGetWeiXinUserInfo;
import com.soltenor.ytnovel.asynctask.HttpLogin;
import com.soltenor.ytnovel.asynctask.HttpMergeCoin;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
	
	/**
	 * Fired after a successful server login or bind; listeners are registered by adding to the
	 * list returned from getBindListeners.
	 */
	public interface OnBindListener{
		public void bindSuccess();
	}
	
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile AccountManager mInstance;
	/**
	 * Stays null until preferences hold a non-empty openId or setUserInfo assigns a user.
	 */
	private ModelUserInfo mUserInfo;
	/**
	 * Created lazily in getTencent, which creates qqLoginListener at the same time.
	 */
	private Tencent mTencent;
	
	/**
	 * Bound to the looper of the thread that first calls getInstance.
	 */
	private Handler mHandler = new Handler();
	
	private BaseUiListener qqLoginListener;
	/**
	 * Activity of the latest login or bind start; QQ, WeChat and server callbacks use it for
	 * dialogs and for closing the progress dialog.
	 */
	private ActivityFrame activityFrame;

	/**
	 * When true, trueLogin binds the third-party account to the current user instead of logging
	 * in.
	 */
	private boolean mBind;  // 是否绑定

	// 登录或绑定成功之后的回调
	private List<OnBindListener> mBindListeners = new ArrayList<>();
	
	private AccountManager(){
		// 加载用户登陆信息
		loadMyUserInfo();
		
		// Posted so the chat and push logins run on a later looper pass, after the constructor and
		// getInstance have returned and mInstance is assigned.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// 设置即时通讯,推送的用户信息
				if(mUserInfo != null && mUserInfo.getId() > 0) {
					UserManager.getInstance().newUser(mUserInfo.getId() + "");
					UserManager.getInstance().login();
					PushManager.getInstance().login(mUserInfo.getId());
				}
			}
		});
		
	}
	
	/**
	 * Lock taken only on first creation; the second null check stops two racing threads from each
	 * building an instance.
	 */
	public static AccountManager getInstance(){
		if(mInstance == null)
			synchronized (AccountManager.class) {
				if (mInstance == null)
					mInstance = new AccountManager();
			}
		return mInstance;
	}
	
	/**
	 * Login-choice dialog. QQ and WeChat require the consent toggle from initYinSiPrompt; password
	 * and phone login do not. The width is screen width minus 40 dp, e.g. 1080 px at density 3
	 * gives 1080 - 120 = 960 px.
	 */
	public static void promptLoginByThrid(final ActivityFrame activity){
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_prompt_login, null);
		dialog.addContentView(view, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity()), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);

		final TextView tvYinSi = (TextView)view.findViewById(R.id.tvYinSi);

		initYinSiPrompt(tvYinSi, activity);

		((TextView)view.findViewById(R.id.tvTitle)).setBackgroundColor(BusinessUtil.getTitleBgColor());
		((TextView)view.findViewById(R.id.tvQQ)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The consent state lives in the view tag: "1" means agreed, and "0" or a null tag
				// (before the first tap) means not agreed, which shows the reminder dialog
				// instead.
				if(tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")) {
					dialog.dismiss();
					AccountManager.getInstance().login(activity, false);
				}else {
					DialogUtil.showOneButtonDialog(activity, "提示",
							"请先阅读并勾选同意《服务协议》和《隐私政策》", "知道了",
							null, true);
				}
			}
		});
		((TextView)view.findViewById(R.id.tvWeiXin)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvYinSi.getTag() != null && !tvYinSi.getTag().equals("0")) {
					dialog.dismiss();
					AccountManager.getInstance().weiXinOauth(activity, false);
				}else {
					DialogUtil.showOneButtonDialog(activity, "提示",
							"请先阅读并勾选同意《服务协议》和《隐私政策》", "知道了",
							null, true);
				}
			}
		});
		((TextView)view.findViewById(R.id.tvYtNumber)).setOnClickListener(new View.OnClickListener() {
			// Password and phone login skip the consent check and only dismiss the dialog.
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, ActivityLoginByPassword.class));
			}
		});
		((TextView)view.findViewById(R.id.tvPhone)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PhoneLoginManager.getInstance().jumpToPhoneLogin(false,activity);
			}
		});
		dialog.show();
	}
	
	public static void promptLogin(ActivityFrame activity){
		// Sends users with locally stored accounts to the account-switching screen and everyone
		// else to password login.
		if(LocalUserDao.getInstance().getLocalUsers().size()>0){
			Intent toMgrAccount=new Intent(activity,ActivityManageAccounts.class);
			activity.startActivity(toMgrAccount);
		}else{
			Intent toLogin=new Intent(activity,ActivityLoginByPassword.class);
			activity.startActivity(toLogin);
		}
	}
	public static void promptLoginByPassword(ActivityFrame activity){
        Intent toLogin=new Intent(activity,ActivityLoginByPassword.class);
        activity.startActivity(toLogin);
    }
	/**
	 * Records the activity and mode first, because the QQ callbacks read them later to drive the
	 * progress dialog and choose login or bind.
	 */
	public void login(ActivityFrame activity ,boolean bind){
		activityFrame = activity;
		mBind = bind;
		// getTencent() runs before the qqLoginListener argument is read, so on the first call the
		// listener already exists when it is passed.
		getTencent().login(activity, "all", qqLoginListener, true);
		MethodsUtil.showToast("正在跳转到QQ第三方登录,请稍候...");
	}
	
	public ModelUserInfo getUserInfo() {
		return mUserInfo;
	}

	/**
	 * Null clears the user; a non-null user with an empty openId is ignored and the previous user
	 * is kept.
	 */
	public void setUserInfo(ModelUserInfo userInfo) {
		if(userInfo != null && userInfo.getOpenId().length() == 0)
			return;
		this.mUserInfo = userInfo;
	}
	
	// 读取用户信息
	private void loadMyUserInfo(){
		// An empty stored openId means no saved login, so mUserInfo stays null and the other keys
		// are not read.
		String openId = PreferencesUtil.getInstance(MyApp.mInstance).getString("openId", "");
		if(openId.length() == 0)
			return;
		
		String qqId = PreferencesUtil.getInstance(MyApp.mInstance).getString("qqId", "");
		String weiXinId = PreferencesUtil.getInstance(MyApp.mInstance).getString("weiXinId", "");
		String sina = PreferencesUtil.getInstance(MyApp.mInstance).getString("sinaId", "");
		
		mUserInfo = new ModelUserInfo();
		mUserInfo.setQqId(qqId);
		mUserInfo.setWeiXinId(weiXinId);
		mUserInfo.setSinaId(sina);

		String nickName = PreferencesUtil.getInstance(MyApp.mInstance).getString("nickName", "");
		mUserInfo.setNickName(nickName);
		
		int bPhone = PreferencesUtil.getInstance(MyApp.mInstance).getInt("nBPhone");
		mUserInfo.setNBPhone(bPhone);
		
		int sex = PreferencesUtil.getInstance(MyApp.mInstance).getInt("sex");
		mUserInfo.setSex(sex);
		
		final int userId = PreferencesUtil.getInstance(MyApp.mInstance).getInt("userId", 0);
		mUserInfo.setId(userId);
		
		// 举报权限
		final int reportRight = PreferencesUtil.getInstance(MyApp.mInstance).getInt("reportRight",0);
		mUserInfo.setReportRight(reportRight);
		
		mUserInfo.setOpenId(openId);
		
		boolean isVip = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isVip");
		mUserInfo.setVip(isVip);
	}

	/**
	 * Inner class so it can reach activityFrame, getTencent and trueLogin; the private constructor
	 * leaves getTencent as the only place that creates it.
	 */
	public class BaseUiListener implements IUiListener {
		private BaseUiListener() {
		}

		@Override
		public void onWarning(int warn) {
		}
		@Override
		public void onComplete(Object response) {
			// A null or empty JSON answer from QQ authorization counts as failed, and nothing
			// further runs.
			if(response == null){
				MethodsUtil.showToast("授权失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				MethodsUtil.showToast("授权失败");
				return;
			}
			doComplete(jsonResponse);

		}
		
		/**
		 * Reads the token, expiry and openid; a missing key ends the flow before any progress
		 * dialog opens. The token and openid are then set on the Tencent instance so the following
		 * profile request is authorized with them.
		 */
		protected void doComplete(JSONObject values) {
			String token;
			String expires;
			String openIdTemp;
			try {
				token = values.getString("access_token");
				expires = values.getString("expires_in");
				openIdTemp = values.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
				MethodsUtil.showToast("登录失败");
				return;
			}
			
			// From here on, every failure or cancel path calls dismissProgressDialog to close this
			// dialog.
			if(activityFrame != null && !activityFrame.isFinishing()) 
				activityFrame.showProgressDialog("正在登录,请稍候...", true,null);
			
			getTencent().setAccessToken(token, expires);
			getTencent().setOpenId(openIdTemp);
			
			// 获取QQ用户信息
			UserInfo qqUserInfo = new UserInfo(MyApp.mInstance, getTencent().getQQToken());
			
			qqUserInfo.getUserInfo(new IUiListener() {
				
				@Override
				public void onWarning(int warn) {
				}
				
				@Override
				public void onError(UiError error) {
					if(error != null) {
						// An error message containing "No peer" gets a dialog about setting the
						// phone clock; other errors get a toast with the message.
						if(error.errorMessage != null && error.errorMessage.contains("No peer")){
							try {
								DialogUtil.showOneButtonDialog(activityFrame, "提示", "登录失败,请将手机时间设置成正确的北京时间后再试!", "知道了", null, true);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}else {
							MethodsUtil.showToast("登录失败 " + error.errorMessage);
						}
					}else {
						MethodsUtil.showToast("登录失败");
					}
					dismissProgressDialog();
				}
				
				@Override
				public void onComplete(Object object) {
					// Each profile field falls back to an empty string when absent, so login still
					// goes ahead with a partial profile; the QQ openid goes in the second (openId)
					// slot of trueLogin.
					if(object != null && object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						
						String nickName = "";
						try {
							nickName = jsonObject.getString("nickname");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String sex = "";
						try {
							sex = jsonObject.getString("gender");
						} catch (Exception e) {
							e.printStackTrace();
						}

						String headPicUrl = "";
						try {
							headPicUrl = jsonObject.getString("figureurl_qq_2");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						trueLogin(null, openIdTemp, null, nickName, sex, headPicUrl);
					}else {
						MethodsUtil.showToast("登录失败");
						dismissProgressDialog();
					}
				}
				
				@Override
				public void onCancel() {
					dismissProgressDialog();
				}
			});
			
		}

		@Override
		public void onError(UiError e) {
			// No progress dialog is open at this stage, so unlike the profile callback nothing is
			// dismissed.
			if(e != null) {
				if(e.errorMessage != null && e.errorMessage.contains("No peer")){
					try {
						DialogUtil.showOneButtonDialog(activityFrame, "提示", "登录失败,请将手机时间设置成正确的北京时间后再试!", "知道了", null, true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}else {
					MethodsUtil.showToast("登录失败 " + e.errorMessage);
				}
			}else {
				MethodsUtil.showToast("登录失败");
			}
		}

		/**
		 * Cancelling QQ authorization does nothing, since no dialog has been opened yet.
		 */
		@Override
		public void onCancel() {
			
		}
	}
	
	/**
	 * Returns null until getTencent has run at least once.
	 */
	public BaseUiListener getQQLoginListener(){
		return qqLoginListener;
	}

	// 关闭对话框
	private void dismissProgressDialog() {
		if(activityFrame != null){
			try {
				activityFrame.dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 第一步获取code
	public void weiXinOauth(ActivityFrame activity,boolean bind) {
		// Records the activity and mode like login. The request goes through the WeChat SDK; its
		// response arrives outside this class and must be handed to weiXinAuthResult.
		activityFrame = activity;
		mBind = bind;

		SendAuth.Req req = new SendAuth.Req();
		// The userinfo scope is needed for the profile request made later in weiXinAuthResult.
		req.scope = "snsapi_userinfo";
		req.state = "ytnovel";
		// 调用api接口，发送数据到微信
		GlobalManager.getInstance().getWxapi().sendReq(req);
		MethodsUtil.showToast("正在跳转到微信第三方登录,请稍候...");
	}
	// 第二步通过code获取access_token,openId
	// 第三步通过access_token获取用户信息
	public void weiXinAuthResult(com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp) {
		String code = resp.code;
		if(activityFrame != null && !activityFrame.isFinishing())
			activityFrame.showProgressDialog("正在登录,请稍候...", true,null);
		
		HttpGetWeiXinToken.runTask(code, new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {
			@Override
			public void responseSuccess(JSONObject data, HttpRequestBaseTask<JSONObject> task) {
				String accessToken = null;
				String openid = null;
				
				try {
					accessToken = data.getString("access_token");
					openid = data.getString("openid");
					
					// Inside the try, so a missing access_token or openid skips the profile
					// request and goes to the catch below.
					HttpGetWeiXinUserInfo.runTask(accessToken, openid, new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {
						@Override
						public void responseSuccess(JSONObject data, HttpRequestBaseTask<JSONObject> task) {
							// 解析用户信息
							String nickName = null;
							String openIdTemp = null;
							String headPicUrl = null;
							String sex = null;
							
							try {
								nickName = data.getString("nickname");
								// For WeChat, the unionid, not the openid, becomes the account id
								// and goes in the first (weiXinId) slot. If any of these four keys
								// is missing, login fails and the progress dialog is closed.
								openIdTemp = data.getString("unionid");
								sex = data.getString("sex");
								headPicUrl = data.getString("headimgurl");
								
								// Only "1" maps to the male label; any other value, such as "2" or
								// "0", maps to the female label.
								String sexTemp = "女";
								if(sex != null && sex.equals("1")) {
									sexTemp = "男";
								}
								
								trueLogin(openIdTemp, null, null, nickName, sexTemp, headPicUrl);
							} catch (Exception e) {
								e.printStackTrace();
								MethodsUtil.showToast("登录失败");
								dismissProgressDialog();
							}
						}
						
						@Override
						public void responseSuccess(JSONObject data) {
						}
						
						@Override
						public void responseFailed(ModelHttpFailed failed, Object tag) {
							MethodsUtil.showToast("登录失败");
							dismissProgressDialog();
							
						}
						
						@Override
						public void responseException(Exception exception, Object tag) {
							MethodsUtil.showToast("登录失败 " + exception.getMessage());
							dismissProgressDialog();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					
					MethodsUtil.showToast("登录失败 " + e.getMessage());
					
					dismissProgressDialog();
				}
				
			}
			
			@Override
			public void responseSuccess(JSONObject data) {
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				MethodsUtil.showToast("登录失败");
				dismissProgressDialog();
				
			}
			
			@Override
			public void responseException(Exception exception, Object tag) {
				MethodsUtil.showToast("登录失败 " + exception.getMessage());
				dismissProgressDialog();
			}
		});
	}
	
	// 第四步, 在app服务器上绑定第三方账号
	private void bindThridAccount(int type, final String weiXinId, final String openId, final String sinaId, final String nickName, final String sex, final String headPicUrl) {
		HttpBindedThridAccount.runTask(type, openId, weiXinId,  nickName, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			
			@Override
			public void responseFailed(final ModelHttpFailed failed, Object tag) {
				// 关闭进度框
				dismissProgressDialog();
				// A server message containing the rebind phrase offers a retry. Any other
				// non-empty message is shown in a dialog, and a null or empty message shows
				// nothing.
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
					if(failed.getValue().contains("重新绑定")) {
						DialogUtil.showTwoButtonDialog(activityFrame, "提示", failed.getValue(), "重新绑定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog was closed above, so it is reopened before
								// the retry request.
								activityFrame.showProgressDialog("正在发送请求，请稍候...", null);
								bindThridAccount(1, weiXinId, openId, sinaId,nickName,sex, headPicUrl);
							}
						}, "暂不绑定", null, true);
					}else {
						DialogUtil.showOneButtonDialog(activityFrame, "提示", failed.getValue(), "知道了", null, true);
					}
				}
			}
			
			@Override
			public void responseException(Exception exception, Object tag) {
				// 关闭进度框
				dismissProgressDialog();
				if(exception != null){
					// The message shows only the exception's class, not its text.
					String message = "提交失败,"+exception.getClass();
					DialogUtil.showOneButtonDialog(activityFrame, "提示", message, "知道了", null, true);
				}
			}
			
			@Override
			public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
				// Shows the server's reply text, then notifies every listener; null entries in the
				// list are skipped.
				MethodsUtil.showToast(data);
				
				// 关闭进度框
				dismissProgressDialog();

				// 回调
				for(OnBindListener onBindListener : mBindListeners) {
					if(onBindListener != null)
						onBindListener.bindSuccess();
				}
			}
			
			@Override
			public void responseSuccess(String data) {
			}
		});
	}
	
	/**
	 * QQ passes only openId and WeChat passes only weiXinId; sinaId is null from both callers
	 * shown. mBind, set when the flow started, picks binding or login.
	 */
	private void trueLogin(final String weiXinId, final String openId, final String sinaId, final String nickName, final String sex, final String headPicUrl){
		// 绑定
		if(mBind) {
			bindThridAccount(0, weiXinId, openId, sinaId,nickName,sex, headPicUrl);
		}else {
			HttpLogin.runTask(weiXinId, openId, sinaId, nickName, sex, headPicUrl, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
				@Override
				public void responseSuccess(ModelUserInfo data) {

				}

				@Override
				public void responseSuccess(final ModelUserInfo data, HttpRequestBaseTask<ModelUserInfo> task) {
					// Cast to read getExt, the leftover coin amount reported for this login.
					HttpLogin httpLogin = (HttpLogin)task;
					MethodsUtil.showToast("登录成功");
					// 关闭进度框
					dismissProgressDialog();
					// 回调
					for(OnBindListener onBindListener : mBindListeners) {
						if(onBindListener != null)
							onBindListener.bindSuccess();
					}
					// A config value of "0" for this key turns off the phone-binding prompt.
					String textPhone = OnlineConfigManager.getConfigParams(MyApp.mInstance, "bpal");
					// 有阅币需要合并
					if(httpLogin.getExt() > 0.0) {
						promptLeftCoin(httpLogin.getExt());
					}else {
                        if(data.getNBPhone() == 1 && !textPhone.equals("0"))
                        {
                            gotoBindPhone();
                        }else{
                            promptShare(weiXinId, openId, sinaId);
                        }
					}
				}

				@Override
				public void responseFailed(ModelHttpFailed failed, Object tag) {
					// 关闭进度框
					dismissProgressDialog();
				}
				
				@Override
				public void responseException(Exception exception, Object tag) {
					// 关闭进度框
					dismissProgressDialog();
				}

			});
		}
	}

	/**
	 * Returns the live list, so callers add and remove listeners on it directly.
	 */
	public List<OnBindListener> getBindListeners() {
		return mBindListeners;
	}
	
	//登录成功分享弹窗
	private void promptShare(final String wx,final String qq,final String sinaId){
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				final String info;
				if(wx != null) {
					info = "朋友圈";
				}else if (sinaId != null){
					info = "微博";
				}
				else {
					info = "QQ空间";
				}
				Activity activity = BusinessUtil.getTopActivity();
				if(activity == null)
					return;
				DialogUtil.showTwoButtonDialog(activity, "提示", "\n分享软件到" + info + ",让更多人看到您的小说.\n", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = "今天发现一个非常好用的免费看小说APP,可以看小说,可以写小说,可以发布,可以签约,有超多小说写作教程,下载地址:" +  BusinessUtil.getWriteNovelRecommendUrl();
						ModelShareContent shareContent = new ModelShareContent();
						shareContent.setWeiBoContent(content);
						shareContent.setShareShort(true);
						shareContent.setWxLineContent("云吞小说，小说创作发布签约阅读交友一站式服务");
						shareContent.setTitle("云吞小说");
						shareContent.setContent("小说创作发布签约阅读交友一站式服务");
						// The share target checks wx, then qq, and otherwise goes to shareToWeibo.
						if(wx != null)
							BusinessUtil.shareToWeiXinLine(activity, shareContent);
						else if(qq != null)
							BusinessUtil.shareToQQZone(activity,shareContent);
						else{
							shareToWeibo(activity,content);
						}
					}
				}, "取消", null, false);
			}
		}, 1000);
	}
	public void shareToWeibo(Activity mActivity,String content) {
		// 未实现微博分享
	}
	// 跳转绑定手机号
	public void gotoBindPhone() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Activity topActivity = BusinessUtil.getTopActivity();
				if (topActivity == null || topActivity.isFinishing())
					return;

				PhoneLoginManager.getInstance().jumpToPhoneLogin(true,topActivity);
			}
		}, 100);
	}

	/**
	 * After 1000 ms, asks whether to move the leftover coins to this account. On confirm,
	 * HttpMergeCoin runs; the new balance is stored only if a user is loaded, and failures are
	 * silent.
	 */
	private void promptLeftCoin(final Double left){
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActivityFrame topActivity = BusinessUtil.getTopActivity();
				if(topActivity == null)
					return;
				
				DialogUtil.showTwoButtonDialog(topActivity, "提示", "\n登录之前此手机还剩下" + String.valueOf(left) + "阅币,是否全部转移到当前登录的帐号?\n", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HttpMergeCoin.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
							
							@Override
							public void responseSuccess(Double data) {
								if(mUserInfo != null)
									mUserInfo.setCoin(data);
								MethodsUtil.showToast("阅币转移成功,请刷新余额");
							}
							
							@Override
							public void responseFailed(ModelHttpFailed failed, Object tag) {
								
							}
							
							@Override
							public void responseException(Exception exception, Object tag) {
								
							}
                            @Override
                            public void responseSuccess(Double data, HttpRequestBaseTask<Double> task) {}
                        });
					}
				}, "取消", null, false);
			}
		}, 1000);
	}

	/**
	 * Creates the Tencent instance and the QQ listener together on first use; there is no locking
	 * here.
	 */
	public Tencent getTencent() {
		if(mTencent == null){
			qqLoginListener=new BaseUiListener();
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApp.mInstance);
		}
		return mTencent;
	}

    /**
     * Replaces each URLSpan from the HTML asset with a MyURLSpan over the same range, so link taps
     * open in-app pages. clearSpans also drops any other spans the HTML produced. Tapping the text
     * toggles the tag between "1" and "0" and swaps the checkbox icon; a null tag counts as
     * unchecked, so the first tap sets "1".
     */
    private static void initYinSiPrompt(final TextView tvYinSi,ActivityFrame activity) {

        String text = FileUtil.readAssestFile(MyApp.mInstance, "privacyPolicysLogin.txt");
        Spannable spanny = (Spannable) Html.fromHtml(text);
        // 设置超链接的跳转
        URLSpan[] spans = spanny.getSpans(0,
                spanny.length(), URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(spanny);
        style.clearSpans();// should clear old spans
        for (URLSpan span : spans) {
            style.setSpan(
                    new MyURLSpan(span.getURL(), activity),
                    spanny.getSpanStart(span), spanny.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvYinSi.setText(style);

        // Without LinkMovementMethod the spans would not receive click events.
        tvYinSi.setMovementMethod(LinkMovementMethod.getInstance());

        // 点击事件
        tvYinSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvYinSi.getTag() != null
                        && !tvYinSi.getTag().equals("0")) {
                    tvYinSi.setTag("0");
                    tvYinSi.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                } else {
                    tvYinSi.setTag("1");
                    tvYinSi.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                }
            }
        });
    }
    //添加点击字体事件
    private static class MyURLSpan extends URLSpan {
        /**
         * Draws links in a fixed blue with no underline. A URL starting with "xieyi" opens the
         * service agreement page, one starting with "yinsi" opens the privacy page with its
         * address set, and any other URL does nothing.
         */
        private ActivityFrame activityFrame;
        public MyURLSpan(String url, ActivityFrame activity) {
            super(url);
            this.activityFrame = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#22acec"));
            ds.setUnderlineText(false);// 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            String url = this.getURL();
            if (url.startsWith("xieyi")) {
                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("服务协议");

                Intent toNext = new Intent(activityFrame, ActivityYinSi.class);
                toNext.putExtra("web", modelWeb);
                activityFrame.startActivity(toNext);

            } else if (url.startsWith("yinsi")) {
                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setTitle("隐私政策");
                modelWeb.setUrl("https://m.novelapp.example/pages/Html/yinsi/privacy.html");

                Intent toNext = new Intent(activityFrame, ActivityYinSi.class);
                toNext.putExtra("web", modelWeb);
                activityFrame.startActivity(toNext);
            }
        }
    }
}
