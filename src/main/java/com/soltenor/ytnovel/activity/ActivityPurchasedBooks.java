/*
 * Shows the user's purchased text books and purchased audio books on two swipeable pages, each
 * with its own list, adapter, page counter and in-flight flag. The text page loads first from
 * initOver, and switching to a page whose list is empty resets its counter and fetches page 0.
 * requestBooks and requestAudioBooks each fetch 20 items per page, append them to the list their
 * adapter shares and advance their counter only on success. Tapping an item opens its purchased
 * chapters, while the tab labels and a half-width indicator track the current page.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPurchaseAudioBookList;
import com.soltenor.ytnovel.adapter.AdapterPurchaseBookList;
import com.soltenor.ytnovel.asynctask.HttpGetPurchasedBooks;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityPurchasedAudioChapters;
import com.soltenor.ytnovel.audios.http.HttpGetPurchasedAudioBooks;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
* 我已购买的书列表
*
*/
public class ActivityPurchasedBooks extends ActivityFrame {
	/**
	 * Next zero-based page for the text-book request; advanced only after a successful response.
	 */
	private int pageIndex;
	/**
	 * Ids, as strings, of the books already in mBooks, used to skip a book the server returns
	 * again in a later page.
	 */
	private List<String> mBookIds;
	private List<ModelBook> mBooks;
	private LoadMoreListView listView;
	private AdapterPurchaseBookList bookListAdapter;
	/**
	 * Guards requestBooks against overlapping calls; isAudioRequesting does the same for the audio
	 * list, so the two lists can load at the same time.
	 */
	private boolean isRequesting;
	
	private int audioPageIndex;
	private List<ModelAudioBook> mAudioBooks;
	private LoadMoreListView audioListView;
	private AdapterPurchaseAudioBookList audioBookListAdapter;
	private boolean isAudioRequesting;
	
	private ViewPager vpPager;
	private View ivIndicator;
	private TextView tvTxtBook, tvAudioBook;
	
	private List<View> views;
	private ViewPagerUtil viewPagerUtil;
	/**
	 * Index of the selected page, 0 for text books and 1 for audio books; setTextColor reads it.
	 */
	private int currIndex = 0;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_purchased_book_list);
	}

	@Override
	protected void initValues() {
		views = new ArrayList<View>();
		mBookIds = new ArrayList<String>();
		mBooks = new ArrayList<ModelBook>();
		bookListAdapter = new AdapterPurchaseBookList(mBooks, mActivityFrame);
		mAudioBooks = new ArrayList<ModelAudioBook>();
		audioBookListAdapter = new AdapterPurchaseAudioBookList(mAudioBooks, mActivityFrame);
	}

	@Override
	protected void initViews() {
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		ivIndicator = findViewById(R.id.ivIndicator);
		llTitleBar = findViewById(R.id.llTitleBar);
		tvTxtBook = (TextView) findViewById(R.id.tvTxtBook);
		tvAudioBook = (TextView) findViewById(R.id.tvAudioBook);
		
		// Both pages inflate the same layout, so each lookup of R.id.listView must go through its
		// own page view. The order in which pages are added to views puts text at index 0 and
		// audio at index 1.
		View txtBook = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_purchased_books, null);
		listView = (LoadMoreListView) txtBook.findViewById(R.id.listView);
		views.add(txtBook);
		
		View voiceBook = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_purchased_books, null);
		audioListView = (LoadMoreListView) voiceBook.findViewById(R.id.listView);
		views.add(voiceBook);
		
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("本手机和当前登录帐号购买过的书");
		setTextColor();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
		// The indicator spans half the screen, one tab's width, for example 540 pixels on a
		// 1080-pixel screen.
		params.width = MethodsUtil.getScreenWidth() / 2;
		ivIndicator.setLayoutParams(params);
		ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
	}

	@Override
	protected void setListeners() {
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Stored before setTextColor runs so that the highlight follows the new page.
				currIndex = position;
				setTextColor();
				if(position == 0) {
					// Only an empty list triggers a fetch, so swiping back to a page that is
					// already loaded keeps its rows and counter.
					if(mBooks.size() == 0) {
						pageIndex = 0;
						requestBooks();
					}
				} else if(position == 1) {
					if(mAudioBooks.size() == 0) {
						audioPageIndex = 0;
						requestAudioBooks();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the indicator by half the pager's travel. On a 1080-pixel screen, position
				// 0 with 540 pixels scrolled gives 270, and position 1 at rest gives 540, the
				// right half.
				int offset = MethodsUtil.getScreenWidth(mActivityFrame)*position/2 + positionOffsetPixels / 2;
				ivIndicator.setX(offset);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		tvAudioBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		tvTxtBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips the footer row, whose position lies past the last book.
				if(position >= mBooks.size()) return;
				Intent intent = new Intent(mActivityFrame, ActivityPurchasedChapters.class);
				// The cast selects the Serializable overload of putExtra for the book object.
				intent.putExtra("book", (Serializable) mBooks.get(position));
				startActivity(intent);
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

			@Override
			public void doLoadData() {
				requestBooks();
			}
		});
		audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= mAudioBooks.size()) return;
				Intent intent = new Intent(mActivityFrame, ActivityPurchasedAudioChapters.class);
				intent.putExtra("book", (Serializable) mAudioBooks.get(position));
				startActivity(intent);
			}
		});
		audioListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

			@Override
			public void doLoadData() {
				requestAudioBooks();
			}
		});
		
		// 自动购买设置
		findViewById(R.id.llAutoBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityAutoBuyBooks.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(bookListAdapter);
		audioListView.setAdapter(audioBookListAdapter);
	}

	@Override
	protected void initOver() {
		// Only the text page loads at start; the audio list waits until its page is selected.
		requestBooks();
	}
	
	/**
	 * Highlights the label for currIndex with the selected colour and greys the other; any value
	 * other than 0 or 1 leaves both labels unchanged.
	 */
	private void setTextColor() {
		if(currIndex == 0) {
			tvTxtBook.setTextColor(BusinessUtil.getSelectedColor());
			tvAudioBook.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if(currIndex == 1) {
			tvAudioBook.setTextColor(BusinessUtil.getSelectedColor());
			tvTxtBook.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
	}
	/**
	 * 从服务端获取我已购买的书籍列表
	 */
	private void requestBooks() {
		// Returns early while a text-book fetch is running, so a scroll and a page switch cannot
		// request the same page twice.
		if(isRequesting) return;
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpGetPurchasedBooks.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> t, HttpRequestBaseTask<List<ModelBook>> fromTask) {
				// Makes the list visible on any successful response, including an empty one.
				listView.setVisibility(View.VISIBLE);
				// 如果取到的数据未满一页去掉下拉更多视图
				if(t.size() >= 20) {
					// A full page of 20 keeps the load-more footer; fewer items remove it, which
					// ends further loading from scrolling.
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				// 去掉重复的书籍
				for(ModelBook p : t) {
					// Compares the string forms of ids: a book with id 15 already stored as "15"
					// is skipped, so a book repeated across pages appears once. mBookIds and
					// mBooks grow together.
					if(!mBookIds.contains(p.getBookId() + "")) {
						mBooks.add(p);
						mBookIds.add(p.getBookId() + "");
					}
				}
				bookListAdapter.notifyDataSetChanged();
				// Advances even when every book in the page was a duplicate, because that server
				// page has been consumed.
				pageIndex ++;
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}
			@Override
			public void responseFailed(ModelHttpFailed failed, Object whatever) {
				// On failure the counter and lists stay as they were and a refresh prompt is
				// shown, so the same page is requested again.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
			@Override
			public void responseException(Exception e, Object whatever) {
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
			@Override
			public void responseSuccess(List<ModelBook> t) {}
		});
	}
	
	/**
	 * 从服务端获取我已购买的有声书列表
	 */
	private void requestAudioBooks() {
		// Works like requestBooks for the audio page, using its own flag and counter.
		if(isAudioRequesting) return;
		isAudioRequesting = true;
		audioListView.setEmptyViewPbLoading();
		HttpGetPurchasedAudioBooks.runTask(audioPageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
			@Override
			public void responseSuccess(List<ModelAudioBook> t, HttpRequestBaseTask<List<ModelAudioBook>> fromTask) {
				audioListView.setVisibility(View.VISIBLE);
				// 如果取到的数据未满一页去掉下拉更多视图
				if(t.size() >= 20) {
					audioListView.addFooterLoadMore();
				} else {
					audioListView.removeFooterLoadMore();
				}
				// Audio books are appended as returned, without the id check used for text books.
				mAudioBooks.addAll(t);
				audioBookListAdapter.notifyDataSetChanged();
				audioPageIndex ++;
				audioListView.setEmptyViewEmpty();
				isAudioRequesting = false;
			}
			@Override
			public void responseFailed(ModelHttpFailed failed, Object whatever) {
				audioListView.setEmptyViewRefresh();
				audioListView.showRefresh();
				isAudioRequesting = false;
			}
			@Override
			public void responseException(Exception e, Object whatever) {
				audioListView.setEmptyViewRefresh();
				audioListView.showRefresh();
				isAudioRequesting = false;
			}
			@Override
			public void responseSuccess(List<ModelAudioBook> t) {}
		});
	}

}
