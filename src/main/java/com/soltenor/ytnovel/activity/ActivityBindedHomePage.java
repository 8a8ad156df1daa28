/*
 * Shows and edits the signed-in account's profile. Views are first filled from the cached user
 * info held by AccountManager, then refreshed by a server fetch (updateData) whose result goes
 * through setInfoValue and is kept in mUserInfo for the edit and set-password screens. A sex
 * change is tried free with HttpChangeSex; when the server reports that free changes are used up,
 * the user is offered a paid retry through HttpChangeSexV1. Logout runs HttpUnBindAccount and then
 * wipes the local account record, the managers' session state and the stored preferences. The
 * screen registers as an AccountManager bind listener in setListeners and unregisters in
 * onDestroy; bindSuccess re-fetches the data.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpChangeSex;
import com.soltenor.ytnovel.asynctask.HttpChangeSexV1;
import com.soltenor.ytnovel.asynctask.HttpGetMyInfo;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUnBindAccount;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesRemarkUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*已经绑定YT号界面*/
public class ActivityBindedHomePage extends ActivityFrame implements AccountManager.OnBindListener {

	/**
	 * Request code checked in onActivityResult; an OK result for it re-fetches the profile by
	 * clicking the refresh button in code.
	 */
	public static final int CODE_BIND_PHONE=0X1234;
	/**
	 * Request code for the cancel-account screen; an OK result for it closes this screen.
	 */
	public static final int CODE_APPLY_CANCEL_ACCOUNT=4661;
	
	private TextView tvNickName,tvReward, tvPhoneNum, tvQQ, tvWeiXin, tvWeiBo, tvYuetingNumber, tvSignLevel, tvSign;
	private Button btnChangeYuetingNumber, btnSetPassword, btnUnbind,btnUpdate,
	btnEditInfo,btnChangeAccount,btnBindPhone,btnBindQQ,btnBindWX,btnBuy;
	private View llReward, llSignLevel,llManageDevice,llSex,llPayHistory;
	private TextView tvCoinCount,tvPhoneBinded,tvQQLogin,tvWXLogin;
	/**
	 * Server copy of the profile, set only by a successful updateData response; while it is still
	 * null, the edit and set-password buttons show a toast instead of opening.
	 */
	private ModelUserInfo mUserInfo;
	private TextView tvSex;
	private TextView tvLoginWay;//登录方式
	private LinearLayout llCancelAccount;//申请注销
	
	@Override
	protected void initValues() {
	}

	@Override
	protected void setMyContentView() {

		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.yt_activity_binded_home_page);
		
	}

	@Override
	protected void initViews() {
		llCancelAccount=findViewById(R.id.llCancelAccount);
		llManageDevice=findViewById(R.id.llManageDevice);
		tvLoginWay=findViewById(R.id.tvLoginWay);
		tvYuetingNumber = (TextView) findViewById(R.id.tvYuetingNumber);
		tvSignLevel = (TextView) findViewById(R.id.tvSignLevel);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvWeiXin = (TextView) findViewById(R.id.tvWeiXin);
		tvWeiBo = (TextView) findViewById(R.id.tvWeiBo);
		tvReward = (TextView) findViewById(R.id.tvReward);
		llReward = findViewById(R.id.llReward);
		llSignLevel = findViewById(R.id.llSignLevel);
		llPayHistory = findViewById(R.id.llPayHistory);
		btnBuy=(Button)findViewById(R.id.btnBuy);
		btnChangeYuetingNumber = (Button) findViewById(R.id.btnChangeYuetingNumber);
		btnSetPassword = (Button) findViewById(R.id.btnSetPassword);
		tvCoinCount = (TextView) findViewById(R.id.tvCoinCount);
		btnUnbind = (Button) findViewById(R.id.btnUnbind);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		llSex = findViewById(R.id.llSex);
		tvSex = (TextView) findViewById(R.id.tvSex);
		btnBindPhone = (Button) findViewById(R.id.btnBindPhone);
		btnEditInfo = (Button) findViewById(R.id.btnEditInfo);
		btnChangeAccount = (Button) findViewById(R.id.btnChangeAccount);
		tvPhoneBinded = (TextView) findViewById(R.id.tvPhoneBinded);
		tvQQLogin = (TextView) findViewById(R.id.tvQQLogin);
		btnBindQQ = (Button) findViewById(R.id.btnBindQQ);
		tvWXLogin = (TextView) findViewById(R.id.tvWXLogin);
		btnBindWX = (Button) findViewById(R.id.btnBindWX);
	}

	/**
	 * Fills the views from the cached AccountManager info and closes the screen if there is none.
	 * onResume calls it several times, so it only sets texts, backgrounds and visibility.
	 */
	@Override
	protected void setValuesForViews() {
		
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("我的资料");

		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo == null) {
			finish();
			return;
		} 
		
		// Concatenating with "" turns a null nickname into the text "null" rather than passing
		// null.
		tvNickName.setText(userInfo.getNickName() + "");
		tvYuetingNumber.setText(userInfo.getYuetingNumber());
		if(userInfo.getLevel() != null){
			// For example, level 3 with experience 120 gives "3级，已有120积分"; nothing is shown when
			// the level is null.
			tvSignLevel.setText(userInfo.getLevel() + "级，已有" + userInfo.getExperience() + "积分");
		}
		if(userInfo.getSignature() == null || userInfo.getSignature().length() == 0){
			tvSign.setText("");
		}else{
			tvSign.setText(userInfo.getSignature() + "");
		}

		// The first non-empty id picks the label: a QQ id wins over a WeChat id, and when both are
		// empty the Weibo label is shown. Both getters must return non-null here.
		if(userInfo.getQqId().length()>0){
			tvLoginWay.setText("QQ登录");
		}else if(userInfo.getWeiXinId().length()>0){
			tvLoginWay.setText("微信登录");
		}else{
			tvLoginWay.setText("微博登录");
		}

		tvCoinCount.setText(userInfo.getCoinStr());
		
		BusinessUtil.setButtonBackground(btnBuy);
		BusinessUtil.setButtonBackground(btnChangeYuetingNumber);
		BusinessUtil.setButtonBackground(btnBindPhone);
		BusinessUtil.setButtonBackground(btnSetPassword);
		BusinessUtil.setButtonBackground(btnEditInfo);
		BusinessUtil.setButtonBackground(btnUnbind);
		BusinessUtil.setButtonBackground(btnChangeAccount);
		BusinessUtil.setButtonBackground(btnBindQQ);
		BusinessUtil.setButtonBackground(btnBindWX);
		
		// A value of 0 shows male; every other value shows female.
		if(userInfo.getSex() == 0){
			tvSex.setText("男");
		}else{
			tvSex.setText("女");
		}
		
		// When noBook() is true, the coin, reward, pay-history and sign-level rows are hidden.
		if(BusinessUtil.noBook()){
		((View)findViewById(R.id.llMyCoin)).setVisibility(View.GONE);
		((View)findViewById(R.id.llReward)).setVisibility(View.GONE);
		((View)findViewById(R.id.llPayHistory)).setVisibility(View.GONE);
		((View)findViewById(R.id.llSignLevel)).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setAdapters() {
		

	}

	@Override
	protected void initOver() {

		// Starts the first server fetch once setup has finished.
		updateData();
	}

	@Override
	protected void setListeners() {

		btnUnbind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the cached info, not mUserInfo, so logout works before any refresh
				// completes; a missing number becomes an empty pair of quotes in the prompt.
				String yuetingNumber = AccountManager.getInstance().getUserInfo().getYuetingNumber();
				if(yuetingNumber == null || yuetingNumber.length() == 0){
					yuetingNumber = "";
				}
				String message = "\n您确定要退出登录当前YT帐号“" + yuetingNumber + "“吗?\n";
				// Only the confirm button starts the logout request; cancel has no listener.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						startUnbindRequest();

					}
				}, "取消", null, true);

			}
		});

		btnUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				updateData();
			}
		});

		findViewById(R.id.btnEditInfo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(mUserInfo == null){
					MethodsUtil.showToast("没有获取到数据,请刷新重试");
					return;
				}

				Intent intent = new Intent(mActivityFrame, ActivityEditMyInfo.class);
				intent.putExtra("userInfo", mUserInfo);
				// Request code 273 is matched in onActivityResult, which reads the edited info
				// back from the "userInfo" extra.
				startActivityForResult(intent, 273);

			}
		});
		findViewById(R.id.btnChangeAccount).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(mActivityFrame, ActivityManageAccounts.class));
				// This screen closes once the account manager screen is opened.
				finish();
			}
		});

		llReward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(mActivityFrame, ActivityAuthorRewardList.class));
			}
		});

		llPayHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(mActivityFrame, ActivityPayHistoryList.class));
			}
		});
		
		btnBuy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				BusinessUtil.showBuyCoinDialog(mActivityFrame);
			}
		});
		
		llManageDevice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The device list comes from the cached info; if it is empty, a toast is shown and
				// no screen opens.
				String deviceIds = AccountManager.getInstance().getUserInfo().getDeviceIds();
				if(deviceIds == null || deviceIds.length() == 0){
					MethodsUtil.showToast("获取本帐号绑定的手机失败,请重试");
					return;
				}
				
				startActivity(new Intent(mActivityFrame,ActivityManageDevice.class));
			}
		});

		llSex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showChangeSexDialog();
			}
		});
		
		btnChangeYuetingNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(mActivityFrame, ActivitySearchYtNumber.class));
			}
		});

		llSignLevel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ModelWeb web = new ModelWeb();
				web.setTitle("签约福利");
				web.setUrl("https://m.novel.example/authorBenefit.php");
				Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
				intent.putExtra("nocache", true);
				intent.putExtra("web", web);
				startActivity(intent);
			}
		});
		
		btnBindPhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Makes the next onResume, after the phone-binding flow returns, fetch the profile
				// again.
				updateFlag=true;
				AccountManager.getInstance().gotoBindPhone();
				
			}
		});

		//申请注销
		llCancelAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivityFrame,ActivityCancelAccount.class);
				startActivityForResult(intent,CODE_APPLY_CANCEL_ACCOUNT);
			}
		});

		btnSetPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mUserInfo == null){
					MethodsUtil.showToast("没有获取到数据,请刷新重试");
					return;
				}
				
				Intent intent = new Intent(mActivityFrame, ActivitySetPassword.class);
				intent.putExtra("userInfo", mUserInfo);
				startActivity(intent);
			}
		});

		findViewById(R.id.btnSet).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(mActivityFrame, ActivitySetting.class));
			}
		});

		btnBindQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AccountManager.getInstance().login(mActivityFrame, true);
			}
		});

		btnBindWX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AccountManager.getInstance().weiXinOauth(mActivityFrame, true);
			}
		});

		// Paired with the removal in onDestroy; each successful bind then calls bindSuccess.
		AccountManager.getInstance().getBindListeners().add(this);

	}
	
	/**
	 * Applies a full profile from the server or from the edit screen. Unlike setValuesForViews, it
	 * also sets the phone, QQ, WeChat and Weibo texts, the reward total and the phone-binding
	 * controls.
	 */
	private void setInfoValue(ModelUserInfo info){
		
		tvNickName.setText(info.getNickName());
		if(info.getSignature() == null || info.getSignature().length() == 0){
			tvSign.setText("");
		}else{
			tvSign.setText(info.getSignature() + "");
		}
		tvPhoneNum.setText(info.getPhoneNum());
		tvQQ.setText(info.getQq());
		tvWeiXin.setText(info.getWeixin());
		tvWeiBo.setText(info.getWeibo());
		tvYuetingNumber.setText(info.getYuetingNumber());
		if(info.getLevel() != null){
			tvSignLevel.setText(info.getLevel() + "级，已有" + info.getExperience() + "积分");
		}
		// For example, a reward total of 50 shows "50 阅币".
		tvReward.setText(info.getTotalRewardCoin() + " 阅币");
		tvCoinCount.setText(info.getCoinStr());
		// A non-empty phone number hides the bind button and shows the bound label; otherwise the
		// reverse.
		if(info.getPhoneNum() != null && info.getPhoneNum().length() > 0){
			btnBindPhone.setVisibility(View.GONE);
			tvPhoneBinded.setVisibility(View.VISIBLE);
		}else{
			btnBindPhone.setVisibility(View.VISIBLE);
			tvPhoneBinded.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK are ignored for every request code.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 273) {

				// The edited profile replaces the cached AccountManager copy before it is shown.
				ModelUserInfo info = (ModelUserInfo) data.getSerializableExtra("userInfo");
				AccountManager.getInstance().setUserInfo(info);
				setInfoValue(info);
			}else if(requestCode==CODE_BIND_PHONE){
				// Goes through the refresh button's listener, which calls updateData.
				btnUpdate.performClick();
			}else if(requestCode == CODE_APPLY_CANCEL_ACCOUNT){
				//申请注销账号成功
				finish();
			}
		}

	}

	/**
	 * Set by the bind-phone button and cleared on the next onResume.
	 */
	private boolean updateFlag;
	@Override
	protected void onResume() {
		super.onResume();

		//从绑定手机返回后重新获取数据
		if(updateFlag){
			updateFlag=false;
			btnUpdate.performClick();
		}

		// Renders from the cached info now, and again after 2500 ms and 4000 ms, so changes made
		// to that info shortly after resuming still appear. Each delayed run does nothing if the
		// screen is finishing.
		setValuesForViews();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isFinishing()) return;
				setValuesForViews();

			}
		}, 2500);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isFinishing()) return;
				setValuesForViews();

			}
		}, 4000);

	}

	/**
	 * Sends the logout request. On success, local account state is cleared before any screen
	 * check, so the logout completes even if this screen is already closing.
	 */
	private void startUnbindRequest(){

		showProgressDialog("正在发送请求...", null);
		HttpUnBindAccount.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String o, HttpRequestBaseTask<String> task) {

				//退出登录成功后，删除本地记录该账号的信息
				if(AccountManager.getInstance().getUserInfo()!=null) {
					// Deletes the local record by openId before setUserInfo(null) below, because
					// the openId is not available after that.
					LocalUserDao.getInstance().deleteUser(AccountManager.getInstance().getUserInfo().getOpenId());
				}

				UserManager.getInstance().logout();
				PushManager.getInstance().logout();
				CompCodeManager.getInstance().resetRoom(null);

				GlobalManager.getInstance().setTopicBlackListArray(null);

				PreferencesRemarkUtil.getInstance(MyApp.mInstance).clear();
				GlobalManager.getInstance().getRemarkUsers().clear();
				
				AccountManager.getInstance().setUserInfo(null);
				// Resets the stored login ids, profile fields, rights and the TTS purchase info,
				// so a later start finds no signed-in account.
				PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
				
				PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isVip", false);
				
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
				
				PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");
				TtsManager.getInstance().resetTts();

				// Only the UI steps below are skipped when the screen is finishing; the cleanup
				// above has already run.
				if(isFinishing()) return;

				dismissProgressDialog();
				
				finish();

				// The server's reply text is shown 500 ms after this screen finishes, on whichever
				// activity is then on top; nothing is shown if there is none.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						ActivityFrame activity = BusinessUtil.getTopActivity();
						if(activity != null)
						DialogUtil.showOneButtonDialog(activity, "提示", o + "", "知道了", null, true);

					}
				}, 500);

			}

			// Left empty; for this request only the two-argument form acts.
			@Override
			public void responseSuccess(String s) {

			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object task) {

				// On failure the progress dialog is dismissed before the finishing check, so it
				// closes even when the screen is going away.
				dismissProgressDialog();
				if(isFinishing()) return;

				if(result == null)return;

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue() + "", "知道了", null, true);
			}

			@Override
			public void responseException(Exception e, Object task) {

				dismissProgressDialog();
				if(isFinishing()) return;

				if(e == null)return;

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage() + "", "知道了", null, true);
			}
		});
	}

	/**
	 * Does nothing without a signed-in user. Otherwise it fetches the profile by openId; the
	 * progress dialog stays up until one of the callbacks dismisses it.
	 */
	private void updateData() {

		if(AccountManager.getInstance().getUserInfo() == null){
			return;
		}

		showProgressDialog("正在获取数据", null);
		HttpGetMyInfo.runTask(AccountManager.getInstance().getUserInfo().getOpenId(),
				new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
				
					@Override
					public void responseFailed(ModelHttpFailed result, Object task) {

						if(isFinishing()) return;

						dismissProgressDialog();
					}

					@Override
					public void responseException(Exception e, Object task) {

						if(isFinishing()) return;

						dismissProgressDialog();
					}

					@Override
				public void responseSuccess(ModelUserInfo info, HttpRequestBaseTask<ModelUserInfo> task) {

						if (isFinishing()) return;

						dismissProgressDialog();
						
						// From here on the edit and set-password buttons can open, since they need
						// this copy.
						mUserInfo = info;
						setInfoValue(info);

						// The task's extra text is JSON with the binding ids and nicknames, and
						// any missing key stays null. For example, qqId "abc" with qqNickName "n1"
						// gives "换 绑" and "已绑定/n1". An empty or missing id gives "绑 定" and an
						// empty label. A present id with no nickname reads "已绑定/null".
						String ext=((HttpGetMyInfo)task).getExt();
						try {
							JSONObject jsonObject=new JSONObject(ext);
							String qqId=null;
							if(jsonObject.has("qqId")){
								qqId=jsonObject.getString("qqId");
							}
							String weiXinId=null;
							if(jsonObject.has("weiXinId")){
								weiXinId=jsonObject.getString("weiXinId");
							}
							String qqNickName=null;
							if(jsonObject.has("qqNickName")){
								qqNickName=jsonObject.getString("qqNickName");
							}
							String wxNickName=null;
							if(jsonObject.has("wxNickName")){
								wxNickName=jsonObject.getString("wxNickName");
							}


							if(qqId!=null&&qqId.length()>0){
								btnBindQQ.setText("换 绑");
								tvQQLogin.setText("已绑定/"+qqNickName);
							}else{
								btnBindQQ.setText("绑 定");
								tvQQLogin.setText("");
							}

							if(weiXinId!=null&&weiXinId.length()>0){
								btnBindWX.setText("换 绑");
								tvWXLogin.setText("已绑定/"+wxNickName);
							}else{
								btnBindWX.setText("绑 定");
								tvWXLogin.setText("");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void responseSuccess(ModelUserInfo o) {

					}
				});

		
	}

	/**
	 * Shows a two-choice dialog that is 40 dp narrower than the screen; for example, 1080 px at
	 * density 3 gives 1080 - 120 = 960 px. Each choice closes the dialog before asking for
	 * confirmation.
	 */
	public void showChangeSexDialog(){
        final Dialog dialog = new Dialog(mActivityFrame,R.style.dialog_1);  
        View view = getLayoutInflater().inflate(R.layout.yt_view_dialog_change_sex, null);
        int width = (int) (MethodsUtil.getScreenWidth() - 40*MethodsUtil.getScreenDensity());
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)); 
        dialog.setCanceledOnTouchOutside(true);
        final TextView tv1 = (TextView)view.findViewById(R.id.tv1);
        final TextView tv2 = (TextView)view.findViewById(R.id.tv2);
        final View tvTitle =  view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        
        tv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				// The codes 0 for male and 1 for female match the check used when showing the sex.
				changeSex(0,"男");
			}
		});
        tv2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				changeSex(1,"女");
			}
		});
        
        dialog.show();
	}
	
	/**
	 * Confirms the change with a warning that only one free change is allowed and later changes
	 * cost 100 coins. Here the first button is cancel, with no action, and the second starts the
	 * request.
	 */
	private void changeSex(final int sex, String sexName) {
		
		String message = "你确定要将性别修改为 " + sexName + " 吗?\n" +
				"\n" +
				"只能免费修改一次,请选择自己的真实性别!\n" +
				"\n" +
				"免费修改次数用完后,每修改一次性别需要100阅币!";
		
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, 
				"取消", null, "确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						startChangeSexRequest(sex);
					};
			
		
				}, true);
	}

	/**
	 * Tries the free change. This request reports success through the one-argument
	 * responseSuccess; the two-argument one is left empty.
	 */
	private void startChangeSexRequest(final int sex) {
		
		showProgressDialog("正在发送请求...", null);
		HttpChangeSex.runTask(sex,new HttpRequestBaseTask.OnHttpRequestListener<String>() {
		
			@Override
			public void responseSuccess(String s, HttpRequestBaseTask<String> task) {

			}

			@Override
			public void responseSuccess(String s) {
				
				if(isFinishing()) return;
				
				dismissProgressDialog();
				
				// Updates the cached info, the label and the stored "sex" preference together, so
				// all three agree.
				AccountManager.getInstance().getUserInfo().setSex(sex);
				if(sex == 0){
					tvSex.setText("男");
				}else{
					tvSex.setText("女");
				}
				
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", sex);
				
				MethodsUtil.showToast("修改成功");

			}
		
			@Override
			public void responseFailed(ModelHttpFailed result, Object task) {
				
				if(isFinishing()) return;
				
				dismissProgressDialog();
				if(result == null || result.getValue() == null || result.getValue().length() <= 0){
					return;
				}
				
				// Only this exact server text leads to the paid retry offer. Any other non-empty
				// message is shown as is, and a null or empty message closes silently.
				if(result.getValue().equals("修改次数已用尽")){
					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", 
							"免费修改次数已用尽,本次修改需要支付100阅币,你确定要修改吗?",
							"确定", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									startForceChangeSexRequest(sex);
								};
					
						
							}, "取消", null, true);
				}else{
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue() + "", "知道了", null, true);
				}
			}
		
			@Override
			public void responseException(Exception e, Object task) {
				
				if(isFinishing()) return;
				
				dismissProgressDialog();
				if(e == null) return;
				
				try{
				// Shows the exception's class, not its message.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "修改失败," + e.getClass(), "知道了", null, true);
				}catch(Exception x){
					e.printStackTrace();
				}
			
			}

			
		});
	}
	
	/**
	 * Holds the latest paid-change task. Cancelling the progress dialog sets it to null, and a
	 * newer request replaces it, so callbacks from any other task fail the identity check and are
	 * dropped.
	 */
	private HttpChangeSexV1 mHttpChangeSexV1;
	private void startForceChangeSexRequest(final int sex) {
		
		// Unlike the free-change request, this progress dialog can be cancelled, which detaches
		// the running task.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener()  {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				mHttpChangeSexV1 = null;
			}
		});
		mHttpChangeSexV1 = HttpChangeSexV1.runTask(sex, new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
		
			@Override
			public void responseSuccess(Double coin, HttpRequestBaseTask<Double> task) {
				
				if(isFinishing() || mHttpChangeSexV1 != task) return;
				
				dismissProgressDialog();
				
				AccountManager.getInstance().getUserInfo().setSex(sex);
				// The server returns the new coin balance after the charge; it is stored and the
				// coin label is redrawn from it.
				AccountManager.getInstance().getUserInfo().setCoin(coin);
				tvCoinCount.setText(AccountManager.getInstance().getUserInfo().getCoinStr());
				if(sex == 0){
					tvSex.setText("男");
				}else{
					tvSex.setText("女");
				}
				
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", sex);
				
				MethodsUtil.showToast("修改成功");

			}

			@Override
			public void responseSuccess(Double o) {

			}
		
			@Override
			public void responseFailed(ModelHttpFailed result, Object task) {

				if(isFinishing() || mHttpChangeSexV1 != task) return;
				
				dismissProgressDialog();
				// A null or empty failure message closes the progress dialog without showing
				// anything.
				if(result == null || result.getValue() == null || result.getValue().length() <= 0){
					return;
				}

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result.getValue() + "", "知道了", null, true);
			}
		
			@Override
			public void responseException(Exception e, Object task) {

				if(isFinishing() || mHttpChangeSexV1 != task) return;
				
				dismissProgressDialog();
				if(e == null) return;
			
				// Shows the exception's class, not its message.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "修改失败," + e.getClass(), "知道了", null, true);
			}

			
		});
	}
	
	/**
	 * Called through the listener registered in setListeners; re-fetches so the bind buttons and
	 * labels show the new state.
	 */
	@Override
	public void bindSuccess() {
		updateData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes this screen from the bind listeners so it gets no callbacks after it is
		// destroyed.
		AccountManager.getInstance().getBindListeners().remove(this);
	}

}
