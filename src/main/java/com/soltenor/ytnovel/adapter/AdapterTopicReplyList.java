/*
 * Binds each topic reply to one list row: the quoted or referenced floor, the author's flags, sex
 * icon and city, the floor number, a grid of up to nine images, the praise count and, on some
 * rows, a flow ad. Image-grid adapters are cached per reply in mImageAdapterHash, and mTopicArray
 * keeps their insertion order so that only the five newest are kept; removeCache drops one reply
 * from both. Praise taps go through onPraiseClicked, which changes the local praise flag and the
 * count at once, then reverts both if the request fails or throws. Taps on the reply count or the
 * avatar are passed to whichever host activity type mContext is.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCircleReplyTopic;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityGiftSendReply;
import com.soltenor.ytnovel.activity.ActivityReplyTopic;
import com.soltenor.ytnovel.activity.ActivityRewardNovelReply;
import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.asynctask.HttpCancelPraiseTopicReply;
import com.soltenor.ytnovel.asynctask.HttpPraiseTopicReply;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 话题评论列表ListView的Adapter
 * 
 */
public class AdapterTopicReplyList extends AdapterBaseList<ModelTopicReply> {

	//图片
	private HashMap<ModelTopicReply, AdapterSNSTopicImageGrid> mImageAdapterHash = new HashMap<ModelTopicReply, AdapterSNSTopicImageGrid>();
	/**
	 * Keys of mImageAdapterHash in the order they were added; once it grows past five, its first
	 * entry is removed from both collections.
	 */
	private List<ModelTopicReply> mTopicArray = new ArrayList<ModelTopicReply>();

	public AdapterTopicReplyList(List<ModelTopicReply> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.imageGridView = (MyGridView) view.findViewById(R.id.imageGridView);

		holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
		holder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
		holder.ivPVipFlag = (ImageView) view.findViewById(R.id.ivPVipFlag);
		holder.ivYVipFlag = (ImageView) view.findViewById(R.id.ivYVipFlag);
		holder.ivTVipFlag = (ImageView) view.findViewById(R.id.ivTVipFlag);
		holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
		holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
		holder.tvFloor = (TextView) view.findViewById(R.id.tvFloor);
		holder.tvNickName = (TextView) view.findViewById(R.id.tvDevice);
		holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
		holder.tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
		holder.ivLine = view.findViewById(R.id.ivLine);
		holder.ivLine1 = view.findViewById(R.id.ivLine1);
		holder.llReply = view.findViewById(R.id.llReply);
		holder.tvReplyUser = (TextView) view.findViewById(R.id.tvReplyUser);
		holder.tvReplyContent = (TextView) view.findViewById(R.id.tvReplyContent);
		holder.llAd = (LinearLayout) view.findViewById(R.id.llAd);
		holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
		
		// Caps the nickname width at screen width minus 135 dp; for example, a 1080 px wide screen
		// at density 3 gives 1080 - 405 = 675 px.
		holder.tvNickName.setMaxWidth((int) (MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 135));
	}

	@Override
	protected void setValuesForViews(View view, final int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		// Final so that the click listeners created below can capture this row's reply.
		final ModelTopicReply reply = mItems.get(position);
		MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);
		// A quoted block is shown only when there is both a referenced floor and that floor's user
		// name; with a floor but no name, the floor is put in front of the comment instead, e.g.
		// floor 3 gives "回复3楼:" followed by the trimmed content.
		if (reply.getReplyFloor() == 0 || reply.getReplyUserName() == null || reply.getReplyUserName().length() <= 0) {
			holder.llReply.setVisibility(View.GONE);
			if (reply.getReplyFloor() != 0) {
				holder.tvComment.setText("回复" + reply.getReplyFloor() + "楼:" + reply.getContent().trim());
			} else {
				holder.tvComment.setText(reply.getContent().trim());
			}
		} else {
			holder.llReply.setVisibility(View.VISIBLE);
			holder.tvReplyUser.setText(reply.getReplyFloor() + "楼 " + reply.getReplyUserName());
			holder.tvReplyContent.setText("" + reply.getReplyContentSimple());
			holder.tvComment.setText(reply.getContent().trim());
		}
		holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));
		BusinessUtil.setUserFlagView(reply.getUserIsSigned(), reply.getUserSignLevel(), reply.isUserIsVip(), reply.isUserIsYVip(), reply.isUserIsTVip(),
						holder.ivUserFlag, holder.ivPVipFlag, holder.ivYVipFlag,
						holder.ivTVipFlag);
		// The nickname colour depends only on the VIP flag.
		if (mItems.get(position).isUserIsVip()) {
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		} else {
			holder.tvNickName.setTextColor(Color.parseColor("#888888"));
		}
		holder.tvNickName.setText(BusinessUtil.getUserRemarkName(reply.getUserId(), reply.getUserName()));
		// Sex 0 and 1 pick an icon and any other value clears it, so every branch sets the
		// drawable and a reused row keeps no icon from an earlier reply.
		if (reply.getUserSex() == 0) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0); 
		} else if (reply.getUserSex() == 1){ 
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);  
		}else{
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
		}
		if (reply.getUserCity() != null && reply.getUserCity().length() > 0) {
			holder.tvCity.setVisibility(View.VISIBLE);
			// Commas are stripped and the city is bracketed, e.g. "A,B" is shown as "[AB]".
			holder.tvCity.setText("[" + reply.getUserCity().replace(",", "") + "]");
		} else {
			holder.tvCity.setVisibility(View.GONE);
		}
		holder.tvFloor.setText(reply.getFloor() + "楼");
		// The tap hands this reply to updateReplyFloor on the host activity if it is one of the
		// four listed types; hosts of any other type ignore the tap.
		holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mContext instanceof ActivityGiftSendReply){
					((ActivityGiftSendReply) mContext).updateReplyFloor(reply);
				}else if(mContext instanceof ActivityCircleReplyTopic){
					((ActivityCircleReplyTopic) mContext).updateReplyFloor(reply);
				}else if(mContext instanceof ActivityReplyTopic){
					((ActivityReplyTopic) mContext).updateReplyFloor(reply);
				}else if(mContext instanceof ActivityRewardNovelReply){
					((ActivityRewardNovelReply) mContext).updateReplyFloor(reply);
				}
			}
		});
		// The top divider shows only on the first row and the bottom divider only on the last, so
		// a one-item list shows both.
		if(position == 0){
			holder.ivLine.setVisibility(View.VISIBLE);
		}else{
			holder.ivLine.setVisibility(View.GONE);
		}
		if(position == mItems.size() - 1){
			holder.ivLine1.setVisibility(View.VISIBLE);
		}else{
			holder.ivLine1.setVisibility(View.GONE);
		}
		
		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A circle-topic host handles avatar taps itself; any other host is cast to
				// ActivityFrame, so the context must be one.
				if(mContext instanceof ActivityCircleReplyTopic){
					((ActivityCircleReplyTopic)mContext).onUserHeadClicked(reply.getUserId(), reply.getUserName());
				}else{
					BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, reply.getUserId());
				}
			}
		});
		// Sizes arrive as "w,h" pairs separated by ";" and are matched by index to the
		// ";"-separated image URLs.
		String[] sizes = null;
		//图片
		if (reply.getImageSize() != null && reply.getImageSize().length() > 0) {
			sizes = reply.getImageSize().split(";");
		}
		List<ModelTopicImage> imageLists = null;
		if (reply.getImages() != null && reply.getImages().length() > 0) {
			imageLists = new ArrayList<ModelTopicImage>();
			String[] list = reply.getImages().split(";");
			int index = 0;
			for (String str : list) {
				ModelTopicImage modelTopicImage = null;
				// URLs on the three listed hosts that have no "?" get a fixed query appended,
				// "tximage" URLs without the suffix get it appended, and "bdimg" URLs have one
				// fixed segment replaced by another; other URLs pass through unchanged.
				if ((str.contains("cdn-a.example") || str.contains("cdn-b.example") || str.contains("cdn-c.example")) && !str.contains("?")) {
					str = str + "?imageView2/2/w/200/q/75";
				} else if (str.contains("tximage") && !str.contains("!cdyt8200")) {
					str = str + "!cdyt8200";
				} else if(str.contains("bdimg")){
					str = str.replace("w_720,h_1280", "w_360,h_640");
				}
				modelTopicImage = new ModelTopicImage();
				modelTopicImage.setImage(str);
				// A missing size entry leaves the width and height unset; a malformed pair, such
				// as a number that fails to parse or a pair with no comma, is caught so that the
				// loop still goes on to the remaining images.
				if (sizes != null && sizes.length > index) {
					String size = sizes[index];
					try {
						String[] datas = size.split(",");
						modelTopicImage.setWidth(Integer.valueOf(datas[0]));
						modelTopicImage.setHeight(Integer.valueOf(datas[1]));
					} catch (Exception e) {
						e.fillInStackTrace();
					}
				}
				imageLists.add(modelTopicImage);
				index ++;
				// At most nine images are built, even if the reply lists more.
				if(imageLists.size() >= 9){
					break;
				}
			}
		}
		if (imageLists != null && imageLists.size() > 0) {
			int imageCount = imageLists.size();
			// Three images give three columns, two or four give two, one gives a single column,
			// and five or more give three; for example, four images form a 2x2 grid and seven form
			// rows of 3, 3 and 1.
			if (imageCount < 5) {
				if(imageCount % 3 == 0){
					holder.imageGridView.setNumColumns(3);
				}else if(imageCount == 2 || imageCount == 4){
					holder.imageGridView.setNumColumns(2);
				}else{
					holder.imageGridView.setNumColumns(1);
				}
			} else {
				holder.imageGridView.setNumColumns(3);
			}
            //GridView是否添加数据
            AdapterSNSTopicImageGrid adapter = mImageAdapterHash.get(reply);
            // On a miss a new adapter is created and cached; adding a sixth entry evicts the
            // oldest, so a reply scrolled back to after eviction gets a fresh adapter.
            if (adapter == null) {
            	adapter = new AdapterSNSTopicImageGrid(imageLists, mContext);
            	mImageAdapterHash.put(reply, adapter);
            	mTopicArray.add(reply);
            	if(mTopicArray.size() > 5){
            		mImageAdapterHash.remove(mTopicArray.get(0));
            		mTopicArray.remove(0);
            	}
            }
            // The adapter is reattached only when it differs, so rebinding a row to the same reply
            // does not reset its grid.
            if (holder.imageGridView.getAdapter() != adapter) {
            	holder.imageGridView.setAdapter(adapter);
            }
            // Cell width: one image is a fixed 120 dp; two or four images split (screen width - 95
            // dp) in half, capped at 100 dp or 120 dp; three or more split (screen width - 105 dp)
            // in thirds. At 1080 px and density 3, two images give (1080-285)/2 = 397, capped to
            // 300 px, and three give (1080-315)/3 = 255 px.
            int width = 0;
            if(imageCount == 1){
				//计算布局宽度，单个图片
            	width = (int) (MethodsUtil.getScreenDensity() * 120);
			}else if(imageCount == 2){
				width = (int) ((MethodsUtil.getScreenWidth() - 95 * MethodsUtil.getScreenDensity()) / 2);
				if(width > 100 * MethodsUtil.getScreenDensity()){
					width = (int) (100 * MethodsUtil.getScreenDensity());
				}
			}else if(imageCount == 4){
				width = (int) ((MethodsUtil.getScreenWidth() - 95 * MethodsUtil.getScreenDensity()) / 2);
				if(width > 120 * MethodsUtil.getScreenDensity()){
					width = (int) (120 * MethodsUtil.getScreenDensity());
				}
			}else if(imageCount == 3 || imageCount >= 5){
				width = (int) ((MethodsUtil.getScreenWidth() - 105 * MethodsUtil.getScreenDensity()) / 3);
			}
			adapter.setWidth(width);
			adapter.setMaxHeight();
			// The grid's own width is the cell width times the column count plus 10 dp per gap;
			// continuing the example, 300*2 + 30 = 630 px for two images and 255*3 + 60 = 825 px
			// for three.
			if(imageCount == 1){
				width = (int) (MethodsUtil.getScreenDensity() * 120);
			}else if(imageCount == 2 || imageCount == 4){
				width = width * 2 + (int) (10 * MethodsUtil.getScreenDensity());
			}else if(imageCount == 3 || imageCount >= 5){
				width = width * 3 + (int) (20 * MethodsUtil.getScreenDensity());
			}
			// The cast requires the grid's parent in the row layout to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageGridView.getLayoutParams();
	        params.width = width;
	        holder.imageGridView.setLayoutParams(params);
	        adapter.setImageCount(imageCount);
            holder.imageGridView.setVisibility(View.VISIBLE);
            // The preview gets the reply's full raw ";"-split URL list, not the suffixed and
            // capped list used for thumbnails, along with the tapped index.
            holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, ActivityRemoteBigImagePreview.class);
					List<String> imageLists = new ArrayList<String>();
					for(String str : reply.getImages().split(";")){
						imageLists.add(str);
					}
					intent.putExtra("images", (Serializable)imageLists);
					intent.putExtra("curIndex", position);
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.imageGridView.setVisibility(View.GONE);
		}
		holder.tvPraiseCount.setText("" + reply.getPraiseCount());
		// The captured reply is mutated in place, so the count stays correct when the row is
		// rebound.
		holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPraiseClicked(reply, (TextView)v);
			}
		});
		// Positions 2, 12, 22 and so on are ad slots. A slot shows an ad only after FLOW_SHOW_TIME
		// has passed since the last shown ad, a static timestamp shared with
		// AdapterFriendTopicList, and that timestamp is renewed only when doShow returns 1.
		if(position % 10 == 2){
    		if(System.currentTimeMillis() - AdapterFriendTopicList.lastShowFlowAdTime > AdapterFriendTopicList.FLOW_SHOW_TIME){
    			holder.llAd.setVisibility(View.VISIBLE);
    			// The ad container is emptied before each show so that a reused row does not stack
    			// a second ad.
    			holder.llAd.removeAllViews();
    			if(FlowAdCoManager.getInstance().doShow(holder.llAd) == 1){
    				AdapterFriendTopicList.lastShowFlowAdTime = System.currentTimeMillis();
    			}
    		}else{
    			holder.llAd.setVisibility(View.GONE);
    		}
    	}else{
    		holder.llAd.setVisibility(View.GONE);
    	}
	}
	/**
	 * Removes a reply's cached image adapter and its entry in the eviction order; both lookups
	 * rely on ModelTopicReply's equals and hashCode.
	 */
	public void removeCache(ModelTopicReply reply) {
		mImageAdapterHash.remove(reply);
		mTopicArray.remove(reply);
	}
	
	//点赞
	private void onPraiseClicked(final ModelTopicReply reply, final TextView textView){
		// Users without a bound account are prompted to log in and nothing else happens.
		if(!BusinessUtil.isBindAccount()){
			AccountManager.promptLogin((ActivityFrame) mContext);
			return;
		}
		// Tapping praise on one's own reply opens that reply's praise list (sns = 3) instead of
		// praising it.
		if(reply.getUserId() == AccountManager.getInstance().getUserInfo().getId()){
			Intent intent = new Intent(mContext, ActivityTopicPraiseList.class);
    		intent.putExtra("topicId", reply.getId());
    		intent.putExtra("sns", 3);
    		mContext.startActivity(intent);
			return;
		}
		// The local flag "snsreply_<id>" equal to 1 means this user has praised the reply; that
		// flag, not the server, decides whether the tap cancels or adds.
		if(PreferencesUtilPraiseTopic.getInstance(mContext).getInt("snsreply_" + reply.getId()) == 1){
			PreferencesUtilPraiseTopic.getInstance(mContext).remove("snsreply_" + reply.getId());
			// The count is lowered only when it is above zero, and lowered records whether it was,
			// so a rollback adds back exactly what was taken.
			final boolean lowered = reply.getPraiseCount() > 0;
			if(lowered){
				reply.setPraiseCount(reply.getPraiseCount() - 1);
				textView.setText("" + reply.getPraiseCount());
			}
			// Failure and exception both restore the flag and the count, then refresh through
			// notifyDataSetChanged instead of the captured TextView; success needs nothing because
			// the UI has already changed.
			HttpCancelPraiseTopicReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
    			@Override
    			public void responseFailed(ModelHttpFailed error, Object tag) {
    				PreferencesUtilPraiseTopic.getInstance(mContext).putInt("snsreply_" + reply.getId(), 1);
    				if(lowered){
    					reply.setPraiseCount(reply.getPraiseCount() + 1);
    					notifyDataSetChanged();
    				}
    			}
    			@Override
    			public void responseSuccess(String result,
    					HttpRequestBaseTask<String> tag) {
    			}
    			@Override
    			public void responseSuccess(String result) {
    			}
    			@Override
    			public void responseException(Exception e, Object tag) {
    				PreferencesUtilPraiseTopic.getInstance(mContext).putInt("snsreply_" + reply.getId(), 1);
    				if(lowered){
    					reply.setPraiseCount(reply.getPraiseCount() + 1);
    					notifyDataSetChanged();
    				}
    			}
    		});
		}else{
			// Adding is optimistic: the flag and the count change before the request is sent.
			PreferencesUtilPraiseTopic.getInstance(mContext).putInt("snsreply_" + reply.getId(), 1);
			reply.setPraiseCount(reply.getPraiseCount() + 1);
			textView.setText("" + reply.getPraiseCount());
			// On failure or exception the flag is removed, the count is lowered again and the list
			// is refreshed.
			HttpPraiseTopicReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
    			@Override
    			public void responseFailed(ModelHttpFailed error, Object tag) {
    				PreferencesUtilPraiseTopic.getInstance(mContext).remove("snsreply_" + reply.getId());
    				reply.setPraiseCount(reply.getPraiseCount() - 1);
    				notifyDataSetChanged();
    			}
    			@Override
    			public void responseSuccess(String result,
    					HttpRequestBaseTask<String> tag) {
    			}
    			@Override
    			public void responseSuccess(String result) {
    			}
    			@Override
    			public void responseException(Exception e, Object tag) {
    				PreferencesUtilPraiseTopic.getInstance(mContext).remove("snsreply_" + reply.getId());
    				reply.setPraiseCount(reply.getPraiseCount() - 1);
    				notifyDataSetChanged();
    			}
    		});
		}
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_topic_reply_list;
	}

	/**
	 * Views are looked up once in initViews and reused on every bind.
	 */
	class MyViewHolder extends AdapterBaseList<ModelTopicReply>.ViewHolder {
		private ImageView ivHead, ivUserFlag, ivPVipFlag, ivYVipFlag, ivTVipFlag;
		private TextView tvComment, tvPublishTime, tvFloor, tvNickName, tvCity, tvReplyCount, tvPraiseCount;
		private View ivLine, ivLine1;
		private MyGridView imageGridView;
		private View llReply;
		private TextView tvReplyUser, tvReplyContent;
		LinearLayout llAd;
	}
}
