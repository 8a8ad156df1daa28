/*
 * Binds a list of lite-novel replies into rows that show the author's avatar, badges, name, city,
 * floor, text, quoted reply, praise count, an image grid and an occasional feed ad. The base
 * adapter inflates the row layout from getLayResId, creates a MyViewHolder, fills it once in
 * initViews and then calls setValuesForViews with the current row position. Image grid adapters
 * are cached per reply in a map, and a parallel list keeps their insertion order so that only the
 * five newest remain. Clicks on the avatar, reply count and grid images go to the hosting activity
 * or open new screens. onPraiseClicked toggles a locally stored praise flag and the count before
 * the network call, and undoes both if the call fails.
 */
package com.soltenor.ytnovel.liteNovel;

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
import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.adapter.AdapterFriendTopicList;
import com.soltenor.ytnovel.adapter.AdapterSNSTopicImageGrid;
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

public class AdapterLiteNovelReplyList extends AdapterBaseList<ModelLiteNovelReply> {

	/**
	 * Cache of image grid adapters keyed by reply, so a reply re-bound later reuses its adapter
	 * instead of building a new one; its size is bounded through mTopicArray.
	 */
	private HashMap<ModelLiteNovelReply, AdapterSNSTopicImageGrid> mImageAdapterHash = new HashMap<ModelLiteNovelReply, AdapterSNSTopicImageGrid>();
	/**
	 * Insertion order of the keys in mImageAdapterHash; index 0 is always the oldest entry and is
	 * the one evicted when a sixth is added.
	 */
	private List<ModelLiteNovelReply> mTopicArray = new ArrayList<ModelLiteNovelReply>();

	public AdapterLiteNovelReplyList(List<ModelLiteNovelReply> items,
            Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_litenovel_item_litenovel_reply_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}
	class MyViewHolder extends ViewHolder {
		private ImageView ivHead;
		private TextView tvComment;
		private TextView tvPublishTime;
		private TextView tvFloor;
		private TextView tvNickName;
		private TextView tvCity;
		private TextView tvReplyCount;
		private MyGridView imageGridView;

		private View ivLine;
		private View ivLine1;
		
		private ImageView ivUserFlag;
		private ImageView ivPVipFlag;
		private ImageView ivYVipFlag;
		private ImageView ivTVipFlag;
		
		private View llReply;
		private TextView tvReplyUser;
		private TextView tvReplyContent;
		
		private LinearLayout llAd;
		private TextView tvPraiseCount;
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
		holder.tvReplyContent = (TextView) view
				.findViewById(R.id.tvReplyContent);

		holder.llAd = (LinearLayout) view.findViewById(R.id.llAd);
		holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
		
		// Caps the nickname at the screen width minus 135 density-scaled units, e.g. 1080 - 135*3
		// = 675 px on a 1080 px screen at density 3.
		holder.tvNickName.setMaxWidth((int) (MethodsUtil.getScreenWidth() - 135 * MethodsUtil.getScreenDensity()));
	}
	
	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;

		final ModelLiteNovelReply reply = mItems.get(position);
		
		MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);

		// The quoted-reply block is shown only when the reply targets a floor and the target
		// user's name is non-empty; a floor with no name falls back to prefixing the floor number
		// to the comment text.
		if (reply.getReplyFloor() != 0
				&& reply.getReplyUserName() != null
				&& reply.getReplyUserName().length() > 0) {
			holder.llReply.setVisibility(View.VISIBLE);
			holder.tvReplyUser.setText(reply.getReplyFloor() + "楼 "
					+ reply.getReplyUserName());
			holder.tvReplyContent
					.setText("" + reply.getReplyContentSimple());
			
			holder.tvComment.setText(reply.getContent().trim());
		} else {
			// Both branches set llReply visibility explicitly so the row never keeps the block
			// state from a previous binding of the same holder.
			holder.llReply.setVisibility(View.GONE);
			if (reply.getReplyFloor() != 0) {
				holder.tvComment.setText("回复" + reply.getReplyFloor() + "楼:"
						+ reply.getContent().trim());
			} else {
				holder.tvComment.setText(reply.getContent().trim());
			}
		}
		holder.tvPublishTime.setText(MethodsUtil
				.formatTimeToString(reply.getPublishTime()));
		BusinessUtil.setUserFlagView(reply.getUserIsSigned(),
				reply.getUserSignLevel(), reply.isUserIsVip(),
				reply.isUserIsYVip(), reply.isUserIsTVip(), holder.ivUserFlag,
				holder.ivPVipFlag, holder.ivYVipFlag, holder.ivTVipFlag);
		// VIP users get an orange-red nickname and everyone else grey; setting the colour in both
		// cases keeps it from carrying over between bindings.
		if (mItems.get(position).isUserIsVip()) {
			holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
		} else {
			holder.tvNickName.setTextColor(Color.parseColor("#888888"));
		}
		holder.tvNickName.setText(BusinessUtil.getUserRemarkName(
				reply.getUserId(), reply.getUserName()));
		// Sex code 0 puts the male icon to the right of the name, 1 the female icon, and any other
		// value clears the drawable.
		if (reply.getUserSex() == 0) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_male, 0);
		} else if (reply.getUserSex() == 1) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.wn_icon_female, 0);
		} else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
		}
		// Commas are stripped from the city and the result is bracketed, so "A,B" shows as "[AB]";
		// a null or empty city hides the view.
		if (reply.getUserCity() != null && reply.getUserCity().length() > 0) {
			holder.tvCity.setVisibility(View.VISIBLE);
			holder.tvCity.setText("["
					+ reply.getUserCity().replace(",", "") + "]");
		} else {
			holder.tvCity.setVisibility(View.GONE);
		}
		holder.tvFloor.setText(reply.getFloor() + "楼");

		// Assumes the context is an ActivityLiteNovelReply; the cast throws for any other host.
		holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((ActivityLiteNovelReply) mContext).updateReplyFloor(reply);
			}
		});

		// The top divider shows only on the first row and the bottom divider only on the last, so
		// a single-item list shows both.
		if (position == 0) {
			holder.ivLine.setVisibility(View.VISIBLE);
		} else {
			holder.ivLine.setVisibility(View.GONE);
		}
		if (position == mItems.size() - 1) {
			holder.ivLine1.setVisibility(View.VISIBLE);
		} else {
			holder.ivLine1.setVisibility(View.GONE);
		}

		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Circle reply screens handle the avatar click themselves; every other host must
				// be an ActivityFrame so the player info request can run.
				if (mContext instanceof ActivityCircleReplyTopic) {
					((ActivityCircleReplyTopic) mContext).onUserHeadClicked(
							reply.getUserId(), reply.getUserName());
				} else {
					BusinessUtil.requestPlayerInfo((ActivityFrame) mContext,
							reply.getUserId());
				}
			}
		});
		// Image sizes are a semicolon-separated list of "width,height" pairs, matched to images by
		// position.
		String imageSizes = reply.getImageSize();
		String[] imageSizeArray = null;
		if (imageSizes != null && imageSizes.length() > 0) {
			imageSizeArray = imageSizes.split(";");
		}

		List<ModelTopicImage> list = null;

		String images = reply.getImages();
		if (images != null && images.length() > 0) {
			list = new ArrayList<ModelTopicImage>();
			String[] imageArray = images.split(";");

			int index = 0;
			// Each URL is rewritten for a smaller thumbnail, depending on which host marker it
			// contains; URLs matching no rule are kept unchanged.
			for (String image : imageArray) {
				if ((image.contains("img1.cdn.example") || image.contains("img2.cdn.example")
						|| image.contains("img3.cdn.example")) && !image.contains("?")) {
					image += "?imageView2/2/w/200/q/75";
				} else if (image.contains("tximage")
						&& !image.contains("!cdyt8200")) {
					image = image + "!cdyt8200";

				} else if (image.contains("bdimg")) {
					image = image.replace("w_720,h_1280", "w_360,h_640");
				}
				ModelTopicImage topicImage = new ModelTopicImage();
				topicImage.setImage(image);
				// A missing, short or malformed size entry only skips setting width and height for
				// that image; the parse exception is swallowed.
				if (imageSizeArray != null && imageSizeArray.length > index) {
					String imageSize = imageSizeArray[index];
					try {
						String[] sizes = imageSize.split(",");
						topicImage.setWidth(Integer.valueOf(sizes[0]));
						topicImage.setHeight(Integer.valueOf(sizes[1]));
					} catch (Exception e) {
						e.fillInStackTrace();
					}

				}
				list.add(topicImage);
				// At most nine images are kept; the check happens after adding, so the ninth is
				// included and the loop stops before index advances.
				if (list.size() >= 9) {
					break;
				}
				index++;
			}
		}
		if (list != null && list.size() > 0) {
			int imageCount = list.size();
			int width = 0;
			// Column count follows image count: 1 gives one column, 2 or 4 give two, 3 or five or
			// more give three.
			if (imageCount >= 5 || imageCount == 3) { // 三列
				holder.imageGridView.setNumColumns(3);
			} else if (imageCount == 2 || imageCount == 4) { // 两列
				holder.imageGridView.setNumColumns(2);
			} else { // 一列
				holder.imageGridView.setNumColumns(1);
			}
			// The cached adapter is keyed by the reply object, so a reply re-bound later keeps the
			// adapter built from its first image list.
			AdapterSNSTopicImageGrid imageAdapter = mImageAdapterHash
					.get(reply);
			if (imageAdapter == null) {
				imageAdapter = new AdapterSNSTopicImageGrid(list, mContext);
				mImageAdapterHash.put(reply, imageAdapter);
				mTopicArray.add(reply);
				// Adding a sixth reply makes the size 6 > 5, so the oldest entry is dropped from
				// both the map and the order list.
				if (mTopicArray.size() > 5) {
					mImageAdapterHash.remove(mTopicArray.get(0));
					mTopicArray.remove(0);
				}
			}
			// Setting the adapter only when it differs avoids resetting the grid on every bind of
			// the same reply.
			if (holder.imageGridView.getAdapter() != imageAdapter) {
				holder.imageGridView.setAdapter(imageAdapter);
			}

			// Cell width per image: at 1080 px width and density 3, two images give (1080-285)/2 =
			// 397, capped to 300; four give 397 capped to 360; three or more give (1080-315)/3 =
			// 255.
			if (imageCount == 1) {
				width = (int) (120 * MethodsUtil.getScreenDensity());
			} else if (imageCount == 2) {
				width = (int) ((MethodsUtil.getScreenWidth() - 95 * MethodsUtil
						.getScreenDensity()) / 2.0f);
				if (width > (int) (100 * MethodsUtil.getScreenDensity())) {
					width = (int) (100 * MethodsUtil.getScreenDensity());
				}
			} else if (imageCount == 4) {
				width = (int) ((MethodsUtil.getScreenWidth() - 95 * MethodsUtil
						.getScreenDensity()) / 2.0f);
				if (width > (int) (120 * MethodsUtil.getScreenDensity())) {
					width = (int) (120 * MethodsUtil.getScreenDensity());
				}
			} else if (imageCount == 3 || imageCount >= 5) {
				width = (int) ((MethodsUtil.getScreenWidth() - 105 * MethodsUtil
						.getScreenDensity()) / 3.0f);
			}

			imageAdapter.setWidth(width);
			imageAdapter.setMaxHeight();

			// The grid's own width is the cell width times the columns plus the gaps: 300*2+30 =
			// 630 for two images, 255*3+60 = 825 for three or more, and 360 for one.
			if (imageCount == 1) {
				width = (int) (120 * MethodsUtil.getScreenDensity());
			} else if (imageCount == 2 || imageCount == 4) {
				width = width * 2 + (int) (10 * MethodsUtil.getScreenDensity());
			} else if (imageCount == 3 || imageCount >= 5) {
				width = width * 3 + (int) (20 * MethodsUtil.getScreenDensity());
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageGridView
					.getLayoutParams();
			params.width = width;
			holder.imageGridView.setLayoutParams(params);

			imageAdapter.setImageCount(imageCount);
			holder.imageGridView.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind so the click always refers to the reply
			// currently in this row.
			holder.imageGridView.setOnItemClickListener(new ItemClickListener(
					reply));
		} else {
			holder.imageGridView.setVisibility(View.GONE);
		}

		holder.tvPraiseCount.setText("" + (reply.getPraiseCount()));
		holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// An ad slot is tried on positions 2, 12, 22 and so on, but only if the interval since the
		// last shown ad, shared with AdapterFriendTopicList, has passed.
		if(position % 10 == 2 && System.currentTimeMillis() - AdapterFriendTopicList.lastShowFlowAdTime > AdapterFriendTopicList.FLOW_SHOW_TIME) {
			holder.llAd.setVisibility(View.VISIBLE);
			holder.llAd.removeAllViews();
			int result = FlowAdCoManager.getInstance().doShow(holder.llAd);
			// The shared timestamp moves only when doShow returns 1, so a failed show leaves later
			// slots free to try again.
			if(result == 1) {
				AdapterFriendTopicList.lastShowFlowAdTime = System.currentTimeMillis();
			}
		} else {
			holder.llAd.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the full-size preview for the tapped grid cell, capturing the reply at bind time.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		private ModelLiteNovelReply reply;

		public ItemClickListener(ModelLiteNovelReply reply) {
			this.reply = reply;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 Intent intent = new Intent(mContext,
			 ActivityRemoteBigImagePreview.class);
			 List<String> urls = new ArrayList<String>();
			 // The preview list is rebuilt from the reply's original image string, so it holds the
			 // unmodified URLs and is not limited to nine, while curIndex is the tapped cell's
			 // position.
			 String imageS = reply.getImages();
			 String[] imageArray = imageS.split(";");
			 for(String i : imageArray) {
				 urls.add(i);
			 }
			 intent.putExtra("images", (Serializable) urls);
			 intent.putExtra("curIndex", position);
			 mContext.startActivity(intent);
		}
	}

	/**
	 * Drops a reply's cached grid adapter and its place in the eviction order, so its next bind
	 * builds a fresh adapter.
	 */
	public void removeCache(ModelTopicReply reply) {
		mImageAdapterHash.remove(reply);
		mTopicArray.remove(reply);
	}
	
	/**
	 * Unbound users are sent to the login prompt and nothing else changes.
	 */
	private void onPraiseClicked(final ModelTopicReply reply, final TextView tv) {
		if(!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin((ActivityFrame)mContext);
			return;
		}
		
		// Tapping praise on one's own reply opens the list of who praised it instead of toggling
		// praise.
		if (reply.getUserId() == AccountManager.getInstance().getUserInfo().getId()) { // 点自己的评论的赞，显示赞的列表
			Intent intent = new Intent(mContext, ActivityTopicPraiseList.class);
			intent.putExtra("topicId", reply.getId());
			intent.putExtra("sns", 3);
			mContext.startActivity(intent);
			return;
		}
		
		// Praise state is stored locally under "snsreply_" plus the reply id, with 1 meaning
		// praised. It is changed before the request is sent, and that stored flag and the count are
		// restored on failure or exception.
		boolean hasPraised = (PreferencesUtilPraiseTopic.getInstance(mContext).getInt("snsreply_" + reply.getId()) == 1);
		if(hasPraised) {
			PreferencesUtilPraiseTopic.getInstance(mContext).remove("snsreply_" + reply.getId());
			// The count is lowered only when above zero, so it never goes negative, and lowered
			// records whether the failure path must add the point back.
			final boolean lowered = reply.getPraiseCount() > 0;
			if(lowered) {
				reply.setPraiseCount(reply.getPraiseCount() - 1);
				tv.setText(""+reply.getPraiseCount());
			}
			HttpCancelPraiseTopicReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>(){

				@Override
				public void responseSuccess(String t) {
				}

				@Override
				public void responseFailed(ModelHttpFailed hf, Object obj) {
					PreferencesUtilPraiseTopic.getInstance(mContext).putInt("snsreply_" + reply.getId(), 1);
					if(lowered) {
						reply.setPraiseCount(reply.getPraiseCount() + 1);
						// notifyDataSetChanged redraws rows from the model, since the captured
						// TextView may by then show another row.
						notifyDataSetChanged();
					}
				}

				@Override
				public void responseSuccess(String t,
						HttpRequestBaseTask<String> task) {
				}

				@Override
				public void responseException(Exception ex, Object obj) {
					PreferencesUtilPraiseTopic.getInstance(mContext).putInt("snsreply_" + reply.getId(), 1);
					if(lowered) {
						reply.setPraiseCount(reply.getPraiseCount() + 1);
						notifyDataSetChanged();
					}
				}});
		} else {
			// Praising is applied immediately: the flag is stored and the count raised and shown
			// before the request runs.
			PreferencesUtilPraiseTopic.getInstance(mContext).putInt("snsreply_" + reply.getId(), 1);
			reply.setPraiseCount(reply.getPraiseCount() + 1);
			tv.setText("" + reply.getPraiseCount());
			HttpPraiseTopicReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>(){

				@Override
				public void responseSuccess(String t) {
				}

				@Override
				public void responseFailed(ModelHttpFailed hf, Object obj) {
					// A failed or thrown request removes the flag again and takes the point back,
					// then redraws the list so every row shows the restored count.
					PreferencesUtilPraiseTopic.getInstance(mContext).remove("snsreply_" + reply.getId());
					reply.setPraiseCount(reply.getPraiseCount() - 1);
					notifyDataSetChanged();
				}

				@Override
				public void responseSuccess(String t,
						HttpRequestBaseTask<String> task) {
					
				}

				@Override
				public void responseException(Exception ex, Object obj) {
					PreferencesUtilPraiseTopic.getInstance(mContext).remove("snsreply_" + reply.getId());
					reply.setPraiseCount(reply.getPraiseCount() - 1);
					notifyDataSetChanged();
				}});
		}
	}

}
