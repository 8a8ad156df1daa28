/*
 * Shows one system message passed in the launching intent and lets the user act on it according to
 * its numeric type. Type 1 content is rendered as HTML, and its links are restyled and opened in
 * the in-app web screen. Type 4 content starts with a bracketed topic id, which makes the text
 * open a topic reply screen. Types 2 and 3 first ask the server whether the message was already
 * handled, then show either the agree and refuse buttons or the recorded outcome. Each button tap
 * starts one HTTP task kept in a field, and callbacks only touch the views when they come from the
 * task still held there.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpAgreeApplyJoinCircle;
import com.soltenor.ytnovel.asynctask.HttpAgreeViteJoinCircle;
import com.soltenor.ytnovel.asynctask.HttpQueryDoneResult;
import com.soltenor.ytnovel.asynctask.HttpRefuseApplyJoinCircle;
import com.soltenor.ytnovel.asynctask.HttpRefuseViteJoinCircle;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelMessageSystem;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.writesns.ActivityReplyWSTopic;

public class ActivityMessageSystemDetail extends ActivityFrame
{
	/**
	 * Intent extra key under which the caller must put a serializable ModelMessageSystem; this
	 * screen also uses it when it relaunches itself.
	 */
	public static final String MESSGAE = "message";
	private TextView tvMsgTitle,tvContent,tvContentExt;
	private ModelMessageSystem msg;
	private Button btnAgree, btnRefuse;
	private LinearLayout llOp;
	/**
	 * Each field holds the task in flight for one action and is set to null when that task's
	 * progress dialog is cancelled, so its late callbacks are ignored.
	 */
	private HttpAgreeViteJoinCircle mHttpAgreeViteJoinCircle;
	private HttpRefuseViteJoinCircle mHttpRefuseViteJoinCircle;
	private HttpAgreeApplyJoinCircle mHttpAgreeApplyJoinCircle;
	private HttpRefuseApplyJoinCircle mHttpRefuseApplyJoinCircle;
	/**
	 * Set by a link tap so the content view's own click listener, which also sees that tap, skips
	 * reopening the message once.
	 */
	private boolean mIsBeClick;
	private TextView tvDoneResult;
	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_message_system_detail);
	}

	@Override
	protected void initValues()
	{
		// Callers must supply this extra, because every later hook dereferences msg without a null
		// check.
		msg = (ModelMessageSystem) getIntent().getSerializableExtra(MESSGAE);
	}

	@Override
	protected void initViews()
	{
		tvMsgTitle = (TextView) findViewById(R.id.tvMsgTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvContentExt = (TextView) findViewById(R.id.tvContentExt);
		tvDoneResult = (TextView) findViewById(R.id.tvDoneResult);
		llOp = (LinearLayout) findViewById(R.id.llOp);
		btnAgree = (Button) findViewById(R.id.btnAgree);
		btnRefuse = (Button) findViewById(R.id.btnRefuse);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("详情");
		BusinessUtil.setButtonBackground(btnAgree);
		BusinessUtil.setButtonBackground(btnRefuse);
		if (msg.getType() == 1&&msg.getContent()!=null&&msg.getContent().contains("http://"))
		{
			Spannable html = (Spannable) Html.fromHtml(msg.getContent() + "");  
		    // Collect the URLSpans made by the HTML parse so each one can be replaced with a
		    // MyURLSpan at the same start and end offsets.
		    URLSpan[] urls = html.getSpans(0, html.length(), URLSpan.class);    
		    SpannableStringBuilder style = new SpannableStringBuilder(html);  
		    // clearSpans drops every span, including bold, colour and other HTML styling, so only
		    // the re-added link spans survive.
		    style.clearSpans();//should clear old spans  
		    for(URLSpan url : urls){  
		        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());  
		        style.setSpan(myURLSpan, html.getSpanStart(url), html.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		    }
		    tvContent.setText(style);
		    // LinkMovementMethod is what dispatches taps on the spans to MyURLSpan.onClick;
		    // without it the links render but do nothing.
		    tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		    tvContent.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// A link tap sets mIsBeClick first; this consumes the flag so that only taps
					// on plain text reopen the message.
					if(mIsBeClick){
						mIsBeClick=false;
						return;
					}
					Intent intent = new Intent(mActivityFrame, ActivityMessageSystemDetail.class);
					intent.putExtra(ActivityMessageSystemDetail.MESSGAE, msg);
					startActivity(intent);
				}
				
			});
		}
		else if(msg.getType() == 1&&msg.getContent()!=null){
			tvContent.setText(Html.fromHtml(msg.getContent()));
			
		}else if(msg.getType() == 4){
			// With no movement method, anchors from Html.fromHtml below are not tappable as links,
			// so taps reach the click listeners added in setListeners instead.
			tvContent.setMovementMethod(null);
			String content=msg.getContent();
			if(content!=null){
				// Content is expected as "[id],text". For "[57],See reply", t is 3, topicId
				// becomes 57 and the text shown is "See reply". Without "]," the whole content is
				// shown and topicId stays 0.
				int t=content.indexOf("],");
				if(t>=0){
					try
					{
						topicId=Integer.valueOf(content.substring(1, t));
					} catch (Exception e)
					{
						// A non-numeric id, or "]," at index 0, is only logged: topicId keeps 0,
						// but the prefix is still stripped on the next line.
						e.printStackTrace();
					}
					content=content.substring(t+2);
				}
			}else{
				content="";
			}
			// Only content with an http anchor is parsed as HTML; anything else is shown verbatim,
			// tags included.
			if(content.contains("<a href=\"http")){
				tvContent.setText(Html.fromHtml(content));
			}else{
				tvContent.setText(content);
			}
			// This extra line is a second tap target for the same topic screen.
			tvContentExt.setVisibility(View.VISIBLE);
			tvContentExt.setText("点击查看问题详情");
		}
		else
			tvContent.setText(msg.getContent() + "");
		tvMsgTitle.setText(msg.getTitle() + "");
	}

	@Override
	protected void setListeners()
	{
		btnAgree.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Type 3 uses the invitation tasks and type 2 the application tasks; any other
				// type ignores the buttons. The status query makes the buttons visible when it
				// reports 0.
				if(msg.getType() == 3){
					startAgreeViteRequest();
				}else if(msg.getType() == 2){
					startAgreeApplyRequest();
				}
			}
		});
		btnRefuse.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(msg.getType() == 3){
					startRefuseViteRequest();
				}else if(msg.getType() == 2){
					startRefuseApplyRequest();
				}
			}
		});
		// Reads topicId, so this relies on setValuesForViews having parsed it already. With
		// topicId 0, the type 4 text and hint get no click handling.
		if(msg.getType() == 4&&topicId>0){
			tvContent.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
					intent.putExtra("topicId",topicId);
					startActivity(intent);
				}
			});
			
			tvContentExt.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
					intent.putExtra("topicId",topicId);
					startActivity(intent);
				}
			});
		}
	}
	@Override
	protected void setAdapters()
	{
		
	}
	@Override
	protected void initOver(){
		// Only types 2 and 3 have a handled state to query.
		if(msg.getType() == 2||msg.getType() == 3)
			showQueryDoneResultRequest();
	}
	private void showQueryDoneResultRequest(){
		showProgressDialog("正在查询处理状态...",null);
		HttpQueryDoneResult.runTask(msg.getId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>(){

			@Override
			public void responseSuccess(Integer t)
			{
				
			}

			// Only this two-argument callback does work, because it needs the task object to read
			// the handler's name and the handling time.
			@Override
			public void responseSuccess(Integer t, HttpRequestBaseTask<Integer> httpRequest)
			{
				if(isFinishing())
					return;
				dismissProgressDialog();
				// 0 means not yet handled, so the buttons are shown. 1 and 2 are reported as
				// agreed or refused, with handler and time for type 2 only. Any other code leaves
				// the result view visible with its text unchanged.
				if(t==0){
					llOp.setVisibility(View.VISIBLE);
					return;
				}
				HttpQueryDoneResult hquery=(HttpQueryDoneResult) httpRequest;
				String doneTime=hquery.getDoneTime();
				String doneUser=hquery.getOpUserName();
				tvDoneResult.setVisibility(View.VISIBLE);				
				if(msg.getType() == 2&&t==1){
					tvDoneResult.setText("此请求已被同意\n"+"处理人:"+doneUser+"\n"+"处理时间:"+doneTime);
				}else if(msg.getType() == 2&&t==2){
					tvDoneResult.setText("此请求已被拒绝\n"+"处理人:"+doneUser+"\n"+"处理时间:"+doneTime);
				}else if(msg.getType() == 3&&t==1){
					tvDoneResult.setText("您已经同意了该邀请");
				}else if(msg.getType() == 3&&t==2){
					tvDoneResult.setText("您已经拒绝了该邀请");
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object httpRequest)
			{
				// On failure only the dialog is dismissed; this code shows neither the buttons nor
				// a result.
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object httpRequest)
			{
				dismissProgressDialog();
			}});
	}
	/**
	 * Sends acceptance for a type 3 message. The three sibling methods below follow the same
	 * pattern with their own task class and field.
	 */
	private void startAgreeViteRequest()
	{
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Nulling the field makes the identity checks in the callbacks reject this task's
				// later response.
				mHttpAgreeViteJoinCircle = null;
			}
		});
		mHttpAgreeViteJoinCircle = HttpAgreeViteJoinCircle.runTask(msg.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>()
		{
			@Override
			public void responseSuccess(String msg, HttpRequestBaseTask<String> httpRequest)
			{
				// isFinishing keeps a closing activity's views untouched. The identity check
				// ignores a task that was cancelled or replaced by a newer tap.
				if (!isFinishing() && mHttpAgreeViteJoinCircle == httpRequest)
				{
					dismissProgressDialog();
					llOp.setVisibility(View.GONE);
					tvDoneResult.setVisibility(View.VISIBLE);
					tvDoneResult.setText(msg+"");
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object object)
			{
				if (!isFinishing() && mHttpAgreeViteJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseException(Exception ex, Object object)
			{
				if (!isFinishing() && mHttpAgreeViteJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseSuccess(String t)
			{

			}
		});
	}

	/**
	 * Same flow as startAgreeViteRequest, for accepting a type 2 message.
	 */
	private void startAgreeApplyRequest()
	{
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mHttpAgreeApplyJoinCircle = null;
			}
		});
		mHttpAgreeApplyJoinCircle = HttpAgreeApplyJoinCircle.runTask(msg.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>()
		{
			@Override
			public void responseSuccess(String msg, HttpRequestBaseTask<String> httpRequest)
			{
				if (!isFinishing() && mHttpAgreeApplyJoinCircle == httpRequest)
				{
					dismissProgressDialog();
					llOp.setVisibility(View.GONE);
					tvDoneResult.setVisibility(View.VISIBLE);
					tvDoneResult.setText(msg+"");
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object object)
			{
				if (!isFinishing() && mHttpAgreeApplyJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseException(Exception ex, Object object)
			{
				if (!isFinishing() && mHttpAgreeApplyJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseSuccess(String t)
			{

			}
		});
	}
	/**
	 * Same flow as startAgreeViteRequest, for refusing a type 3 message.
	 */
	private void startRefuseViteRequest()
	{
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mHttpRefuseViteJoinCircle = null;
			}
		});
		mHttpRefuseViteJoinCircle = HttpRefuseViteJoinCircle.runTask(msg.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>()
		{
			@Override
			public void responseSuccess(String msg, HttpRequestBaseTask<String> httpRequest)
			{
				if (!isFinishing() && mHttpRefuseViteJoinCircle == httpRequest)
				{
					dismissProgressDialog();
					llOp.setVisibility(View.GONE);
					tvDoneResult.setVisibility(View.VISIBLE);
					tvDoneResult.setText(msg+"");
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object object)
			{
				if (!isFinishing() && mHttpRefuseViteJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseException(Exception ex, Object object)
			{
				if (!isFinishing() && mHttpRefuseViteJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseSuccess(String t)
			{

			}
		});
	}
	/**
	 * Same flow as startAgreeViteRequest, for refusing a type 2 message.
	 */
	private void startRefuseApplyRequest()
	{
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mHttpRefuseApplyJoinCircle = null;
			}
		});
		mHttpRefuseApplyJoinCircle = HttpRefuseApplyJoinCircle.runTask(msg.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>()
		{
			@Override
			public void responseSuccess(String msg, HttpRequestBaseTask<String> httpRequest)
			{
				if (!isFinishing() && mHttpRefuseApplyJoinCircle == httpRequest)
				{
					dismissProgressDialog();
					llOp.setVisibility(View.GONE);
					tvDoneResult.setVisibility(View.VISIBLE);
					tvDoneResult.setText(msg+"");
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object object)
			{
				if (!isFinishing() && mHttpRefuseApplyJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseException(Exception ex, Object object)
			{
				if (!isFinishing() && mHttpRefuseApplyJoinCircle == object)
				{
					dismissProgressDialog();
					Toast.makeText(ActivityMessageSystemDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void responseSuccess(String t)
			{

			}
		});
	}
	/**
	 * Replacement link span: it draws links in a fixed blue without underline and opens them in
	 * the in-app web screen instead of handing the URL to the system, which is what URLSpan does
	 * by default.
	 */
	private class MyURLSpan extends URLSpan  
	{  
	  
	    public MyURLSpan( String url)  
	    {  
	        super(url);  
	    }  
	  
	    @Override  
	    public void updateDrawState(TextPaint ds) {  
	        ds.setColor(Color.parseColor("#22acec"));  
	        ds.setUnderlineText(false);   //去下划线  
	    }  
	  
	    @Override  
	    public void onClick(View widget)  
	    {  
	    	// Set before launching so the TextView click listener can recognise the same tap and
	    	// skip it.
	    	mIsBeClick=true;
	        
	        String url = getURL();
	        ModelWeb web = new ModelWeb();
			web.setTitle("详情");
			web.setUrl(url);
			Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
			// The web screen gets a ModelWeb carrying this link and a fixed title, plus the
			// nocache flag.
			intent.putExtra("nocache", true);
			intent.putExtra("web", web);
			startActivity(intent);
	    }  
	}
	/**
	 * Topic id parsed from type 4 content; 0 means none was found, which leaves the topic click
	 * handlers unset.
	 */
	private int topicId=0;
}
