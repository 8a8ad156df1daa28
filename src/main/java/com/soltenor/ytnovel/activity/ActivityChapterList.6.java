package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpApplyDisableBook;
import com.soltenor.ytnovel.asynctask.HttpApplyInviteRecommend;
import com.soltenor.ytnovel.asynctask.HttpApplySelfRecommend;
import com.soltenor.ytnovel.asynctask.HttpApplyWeiboRecommend;
import com.soltenor.ytnovel.asynctask.HttpChangeBookType;
import com.soltenor.ytnovel.asynctask.HttpCheckCanChangeBookType;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSetDisableComment;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * 书籍的章节列表
 */
public class ActivityChapterList extends ActivityFrame {

	/**
	 * Every request here reads its publish id, so it must be set before any action method runs.
	 */
	private ModelNovel mNovel;
	
	/**
	 * Holds 0 or 1, because it is toggled with 1-x. Any other value breaks the toggle: 2 would
	 * flip to -1.
	 */
	private int disableComment = 0;
	
	private void doDisableBook(final String reason,final ModelUserInfo userInfo,final Dialog pDialog){
		showProgressDialog("正在发送请求...", null);
		HttpApplyDisableBook.runTask(reason, mNovel.getPublishId(),
				mNovel.getTitle(),new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
						dismissProgressDialog();
					}
					@Override
					public void responseSuccess(final String result) {
						// Only this single-argument success closes the caller's dialog, shows the
						// server text and calls requestReadCount. The two-argument success above
						// only hides the progress dialog.
						if(ActivityChapterList.this.isFinishing()){
							return;
						}
						dismissProgressDialog();
						pDialog.dismiss();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示",""+result,"知道了",null,true);
						requestReadCount();
					}
					@Override
					public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
						if(ActivityChapterList.this.isFinishing()){
							return;
						}
						dismissProgressDialog();
					}
					@Override
					public void responseException(Exception exception,Object arg) {
						if(ActivityChapterList.this.isFinishing()){
							return;
						}
						dismissProgressDialog();
					}
		});
	}
	
	
	private void checkChangeType(){
		showProgressDialog("正在发送请求...", null);
		HttpCheckCanChangeBookType.runTask(mNovel.getPublishId(),new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
						dismissProgressDialog();
						Intent intent = new Intent(mActivityFrame,ActivitySelectNovelType.class);
						// Android delivers the picker's result to onActivityResult under request
						// code 0x112 (274).
						ActivityChapterList.this.startActivityForResult(intent, 0x112);
					}
					@Override
					public void responseSuccess(String result) {
						dismissProgressDialog();
					}
					@Override
					public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
						dismissProgressDialog();
					}
					@Override
					public void responseException(Exception exception,Object arg) {
						dismissProgressDialog();
					}
		});
	}
	
	private void showChangeTypeDialog(final String type,final String typeText){
		// The "选择分类->" prefix is removed for display only, so "选择分类->A->B" shows as "A->B". The
		// full type string still goes to submitChangeTypeRequest.
		String message = "你确定要将本书修改为下面的分类吗?\n\n"+typeText.replace("选择分类->","")+"\n\n每本书只有一次修改机会!";
		DialogUtil.showTwoButtonDialog(mActivityFrame,"提示", message, "取消", null,"确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitChangeTypeRequest(type);
			}
		}, true);
	}
	
	
	private void submitChangeTypeRequest(final String changeValue){
		// Expects at least "currentId->newId". For example "12->34" sends newCode "0", and
		// "12->34->5" sends newCode "5". Parts after the third are ignored. A value with no "->"
		// makes strings[1] throw ArrayIndexOutOfBoundsException.
		String[] strings = changeValue.split("->");
		final String currentId = strings[0];
		final String newId = strings[1];
		String newCode = "0";
		if(strings.length>=3){
			newCode = strings[2];
		}
		showProgressDialog("正在发送请求...", null);
		HttpChangeBookType.runTask(mNovel.getPublishId(), currentId,newId,newCode, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
				dismissProgressDialog();
				MethodsUtil.showToast(""+result);
			}
			@Override
			public void responseSuccess(final String result) {
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				dismissProgressDialog();
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				dismissProgressDialog();
			}
		});
	}
	
	
	private void applyWeiboRecommend(String weiboUrl){
		showProgressDialog("正在发送请求...", null);
		HttpApplyWeiboRecommend.runTask(""+mNovel.getPublishId(),weiboUrl, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(final String result,HttpRequestBaseTask<String> task) {
				// These callbacks can arrive after the activity started finishing, so they skip
				// all dialog work then.
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+result, "知道了", null, true);
			}
			@Override
			public void responseSuccess(final String result) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(modelFailed!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "知道了", null, true);
				}
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(exception!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+exception.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	
	private void showWeiboRecommendDialog(){
		final Dialog dialog = new Dialog(mActivityFrame,R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(mActivityFrame);
		View view = inflater.inflate(R.layout.yt_view_dialog_apply_weibo_recommend, null);
		// The dialog is the screen width minus 40dp. For example, 1080px at density 3.0 gives
		// 1080-120 = 960px. The cast truncates the dp part toward zero.
		dialog.addContentView(view,new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40),ViewGroup.LayoutParams.WRAP_CONTENT));
		// A touch outside does not close it; each of the three buttons dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) view.findViewById(R.id.tvTitle);
		textView.setBackgroundColor(BusinessUtil.getTitleBgColor());
		textView.setText("提示");
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		StringBuilder msg = new StringBuilder();
		msg.append("申请成功后会在阅听的官方微博上进行宣传.");
		msg.append("\n申请条件:");
		msg.append("\n1,关注阅听的官方微博'阅听文学'.");
		msg.append("\n2,连续5天不断更,即连更5天(少于1000字的章节不算数).");
		msg.append("\n3,首次申请更新字数需大于5000字.");
		msg.append("\n3,距离上次成功申请15天以上.");
		msg.append("\n4,上次成功申请后新更新字数大于5000字.");
		msg.append("\n\n你确定现在就申请吗?");
		tvMessage.setText(msg.toString());
		final EditText etWeiboName = (EditText) view.findViewById(R.id.etWeiboName);
		Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
		buttonOne.setTextColor(BusinessUtil.getSelectedColor());
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The entered text is sent as typed, with no check on its content.
				applyWeiboRecommend(etWeiboName.getText().toString());
			}
		});
		view.findViewById(R.id.buttonTwo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame,ActivityApplyWeiboRecommendHistory.class);
				intent.putExtra("bookId", mNovel.getPublishId());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.buttonThree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void applySelfRecommend(){
		showProgressDialog("正在发送请求...", null);
		HttpApplySelfRecommend.runTask(""+mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(final String result,HttpRequestBaseTask<String> task) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+result, "知道了", null, true);
			}
			@Override
			public void responseSuccess(final String result) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(modelFailed!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "知道了", null, true);
				}
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(exception!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+exception.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	private void applyInviteRecommend(){
		showProgressDialog("正在发送请求...", null);
		HttpApplyInviteRecommend.runTask(""+mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(final String result,HttpRequestBaseTask<String> task) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+result, "知道了", null, true);
			}
			@Override
			public void responseSuccess(final String result) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(modelFailed!=null){
					// Only a server message containing "去邀请" gets the "去邀请" button. Any other
					// failure text gets a plain dialog.
					if(modelFailed.getValue()!=null && modelFailed.getValue().contains("去邀请")){
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "去邀请", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Inviting needs a bound account, otherwise the user is prompted
								// to log in.
								if(BusinessUtil.isBindAccount()){
									Intent intent = new Intent(mActivityFrame,ActivityInviteUser.class);
									startActivity(intent);
								}else{
									AccountManager.promptLogin(mActivityFrame);
								}
							}
						}, true);
					}else{
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+modelFailed.getValue(), "知道了", null, true);
					}
				}
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(exception!=null){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+exception.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	private void submitDisableCommentRequest(){
		// Toggling comments needs a bound account, so an unbound user gets the login prompt and no
		// request is sent.
		if(!BusinessUtil.isBindAccount()){
			AccountManager.promptLogin(this.mActivityFrame);
			return;
		}
		showProgressDialog("正在发送请求...", null);
		// Sends the opposite of the current state, so 0 requests 1. The local flag is not touched
		// here, so a failed request leaves it unchanged.
		HttpSetDisableComment.runTask(1-disableComment,mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
				if(ActivityChapterList.this.isFinishing()){
					return;
				}
				// The flag flips only after the server accepted. It flips before refreshNovelOp so
				// that call runs with the new value.
				disableComment = 1-disableComment;
				MethodsUtil.showToast(""+result);
				refreshNovelOp();
				dismissProgressDialog();
			}
			@Override
			public void responseSuccess(String result) {
				dismissProgressDialog();
			}
			@Override
			public void responseFailed(ModelHttpFailed modelFailed,Object arg) {
				dismissProgressDialog();
			}
			@Override
			public void responseException(Exception exception,Object arg) {
				dismissProgressDialog();
			}
		});
	}
	
	private void showApplyTimeFreeDialog(){
		// The rule text comes from online config under the key "timefree".
		String tip = OnlineConfigManager.getConfigParams(this.mActivityFrame, "timefree");
		// DialogUtil takes buttons positionally, each listener following its label. Here the first
		// button starts the request, while in showChangeTypeDialog the second does.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "申请规则", tip, "现在申请", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityChapterList.this.startApplyTimeFreeRequest();
			}
		}, "取消", null, true);
	}

}
