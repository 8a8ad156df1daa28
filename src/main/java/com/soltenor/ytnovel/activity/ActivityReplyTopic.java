/*
 * Shows one topic together with its paged reply list, and lets the user reply to the owner or to a
 * chosen floor, praise, favorite, vote, attach images to their own replies, and run owner or
 * moderator actions such as delete, pin, report, restrict comments and hide. The reply-list
 * request is the hub: besides the replies, its task can return the topic itself, @-mentioned
 * users, the favorite flag and vote data, and these redraw the header through setValuesForViews
 * and refreshVoteItems. Most one-off requests keep their task in a field that the progress-dialog
 * cancel listener clears, and their callbacks drop any result whose task no longer matches.
 * Attaching images passes through fields shared across the permission callback, the picker result
 * in onActivityResult, the upload in uploadImage and the final server update in
 * startUploadImageRequest.
 */
package com.soltenor.ytnovel.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSNSTopicImageGrid;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.adapter.AdapterTopicReplyList;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpAddTopicReply;
import com.soltenor.ytnovel.asynctask.HttpAddTopicReplyImage;
import com.soltenor.ytnovel.asynctask.HttpCancelFavoriteTopic;
import com.soltenor.ytnovel.asynctask.HttpCancelPraiseTopic;
import com.soltenor.ytnovel.asynctask.HttpDeleteTopic;
import com.soltenor.ytnovel.asynctask.HttpDeleteTopicReply;
import com.soltenor.ytnovel.asynctask.HttpFavoriteTopic;
import com.soltenor.ytnovel.asynctask.HttpGetTopicReplyList;
import com.soltenor.ytnovel.asynctask.HttpGetTopicTypeList;
import com.soltenor.ytnovel.asynctask.HttpPraiseTopic;
import com.soltenor.ytnovel.asynctask.HttpReportTopic;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.HttpSetBanTopicReply;
import com.soltenor.ytnovel.asynctask.HttpSetTopicPrivate;
import com.soltenor.ytnovel.asynctask.HttpUserTopTopic;
import com.soltenor.ytnovel.asynctask.HttpVoteTopic;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.control.PullToRefreshView.OnHeaderRefreshListener;
import com.soltenor.ytnovel.imageselects.ActivityLocalSmallImageList;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadImage;
import com.soltenor.ytnovel.imageuploads.QiNiuUploadImage.UploadPictureListener;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelBanTopicReply;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.model.ModelTopicType;
import com.soltenor.ytnovel.model.ModelTopicVoteItem;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//回复列表
public class ActivityReplyTopic extends ActivityFrame{
	/**
	 * Pull-down on this view restarts the list from page 0 through the header refresh listener;
	 * pulling up to load more is turned off, because paging runs through the list footer instead.
	 */
	private PullToRefreshView pullRefreshView;
	/**
	 * Zero-based index of the next page to fetch. A successful response increments it, a pull-down
	 * resets it to 0, and a response for page 0 replaces the whole list instead of appending to
	 * it.
	 */
	private int pageIndex = 0;//加载第几页

	private MyGridView imageGridView;
	/**
	 * The nickname and city views, like ivHead and the flag icons below, are assigned only when
	 * the header with user info is inflated in initViews, so they stay null under the other
	 * header.
	 */
	private TextView tvNickName,tvCity,tvComment,tvPublishTime,tvReplyCount,tvPraiseCount,tvType,tvFavoriteCount,tvDisplay,tvLimit,tvOrder;
	private ImageView ivHead,ivUserFlag,ivPVipFlag,ivYVipFlag,ivTVipFlag,ivMore,ivFavorite,ivDelete,ivTop;
	private Button btnSend;
	private EditText etContent;

	/**
	 * The adapter wraps the same replys list object, so every change to replys must be followed by
	 * notifyDataSetChanged for the rows to follow.
	 */
	private AdapterTopicReplyList adapter;
	private LoadMoreListView listView;
	private List<ModelTopicReply> replys;
	
	/**
	 * May be null when the activity is started with only TOPIC_ID; the first reply-list response
	 * then supplies it, and setValuesForViews draws nothing about the topic until that happens.
	 */
	private ModelTopic mTopic;
	private int topicId;
	private int topicPos; //话题在动态列表的位置，通过startActivityForResult方式返回给动态列表页
	/**
	 * While the value is -1 updateFavoriteIconState hides the favorite icon and its click listener
	 * does nothing.
	 */
	private int isFavorite = -1; //是否收藏过 0否 1是 -1 未赋值
	/**
	 * Once this is above 0, refreshVoteItems shows results and marks this item instead of showing
	 * vote buttons.
	 */
	private int voteItemId;//0未投票 >0投票的id
	private List<ModelTopicVoteItem> mVoteItems;
	private View llVoteHead;
	private LinearLayout llVoteItems;
	/**
	 * Set from a list response only when it holds at least one user; once non-null,
	 * setValuesForViews builds mention links from it and skips the book and user links.
	 */
	private List<ModelPlayer> atUsers;

	/**
	 * True from the start of a list request until its current callback runs; pull-down refresh and
	 * the sort toggle both refuse to act while it is set.
	 */
	private boolean isRequesting;
	/**
	 * startRequest increments this and each callback compares its captured copy, so only the
	 * newest request touches the list. Example: request 1 is in flight, a refresh sends request 2,
	 * and when response 1 arrives its serial 1 differs from 2, so it is ignored.
	 */
	private int requestSerial; //最近一次列表请求序号

	/**
	 * For each of these task fields, the cancel listener of the progress dialog sets the field to
	 * null and the callbacks return early when the field no longer equals their task, so
	 * cancelling the dialog discards any late result.
	 */
	private HttpAddTopicReply mAddTopicReplyTask; //发言任务
	private HttpDeleteTopic mHttpDeleteTopic; //删除动态
	private HttpDeleteTopicReply mHttpDeleteTopicReply; //删除回复
	private HttpUserTopTopic mHttpUserTopTopic; //置顶动态
	private HttpSetBanTopicReply mHttpSetBanTopicReply; //禁言回复
	private HttpSetTopicPrivate mHttpSetTopicPrivate; //设为仅自己可见

	/**
	 * 0 means the reply goes to the topic owner; updateReplyFloor sets a floor number, and the
	 * reply-count click sets it back to 0. The three fields below describe the same target and
	 * always change together with it.
	 */
	private int replyFloor; //回复楼层
	private String replyContentSimple; //被回复者发言摘要
	private String replyUserName; //被回复者名字
	private int replyUserId; //被回复者Id

	/**
	 * Result of the conversation screen; onActivityResult reads the returned reply and makes its
	 * floor the reply target.
	 */
	public static final int REQUEST_CODE_CONV = 17; //对话请求代码
	public static final int REQUEST_CODE_ADD_IMAGE = 273;
	public static final int REQUEST_CODE_TOPIC_REPLY = 274;
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_topic_reply);
    }

    @Override
    protected void initValues() {
		// topicPos defaults to -1 when absent and is only sent back when the topic is deleted. The
		// id comes from the passed topic if there is one, otherwise from the TOPIC_ID extra with 0
		// as its default.
		topicPos = getIntent().getIntExtra(TOPIC_POS,-1);
		mTopic = (ModelTopic)getIntent().getSerializableExtra(TOPIC);
		if(mTopic != null){
			topicId = mTopic.getId();
		}else{
			topicId = getIntent().getIntExtra(TOPIC_ID, 0);
		}
		replys = new ArrayList<ModelTopicReply>();
		// Created here, before setAdapters attaches it to the list, so the list view and later
		// callbacks share one list and one adapter.
		adapter = new AdapterTopicReplyList(replys, mActivityFrame);
    }

    @Override
    protected void initViews() {
		ivMore = (ImageView)findViewById(R.id.ivMore);
		ivFavorite = (ImageView)findViewById(R.id.ivFavorite);
		ivDelete = (ImageView)findViewById(R.id.ivDelete);
		etContent = (EditText)findViewById(R.id.etContent);
		tvOrder = (TextView)findViewById(R.id.tvOrder);
		btnSend = (Button)findViewById(R.id.btnSend);
		ivTop = (ImageView)findViewById(R.id.ivTop);
		tvLimit = (TextView)findViewById(R.id.tvLimit);
		listView = (LoadMoreListView)findViewById(R.id.listView);

		pullRefreshView = (PullToRefreshView)findViewById(R.id.pullRefreshView);
		pullRefreshView.setNeedPullDownUpdate(true);
		pullRefreshView.setNeedPullHighLoadMore(false);

		// A topic with an empty user name gets the plain header; a topic with a user name, and
		// also a null topic, gets the header with avatar, name and city. Both headers bind the
		// same content, count and vote views, so later code can use those without knowing which
		// one was chosen.
		if(mTopic != null && (mTopic.getUserName() == null || mTopic.getUserName().length() <= 0)){
			View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_topic_reply_list_header,null);
			imageGridView = (MyGridView)v.findViewById(R.id.imageGridView);
			tvComment = (TextView)v.findViewById(R.id.tvComment);
			tvPublishTime = (TextView)v.findViewById(R.id.tvPublishTime);
			tvType = (TextView)v.findViewById(R.id.tvType);
			tvPraiseCount = (TextView)v.findViewById(R.id.tvPraiseCount);
			tvReplyCount = (TextView)v.findViewById(R.id.tvReplyCount);
			tvFavoriteCount = (TextView)v.findViewById(R.id.tvFavoriteCount);
			tvDisplay = (TextView)v.findViewById(R.id.tvDisplay);
			llVoteItems = (LinearLayout)v.findViewById(R.id.llVoteItems);
			llVoteHead = v.findViewById(R.id.llVoteHead);
			listView.addHeaderView(v);
		}else{
			View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_friend_topic_reply_list_header,null);
			imageGridView = (MyGridView)v.findViewById(R.id.imageGridView);
			tvComment = (TextView)v.findViewById(R.id.tvComment);
			tvPublishTime = (TextView)v.findViewById(R.id.tvPublishTime);
			tvType = (TextView)v.findViewById(R.id.tvType);
			tvPraiseCount = (TextView)v.findViewById(R.id.tvPraiseCount);
			tvReplyCount = (TextView)v.findViewById(R.id.tvReplyCount);
			tvFavoriteCount = (TextView)v.findViewById(R.id.tvFavoriteCount);
			tvNickName = (TextView)v.findViewById(R.id.tvDevice);
			tvCity = (TextView)v.findViewById(R.id.tvCity);
			ivHead = (ImageView)v.findViewById(R.id.ivHead);
			ivUserFlag = (ImageView)v.findViewById(R.id.ivUserFlag);
        	ivPVipFlag = (ImageView)v.findViewById(R.id.ivPVipFlag);
			
			ivYVipFlag = (ImageView)v.findViewById(R.id.ivYVipFlag);
			ivTVipFlag = (ImageView)v.findViewById(R.id.ivTVipFlag);
			tvDisplay = (TextView)v.findViewById(R.id.tvDisplay);
			llVoteItems = (LinearLayout)v.findViewById(R.id.llVoteItems);
			llVoteHead = v.findViewById(R.id.llVoteHead);
			listView.addHeaderView(v);
		}
    }

    @Override
    protected void setValuesForViews() {
		// Runs at setup and again whenever a list response brings a topic or mentions, and after
		// an edit, so every view it touches is fully reset on each pass instead of assuming a
		// fresh layout.
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("回复列表");

		BusinessUtil.setButtonBackground(btnSend);
		ivTop.setImageResource(BusinessUtil.getBackTopIcon());

		// At first setup mVoteItems is still null, so this hides the vote area until a list
		// response supplies items.
		refreshVoteItems();

		// The stored ReplySort value only picks the label and icon here; a value of 1 shows the
		// switch-to-descending label, and any other value, including an unset one, shows the
		// switch-to-ascending label.
		if(PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort") == 1){
			tvOrder.setText("切为倒序");
			tvOrder.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.section_reverse,0);
		}else{
			tvOrder.setText("切为正序");
			tvOrder.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.section_sequence,0);
		}


		//显示动态详细信息
		if(mTopic == null){
			// With no topic yet, the rest of the header is left as laid out; the first successful
			// list response calls this method again once it carries a topic.
			return;
		}
		// A guest keeps userId 0 and reportRight 0, so the delete icon appears only for the topic
		// owner or an account whose reportRight is 2.
		int userId = 0;
		int reportRight = 0;
		if(BusinessUtil.isBindAccount()){
			userId = AccountManager.getInstance().getUserInfo().getId();
			reportRight = AccountManager.getInstance().getUserInfo().getReportRight();
		}
		if(mTopic.getUserId() == userId || reportRight == 2){
			ivDelete.setVisibility(View.VISIBLE);
		}else{
			ivDelete.setVisibility(View.GONE);
		}

		updateFavoriteIconState();

		String content = mTopic.getContent();
		// Mentions take priority: when atUsers is set, book and user links are not added even if
		// the topic has them; a book link wins over a user link. Without any of the three, the
		// content is shown as plain text.
		if(mTopic.getAdditionalBook() != null || mTopic.getAdditionalUser() != null || atUsers != null){//有附加书籍、用户或@用户时，内容中加入可点击链接
			if(atUsers != null){//@了用户
				content = BusinessUtil.addTopicAtUserLink(content, atUsers);
			}else{
				if(mTopic.getAdditionalBook() != null){
					content = BusinessUtil.addTopicContentBookLink(content, mTopic.getAdditionalBook());
				}else if(mTopic.getAdditionalUser() != null){
					content = BusinessUtil.addTopicContentUserLink(content,mTopic.getAdditionalUser());
				}
			}
			// Line breaks are turned into br tags first because HTML parsing would otherwise
			// collapse them into spaces. The URL spans from the parsed HTML are collected, every
			// span is cleared from the copy, and each link range is set again with MyURLSpan plus
			// a 16 dip text size, so clicks go to this activity instead of the default link
			// handler.
			Spannable spannable = (Spannable) Html.fromHtml(content.replaceAll("[\n\r]","<br>"));
			URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(spannable);
			style.clearSpans();//should clear old spans
			for(URLSpan url : urls){
			   MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
			   int start = spannable.getSpanStart(url);
			   int end = spannable.getSpanEnd(url);
			   style.setSpan(myURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			   style.setSpan(new AbsoluteSizeSpan(16,true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvComment.setText(style);
			// Links in a TextView respond to taps only with LinkMovementMethod; the plain branch
			// below removes it again because this method can run more than once on the same view.
			tvComment.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			tvComment.setText(mTopic.getContent());
			tvComment.setMovementMethod(null);
		}

		tvPublishTime.setText(MethodsUtil.formatTimeToString(mTopic.getCreatetime()));

		// Counts of 10000 or more are shown in units of ten thousand with one decimal. Example:
		// 12345 becomes 12345/10000.0 = 1.2345, printed as 1.2万; 9999 stays 9999.
		if(mTopic.getPraiseCount()>=10000){
			tvPraiseCount.setText(String.format("%.1f万", mTopic.getPraiseCount()/10000.0));
		}else{
			tvPraiseCount.setText(mTopic.getPraiseCount()+ "");
		}
		if(mTopic.getReplyCount()>=10000){
			tvReplyCount.setText(String.format("%.1f万", mTopic.getReplyCount()/10000.0));
		}else{
			tvReplyCount.setText(mTopic.getReplyCount()+ "");
		}
		if(mTopic.getFavoriteCount()>=10000){
			tvFavoriteCount.setText(String.format("%.1f万", mTopic.getFavoriteCount()/10000.0));
		}else{
			tvFavoriteCount.setText(mTopic.getFavoriteCount() + "");
		}

		// imageSize holds one "width,height" pair per image, separated by semicolons, in the same
		// order as the image URLs; the pair for URL i is read by index below.
		String[] imageSizes = null;
		String imageSize = mTopic.getImageSize();
		if(imageSize != null && imageSize.length() > 0){
			imageSizes = imageSize.split(";");
		}

		List<ModelTopicImage> images = null;
		String strImgUrls = mTopic.getImages();
		if(strImgUrls != null && strImgUrls.length()>0){
			images = new ArrayList<ModelTopicImage>();
			String[] arrUrls = strImgUrls.split(";");
			int i = 0;
			// Each URL is rewritten into a smaller thumbnail form for the grid: for the listed
			// hosts a resize query is appended only when there is no query yet, for the other
			// marked hosts a suffix is added once, and for the last kind a fixed size token is
			// swapped for a smaller one.
			for(String url : arrUrls){
				ModelTopicImage mi = null;
				if((url.contains("bestnovelimage.zonboapp.com") || url.contains("ntimage7.zonboapp.com") || url.contains("nctimage7.zonboapp.com")) && !url.contains("?")){
					url+="?imageView2/2/w/200/q/75";//七牛请求小图
				}else if(url.contains("tximage") && !url.contains("!cdyt8200")){
					url += "!cdyt8200";
				}else if(url.contains("bdimg")){
					url = url.replace("w_720,h_1280", "w_360,h_640");//百度请求小图
				}
				mi = new ModelTopicImage();
				mi.setImage(url);

				// Sizes are matched by position; a missing pair or one that fails to parse leaves
				// the image without width and height instead of stopping the loop.
				if(imageSizes != null && imageSizes.length > i){
					String strImageSize = imageSizes[i];
					try {
						String[] vs = strImageSize.split(",");
						mi.setWidth(Integer.valueOf(vs[0]));
						mi.setHeight(Integer.valueOf(vs[1]));
					} catch (Exception e) {
						e.fillInStackTrace();
					}
				}

				images.add(mi);
				// At most 9 images are shown; the break comes before i++, so no size is read for
				// an image that is not added.
				if(images.size()>=9) break;
				i++;
			}
		}
		if(images != null && images.size()>0){
			//图片个数小于5张做特殊处理
			int picCount = images.size();
			// Column count: 1 image gives 1 column, 2 or 4 give 2 columns (a 2 by 2 block for 4),
			// and 3 or 5 to 9 give 3 columns.
			if(picCount < 5){
				if(picCount == 3){
					imageGridView.setNumColumns(3);
				}else{
					if(picCount == 2 || picCount == 4){
						imageGridView.setNumColumns(2);
					}else if(picCount == 1){
						imageGridView.setNumColumns(1);
					}else{
						imageGridView.setNumColumns(3);
					}
				}
			}else{
				imageGridView.setNumColumns(3);
			}
			AdapterSNSTopicImageGrid adapter = new AdapterSNSTopicImageGrid(images,mActivityFrame);
			int padding = 0;
			// The header with user info reserves 49 extra dp of horizontal space, so this padding
			// is subtracted from the screen width before the cell width is worked out.
			if(mTopic.getUserName() != null && mTopic.getUserName().length() > 0){//好友动态
				padding = 49;
			}

			// Cell width is screen width minus padding and gaps, split by columns, with caps for 2
			// and 4 images. Example at 1080 px width and density 3 with user info: 3 images give
			// (1080 - 85*3)/3 = 275 px; without user info, 2 images give (1080 - 26*3)/2 = 501,
			// capped at 100*3 = 300 px.
			int itemWidth = 0;//默认无格式下宽高设置
			if(picCount == 1){
				itemWidth = (int)(120*MethodsUtil.getScreenDensity());
			}else if(picCount == 2){
				itemWidth = (int) ((MethodsUtil.getScreenWidth()-(padding+26)*MethodsUtil.getScreenDensity())/2.0f);
				if(itemWidth > (int)(100*MethodsUtil.getScreenDensity()))
					itemWidth = (int)(100*MethodsUtil.getScreenDensity());
			}else if(picCount == 3 || picCount >= 5){
				itemWidth = (int) ((MethodsUtil.getScreenWidth()-(padding+36)*MethodsUtil.getScreenDensity())/3.0f);
			}else if(picCount == 4){
				itemWidth = (int) ((MethodsUtil.getScreenWidth()-(padding+26)*MethodsUtil.getScreenDensity())/2.0f);
				if(itemWidth > (int)(120*MethodsUtil.getScreenDensity()))
					itemWidth = (int)(120*MethodsUtil.getScreenDensity());
			}
			adapter.setWidth(itemWidth);
			adapter.setMaxHeight();
			// The grid is sized to exactly fit its cells plus 10 dp for each gap between them.
			// Example: three 275 px cells at density 3 give 275*3 + 20*3 = 885 px.
			int gridWidth = 0;
			if(picCount == 1){
				gridWidth = itemWidth;
			}else{
				if(picCount == 2 || picCount == 4){
					gridWidth = (int) (itemWidth * 2 + 10*MethodsUtil.getScreenDensity());
				}else if(picCount == 3 || picCount >= 5){
					gridWidth = (int) (itemWidth * 3 + 20*MethodsUtil.getScreenDensity());
				}
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageGridView.getLayoutParams();
			params.width = gridWidth;
			imageGridView.setLayoutParams(params);

			adapter.setImageCount(picCount);
			imageGridView.setAdapter(adapter);
			imageGridView.setVisibility(View.VISIBLE);


			// The preview gets the unmodified URLs split again from the topic instead of the
			// thumbnails, and position works as an index into them because both lists keep the
			// same order.
			imageGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					//预览大图
					Intent intent = new Intent(mActivityFrame,ActivityRemoteBigImagePreview.class);
					// This list is built from every URL in the topic, not just the first 9 shown
					// in the grid.
					List<String> images = new ArrayList<String>();
				    String[] arrUrls = mTopic.getImages().split(";");
				    for(String url : arrUrls){
				    	images.add(url);
				    }
					intent.putExtra("images",(Serializable)images);
					intent.putExtra("curIndex", position);
					mActivityFrame.startActivity(intent);
				}
			});
		}else{
			imageGridView.setVisibility(View.GONE);
		}

		// This block uses the views that exist only in the header with user info, so it runs only
		// for topics with a user name.
		if(mTopic.getUserName() != null && mTopic.getUserName().length() > 0){
			BusinessUtil.setUserFlagView(mTopic.getUserIsSigned(),mTopic.getUserSignLevel(),mTopic.isUserIsVip(), mTopic.isUserIsYVip(), mTopic.isUserIsTVip(), ivUserFlag,ivPVipFlag,ivYVipFlag,ivTVipFlag);

			if(mTopic.isUserIsVip()){
				tvNickName.setTextColor(Color.parseColor("#eb3d00"));
			}else{
				tvNickName.setTextColor(Color.parseColor("#888888"));
			}
			String nickName = BusinessUtil.getUserRemarkName(mTopic.getUserId(), mTopic.getUserName());
			tvNickName.setText(nickName);

			// A sex value of 0 gets the male icon; every other value gets the female icon.
			if(mTopic.getUserSex() == 0){
				tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_male, 0);
			}else{
				tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.wn_icon_female, 0);
			}

			if(mTopic.getUserCity() != null && mTopic.getUserCity().length()>0){
				tvCity.setVisibility(View.VISIBLE);
				tvCity.setText("["+ mTopic.getUserCity().replace(",", "") + "]");
			}else{
				tvCity.setVisibility(View.GONE);
			}

			MethodsUtil.setImageViewImageRound(mTopic.getUserHead(), ivHead);
		}

		// The type tag is hidden both when the type is missing and when it is the catch-all type
		// "其它".
		if(mTopic.getTypeName() != null && !mTopic.getTypeName().equals("其它")){
			tvType.setVisibility(View.VISIBLE);
			tvType.setText(mTopic.getTypeName());
		}else{
			tvType.setVisibility(View.GONE);
		}

		//默认回复楼主
		if(replyFloor == 0){
			// Only while no floor is chosen; a redraw after a list response or an edit therefore
			// keeps a floor the user already picked.
			replyContentSimple = mTopic.getContent();
			replyUserName = mTopic.getUserName();
			replyUserId = mTopic.getUserId();
		}
    }

	//更新收藏图标状态
	private void updateFavoriteIconState(){
		// Needs mTopic to be non-null. The icon is hidden while the favorite state is unknown (-1)
		// and on the user's own topic; otherwise it shows the empty or filled icon for 0 or 1.
		int userId = 0;
		if(BusinessUtil.isBindAccount()){
			userId = AccountManager.getInstance().getUserInfo().getId();
		}
		if(isFavorite == -1 || userId == mTopic.getUserId()){
			ivFavorite.setVisibility(View.GONE);
		}else{
			if(isFavorite == 0){
				ivFavorite.setVisibility(View.VISIBLE);
				ivFavorite.setImageResource(R.drawable.yt_icon_shoucang_nor);
			}else{
				ivFavorite.setVisibility(View.VISIBLE);
				ivFavorite.setImageResource(R.drawable.yt_icon_shoucang_complete);
			}
		}
	}

    @Override
    protected void setListeners() {
    	// ivHead is null under the plain header, so the avatar click is registered only when it
    	// exists.
    	if(ivHead != null){
    		ivHead.setOnClickListener(new android.view.View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if(mTopic != null){
       	            	BusinessUtil.requestPlayerInfo(mActivityFrame, mTopic.getUserId());
    				}
    			}
    		});
    	}

		// Three outcomes: a guest is asked to log in, the owner opens the list of who praised the
		// topic, and anyone else toggles their own praise.
		tvPraiseCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()){
					AccountManager.promptLogin(mActivityFrame);
				}else
				if(AccountManager.getInstance().getUserInfo() != null && mTopic.getUserId() == AccountManager.getInstance().getUserInfo().getId()){
					Intent intent = new Intent(mActivityFrame,ActivityTopicPraiseList.class);
					intent.putExtra("topicId", mTopic.getId());
					startActivity(intent);
				}else{
					// Praise is optimistic. The stored flag and the shown count change before the
					// request is sent. On failure or exception the stored flag is restored, and a failed
					// praise also takes its count back.
					if(PreferencesUtilPraiseTopic.getInstance(mActivityFrame).getInt(topicId + "") == 1){
						// The praised state lives in local preferences under the topic id as text,
						// with value 1 meaning praised; cancelling removes the key.
						PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(mTopic.getId() + "");
						// Captured so the rollback adds 1 back only when a decrement actually
						// happened. Example: at a count of 0 nothing is subtracted, lowered is
						// false, and a failure leaves the count at 0 instead of raising it to 1.
						final boolean lowered = mTopic.getPraiseCount() > 0;
						if(lowered){
							mTopic.setPraiseCount(mTopic.getPraiseCount() - 1);
							tvPraiseCount.setText(mTopic.getPraiseCount() + "");
						}
						HttpCancelPraiseTopic.runTask(mTopic.getId(), new OnHttpRequestListener<String>() {
							@Override
							public void responseSuccess(String response) {

							}
							@Override
							public void responseSuccess(String response,HttpRequestBaseTask<String> task) {

							}

							@Override
							public void responseFailed(ModelHttpFailed failed,Object tag) {
								PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(mTopic.getId() + "", 1);
								if(lowered){
									mTopic.setPraiseCount(mTopic.getPraiseCount() + 1);
									tvPraiseCount.setText(mTopic.getPraiseCount() + "");
								}
							}

							@Override
							public void responseException(Exception exception,Object tag) {
								PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(mTopic.getId() + "", 1);
								if(lowered){
									mTopic.setPraiseCount(mTopic.getPraiseCount() + 1);
									tvPraiseCount.setText(mTopic.getPraiseCount() + "");
								}
							}
						});
					}else{
						// Praising always raises the shown count by 1; failure or exception
						// removes the key again and takes the 1 back off.
						PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(topicId + "", 1);
						mTopic.setPraiseCount(mTopic.getPraiseCount() + 1);
						tvPraiseCount.setText(mTopic.getPraiseCount() + "");
						HttpPraiseTopic.runTask(topicId, new OnHttpRequestListener<String>() {
							@Override
							public void responseSuccess(String response) {

							}
							@Override
							public void responseSuccess(String response,HttpRequestBaseTask<String> task) {

							}

							@Override
							public void responseFailed(ModelHttpFailed failed,Object tag) {
								PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(topicId + "");
								mTopic.setPraiseCount(mTopic.getPraiseCount() - 1);
								tvPraiseCount.setText(mTopic.getPraiseCount() + "");
							}

							@Override
							public void responseException(Exception exception,Object tag) {
								PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(topicId + "");
								mTopic.setPraiseCount(mTopic.getPraiseCount() - 1);
								tvPraiseCount.setText(mTopic.getPraiseCount() + "");
							}
						});
					}
				}
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send is abandoned when BusinessUtil.checkNBPhone returns true, and an empty
				// box only shows a prompt, so no request is sent in either case.
				if(BusinessUtil.checkNBPhone(mActivityFrame))return;
				String content = etContent.getText().toString();
				if (content.length() == 0) {
		            MethodsUtil.showToast("请输入评论");
		            return;
		        }
		        MethodsUtil.hideKeybord(mActivityFrame);
		        // The reply goes to whichever target replyFloor and the related fields hold at
		        // this moment, the topic owner by default.
		        startReplyRequest(content);
			}
		});

		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter appears once the text reaches 150 characters, in the form
				// length／200. Example: 163 characters show "163／200", and 149 hide it. The input
				// length itself is not limited here.
				int len = etContent.getText().toString().length();
				if(len >= 150){
					tvLimit.setVisibility(View.VISIBLE);
					tvLimit.setText(len + "／200");
				}else{
					tvLimit.setVisibility(View.GONE);
				}
			}
		});

		listView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            	// The back-to-top button is visible while the first visible list position is above
            	// 20; the header row counts as position 0.
            	if(firstVisibleItem > 20){
            		ivTop.setVisibility(View.VISIBLE);
            	}else{
            		ivTop.setVisibility(View.GONE);
            	}
            }

            @Override
            public void doLoadData() {
            	// Loading more reuses startRequest with the current pageIndex, which the last
            	// successful response has already moved to the next page.
            	startRequest();
            }
        });

		tvReplyCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the reply count makes the topic owner the reply target again; when the
				// target is already the owner nothing changes and the input is kept.
				if (replyFloor == 0)
					return;
				replyFloor = 0;
				replyContentSimple = mTopic.getContent();
				replyUserName = mTopic.getUserName();
				replyUserId = mTopic.getUserId();
				etContent.setHint("回复楼主");
				etContent.setText("");
				MethodsUtil.showToast("回复楼主");
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions include the header at position 0, so reply index = position - 1.
				// The bounds check drops the header itself and any position past the loaded
				// replies, such as a footer row.
				final int pos = position - 1;
				if(pos >= replys.size() || pos < 0)return;
				ModelTopicReply reply = replys.get(pos);
				showAddBlackListDialog(reply);
			}
		});

		ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPromp = "你确定要删除这条动态吗?\n删除后无法恢复!";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", strPromp, "取消",
                        null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                            	startDeleteTopicRequest();
                            }
                        },true);
			}
		});

    	ivFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the state is still unknown (-1) a tap does nothing.
				if(isFavorite == 0){
					startFavoriteRequest();
				}else if(isFavorite == 1){
					startCancelFavoriteRequest();
				}
			}
		});

		ivMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreOpDialog();
			}
		});

		pullRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down while a list request is running is ignored; otherwise it restarts
				// from page 0 so the response replaces the list.
				if (isRequesting) {
					return;
				}
				pageIndex = 0;
				startRequest();
			}
		});

		tvFavoriteCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame,ActivityTopicFavoriteList.class);
				intent.putExtra("topicId", topicId);
				startActivity(intent);
			}
		});

		tvDisplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding lifts the limit to 10000 lines; collapsing returns to the same 8-line
				// limit that checkContentLen applies.
				if(tvDisplay.getText().equals("展开全部")){
					tvComment.setMaxLines(10000);
					tvDisplay.setText("收 起");
				}else{
					tvComment.setMaxLines(8);
					tvDisplay.setText("展开全部");
				}
			}
		});

		tvOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order cannot change during a running list request, since that response would
				// refill the list under the old order. On a tap the stored ReplySort flips between
				// 0 and 1 and the label then names the next switch.
				if(isRequesting){
		        	MethodsUtil.showToast("正在请求中,请稍候再试");
		        	return;
		        }
				int orderType = PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort");
				if(orderType == 1){
					tvOrder.setText("切为正序");
					tvOrder.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.section_sequence,0);
					PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort", 0);
				}else{
					tvOrder.setText("切为倒序");
					tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.section_reverse,0);
					PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort", 1);
				}
				// With replies shown, the list jumps to the top first and the simulated pull-down
				// is posted 100 ms later; the pull-down reaches the header refresh listener, which
				// resets pageIndex and requests page 0 again.
				if(replys.size()>0){
					listView.setSelection(0);
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							pullRefreshView.simulatePullDown();
						}
					},100);
				}else{
					pullRefreshView.simulatePullDown();
				}
			}
		});

		ivTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
		// The first page is requested once setup is done; with only a topic id this is also the
		// request that brings back the topic for the header.
		startRequest();
		FlowAdCoManager.getInstance().loadFlowAd();
    }

    //回复请求
    private void startReplyRequest(String content){
    	// Shows a cancellable progress dialog, then posts the reply with the current target. On
    	// success the returned reply is appended to the end of the loaded list and the input is
    	// cleared, but the target stays as it was. A failure shows the server text only when it is
    	// not empty; an exception shows its class name.
    	showProgressDialog("正在发送请求", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mAddTopicReplyTask = null;
			}
		});
    	mAddTopicReplyTask = HttpAddTopicReply.runTask(content, replyFloor,topicId+"", replyUserId, replyUserName, replyContentSimple, new OnHttpRequestListener<ModelTopicReply>() {
			@Override
			public void responseSuccess(ModelTopicReply response) {

			}
			@Override
			public void responseSuccess(ModelTopicReply response,HttpRequestBaseTask<ModelTopicReply> task) {
				// isFinishing keeps callbacks from touching dialogs and views of an activity that
				// is closing; the task comparison drops results from a cancelled request.
				if(isFinishing() || mAddTopicReplyTask != task)return;
				replys.add(response);
				adapter.notifyDataSetChanged();
				etContent.setText("");
				dismissProgressDialog();
				MethodsUtil.showToast("回复成功");
			}
			@Override
			public void responseFailed(ModelHttpFailed failed,Object tag) {
				if(isFinishing() || mAddTopicReplyTask != tag)return;
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}
			@Override
			public void responseException(Exception exception,Object tag) {
				if(isFinishing() || mAddTopicReplyTask != tag)return;
				dismissProgressDialog();
				if(exception != null){
					String msg = "回复失败," + exception.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
				}
			}
		});
    }

	/**
	 * Requests page pageIndex with a page size of 20. getTopic is 1 only when no topic is loaded
	 * yet, asking the server to return it with the replies; topicType stays null in that case.
	 * isRequesting is set here but only the refresh and sort handlers check it, and stale
	 * responses are filtered by requestSerial.
	 */
	private void startRequest(){
		listView.setEmptyViewPbLoading();
		int getTopic = 1;
		String topicType = null;
		if(mTopic != null){
			getTopic = 0;
			topicType = mTopic.getTypeName();
		}
		isRequesting = true;
		final int serial = ++requestSerial;
		HttpGetTopicReplyList.runTask(pageIndex, 20, topicId, getTopic, topicType, new OnHttpRequestListener<List<ModelTopicReply>>() {
			@Override
			public void responseSuccess(List<ModelTopicReply> response) {

			}
			@Override
			public void responseSuccess(List<ModelTopicReply> response,HttpRequestBaseTask<List<ModelTopicReply>> task) {
				if(serial != requestSerial)return;
				// Extra data comes through getters on the concrete task, which is why the second
				// success overload is used and the task is cast to HttpGetTopicReplyList.
				HttpGetTopicReplyList t = (HttpGetTopicReplyList)task;
				if(t.getAtUsers() != null && t.getAtUsers().size()>0){
					ActivityReplyTopic.this.atUsers = t.getAtUsers();
				}
				if(t.getTopic() != null){
					ActivityReplyTopic.this.mTopic = t.getTopic();
				}
				// The header is redrawn only when this response actually carries a topic or
				// mentions; a plain next page leaves it as it is.
				if(t.getTopic() != null || (t.getAtUsers() != null && t.getAtUsers().size() > 0) ){
					setValuesForViews();
				}
				// -1 in a response means the favorite state was not sent, so the known value is
				// kept; likewise a vote id of 0 and null vote items leave the earlier vote data in
				// place.
				if(t.getIsFavorite() != -1){
					ActivityReplyTopic.this.isFavorite = t.getIsFavorite();
					updateFavoriteIconState();
				}
				if(t.getVoteItemId() != 0){
					ActivityReplyTopic.this.voteItemId = t.getVoteItemId();
				}
				if(t.getVoteItems() != null){
					ActivityReplyTopic.this.mVoteItems = t.getVoteItems();
					refreshVoteItems();
				}

				// A full page of 20 means more may follow, so the load-more footer is shown; a
				// shorter page removes it. Example: 20 replies add the footer, 7 remove it; if
				// exactly 20 exist in total, the next request returns 0 and then removes it.
				if(response.size() >= 20){
					listView.addFooterLoadMore();
				}else{
					listView.removeFooterLoadMore();
				}
		        // Page 0 replaces the list, as after a pull-down or sort change; later pages are
		        // appended. pageIndex is advanced only on success, so a failed page is asked for
		        // again next time.
		        if(pageIndex == 0){
		            replys.clear();
		        }
		        replys.addAll(response);
		        adapter.notifyDataSetChanged();
		        pageIndex ++;

		        listView.setEmptyViewNone();
		        pullRefreshView.onHeaderRefreshComplete();

		        // Only the first successful load checks whether the content needs collapsing;
		        // later loads return at once.
		        checkContentLen();

				isRequesting = false;
			}
			@Override
			public void responseFailed(ModelHttpFailed failed,Object tag) {
				if(serial != requestSerial)return;
				// On failure the list offers a refresh and the pull-down spinner is stopped;
				// pageIndex stays, so retrying requests the same page.
				listView.showRefresh();
            	listView.setEmptyViewRefresh();
            	pullRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}
			@Override
			public void responseException(Exception exception,Object tag) {
				if(serial != requestSerial)return;
				listView.showRefresh();
            	listView.setEmptyViewRefresh();
				pullRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}
		});
	}

	/**
	 * Makes a reply's floor the reply target, clears the input and sets a hint with that floor
	 * number. Choosing the floor that is already the target does nothing, so typed text is not
	 * lost. onActivityResult calls it with the reply that the conversation screen returns.
	 */
	public void updateReplyFloor(ModelTopicReply reply) {
	    if (replyFloor == reply.getFloor())
	        return;
	    replyFloor = reply.getFloor();
	    replyContentSimple = reply.getContent();
	    replyUserName = reply.getUserName();
	    replyUserId = reply.getUserId();

	    etContent.setText("");
	    etContent.setHint("回复" + replyFloor + "楼");
	    MethodsUtil.showToast("回复" + replyFloor + "楼");
	}

	/**
	 * Builds the per-reply action dialog from three facts: whether the viewer owns the topic, owns
	 * the reply, and whether the reply answers another floor (replyFloor above 0). A guest has
	 * userId 0, so both ownership flags stay false.
	 */
	private void showAddBlackListDialog(final ModelTopicReply reply){
		AccountManager.getInstance().getUserInfo();
		int userId = 0;
		if(BusinessUtil.isBindAccount()){
			userId = AccountManager.getInstance().getUserInfo().getId();
		}
		boolean isTopicOwner = false;
		if(userId > 0 && userId == mTopic.getUserId()){
			isTopicOwner = true;
		}
		boolean isReplyOwner = false;
		if(userId>0 && userId == reply.getUserId()){
			isReplyOwner = true;
		}

		boolean isReply = false;
		if(reply.getReplyFloor() > 0){
			isReply = true;
		}


		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_add_blacklist, null);
		// The dialog is the screen width minus 40 dp, and a touch outside it does not close it.
		int width = MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(v, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);

		TextView tvConversation = (TextView)v.findViewById(R.id.tvConversation);
		TextView tvAddBlackList = (TextView)v.findViewById(R.id.tvAddBlackList);
		TextView tvDelComment = (TextView)v.findViewById(R.id.tvDelComment);
		TextView tvCopy = (TextView)v.findViewById(R.id.tvCopy);
		TextView tvAddImage = (TextView) v.findViewById(R.id.tvAddImage);
		tvDelComment.setText("删除此楼");

		View ivLine1 = v.findViewById(R.id.ivLine1);
		View ivLine2 = v.findViewById(R.id.ivLine2);
		View ivLine3 = v.findViewById(R.id.ivLine3);
		View ivLine5 = v.findViewById(R.id.ivLine5);
		View ivLine6 = v.findViewById(R.id.ivLine6);

		// The conversation item appears only for replies to another floor; topic-owner-only
		// blacklisting and the other items are set up in the same way below, each with its divider
		// line.
		if(!isReply){
			tvConversation.setVisibility(View.GONE);
			ivLine1.setVisibility(View.GONE);
		}
		if(!isTopicOwner){
			tvAddBlackList.setVisibility(View.GONE);
			ivLine2.setVisibility(View.GONE);
		}

		if(isTopicOwner || isReplyOwner || userId == 4){ //楼主、回复者本人或id为4的账号可删除
			tvDelComment.setVisibility(View.VISIBLE);
			ivLine3.setVisibility(View.VISIBLE);
		}


		tvCopy.setVisibility(View.VISIBLE);
		ivLine5.setVisibility(View.VISIBLE);

		// Images can be added only by the author of the reply.
		if(isReplyOwner){
			tvAddImage.setVisibility(View.VISIBLE);
			ivLine6.setVisibility(View.VISIBLE);
		}

		tvConversation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame,ActivityTopicReplyConversation.class);
				intent.putExtra("reply", reply);
				// The conversation screen is opened for a result; an OK result with a reply makes
				// that reply's floor the reply target.
				startActivityForResult(intent, REQUEST_CODE_CONV);
			}
		});
		tvAddBlackList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String strPromp = "你确定要将\"" + reply.getUserName() + "\"加入黑名单吗?加入后TA将无法再评论你的动态";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", strPromp, "取消",
                        null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                            	startAddBlackListRequest(reply);
                            }
                        },true);
			}
		});
		tvDelComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String strPromp = "你确定要将 " + reply.getFloor() + " 楼的回复删除吗?" + "\n\n删除后将无法恢复!";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", strPromp, "取消",
                        null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                            	startDeleteReply(reply);
                            }
                        },true);
			}
		});
		tvCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The copy action copies only this reply's text, as plain text labelled "content",
				// into the system clipboard.
				ClipboardManager cmb = (ClipboardManager) ActivityReplyTopic.this.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("content", reply.getContent()+"");
				cmb.setPrimaryClip(clip);
				MethodsUtil.showToast("已复制");
			}
		});

		tvAddImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Remaining slots are 9 minus the number of size entries already on the reply.
				// Example: imageSize "w,h;w,h;w,h" splits into 3 entries, leaving 6; with 9 or
				// more entries the user is told the limit and nothing opens.
				String imageSize = reply.getImageSize();
				String[] images = null;
				if(imageSize != null && imageSize.length() > 0){
					images = imageSize.split(";");
				}
				int leftCount = 9 - (images != null ? images.length : 0);
				if(leftCount <= 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "最多添加9张图片", "知道了", null, true);
					return;
				}
				// The target reply and the slot count are kept in fields because the picker result
				// and the permission callback arrive later and call back into this activity
				// without them.
				ActivityReplyTopic.this.curUploadImageReply = reply;
				ActivityReplyTopic.this.mLeftImageCount = leftCount;
				List<ModelPermission> ps = new ArrayList<ModelPermission>();
				ModelPermission permission = new ModelPermission();
				permission.setTitle("存储权限");
				permission.setPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
				permission.setPrompt("读取图片需要此权限");
				ps.add(permission);
				// When the permission is missing, the prompt is shown and this returns;
				// onRequestPermissionsResult resumes the pick with mLeftImageCount.
				boolean has = BusinessUtil.showPermissionPromptDialog(mActivityFrame,ps,RC_PERMISSION_SELECT_PHOTO);
				if(!has){
					return;
				}
				selectPicFromLocal(leftCount);
			}
		});

		TextView tvCancel = (TextView)v.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    /**
     * Result code of the in-app picker, which returns a list of file paths under "selectedImages".
     */
    public static final int REQUEST_CODE_LOCAL_IMAGE = 19; //本地相册图片请求代码
	/**
	 * Three routes: with read permission on SDK level 29 the system document picker is used; with
	 * permission on other levels the in-app picker, limited to limit images and without the camera
	 * option; without permission the system document picker as well. The system picker returns one
	 * Uri under REQUEST_SELECT_PHOTO, the in-app picker a path list under
	 * REQUEST_CODE_LOCAL_IMAGE.
	 */
	public void selectPicFromLocal(int limit) {
		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE
		) == PackageManager.PERMISSION_GRANTED) {
			if (BusinessUtil.getSdkInt() == 29) {
				try {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent, REQUEST_SELECT_PHOTO);
				} catch (Exception e) {
					e.printStackTrace();
					MethodsUtil.showToast("无法打开图片选择器");
				}
			} else {
				Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
				intent.putExtra("limit", limit);
				intent.putExtra("noTakePicture", true);
				startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
			}
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, REQUEST_SELECT_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
				MethodsUtil.showToast("无法打开图片选择器");
			}
		}
	}
	/**
	 * Uploads local files and then hands the uploaded names and prefix to startUploadImageRequest.
	 * Cancelling the progress dialog clears curUploadImageReply, which makes that later step
	 * return without updating the server. Progress text from the uploader replaces the dialog
	 * message.
	 */
	private void uploadImage(List<String> images) {
		if (images == null || images.size() == 0) return;

		showProgressDialog("正在上传图片...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ActivityReplyTopic.this.curUploadImageReply = null;
			}
		});
		new QiNiuUploadImage(images, mActivityFrame, new UploadPictureListener() {
			@Override
			public void uploadSuccess(List<String> result, String prefix) {
				dismissProgressDialog();
				startUploadImageRequest(result, prefix);
			}

			@Override
			public void uploadFailed() {
				dismissProgressDialog();
			}

			@Override
			public void uploadProgress(String progress) {
				if (mProgressDialog != null) {
					mProgressDialog.setMessage(progress);
				}
			}
		}).startUpload();
	}

	/**
	 * Tells the server which uploaded images now belong to the reply. Nothing is sent when the
	 * target was cleared by a cancel or the upload returned no names.
	 */
	private void startUploadImageRequest(List<String> result, String prefix) {
		if (curUploadImageReply == null || result == null || result.size() == 0)
			return;
		showProgressDialog("正在更新数据...", null);
		// Each name is added after a leading semicolon and the first character is then cut off.
		// Example: ["a","b"] builds ";a;b", and substring(1) gives "a;b".
		String imageUrls = "";
		for (String url : result) {
			imageUrls += ";" + url;
		}
		HttpAddTopicReplyImage.runTask(imageUrls.substring(1), curUploadImageReply.getId() + "", prefix, new OnHttpRequestListener<JSONObject>() {
			@Override
			public void responseSuccess(JSONObject response) {
				dismissProgressDialog();
			}

			@Override
			public void responseSuccess(JSONObject response,HttpRequestBaseTask<JSONObject> task) {
				dismissProgressDialog();
				if(curUploadImageReply == null)return;
				try {
					// The server's value object supplies the reply's new images and imageSize
					// strings; the adapter cache entry for this reply is removed so its row is
					// rebuilt with the new images. A malformed response is caught and leaves the
					// reply unchanged.
					curUploadImageReply.setImages(response.getJSONObject("value").getString("images"));
					curUploadImageReply.setImageSize(response.getJSONObject("value").getString("imageSize"));
					adapter.removeCache(curUploadImageReply);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Link span for topic content: drawn in a fixed blue without underline, and onClick replaces
	 * the default handling, so a link that is neither a book nor a user link does nothing when
	 * tapped.
	 */
	private class MyURLSpan extends URLSpan{

		 public MyURLSpan(String url) {
			   super(url);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#22acec"));
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			String url = this.getURL();
			// "book:" links open the book with that id and "user:" links open that user's profile;
			// an id that does not parse as an integer is ignored without a message.
			if(url.startsWith("book:")){
				url = url.replace("book:", "");
				try {
					int bookId = Integer.valueOf(url);
					BusinessUtil.requestBookInfo(mActivityFrame, bookId);
				} catch (Exception e) {

				}
			}else if(url.startsWith("user:")){
				url = url.replace("user:", "");
				try {
					int userId = Integer.valueOf(url);
					BusinessUtil.requestPlayerInfo(mActivityFrame, userId);
				} catch (Exception e) {

				}
			}
		}
   }

	/**
	 * Sends the reply author and reply id to the blacklist request; on success the server text is
	 * shown as a toast and the author's id is added to the blacklist kept in GlobalManager.
	 */
	private void startAddBlackListRequest(final ModelTopicReply reply){
		showProgressDialog("正在发送请求...", null);
		HttpAddBlackList.runTask(reply.getUserId(),reply.getId(),0,0, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				dismissProgressDialog();
				MethodsUtil.showToast(response + "");
				GlobalManager.getInstance().addToBlackList(reply.getUserId());
			}

			@Override
			public void responseSuccess(String response) {

			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Unlike most requests here, the one-argument success callback carries the work and the
	 * two-argument one is empty. On success only the state and icon change; the favorite count
	 * text is not updated.
	 */
	private void startFavoriteRequest(){
		showProgressDialog("正在发送请求...", null);
		HttpFavoriteTopic.runTask(topicId, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {
				dismissProgressDialog();
				isFavorite = 1;
				ivFavorite.setImageResource(R.drawable.yt_icon_shoucang_complete);
				MethodsUtil.showToast(response + "");
			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {

			}

			@Override
			public void responseFailed(ModelHttpFailed failed,Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception exception,Object tag) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Mirror of startFavoriteRequest: success sets the state back to 0 and shows the empty icon.
	 */
	private void startCancelFavoriteRequest(){
		showProgressDialog("正在发送请求...", null);
		HttpCancelFavoriteTopic.runTask(topicId, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {
				dismissProgressDialog();

				isFavorite = 0;
				ivFavorite.setImageResource(R.drawable.yt_icon_shoucang_nor);
				MethodsUtil.showToast(response + "");
			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {

			}

			@Override
			public void responseFailed(ModelHttpFailed failed,Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception exception,Object tag) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * On success the activity finishes with RESULT_OK and TOPIC_POS set to the position it was
	 * opened with, -1 when none was given, so the calling list can tell which item was deleted.
	 */
	private void startDeleteTopicRequest() {
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpDeleteTopic = null;
			}
		});
		mHttpDeleteTopic = HttpDeleteTopic.runTask(topicId, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {

			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				if(isFinishing() || mHttpDeleteTopic != task)return;
				dismissProgressDialog();
				Intent intent = new Intent();
				intent.putExtra(TOPIC_POS, topicPos);
				setResult(RESULT_OK,intent);
				finish();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing() || mHttpDeleteTopic != tag)return;
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing() || mHttpDeleteTopic != tag)return;
				dismissProgressDialog();
				if(exception != null){
					String msg = "删除失败," + exception.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
				}
			}
		});
	}

	/**
	 * Guards checkContentLen so the collapse check happens only once per activity, not on every
	 * page load.
	 */
	private boolean contentLenChecked;
	private void checkContentLen(){
		if(contentLenChecked){
			return;
		}
		contentLenChecked = true;
		// getLineCount is only meaningful after the text has been laid out, so the check is posted
		// 100 ms later. Content over 8 lines is collapsed to 8 and the expand toggle is shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(tvComment.getLineCount() > 8){
					tvComment.setMaxLines(8);
					tvDisplay.setVisibility(View.VISIBLE);
				}
			}
		},100);
	}

	/**
	 * Rebuilds every vote row from mVoteItems each time it is called. Before the user has voted,
	 * rows show a vote button; once voteItemId is set they show count, bar and percent, with the
	 * chosen item marked. A null or empty item list hides the vote area.
	 */
	private void refreshVoteItems(){
		if(mVoteItems != null && mVoteItems.size()>0){
			llVoteItems.setVisibility(View.VISIBLE);
			llVoteHead.setVisibility(View.VISIBLE);
			llVoteItems.removeAllViews();
			int totalCount = 0;
			int joinCount = 0;
			for (int i = 0; i < mVoteItems.size(); i++) {
				ModelTopicVoteItem item = mVoteItems.get(i);
				totalCount += item.getCount();
				joinCount += item.getCount();
			}
			// Raising a total of 0 to 1 keeps the percent division below from dividing by zero;
			// all percents then come out as 0.
			if(totalCount == 0){
				totalCount = 1;
			}
			for (int i = 0; i < mVoteItems.size(); i++) {
				ModelTopicVoteItem item = mVoteItems.get(i);

				View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_item_sns_vote, null);
				TextView tvVoteIndex = (TextView)v.findViewById(R.id.tvVoteIndex);
				TextView tvVoteName = (TextView)v.findViewById(R.id.tvVoteName);
				TextView tvVote = (TextView)v.findViewById(R.id.tvVote);
				TextView tvVoteStatus = (TextView)v.findViewById(R.id.tvVoteStatus);
				View llVoteCount = v.findViewById(R.id.llVoteCount);
				if(voteItemId > 0){//参与了投票
					tvVote.setVisibility(View.GONE);
					tvVoteStatus.setVisibility(View.VISIBLE);
					llVoteCount.setVisibility(View.VISIBLE);
					TextView tvVoteCount = (TextView)v.findViewById(R.id.tvVoteCount);
					tvVoteCount.setText(item.getCount() + "票");
					ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
					// Integer division rounds each percent down. Example: counts 3, 1 and 2 give a
					// total of 6 and percents 300/6 = 50, 100/6 = 16 and 200/6 = 33, which add up
					// to 99, not 100.
					progressBar.setProgress(item.getCount()*100 / totalCount);
					TextView tvVotePercent = (TextView)v.findViewById(R.id.tvVotePercent);
					tvVotePercent.setText(progressBar.getProgress() + "%");
					if(item.getId() == voteItemId){
						tvVoteStatus.setBackgroundResource(R.drawable.wn_bbs_icon_choice);
					}else{
						tvVoteStatus.setBackgroundResource(R.drawable.wn_bbs_icon_close);
					}
				}

				tvVoteIndex.setText((i+1)+"");
				tvVoteName.setText(item.getContent()+"");

				BusinessUtil.setButtonBackground(tvVote);

				// Every row gets a click handler, but it matters only while the vote button is
				// visible, that is before the user has voted.
				tvVote.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startVoteTopicRequest(item);
				}
				});

				llVoteItems.addView(v);
			}
			TextView tvTotalVoteCount = (TextView)findViewById(R.id.tvTotalVoteCount);
			tvTotalVoteCount.setText("共" + joinCount + "人参与");
		}else{
			llVoteItems.setVisibility(View.GONE);
			llVoteHead.setVisibility(View.GONE);
		}
	}

	/**
	 * On success the very reply object passed in is removed from the loaded list, so no reload is
	 * needed.
	 */
	private void startDeleteReply(final ModelTopicReply reply) {
		showProgressDialog("正在发送请求", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpDeleteTopicReply = null;
			}
		});
		mHttpDeleteTopicReply = HttpDeleteTopicReply.runTask(reply.getId(), new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {

			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				if(isFinishing() || mHttpDeleteTopicReply != task)return;
				replys.remove(reply);
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				MethodsUtil.showToast("删除成功");
			}
			@Override
			public void responseFailed(ModelHttpFailed failed,Object tag) {
				if(isFinishing() || mHttpDeleteTopicReply != tag)return;
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception exception,Object tag) {
				if(isFinishing() || mHttpDeleteTopicReply != tag)return;
				dismissProgressDialog();
				if(exception != null){
					String msg = "删除失败," + exception.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
				}
			}
		});
	}

	/**
	 * topFlag is 1 when the topic is currently pinned and 0 otherwise. After success the local
	 * state follows the task: getCancel() of 1 marks the topic unpinned, anything else marks it
	 * pinned, and showMoreOpDialog uses that to label the next action.
	 */
	private void startTopTopicRequest() {
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpUserTopTopic = null;
			}
		});
		int topFlag = mTopic.getIsTop() == 1 ? 1 : 0;
		mHttpUserTopTopic = HttpUserTopTopic.runTask(topicId, topFlag, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {

			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				if(isFinishing() || mHttpUserTopTopic != task)return;

				if(mHttpUserTopTopic.getCancel() == 1){
					mTopic.setIsTop(0);
				}else{
					mTopic.setIsTop(1);
				}

				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", response + "", "知道了", null, true);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing() || mHttpUserTopTopic != tag)return;
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing() || mHttpUserTopTopic != tag)return;
				dismissProgressDialog();
				if(exception != null){
					String msg = "设置失败," + exception.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
				}
			}
		});
	}

	/**
	 * The five reasons act as a single choice: each row selects its own check icon and clears the
	 * other four. Submitting with none selected keeps the dialog open with a prompt; otherwise the
	 * first selected option gives reason 1 to 5.
	 */
	private void showReportDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View v = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_view_dialog_report_topic, null);
		int width = MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(v, new LayoutParams(width,LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);

		TextView tvTitle =  (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

		View llOption1 = v.findViewById(R.id.ll1);
		View llOption2 = v.findViewById(R.id.ll2);
		View llOption3 = v.findViewById(R.id.ll3);
		View llOption4 = v.findViewById(R.id.ll4);
		View llOption5 = v.findViewById(R.id.ll5);
		final ImageView ivState1 = (ImageView)v.findViewById(R.id.ivState1);
		final ImageView ivState2 = (ImageView)v.findViewById(R.id.ivState2);
		final ImageView ivState3 = (ImageView)v.findViewById(R.id.ivState3);
		final ImageView ivState4 = (ImageView)v.findViewById(R.id.ivState4);
		final ImageView ivState5 = (ImageView)v.findViewById(R.id.ivState5);
		ivState1.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
		ivState2.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
		ivState3.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
		ivState4.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
		ivState5.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());

		llOption1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivState1.setSelected(true);
				ivState2.setSelected(false);
				ivState3.setSelected(false);
				ivState4.setSelected(false);
				ivState5.setSelected(false);
			}
		});
		llOption2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivState1.setSelected(false);
				ivState2.setSelected(true);
				ivState3.setSelected(false);
				ivState4.setSelected(false);
				ivState5.setSelected(false);
			}
		});
		llOption3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivState1.setSelected(false);
				ivState2.setSelected(false);
				ivState3.setSelected(true);
				ivState4.setSelected(false);
				ivState5.setSelected(false);
			}
		});
		llOption4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivState1.setSelected(false);
				ivState2.setSelected(false);
				ivState3.setSelected(false);
				ivState4.setSelected(true);
				ivState5.setSelected(false);
			}
		});
		llOption5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivState1.setSelected(false);
				ivState2.setSelected(false);
				ivState3.setSelected(false);
				ivState4.setSelected(false);
				ivState5.setSelected(true);
			}
		});

		Button buttonOne = (Button) v.findViewById(R.id.buttonOne);
		Button buttonTwo = (Button) v.findViewById(R.id.buttonTwo);
		buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
		buttonOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		buttonTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ivState1.isSelected() && !ivState2.isSelected() && !ivState3.isSelected()
						&& !ivState4.isSelected() && !ivState5.isSelected()) {
					MethodsUtil.showToast("请选择举报原因");
					return;
				}
				dialog.dismiss();
				int reason = 1;
				if(ivState1.isSelected()){
					reason = 1;
				}else if(ivState2.isSelected()){
					reason = 2;
				}else if(ivState3.isSelected()){
					reason = 3;
				}else if(ivState4.isSelected()){
					reason = 4;
				}else if(ivState5.isSelected()){
					reason = 5;
				}
				startReportRequest(reason);
			}
		});
		dialog.show();
	}

	/**
	 * Unlike the task-tracked requests, the callbacks only check isFinishing, since no task field
	 * is kept for a report.
	 */
	private void startReportRequest(int reason) {
		showProgressDialog("正在发送请求...", null);
		HttpReportTopic.runTask(topicId, reason,new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {

			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				if(isFinishing())return;

				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", response + "", "知道了", null, true);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed,Object tag) {
				if(isFinishing())return;
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception exception,Object tag) {
				if(isFinishing())return;
				dismissProgressDialog();
				if(exception != null){
					String msg = "举报失败," + exception.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
				}
			}
		});
	}

	/**
	 * Guests are sent to login. For a logged-in user, a topic that is not theirs combined with a
	 * non-zero reportRight leaves only copy (when canCopy is not 0) and report; every other case
	 * hides report and keeps the owner options.
	 */
	private void showMoreOpDialog(){
		if(!BusinessUtil.isBindAccount()){
			AccountManager.promptLogin(mActivityFrame);
		}else{
			final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
			View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_reply_topic_op, null);
			int width = MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity());
			dialog.addContentView(v, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(false);

			TextView tvBanReply = (TextView)v.findViewById(R.id.tvBanReply);
			TextView tvTop = (TextView)v.findViewById(R.id.tvTop);
			TextView tvCopy = (TextView)v.findViewById(R.id.tvCopy);
			TextView tvReport = (TextView)v.findViewById(R.id.tvReport);
			TextView tvPrivate = (TextView)v.findViewById(R.id.tvPrivate);
			TextView tvEdit = (TextView)v.findViewById(R.id.tvEdit);
			TextView tvCancel = (TextView)v.findViewById(R.id.tvCancel);
			ImageView ivLine1 = (ImageView)v.findViewById(R.id.ivLine1);
			ImageView ivLine2 = (ImageView)v.findViewById(R.id.ivLine2);
			ImageView ivLine3 = (ImageView)v.findViewById(R.id.ivLine3);
			ImageView ivLine4 = (ImageView)v.findViewById(R.id.ivLine4);
			ImageView ivLine5 = (ImageView)v.findViewById(R.id.ivLine5);
			int userId = 0;
			int reportRight = 0;
			if(BusinessUtil.isBindAccount()){
				 userId = AccountManager.getInstance().getUserInfo().getId();
				 reportRight = AccountManager.getInstance().getUserInfo().getReportRight();
			}
			if(mTopic.getUserId() != userId && reportRight != 0){//不是我的动态且有举报权限
				tvBanReply.setVisibility(View.GONE);
				tvTop.setVisibility(View.GONE);
				tvPrivate.setVisibility(View.GONE);
				tvEdit.setVisibility(View.GONE);

				ivLine1.setVisibility(View.GONE);
				ivLine2.setVisibility(View.GONE);
				ivLine4.setVisibility(View.GONE);
				ivLine5.setVisibility(View.GONE);

				if(mTopic.getCanCopy() == 0){//不允许复制转载，则不显示复制
					tvCopy.setVisibility(View.GONE);
					ivLine3.setVisibility(View.GONE);
				}
			}else{//我的动态或无举报权限
				tvReport.setVisibility(View.GONE);
				ivLine5.setVisibility(View.GONE);
			}

			// The pin item reads "unpin" for isTop 1, "pin" for 0, and is hidden for any other
			// value, whichever branch above ran.
			if(mTopic.getIsTop() == 1){
				tvTop.setText("取消置顶");
			}else if(mTopic.getIsTop() == 0){
				tvTop.setText("动态置顶");
			}else{
				tvTop.setVisibility(View.GONE);
			}

			//disable: 0所有人可看，2仅自己可看
			if(mTopic.getDisable() == 2){
				// disable 2 offers making the topic public again, 0 offers making it private, and
				// any other value hides the item.
				tvPrivate.setText("设为所有人可看");
			}else if(mTopic.getDisable() == 0){
				tvPrivate.setText("设为仅自己可看");
			}else{
				tvPrivate.setVisibility(View.GONE);
			}


			tvBanReply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showBanReplyDialog();
				}
			});

			tvTop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					String strPrompt = mTopic.getIsTop() == 1 ? "\n你确定要取消本条动态的置顶吗?\n" : "\n你确定要置顶本条动态吗?\n";
					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", strPrompt, "确定",
			                new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	startTopTopicRequest();
			                    }
			                }, "取消", null, true);
				}
			});
			tvCopy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) ActivityReplyTopic.this.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(mTopic.getContent());
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "已复制到粘贴板", "知道了", null, true);
				}
			});
			tvReport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showReportDialog();
				}
			});
			tvPrivate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startTopicPrivateRequest();
				}
			});
			tvEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The editor needs the topic types cached in GlobalManager; when they are
					// empty they are fetched first and the editor opens from that response.
					if(GlobalManager.getInstance().getTopicTypes().size() > 0){
						Intent intent = new Intent(mActivityFrame,ActivityEditTopic.class);
						intent.putExtra("topic", mTopic);
						startActivityForResult(intent, REQUEST_CODE_EDIT_TOPIC);
					}else{
						startRequestTopicTypes();
					}
				}
			});
			tvCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void startRequestTopicTypes(){
    	showProgressDialog("正在获取动态类型...", false, null);
    	HttpGetTopicTypeList.runTask(new OnHttpRequestListener<List<ModelTopicType>>() {
			@Override
			public void responseSuccess(List<ModelTopicType> response) {
				dismissProgressDialog();
			}
			@Override
			public void responseSuccess(List<ModelTopicType> response,HttpRequestBaseTask<List<ModelTopicType>> task) {
				dismissProgressDialog();

				// The shared type list is emptied and refilled in place, so other holders of the
				// same list see the new types.
				GlobalManager.getInstance().getTopicTypes().clear();
				GlobalManager.getInstance().getTopicTypes().addAll(response);

				Intent intent = new Intent(mActivityFrame,ActivityEditTopic.class);
				intent.putExtra("topic", mTopic);
				startActivityForResult(intent, REQUEST_CODE_EDIT_TOPIC);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed,Object tag) {
				dismissProgressDialog();
			}
			@Override
			public void responseException(Exception exception,Object tag) {
				dismissProgressDialog();
			}
		});
    }

	/**
	 * The options are listed in the order 0, 2, 1, so the saved type is mapped to its row: 0 to
	 * row 0, 1 to row 2, 2 to row 1. Confirming the type that was already set sends nothing.
	 */
	private void showBanReplyDialog(){
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View v = LayoutInflater.from(this).inflate(R.layout.yt_view_dialog_set_topic_ban_reply, null);
		int width = MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(v, new LayoutParams(width,LayoutParams.WRAP_CONTENT));

		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

		ListView speakerListView = (ListView)v.findViewById(R.id.listView);
		final List<ModelFunction> speakers = new ArrayList<ModelFunction>();
		ModelFunction s1 = new ModelFunction();
		s1.setName("所有人都可以评论");
		s1.setId("0");
		speakers.add(s1);
		ModelFunction s2 = new ModelFunction();
		s2.setName("仅我关注的人可评");
		s2.setId("2");
		speakers.add(s2);
		ModelFunction s3 = new ModelFunction();
		s3.setName("仅我自己可以评论");
		s3.setId("1");
		speakers.add(s3);
		final AdapterSpeakerList adapterSpeakerList = new AdapterSpeakerList(speakers, mActivityFrame);
		speakerListView.setAdapter(adapterSpeakerList);

		// The current type comes from the restrictions kept in GlobalManager; a topic with no
		// entry counts as 0, where everyone may comment.
		List<ModelBanTopicReply> banTopicReplyIds = GlobalManager.getInstance().getBanTopicReplyIds();
		int oldType = 0;
		for (ModelBanTopicReply banTopicReply : banTopicReplyIds) {
			if(banTopicReply.getTopicId() == topicId){
				oldType = banTopicReply.getType();
				break;
			}
		}
		if(oldType == 0){//0所有人可以评论 1仅自己可以评论 2仅关注的人可评
			adapterSpeakerList.setCurSpeaker(speakers.get(0));
		}else if(oldType == 1){
			adapterSpeakerList.setCurSpeaker(speakers.get(2));
		}else if(oldType == 2){
			adapterSpeakerList.setCurSpeaker(speakers.get(1));
		}

		speakerListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ModelFunction function = speakers.get(position);
				adapterSpeakerList.setCurSpeaker(function);
				adapterSpeakerList.notifyDataSetChanged();
			}
		});

		Button buttonTwo = (Button) v.findViewById(R.id.buttonTwo);
		buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
		Button buttonOne = (Button) v.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final int type = oldType;
		buttonTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ModelFunction function = adapterSpeakerList.getCurSpeaker();
				// The chosen row's id text is the type sent to the server, so the ids set above
				// must stay the numeric strings 0, 2 and 1.
				int nType = Integer.valueOf(function.getId());
				if(nType == type)return;
				startBanTopicReplyRequest(nType);
			}
		});
		dialog.show();
	}

	private void startBanTopicReplyRequest(final int type) {
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpSetBanTopicReply = null;
			}
		});
		mHttpSetBanTopicReply = HttpSetBanTopicReply.runTask(topicId, type, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {

			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				if(isFinishing() || mHttpSetBanTopicReply != task)return;
				dismissProgressDialog();
				MethodsUtil.showToast("设置成功");

				// After success the local list mirrors the server: an existing entry is removed
				// for type 0 or updated otherwise, and a new entry is added only for a non-zero
				// type. The loop returns right after removing, so iteration never continues over
				// the changed list.
				List<ModelBanTopicReply> banTopicReplyIds = GlobalManager.getInstance().getBanTopicReplyIds();
				for (ModelBanTopicReply banTopicReply : banTopicReplyIds) {
					if(banTopicReply.getTopicId() == topicId){
						if(type == 0){
							banTopicReplyIds.remove(banTopicReply);
							return;
						}else{
							banTopicReply.setType(type);
							return;
						}
					}
				}
				//本地内存只保存被限制的动态
				if(type != 0){
					ModelBanTopicReply banTopicReply = new ModelBanTopicReply();
					banTopicReply.setTopicId(topicId);
					banTopicReply.setType(type);
					banTopicReplyIds.add(banTopicReply);
				}
			}
			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing() || mHttpSetBanTopicReply != tag)return;
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing() || mHttpSetBanTopicReply != tag)return;
				dismissProgressDialog();
				if(exception != null){
					String msg = "设置失败," + exception.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
				}
			}
		});
	}
	/**
	 * Intent extra keys shared with callers and with the edit screen, whose result is read under
	 * TOPIC.
	 */
	public static final String TOPIC = "topic";
	public static final String TOPIC_POS = "topicPos";
	public static final int REQUEST_CODE_EDIT_TOPIC = 4385;
	public static final String TOPIC_ID = "topicId";

	/**
	 * Guests are asked to log in. On success the chosen item's count goes up by 1 locally and
	 * voteItemId is set, so the redraw switches to results without reloading the list.
	 */
	private void startVoteTopicRequest(final ModelTopicVoteItem item){
		if(!BusinessUtil.isBindAccount()){
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
		showProgressDialog("正在发送请求...", null);
		HttpVoteTopic.runTask(mTopic.getId(), item.getId(), new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {

			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				dismissProgressDialog();
				MethodsUtil.showToast("投票成功");
				item.setCount(item.getCount() + 1);
				voteItemId = item.getId();
				refreshVoteItems();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null){
					// A failure text of the form "message:id" is split on the colon; with exactly
					// two parts the second becomes voteItemId and the first is shown. Example:
					// "text:12" sets 12 and redraws as voted. Anything else, including an id that
					// fails to parse, shows the whole text.
					String[] msgs = failed.getValue().split(":");
					if(msgs.length == 2){
						try {
							ActivityReplyTopic.this.voteItemId = Integer.valueOf(msgs[1]);
							MethodsUtil.showToast(msgs[0]);
							refreshVoteItems();
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					MethodsUtil.showToast(failed.getValue());
				}
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				dismissProgressDialog();
				if(exception != null && exception.getMessage() != null){
					MethodsUtil.showToast(exception.getMessage());
				}
			}
		});
	}

	private void startTopicPrivateRequest() {
		// Sends 0 when the topic is currently private (disable 2) and 1 otherwise. On success the
		// local value toggles between 2 and 0. Example: disable 0 sends 1 and is stored as 2.
		int disable = mTopic.getDisable() == 2 ? 0 : 1;

		showProgressDialog("正在发送请求...", true, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpSetTopicPrivate = null;
			}
		});
		mHttpSetTopicPrivate = HttpSetTopicPrivate.runTask(mTopic.getId(), disable, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {

			}
			@Override
			public void responseSuccess(String response,HttpRequestBaseTask<String> task) {
				if(isFinishing() || mHttpSetTopicPrivate != task)return;
				dismissProgressDialog();
				if(mTopic.getDisable() == 2){
					mTopic.setDisable(0);
				}else{
					mTopic.setDisable(2);
				}
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", response, "知道了", null, true);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing() || mHttpSetTopicPrivate != tag)return;
				dismissProgressDialog();
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing() || mHttpSetTopicPrivate != tag)return;
				dismissProgressDialog();
				if(exception != null){
					String msg = "设置失败," + exception.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
				}
			}
		});
	}

	/**
	 * The reply that chosen images will be attached to; set by the add-image action and cleared
	 * when the upload dialog is cancelled.
	 */
	private ModelTopicReply curUploadImageReply;
	/**
	 * Request code passed to the permission prompt for storage access before picking images.
	 */
	public static final int RC_PERMISSION_SELECT_PHOTO = 0x401;
	private int mLeftImageCount;

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The picker starts again whatever the grant result was, because selectPicFromLocal checks
		// the permission itself and uses the system document picker when it is still missing.
		if(requestCode == RC_PERMISSION_SELECT_PHOTO){
			selectPicFromLocal(mLeftImageCount);
		}
	}

	public static final int REQUEST_SELECT_PHOTO = 0xbce;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Results are dispatched by request code: the conversation screen returns a reply whose
        // floor becomes the target, the editor returns a topic whose content alone is copied
        // before redrawing, the in-app picker returns paths to upload, and the system picker
        // returns one Uri.
        if(requestCode == REQUEST_CODE_CONV){//请求代码
          if(resultCode == RESULT_OK){//结果代码
        	  ModelTopicReply reply = (ModelTopicReply)intent.getSerializableExtra("reply");
        	  updateReplyFloor(reply);
          }
        }else if(requestCode == REQUEST_CODE_EDIT_TOPIC){
        	if(resultCode == RESULT_OK){
        		ModelTopic topic = (ModelTopic)intent.getSerializableExtra(TOPIC);
        		mTopic.setContent(topic.getContent());
        		setValuesForViews();
        	}
        }else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOCAL_IMAGE) {//选择本地图片成功
			// The in-app picker returns its selection as a serialized list of file paths;
			// uploadImage ignores a null or empty list.
			List<String> path = (List<String>)intent.getSerializableExtra("selectedImages");
			uploadImage(path);
		}else if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_PHOTO){
			// A missing Uri stops here with a message, since there is nothing to copy or upload.
			Uri uri = intent.getData();
			if(uri == null){
				MethodsUtil.showToast("读取图片失败");
				return;
			}
			//写到临时的文件
			String path = ConstantsUtil.IMAGE_CACHE_DIR
					+ "deleteAfterUpload" + System.currentTimeMillis()
					+ ".jpg";
			// The picked content is copied to a file in the image cache directory whose name
			// carries the current time in milliseconds, so separate picks get separate files, and
			// that one path is then uploaded like an in-app selection.
			FileUtil.writeUriToPrivateFile(uri, path);
			List<String> paths = new ArrayList<String>();
			paths.add(path);
			uploadImage(paths);
 		}
	}
}
