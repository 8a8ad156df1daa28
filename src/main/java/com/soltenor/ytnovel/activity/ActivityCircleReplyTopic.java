/*
 * Builds one screen from a list header that shows the topic (text, images, counts, votes) and a
 * paged reply list below it. startRequest loads pages of 20 into replys. A response may also carry
 * the topic, circle, favorite state and vote data, which refill the header through
 * setValuesForViews and refreshVoteItems. A sent reply goes to the floor in replyFloor, with its
 * author and content. These point at the topic by default and move to a reply through
 * updateReplyFloor. Praise, favorite, vote, pin and the deletes each run their own request.
 */
package com.soltenor.ytnovel.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSNSTopicImageGrid;
import com.soltenor.ytnovel.adapter.AdapterTopicReplyList;
import com.soltenor.ytnovel.asynctask.HttpAddCircleTopicReply;
import com.soltenor.ytnovel.asynctask.HttpCancelFavoriteCircleTopic;
import com.soltenor.ytnovel.asynctask.HttpCircleTopTopic;
import com.soltenor.ytnovel.asynctask.HttpCircleVoteTopic;
import com.soltenor.ytnovel.asynctask.HttpDeleteCircleTopic;
import com.soltenor.ytnovel.asynctask.HttpDeleteCircleTopicReply;
import com.soltenor.ytnovel.asynctask.HttpFavoriteCircleTopic;
import com.soltenor.ytnovel.asynctask.HttpGetCircleTopicReplyList;
import com.soltenor.ytnovel.asynctask.HttpPraiseCircleTopic;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.control.PullToRefreshView.OnHeaderRefreshListener;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicImage;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.model.ModelTopicVoteItem;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replies of a circle topic: the circle twin of ActivityReplyTopic. Extras: "topic" or "topicId",
 * "circle" (loaded with the replies when absent) and "topicPos", which goes back with RESULT_OK
 * when the topic is deleted. The author and the circle's managers may delete the topic and any
 * reply; managers pin topics.
 */
public class ActivityCircleReplyTopic extends ActivityFrame {
	public static final String TOPIC = "topic";
	public static final String TOPIC_ID = "topicId";
	public static final String TOPIC_POS = "topicPos";
	public static final String CIRCLE = "circle";
	public static final int REQUEST_CODE_CONV = 17;

	private PullToRefreshView pullRefreshView;
	/**
	 * The next page to load. At 0 the next response replaces the list, and each success adds one.
	 */
	private int pageIndex = 0;
	private MyGridView imageGridView;
	private TextView tvNickName, tvCity, tvComment, tvPublishTime, tvReplyCount, tvPraiseCount, tvType, tvFavoriteCount, tvDisplay, tvLimit, tvOrder;
	private ImageView ivHead, ivUserFlag, ivPVipFlag, ivYVipFlag, ivTVipFlag, ivMore, ivFavorite, ivDelete, ivTop;
	private Button btnSend;
	private EditText etContent;
	private View llVoteHead;
	private LinearLayout llVoteItems;

	private AdapterTopicReplyList adapter;
	private LoadMoreListView listView;
	private List<ModelTopicReply> replys;

	private ModelTopic mTopic;
	private ModelCircle mCircle;
	private int topicId;
	private int topicPos;
	/**
	 * -1 until the server reports the favorite state, then 0 for not favorited and 1 for
	 * favorited. While it is -1 the icon stays hidden.
	 */
	private int isFavorite = -1;
	/**
	 * The item the user voted for. A value above 0 switches the vote rows from buttons to results.
	 */
	private int voteItemId;
	private List<ModelTopicVoteItem> mVoteItems;
	/**
	 * True while a reply page loads; pull refresh and the order switch are refused meanwhile.
	 */
	private boolean isRequesting;

	/**
	 * The current send task. It becomes null on cancel, so that task's late callbacks are ignored.
	 */
	private HttpAddCircleTopicReply mAddTopicReplyTask;

	/**
	 * The target of the next reply: floor 0 is the topic itself. The other three fields hold that
	 * floor's content, author name and author id, and are sent with the text.
	 */
	private int replyFloor;
	private String replyContentSimple;
	private String replyUserName;
	private int replyUserId;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_topic_reply);
	}

	@Override
	protected void initValues() {
		// -1 when the caller passed no position.
		topicPos = getIntent().getIntExtra(TOPIC_POS, -1);
		mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
		mTopic = (ModelTopic) getIntent().getSerializableExtra(TOPIC);
		if (mTopic != null) {
			topicId = mTopic.getId();
		} else {
			// Without a topic object only the id is known; it is 0 when neither extra is present.
			topicId = getIntent().getIntExtra(TOPIC_ID, 0);
		}
		replys = new ArrayList<ModelTopicReply>();
		// The adapter holds the same list object, so changes to replys show after
		// notifyDataSetChanged.
		adapter = new AdapterTopicReplyList(replys, mActivityFrame);
	}

	@Override
	protected void initViews() {
		ivMore = (ImageView) findViewById(R.id.ivMore);
		ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		etContent = (EditText) findViewById(R.id.etContent);
		tvOrder = (TextView) findViewById(R.id.tvOrder);
		btnSend = (Button) findViewById(R.id.btnSend);
		ivTop = (ImageView) findViewById(R.id.ivTop);
		tvLimit = (TextView) findViewById(R.id.tvLimit);
		listView = (LoadMoreListView) findViewById(R.id.listView);
		pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
		// Pull-down refresh is on and pull-up loading is off. Further pages come through the
		// list's load-more footer instead.
		pullRefreshView.setNeedPullDownUpdate(true);
		pullRefreshView.setNeedPullHighLoadMore(false);

		View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_friend_topic_reply_list_header, null);
		imageGridView = (MyGridView) v.findViewById(R.id.imageGridView);
		tvComment = (TextView) v.findViewById(R.id.tvComment);
		tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
		tvType = (TextView) v.findViewById(R.id.tvType);
		tvPraiseCount = (TextView) v.findViewById(R.id.tvPraiseCount);
		tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
		tvFavoriteCount = (TextView) v.findViewById(R.id.tvFavoriteCount);
		tvNickName = (TextView) v.findViewById(R.id.tvDevice);
		tvCity = (TextView) v.findViewById(R.id.tvCity);
		ivHead = (ImageView) v.findViewById(R.id.ivHead);
		ivUserFlag = (ImageView) v.findViewById(R.id.ivUserFlag);
		ivPVipFlag = (ImageView) v.findViewById(R.id.ivPVipFlag);
		ivYVipFlag = (ImageView) v.findViewById(R.id.ivYVipFlag);
		ivTVipFlag = (ImageView) v.findViewById(R.id.ivTVipFlag);
		tvDisplay = (TextView) v.findViewById(R.id.tvDisplay);
		llVoteItems = (LinearLayout) v.findViewById(R.id.llVoteItems);
		llVoteHead = v.findViewById(R.id.llVoteHead);
		listView.addHeaderView(v);
	}

	private int getMyUserId() {
		// 0 stands for no bound account, so comparisons with real user ids fail for guests.
		return BusinessUtil.isBindAccount() ? AccountManager.getInstance().getUserInfo().getId() : 0;
	}

	/**
	 * The circle's managers (which include the creator) run the circle's topics.
	 */
	private boolean isCircleManager() {
		return mCircle != null && (mCircle.getIsManager() == 1 || mCircle.getCreatorUserId() == getMyUserId());
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("回复列表");
		BusinessUtil.setButtonBackground(btnSend);
		ivTop.setImageResource(BusinessUtil.getBackTopIcon());
		// Runs before the topic check, so vote rows hide or show even before a topic is known.
		refreshVoteItems();
		// The saved order decides which label and icon the switch shows; the label offers the
		// other order.
		if (PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort") == 1) {
			tvOrder.setText("切为倒序");
			tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.section_reverse, 0);
		} else {
			tvOrder.setText("切为正序");
			tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.section_sequence, 0);
		}
		// With only an id, the header waits until startRequest brings the topic and calls this
		// method again.
		if (mTopic == null) {
			return;
		}
		int userId = getMyUserId();
		// Delete is shown to a bound user who wrote the topic or runs the circle; with id 0 a
		// guest never sees it.
		ivDelete.setVisibility(userId > 0 && (mTopic.getUserId() == userId || isCircleManager()) ? View.VISIBLE : View.GONE);
		// The more icon toggles pinning and is for managers only.
		ivMore.setVisibility(isCircleManager() ? View.VISIBLE : View.GONE);
		updateFavoriteIconState();

		tvComment.setText(mTopic.getContent());
		tvPublishTime.setText(MethodsUtil.formatTimeToString(mTopic.getCreatetime()));
		tvPraiseCount.setText(formatCount(mTopic.getPraiseCount()));
		tvReplyCount.setText(formatCount(mTopic.getReplyCount()));
		tvFavoriteCount.setText(formatCount(mTopic.getFavoriteCount()));
		setImages();

		BusinessUtil.setUserFlagView(mTopic.getUserIsSigned(), mTopic.getUserSignLevel(), mTopic.isUserIsVip(), mTopic.isUserIsYVip(), mTopic.isUserIsTVip(), ivUserFlag, ivPVipFlag, ivYVipFlag, ivTVipFlag);
		tvNickName.setTextColor(Color.parseColor(mTopic.isUserIsVip() ? "#eb3d00" : "#888888"));
		tvNickName.setText(BusinessUtil.getUserRemarkName(mTopic.getUserId(), mTopic.getUserName()));
		tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, mTopic.getUserSex() == 0 ? R.drawable.icon_male : R.drawable.wn_icon_female, 0);
		if (mTopic.getUserCity() != null && mTopic.getUserCity().length() > 0) {
			tvCity.setVisibility(View.VISIBLE);
			tvCity.setText("[" + mTopic.getUserCity().replace(",", "") + "]");
		} else {
			tvCity.setVisibility(View.GONE);
		}
		MethodsUtil.setImageViewImageRound(mTopic.getUserHead(), ivHead);
		if (mTopic.getTypeName() != null && !mTopic.getTypeName().equals("其它")) {
			tvType.setVisibility(View.VISIBLE);
			tvType.setText(mTopic.getTypeName());
		} else {
			tvType.setVisibility(View.GONE);
		}

		//默认回复楼主
		replyFloor = 0;
		// Each call resets the target to the topic author, including calls made after a load.
		replyContentSimple = mTopic.getContent();
		replyUserName = mTopic.getUserName();
		replyUserId = mTopic.getUserId();
	}

	private String formatCount(int count) {
		// 12345 becomes "1.2万" (12345 / 10000 = 1.2345, one decimal), while 9999 stays "9999".
		return count >= 10000 ? String.format("%.1f万", count / 10000.0) : count + "";
	}

	/**
	 * Shows up to 9 images: one image in a 120 dp cell, more in a grid of 2 or 3 columns.
	 */
	private void setImages() {
		if (mTopic.getImages() == null || mTopic.getImages().length() == 0) {
			imageGridView.setVisibility(View.GONE);
			return;
		}
		// Images and sizes are parallel ';'-separated lists, and each size entry is
		// "width,height".
		final String[] urls = mTopic.getImages().split(";");
		String[] sizes = mTopic.getImageSize() != null ? mTopic.getImageSize().split(";") : new String[0];
		List<ModelTopicImage> images = new ArrayList<ModelTopicImage>();
		// The grid shows at most 9 images.
		for (int i = 0; i < urls.length && i < 9; i++) {
			ModelTopicImage image = new ModelTopicImage();
			image.setImage(urls[i]);
			if (i < sizes.length) {
				try {
					String[] vs = sizes[i].split(",");
					image.setWidth(Integer.valueOf(vs[0]));
					image.setHeight(Integer.valueOf(vs[1]));
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}
			images.add(image);
		}
		int count = images.size();
		// 1 image gives 1 column, 2 or 4 give 2 columns, and 3 or 5 to 9 give 3 columns.
		int columns = count == 1 ? 1 : (count == 2 || count == 4 ? 2 : 3);
		// Several images share the screen width less 65 dp of margin and 10 dp per column. At 1080
		// px, density 3 and 3 columns: (1080 - (49 + 16 + 30) * 3) / 3 = 265 px.
		int itemWidth = count == 1 ? (int) (120 * MethodsUtil.getScreenDensity())
				: (int) ((MethodsUtil.getScreenWidth() - (49 + 16 + 10 * columns) * MethodsUtil.getScreenDensity()) / columns);
		imageGridView.setNumColumns(columns);
		AdapterSNSTopicImageGrid gridAdapter = new AdapterSNSTopicImageGrid(images, mActivityFrame);
		gridAdapter.setWidth(itemWidth);
		gridAdapter.setMaxHeight();
		gridAdapter.setImageCount(count);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
		// The grid width is the cells plus 10 dp gaps between them: 3 * 265 + 2 * 30 = 855 px in
		// that example.
		params.width = (int) (itemWidth * columns + 10 * (columns - 1) * MethodsUtil.getScreenDensity());
		imageGridView.setLayoutParams(params);
		imageGridView.setAdapter(gridAdapter);
		imageGridView.setVisibility(View.VISIBLE);
		imageGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivityFrame, ActivityRemoteBigImagePreview.class);
				// The preview gets every URL, not only the first nine, and the tapped position
				// indexes into that full list.
				intent.putExtra("images", (Serializable) new ArrayList<String>(Arrays.asList(urls)));
				intent.putExtra("curIndex", position);
				startActivity(intent);
			}
		});
	}

	private void updateFavoriteIconState() {
		// Hidden while the state is unknown, when there is no topic, and on the user's own topic.
		if (isFavorite == -1 || mTopic == null || getMyUserId() == mTopic.getUserId()) {
			ivFavorite.setVisibility(View.GONE);
		} else {
			ivFavorite.setVisibility(View.VISIBLE);
			ivFavorite.setImageResource(isFavorite == 0 ? R.drawable.yt_icon_shoucang_nor : R.drawable.yt_icon_shoucang_complete);
		}
	}

	@Override
	protected void setListeners() {
		ivHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTopic != null) {
					onUserHeadClicked(mTopic.getUserId(), mTopic.getUserName());
				}
			}
		});
		tvPraiseCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPraiseClicked();
			}
		});
		tvFavoriteCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityCircleTopicFavoriteList.class);
				intent.putExtra("topicId", topicId);
				startActivity(intent);
			}
		});
		tvReplyCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the reply already targets the author.
				if (replyFloor == 0 || mTopic == null) return;
				replyFloor = 0;
				replyContentSimple = mTopic.getContent();
				replyUserName = mTopic.getUserName();
				replyUserId = mTopic.getUserId();
				etContent.setHint("回复楼主");
				etContent.setText("");
				MethodsUtil.showToast("回复楼主");
			}
		});
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same phone check gates sending as other posting screens.
				if (BusinessUtil.checkNBPhone(mActivityFrame)) return;
				String content = etContent.getText().toString();
				// Empty text is refused; text of spaces only is sent as typed.
				if (content.length() == 0) {
					MethodsUtil.showToast("请输入评论");
					return;
				}
				MethodsUtil.hideKeybord(mActivityFrame);
				startReplyRequest(content);
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = etContent.getText().toString().length();
				// The counter appears from 150 characters and shows the length over 200, for
				// example "163／200".
				if (len >= 150) {
					tvLimit.setVisibility(View.VISIBLE);
					tvLimit.setText(len + "／200");
				} else {
					tvLimit.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The back-to-top icon shows once the list is scrolled past 20 rows.
				ivTop.setVisibility(firstVisibleItem > 20 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void doLoadData() {
				// Load more uses the current pageIndex, so the response is appended.
				startRequest();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes position 0.
				int pos = position - 1;
				// Positions past the last reply, such as the footer, are ignored.
				if (pos >= replys.size() || pos < 0) return;
				showReplyOpDialog(replys.get(pos));
			}
		});
		ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In this dialog the first button cancels and the second deletes, the reverse of
				// the pin dialog below.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要删除这条动态吗?\n删除后无法恢复!", "取消",
						null, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDeleteTopicRequest();
							}
						}, true);
			}
		});
		ivFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the state is unknown (-1).
				if (isFavorite == 0) {
					startFavoriteRequest(true);
				} else if (isFavorite == 1) {
					startFavoriteRequest(false);
				}
			}
		});
		ivMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要切换本条动态的置顶吗?\n", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startTopTopicRequest();
							}
						}, "取消", null, true);
			}
		});
		pullRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A refresh is refused while a page is loading.
				if (isRequesting) {
					return;
				}
				// Paging restarts at 0, so the response replaces the list.
				pageIndex = 0;
				startRequest();
			}
		});
		tvDisplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tvDisplay.getText().equals("展开全部")) {
					tvComment.setMaxLines(10000);
					tvDisplay.setText("收 起");
				} else {
					tvComment.setMaxLines(8);
					tvDisplay.setText("展开全部");
				}
			}
		});
		tvOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch is refused while a page is loading, because the order change needs a
				// fresh load.
				if (isRequesting) {
					MethodsUtil.showToast("正在请求中,请稍候再试");
					return;
				}
				if (PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort") == 1) {
					tvOrder.setText("切为正序");
					tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.section_sequence, 0);
					PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort", 0);
				} else {
					tvOrder.setText("切为倒序");
					tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.section_reverse, 0);
					PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort", 1);
				}
				// After the new order is stored, the list scrolls to the top and a simulated
				// pull-down reloads it.
				listView.setSelection(0);
				pullRefreshView.simulatePullDown();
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
		// The first load. It also fetches the topic when only its id came in.
		startRequest();
	}

	/**
	 * The author taps the count to see who praised. Others praise once; circle praises are kept
	 * under "circle_" plus the id, and the mark is dropped again when the request fails.
	 */
	private void onPraiseClicked() {
		// A guest is asked to log in instead.
		if (!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		if (mTopic == null) return;
		// The author gets the list of who praised rather than praising their own topic.
		if (mTopic.getUserId() == getMyUserId()) {
			Intent intent = new Intent(mActivityFrame, ActivityCircleTopicPraiseList.class);
			intent.putExtra("topicId", topicId);
			startActivity(intent);
			return;
		}
		final String key = "circle_" + topicId;
		if (PreferencesUtilPraiseTopic.getInstance(mActivityFrame).getInt(key) == 1) {
			MethodsUtil.showToast("已经赞过了");
			return;
		}
		// The mark and the count rise before the request. Both failure callbacks undo them, and
		// success changes nothing more.
		PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(key, 1);
		mTopic.setPraiseCount(mTopic.getPraiseCount() + 1);
		tvPraiseCount.setText(formatCount(mTopic.getPraiseCount()));
		HttpPraiseCircleTopic.runTask(topicId, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {
			}

			@Override
			public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
				mTopic.setPraiseCount(mTopic.getPraiseCount() - 1);
				tvPraiseCount.setText(formatCount(mTopic.getPraiseCount()));
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
				mTopic.setPraiseCount(mTopic.getPraiseCount() - 1);
				tvPraiseCount.setText(formatCount(mTopic.getPraiseCount()));
			}
		});
	}

	private void startRequest() {
		listView.setEmptyViewPbLoading();
		// The topic is requested with the replies only when the intent carried none.
		int getTopic = mTopic == null ? 1 : 0;
		// The type name is sent when the topic is known, otherwise null.
		String topicType = mTopic != null ? mTopic.getTypeName() : null;
		isRequesting = true;
		HttpGetCircleTopicReplyList.runTask(pageIndex, 20, topicId, getTopic, topicType, new OnHttpRequestListener<List<ModelTopicReply>>() {
			@Override
			public void responseSuccess(List<ModelTopicReply> response) {
			}

			@Override
			public void responseSuccess(List<ModelTopicReply> response, HttpRequestBaseTask<List<ModelTopicReply>> task) {
				// The task itself carries the extra data from the response besides the replies.
				HttpGetCircleTopicReplyList t = (HttpGetCircleTopicReplyList) task;
				// A circle from the intent wins; the server's circle only fills a gap.
				if (t.getCircle() != null && mCircle == null) {
					mCircle = t.getCircle();
				}
				if (t.getTopic() != null) {
					mTopic = t.getTopic();
					setValuesForViews();
				}
				// -1 means the response carried no favorite state, so the current one is kept.
				if (t.getIsFavorite() != -1) {
					isFavorite = t.getIsFavorite();
					updateFavoriteIconState();
				}
				if (t.getVoteItemId() != 0) {
					voteItemId = t.getVoteItemId();
				}
				if (t.getVoteItems() != null) {
					mVoteItems = t.getVoteItems();
					refreshVoteItems();
				}
				// A full page of 20 suggests more may follow, so the load-more footer shows; a
				// shorter page removes it.
				if (response.size() >= 20) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				// Page 0 (first load, refresh or order switch) replaces the list; later pages
				// append.
				if (pageIndex == 0) {
					replys.clear();
				}
				replys.addAll(response);
				adapter.notifyDataSetChanged();
				pageIndex++;
				listView.setEmptyViewNone();
				pullRefreshView.onHeaderRefreshComplete();
				// Called after every success, but checkContentLen acts only the first time.
				checkContentLen();
				isRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				// Failure leaves pageIndex unchanged, so a retry asks for the same page.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				pullRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				pullRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}
		});
	}

	private boolean contentLenChecked;

	/**
	 * Text longer than 8 lines is collapsed behind the expand toggle once it has been laid out.
	 */
	private void checkContentLen() {
		// Runs once per screen; later loads skip it.
		if (contentLenChecked) return;
		contentLenChecked = true;
		// getLineCount is 0 before the text view's layout, which the 100 ms delay gives time to
		// happen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (tvComment.getLineCount() > 8) {
					tvComment.setMaxLines(8);
					tvDisplay.setVisibility(View.VISIBLE);
				}
			}
		}, 100);
	}

	private void startReplyRequest(String content) {
		showProgressDialog("正在发送请求", new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mAddTopicReplyTask = null;
			}
		});
		// topicId goes as a string, and the target floor's fields go along with the text.
		mAddTopicReplyTask = HttpAddCircleTopicReply.runTask(content, replyFloor, topicId + "", replyUserId, replyUserName, replyContentSimple, new OnHttpRequestListener<ModelTopicReply>() {
			@Override
			public void responseSuccess(ModelTopicReply response) {
			}

			@Override
			public void responseSuccess(ModelTopicReply response, HttpRequestBaseTask<ModelTopicReply> task) {
				// Only the current task may change the list; a cancelled send is ignored.
				if (isFinishing() || mAddTopicReplyTask != task) return;
				// The new reply is appended at the end of the loaded list whatever the sort order.
				// The target floor stays as chosen.
				replys.add(response);
				adapter.notifyDataSetChanged();
				etContent.setText("");
				dismissProgressDialog();
				MethodsUtil.showToast("回复成功");
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if (isFinishing() || mAddTopicReplyTask != tag) return;
				dismissProgressDialog();
				showFailed(failed);
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if (isFinishing() || mAddTopicReplyTask != tag) return;
				dismissProgressDialog();
				showException("回复失败,", exception);
			}
		});
	}

	private void showFailed(ModelHttpFailed failed) {
		if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
		}
	}

	private void showException(String prefix, Exception exception) {
		if (exception != null) {
			// The dialog shows the prefix followed by the exception's class.
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prefix + exception.getClass(), "知道了", null, true);
		}
	}

	public void updateReplyFloor(ModelTopicReply reply) {
		// Picking the floor already targeted changes nothing and keeps any typed text.
		if (replyFloor == reply.getFloor()) return;
		replyFloor = reply.getFloor();
		replyContentSimple = reply.getContent();
		replyUserName = reply.getUserName();
		replyUserId = reply.getUserId();
		// Otherwise the box is emptied and its hint names the new floor.
		etContent.setText("");
		etContent.setHint("回复" + replyFloor + "楼");
		MethodsUtil.showToast("回复" + replyFloor + "楼");
	}

	/**
	 * Managers get the member dialog for anyone but the circle creator; others view the player.
	 */
	public void onUserHeadClicked(int userId, String userName) {
		if (mCircle != null && mCircle.getIsManager() == 1 && mCircle.getCreatorUserId() != userId) {
			BusinessUtil.showCircleUserHeadClickOpDialog(mActivityFrame, userId, userName, mCircle.getId(), mCircle.getName());
		} else {
			BusinessUtil.requestPlayerInfo(mActivityFrame, userId);
		}
	}

	/**
	 * Offers the reply chain (when the reply answers a floor), copying, and deleting for the
	 * topic author, the reply author and the circle's managers.
	 */
	private void showReplyOpDialog(final ModelTopicReply reply) {
		int userId = getMyUserId();
		final List<String> items = new ArrayList<String>();
		// The conversation entry appears only when the reply answers another floor.
		if (reply.getReplyFloor() > 0) items.add("查看对话");
		items.add("回复此楼");
		items.add("复制");
		// Delete is offered to a bound user who wrote the topic, wrote the reply, or runs the
		// circle.
		if (userId > 0 && mTopic != null && (userId == mTopic.getUserId() || userId == reply.getUserId() || isCircleManager())) {
			items.add("删除此楼");
		}
		new AlertDialog.Builder(mActivityFrame).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The action is chosen by label because the list length varies; the last branch
				// can only be delete.
				String item = items.get(which);
				if (item.equals("查看对话")) {
					Intent intent = new Intent(mActivityFrame, ActivityTopicReplyConversation.class);
					intent.putExtra("reply", reply);
					intent.putExtra(ActivityTopicReplyConversation.CIRCLE, true);
					startActivityForResult(intent, REQUEST_CODE_CONV);
				} else if (item.equals("回复此楼")) {
					updateReplyFloor(reply);
				} else if (item.equals("复制")) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("content", reply.getContent() + ""));
					MethodsUtil.showToast("已复制");
				} else {
					startDeleteReply(reply);
				}
			}
		}).show();
	}

	private void startDeleteReply(final ModelTopicReply reply) {
		showProgressDialog("正在发送请求", null);
		HttpDeleteCircleTopicReply.runTask(reply.getId(), new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {
			}

			@Override
			public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
				if (isFinishing()) return;
				// The reply is removed from the loaded list by object, with no reload.
				replys.remove(reply);
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				MethodsUtil.showToast("删除成功");
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if (isFinishing()) return;
				dismissProgressDialog();
				showFailed(failed);
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if (isFinishing()) return;
				dismissProgressDialog();
				showException("删除失败,", exception);
			}
		});
	}

	private void startDeleteTopicRequest() {
		showProgressDialog("正在发送请求...", null);
		HttpDeleteCircleTopic.runTask(topicId, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {
			}

			@Override
			public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
				if (isFinishing()) return;
				dismissProgressDialog();
				Intent intent = new Intent();
				// Hands back the list position so the caller can drop the topic; it is -1 when
				// none was passed.
				intent.putExtra(TOPIC_POS, topicPos);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if (isFinishing()) return;
				dismissProgressDialog();
				showFailed(failed);
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if (isFinishing()) return;
				dismissProgressDialog();
				showException("删除失败,", exception);
			}
		});
	}

	private void startTopTopicRequest() {
		showProgressDialog("正在发送请求...", null);
		HttpCircleTopTopic.runTask(topicId, new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {
			}

			@Override
			public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
				if (isFinishing()) return;
				dismissProgressDialog();
				// The server's text is shown as it is.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", response + "", "知道了", null, true);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if (isFinishing()) return;
				dismissProgressDialog();
				showFailed(failed);
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if (isFinishing()) return;
				dismissProgressDialog();
				showException("设置失败,", exception);
			}
		});
	}

	private void startFavoriteRequest(final boolean favorite) {
		showProgressDialog("正在发送请求...", null);
		OnHttpRequestListener<String> listener = new OnHttpRequestListener<String>() {
			// This listener acts in the one-argument success callback and leaves the two-argument
			// one empty, the opposite of the other requests here.
			@Override
			public void responseSuccess(String response) {
				dismissProgressDialog();
				// A favorite request sets 1 and a cancel sets 0, and the icon follows.
				isFavorite = favorite ? 1 : 0;
				updateFavoriteIconState();
				MethodsUtil.showToast(response + "");
			}

			@Override
			public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				dismissProgressDialog();
			}
		};
		if (favorite) {
			HttpFavoriteCircleTopic.runTask(topicId, listener);
		} else {
			HttpCancelFavoriteCircleTopic.runTask(topicId, listener);
		}
	}

	/**
	 * Vote rows as in ActivityReplyTopic: results and the chosen item show once the user voted.
	 */
	private void refreshVoteItems() {
		if (mVoteItems == null || mVoteItems.size() == 0) {
			llVoteItems.setVisibility(View.GONE);
			llVoteHead.setVisibility(View.GONE);
			return;
		}
		llVoteItems.setVisibility(View.VISIBLE);
		llVoteHead.setVisibility(View.VISIBLE);
		llVoteItems.removeAllViews();
		int joinCount = 0;
		for (ModelTopicVoteItem item : mVoteItems) {
			joinCount += item.getCount();
		}
		// The divisor is at least 1, so no votes show 0% rather than dividing by zero. Counts 3
		// and 1 give 75% and 25%.
		int totalCount = joinCount == 0 ? 1 : joinCount;
		for (int i = 0; i < mVoteItems.size(); i++) {
			final ModelTopicVoteItem item = mVoteItems.get(i);
			View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_item_sns_vote, null);
			TextView tvVote = (TextView) v.findViewById(R.id.tvVote);
			// Results and the chosen mark appear only once the user has voted; before that each
			// row shows its vote button.
			if (voteItemId > 0) {
				TextView tvVoteStatus = (TextView) v.findViewById(R.id.tvVoteStatus);
				tvVote.setVisibility(View.GONE);
				tvVoteStatus.setVisibility(View.VISIBLE);
				v.findViewById(R.id.llVoteCount).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tvVoteCount)).setText(item.getCount() + "票");
				ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
				// Integer percent, truncated: 1 vote of 3 gives 33.
				progressBar.setProgress(item.getCount() * 100 / totalCount);
				((TextView) v.findViewById(R.id.tvVotePercent)).setText(progressBar.getProgress() + "%");
				// The voted item gets its own icon, and the others get the other icon.
				tvVoteStatus.setBackgroundResource(item.getId() == voteItemId ? R.drawable.wn_bbs_icon_choice : R.drawable.wn_bbs_icon_close);
			}
			((TextView) v.findViewById(R.id.tvVoteIndex)).setText((i + 1) + "");
			((TextView) v.findViewById(R.id.tvVoteName)).setText(item.getContent() + "");
			BusinessUtil.setButtonBackground(tvVote);
			tvVote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startVoteTopicRequest(item);
				}
			});
			llVoteItems.addView(v);
		}
		((TextView) findViewById(R.id.tvTotalVoteCount)).setText("共" + joinCount + "人参与");
	}

	private void startVoteTopicRequest(final ModelTopicVoteItem item) {
		if (!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		showProgressDialog("正在发送请求...", null);
		HttpCircleVoteTopic.runTask(topicId, item.getId(), new OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) {
			}

			@Override
			public void responseSuccess(String response, HttpRequestBaseTask<String> task) {
				dismissProgressDialog();
				MethodsUtil.showToast("投票成功");
				// On success the local count and choice are updated and the rows redrawn, without
				// reloading.
				item.setCount(item.getCount() + 1);
				voteItemId = item.getId();
				refreshVoteItems();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				dismissProgressDialog();
				if (failed != null && failed.getValue() != null) {
					// "message:itemId" means the user has already voted for itemId.
					String[] msgs = failed.getValue().split(":");
					// Any other shape, or a non-number after the colon, falls through and shows
					// the whole message.
					if (msgs.length == 2) {
						try {
							voteItemId = Integer.valueOf(msgs[1]);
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
				// An exception is shown only when it has a message.
				if (exception != null && exception.getMessage() != null) {
					MethodsUtil.showToast(exception.getMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_CONV && resultCode == RESULT_OK) {
			// The conversation screen may hand back a reply, which becomes the target floor.
			updateReplyFloor((ModelTopicReply) intent.getSerializableExtra("reply"));
		}
	}
}
