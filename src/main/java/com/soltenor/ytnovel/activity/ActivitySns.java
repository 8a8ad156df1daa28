/*
 * Runs the community hub screen, which has a grid of entry tiles, a sideways strip of books and an
 * ad slot. Most tile listeners first send unbound accounts to the login prompt and then start the
 * matching screen. The topic and circle tiles also read the cached "closeTopic" preference; when
 * it is unknown they fetch it with queryCloseTopicState and resume from its success callback. The
 * circle tile also needs the circle-id list cached in GlobalManager, and loads it with
 * startReuqestMyCircleIds when absent. onResume re-runs setValuesForViews and then shows or hides
 * the ad.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetMyCircleIds;
import com.soltenor.ytnovel.asynctask.HttpQueryTopicCloseState;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookStore;
import com.soltenor.ytnovel.booklist.ActivityBL;
import com.soltenor.ytnovel.compcodes.ActivityRoomList;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.readsns.ActivityReadSns;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.writesns.ActivityWriteSns;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivitySns extends ActivityFrame {

	/**
	 * Set in initValues to the most recently created instance, so other code can reach this
	 * screen; nothing here clears it.
	 */
	public static ActivitySns mInstance;

	private TextView tvEarnCoin;
	private TextView tvSearch;

	private Button btnBlackList;

	private View llSns,llCircle,llWriteSns,llReadSns;

	private View llComp,llBookList,llEarnCoin,llAudio;

	private ImageView ivSns,ivCircle,ivWriteSns,ivReadSns,ivMeiYa,ivComp,ivBookList,ivEarnCoin,ivAudio;

	/**
	 * Holds one inflated item per community book. Its visibility also serves initSnsBooks as the
	 * flag that the strip is already built.
	 */
	private LinearLayout llBooks;
	private HorizontalScrollView scBooks;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_sns);
	}

	@Override
	protected void initValues() {
		mInstance=this;
	}

	@Override
	protected void initViews() {
		tvEarnCoin=(TextView) findViewById(R.id.tvEarnCoin);
		tvSearch=(TextView) findViewById(R.id.tvSearch);

		btnBlackList=(Button) findViewById(R.id.btnBlackList);

		llSns=findViewById(R.id.llSns);
		llCircle=findViewById(R.id.llCircle);
		llWriteSns=findViewById(R.id.llWriteSns);
		llReadSns=findViewById(R.id.llReadSns);

		llComp=findViewById(R.id.llComp);
		llBookList=findViewById(R.id.llBookList);
		llEarnCoin=findViewById(R.id.llEarnCoin);
		llAudio=findViewById(R.id.llAudio);

		ivSns=(ImageView) findViewById(R.id.ivSns);
		ivCircle=(ImageView) findViewById(R.id.ivCircle);
		ivWriteSns=(ImageView) findViewById(R.id.ivWriteSns);
		ivReadSns=(ImageView) findViewById(R.id.ivReadSns);
		ivMeiYa=(ImageView) findViewById(R.id.ivMeiYa);

		ivComp=(ImageView) findViewById(R.id.ivComp);
		ivBookList=(ImageView) findViewById(R.id.ivBookList);
		ivEarnCoin=(ImageView) findViewById(R.id.ivEarnCoin);
		ivAudio=(ImageView) findViewById(R.id.ivAudio);


		llBooks = (LinearLayout) findViewById(R.id.llBooks);
		scBooks = (HorizontalScrollView) findViewById(R.id.scBooks);

	}

	@Override
	protected void setValuesForViews() {
		ivSns.setImageResource(BusinessUtil.getSqdtIcon());
		ivCircle.setImageResource(BusinessUtil.getXqqzIcon());
		ivWriteSns.setImageResource(BusinessUtil.getXztlqIcon());
		ivReadSns.setImageResource(BusinessUtil.getTstlqIcon());
		ivMeiYa.setImageResource(BusinessUtil.getTstlqIcon());

		ivComp.setImageResource(BusinessUtil.getPzdtIcon());
		ivBookList.setImageResource(BusinessUtil.getSdIcon());
		ivEarnCoin.setImageResource(BusinessUtil.getWyxzybIcon());
		ivAudio.setImageResource(BusinessUtil.getYouShengIcon());

		// When online config supplies both a name and a URL, the coin tile is relabelled with that
		// name. The llEarnCoin click handler later compares the label with snsRName to choose
		// between the web page and ActivityEarnCoin.
		String snsRname = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRName");
		String snsRUrl = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRUrl");
		if (snsRUrl.length() > 0 && snsRname.length() > 0) {
			tvEarnCoin.setText(snsRname);
		} else {

			// Without that config, the tile is hidden on the install day: today's date, formatted
			// as "yyyy-MM-dd", is compared with the stored install date string.
			Date cur = Calendar.getInstance().getTime();
			String str = MethodsUtil.formatTime(cur, "yyyy-MM-dd");
			String installDate = GlobalManager.getInstance().getInstallDate();
			if (str.equals(installDate)) {
				//用户安装日期
				llEarnCoin.setVisibility(View.GONE);
			}
		}

		// Runs on every resume; initSnsBooks only builds the strip while it is hidden, so resuming
		// does not duplicate items.
		initSnsBooks();

	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void setListeners() {

		btnBlackList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blacklist viewing needs a bound account; otherwise the login prompt is shown and
				// nothing opens.
				if(!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				startActivity(new Intent(mActivityFrame,ActivityTopicBlackList.class));
			}
		});

		tvSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivitySearchPlayerForVite.class));
			}
		});

		llSns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				// 1 means the user turned topics and circles off, so only a notice is shown. -1 is
				// the default when the key is absent; the server state is then queried with type
				// 0, and the success callback decides whether to continue. Any other value opens
				// the topic list directly.
				int close = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
				if(close == 1) {
					DialogUtil.showOneButtonDialog(mActivityFrame,"提示","\n你已经关闭动态/圈子,请到设置里去开启\n","知道了",null,true);
					return;
				} else if(close == -1) {
					queryCloseTopicState(0);
					return;
				}
				if(BusinessUtil.getTopicStyle() == 0) {
					startActivity(new Intent(mActivityFrame,ActivityMyTopicList.class));
				} else {
					startActivity(new Intent(mActivityFrame,ActivityMyTopicList.class));
				}
			}
		});
		llCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				// The same three-way check as the topic tile, but an unknown state is queried with
				// type 1 so the callback continues into the circle flow.
				int close = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
				if(close == 1) {
					DialogUtil.showOneButtonDialog(mActivityFrame,"提示","\n你已经关闭动态/圈子,请到设置里去开启\n","知道了",null,true);
					return;
				} else if(close == -1) {
					queryCloseTopicState(1);
					return;
				}
				// Any non-null cached list, even an empty one, opens the circle list at once. Null
				// triggers a fetch that caches the list and then opens the screen.
				List<String> myCircleIds = GlobalManager.getInstance().getMyCircleIds();
				if (myCircleIds != null) {
					Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
					startActivity(intent);
				} else {
					startReuqestMyCircleIds();
				}
			}
		});

		llWriteSns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent=new Intent(mActivityFrame,ActivityWriteSns.class);
				startActivity(intent);
			}
		});
		llReadSns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent=new Intent(mActivityFrame,ActivityReadSns.class);
				startActivity(intent);
			}
		});

		llComp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				Intent intent=new Intent(mActivityFrame, ActivityRoomList.class);
				startActivity(intent);
			}
		});
		llBookList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivityBL.class));
			}
		});
		llEarnCoin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivityEarnCoin.class));
			}
		});
		llAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivityAudioBookStore.class));
			}
		});

		// A view keeps only one click listener, so this handler replaces the one set above. A
		// label equal to snsRName means setValuesForViews applied the config name, so that URL
		// opens in ActivityWeb with caching off; any other label opens ActivityEarnCoin.
		llEarnCoin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String snsRname = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRName");
				String snsRUrl = OnlineConfigManager.getConfigParams(mActivityFrame, "snsRUrl");
				if (tvEarnCoin.getText().toString().equals(snsRname)) {
					ModelWeb web = new ModelWeb();
					web.setTitle(snsRname);
					web.setUrl(snsRUrl);

					Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
					intent.putExtra("nocache", true);//不使用任何缓存
					intent.putExtra("web", web);
					startActivity(intent);
				} else {
					startActivity(new Intent(mActivityFrame,ActivityEarnCoin.class));
				}
			}
		});

		View view = findViewById(R.id.llAccounts);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a WeChat mini program through the shared IWXAPI instance.
				IWXAPI wxapi = GlobalManager.getInstance().getWxapi();

				String deviceID = MethodsUtil.getDeviceID();
				Date cur = Calendar.getInstance().getTime();
				String str = MethodsUtil.formatTime(cur, "mm-ss");
				try {
					String urlEncode = URLEncoder.encode(str, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
				req.userName = "gh_placeholder"; // 填小程序原始id
				// The launch path carries the channel, this device's ID and the current time in
				// milliseconds as query parameters.
				req.path = "?channel=yueting&deviceId="+deviceID+"&time=" + System.currentTimeMillis();                  //拉起小程序页面的可带参路径
				req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
				wxapi.sendReq(req);
			}
		});

		View tvReport = findViewById(R.id.tvReport);
		tvReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame,ActivityAddReport.class));
			}
		});
	}

	/**
	 * Time of the last successful ad display. It starts at 0, so the first non-VIP resume always
	 * tries to show an ad.
	 */
	private long lastFlowTime;

	@Override
	protected void onResume() {
		super.onResume();
		setValuesForViews();

		// VIP users get an emptied, hidden ad slot, and lastFlowTime is left unchanged.
		if (AccountManager.getInstance().getUserInfo() != null) {
			if(AccountManager.getInstance().getUserInfo().isVip()) {
				LinearLayout llAd = findViewById(R.id.llAd);
				llAd.removeAllViews();
				llAd.setVisibility(View.GONE);
				return;
			}
		}
		long cur = System.currentTimeMillis();
		// The ad is refreshed at most once per minute of resumes. If it was shown at t and the
		// screen resumes at t+30000 ms, the difference is not over 60000 and the current ad stays;
		// at t+61000 the slot is cleared and refilled. The time is recorded only when doShow
		// returns 1, so a failed show is retried on the next resume.
		if (cur - lastFlowTime > 60000) {
			LinearLayout llAd = findViewById(R.id.llAd);
			llAd.setVisibility(View.VISIBLE);
			llAd.removeAllViews();

			int show = FlowAdCoManager.getInstance().doShow(llAd);
			if (show == 1) {
				lastFlowTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	protected void initOver() {

	}

	/**
	 * The in-flight status query. Callbacks compare their task with it to drop replies from
	 * cancelled or replaced requests, and cancelling the progress dialog sets it to null.
	 */
	private HttpQueryTopicCloseState mHttpQueryTopicCloseState;

	/**
	 * type 0 resumes the topic-list flow and type 1 the circle flow after the status arrives; a
	 * cancellable progress dialog covers the wait.
	 */
	private void queryCloseTopicState(final int type) {
		showProgressDialog("正在查询状态...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpQueryTopicCloseState=null;
			}
		});
		mHttpQueryTopicCloseState=HttpQueryTopicCloseState.runTask(new OnHttpRequestListener<Integer>() {

			@Override
			public void responseSuccess(Integer list, HttpRequestBaseTask<Integer> httpTask) {
				// The Integer result is never read. The decision comes from reading the closeTopic
				// preference again, so any value other than 1, including a still-missing one, lets
				// the original action go ahead.
				if(isFinishing())
					return;
				// A stale reply, from a cancelled dialog or a newer request, is ignored and leaves
				// the current dialog alone.
				if(mHttpQueryTopicCloseState!=httpTask)
					return;
				dismissProgressDialog();
				int close = PreferencesUtil.getInstance(mActivityFrame).getInt("closeTopic", -1);
				if(close == 1) {
					DialogUtil.showOneButtonDialog(mActivityFrame,"提示","\n你已经关闭动态/圈子,请到设置里去开启\n","知道了",null,true);
					return;
				}
				if(type == 0) {
					if(BusinessUtil.getTopicStyle() == 0) {
						startActivity(new Intent(mActivityFrame,ActivityMyTopicList.class));
					} else {
						startActivity(new Intent(mActivityFrame,ActivityMyTopicList.class));
					}
				} else if(type == 1) {
					List<String> myCircleIds = GlobalManager.getInstance().getMyCircleIds();
					if (myCircleIds != null) {
						Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
						startActivity(intent);
					} else {
						startReuqestMyCircleIds();
					}
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed error,Object httpTask) {
				// The progress dialog always closes for the current task, but a message dialog
				// appears only when the error carries non-empty text.
				if (httpTask == mHttpQueryTopicCloseState) {

					dismissProgressDialog();
					if (error != null && error.getValue() != null) {
						if (error.getValue().length() > 0)
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error.getValue(),
									"知道了", null, true);
					}

				}
			}

			@Override
			public void responseException(Exception e,Object httpTask) {
				if(httpTask == mHttpQueryTopicCloseState) {
					dismissProgressDialog();
					if (e != null) {
						try {
							// Only the exception's class is shown; Class.toString gives text such
							// as "class java.io.IOException".
							String s = "";
							s += e.getClass();

							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", s, "知道了", null, true);
						} catch (Exception ex) {
							e.printStackTrace();
						}
					}
				}
			}

			// This single-argument overload does nothing; all handling is in the two-argument
			// version, which carries the task used for the stale check.
			@Override
			public void responseSuccess(Integer list) {

			}
		});
	}

	/**
	 * The in-flight circle-id request, matched by identity in its callbacks in the same way as
	 * mHttpQueryTopicCloseState.
	 */
	private HttpGetMyCircleIds mHttpGetMyCircleIds;
	private void startReuqestMyCircleIds() {
		showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpGetMyCircleIds=null;
			}
		});
		mHttpGetMyCircleIds=HttpGetMyCircleIds.runTask(new OnHttpRequestListener<List<String>>() {

			@Override
			public void responseSuccess(List<String> list,HttpRequestBaseTask<List<String>> httpTask) {

				// Once the reply is current, the list is cached in GlobalManager, so later taps on
				// the circle tile open the list without another request.
				if(mHttpGetMyCircleIds!=httpTask)
					return;
				dismissProgressDialog();

				GlobalManager.getInstance().setMyCircleIds(list);

				Intent intent = new Intent(mActivityFrame, ActivityMyCircleList.class);
				startActivity(intent);

			}

			@Override
			public void responseFailed(ModelHttpFailed error,Object httpTask) {
				if (httpTask == mHttpGetMyCircleIds) {
					dismissProgressDialog();
					if (error != null && error.getValue() != null) {
						if (error.getValue().length() > 0)
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", error.getValue(),
									"知道了", null, true);
					}

				}
			}

			@Override
			public void responseException(Exception e,Object httpTask) {
				if(httpTask == mHttpGetMyCircleIds) {
					dismissProgressDialog();
					if (e != null) {
						// The dialog text starts with a "query failed" prefix followed by the
						// exception's class.
						String s = "查询失败,";
						s += e.getClass();

						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", s, "知道了", null, true);
					}
				}
			}

			@Override
			public void responseSuccess(List<String> list) {

			}
		});
	}

	/**
	 * Handles three cases: books present and strip hidden means build it; books present and strip
	 * visible means keep it; no books means hide and empty it.
	 */
	private void initSnsBooks() {
		final List<ModelBook> books = GlobalManager.getInstance().getSnsBooks();
		if (books != null && books.size() > 0 && llBooks.getVisibility() == View.GONE) {
			llBooks.setVisibility(View.VISIBLE);
			llBooks.removeAllViews();
			int padding15 = (int) (15 * MethodsUtil.getScreenDensity());
			// Four items plus a 15dp allowance share the screen width, and the compound multiply
			// truncates back to int. For example, a width of 1080 px at density 3 gives padding15
			// = 45 and (1080 - 45) / 4 = 258, then 258 * 0.95 = 245.1, which becomes 245.
			int itemWidth = ((MethodsUtil.getScreenWidth() - padding15) / 4);
			itemWidth *= 0.95;//留下缝隙
			for (int i = 0; i < books.size(); i++) {
				final ModelBook book = books.get(i);
				// Inflated with no parent; its layout params come from the addView call below.
				View view = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_item_book_grid, null);
				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				TextView tvType = (TextView) view.findViewById(R.id.tvType);

				FrameLayout flCover = (FrameLayout) view.findViewById(R.id.flCover);

				ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
				final ImageView ivVipNovelFlag = (ImageView) view.findViewById(R.id.ivVipNovelFlag);

				// The first four items (i = 0 to 3) count as seen at once. The "show" tag stops
				// the scroll listener from logging them again.
				if (i <= 3) {
					view.setTag("show");
					RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), "社区首页");
				}

				tvTitle.getLayoutParams().width = itemWidth;
				tvType.getLayoutParams().width = itemWidth;
				flCover.getLayoutParams().width = itemWidth;
				// Covers use a 3:4 shape with integer division; a width of 245 gives 245 * 4 / 3 =
				// 326.
				flCover.getLayoutParams().height = itemWidth * 4 / 3;

				ivImage.getLayoutParams().width = itemWidth;
				ivImage.getLayoutParams().height = itemWidth * 4 / 3;

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Items after the first get a 5dp left gap, so the row starts flush.
				if (i != 0) {
					params.leftMargin = (int) (5 * MethodsUtil.getScreenDensity());
				}
				llBooks.addView(view, params);

				tvTitle.setText(book.getBookName());
				tvType.setText(book.getTypeName());
				MethodsUtil.setBookCoverImage(book.getBookName(),book.getBookCover(), ivImage);

                // The VIP badge needs both the "vipIcon" config set to "1" and the book's vipFree
                // flag set to 1.
                if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {//VIP小说
                    ivVipNovelFlag.setVisibility(View.VISIBLE);
                } else {
                    ivVipNovelFlag.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// A tap opens the book details with the recommend position set and logs a
						// click for the same position.
						Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
						intent.putExtra(YtActivityBookDetail.BOOK, book);
						intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "社区首页");
						startActivity(intent);
						RecommendDataManager.getInstance().addRecommendData(book.getBookId(), "社区首页", 1, 0, 0);
                    }
                });

				// The scroll listener requires API 23. On older devices only the first four
				// impressions are logged. Setting it inside the loop replaces it on each pass, and
				// every copy checks the same children.
				if(BusinessUtil.getSdkInt() >= Build.VERSION_CODES.M) {
					scBooks.setOnScrollChangeListener(new View.OnScrollChangeListener() {
						@Override
						public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
							// Child i maps to books.get(i) because the strip is built from empty
							// in list order.
							int count = llBooks.getChildCount();
							for(int i = 0;i<count;i++) {
								View child = llBooks.getChildAt(i);
								if(child.getTag() != null) {
									if(child.getTag().equals("show"))
										continue;
								}
								// An untagged child is logged once its right edge is inside the
								// viewport. With a screen width of 1080, a child at x = 1200 with
								// width 245 ends at 1445: at scrollX 300 the test 1380 > 1445
								// fails, and at scrollX 400 the test 1480 > 1445 passes.
								if(scBooks.getScrollX()+MethodsUtil.getScreenWidth() > child.getX()+child.getWidth()) {
									child.setTag("show");
									RecommendDataManager.getInstance().addRecommendDataShow(books.get(i).getBookId(), "社区首页");
								}

							}
						}
					});
				}
			}

		} else if(books != null && books.size() > 0 && llBooks.getVisibility() == View.VISIBLE) {
			//already shown, keep current views

		} else {
			// Clearing the children along with hiding the strip means a later non-empty list
			// triggers a full rebuild.
			llBooks.setVisibility(View.GONE);
			llBooks.removeAllViews();
		}
	}

}
