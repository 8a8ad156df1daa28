/*
 * Lists the user's novels backed up on the server in pages of 20, and lets a long press delete one
 * from the backup after two confirmations. Tapping a row opens ActivityServerNovelChapterList with
 * that novel under its NOVEL key, and two header rows open the account and device lists.
 * requestNovels appends each page to the shared novels list the adapter displays, and mPageIndex
 * advances only after a successful page.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterServerNovelList;
import com.soltenor.ytnovel.asynctask.HttpDeleteBackupBook;
import com.soltenor.ytnovel.asynctask.HttpGetServerNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器上已备份的小说列表
 * 
 *
 */
public class ActivityServerNovelList extends ActivityFrame {
	//view
	private LoadMoreListView listView;
	//data
	private int mPageIndex;
	/**
	 * This is the same list object the adapter reads, so adding or removing here needs only
	 * notifyDataSetChanged.
	 */
	private List<ModelServerNovel> novels;
	//adapter
	private AdapterServerNovelList adapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_server_novel_list);
	}

	@Override
	protected void initValues() {
		novels = new ArrayList<ModelServerNovel>();
		adapter = new AdapterServerNovelList(novels,mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("云端备份记录");
		btnBack.setVisibility(View.VISIBLE);
		
		listView.setEmptyViewEmpty();
		listView.getTvEmpty().setTextColor(Color.parseColor("#888888"));
		listView.getTvEmpty().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The empty text is HTML so it can have line breaks and one word in red.
		listView.getTvEmpty().setText(Html.fromHtml("还有没备份记录<br>请检查登录的<font color=\"#ff0000\">帐号</font>是否正确<br>手机写小说和写书小说阅读帐号不通用<br>请确认是不是和以前安装的同一个软件"));
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Taps at or past the data size, such as on a footer row, are ignored.
				if(position >= novels.size()){
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityServerNovelChapterList.class);
				intent.putExtra(ActivityServerNovelChapterList.NOVEL, novels.get(position));
				startActivity(intent);
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void doLoadData() {
				requestNovels();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Returning false leaves a long press on a row past the data unhandled.
				if(position >= novels.size()){
					return false;
				}
				showConfirmDeleteDialog(position);
				return true;
			}
		});
		findViewById(R.id.llLoginUsers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityDeviceLoginUserList.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.llLoginDevices).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityLoggedInDeviceList.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		requestNovels();
	}
	
	private void requestNovels(){
		listView.setEmptyViewPbLoading();
		// Pages work as in the chapter list: page mPageIndex of 20 is requested. A full page keeps
		// the load-more footer and a shorter one removes it. Failures leave mPageIndex unchanged,
		// so a retry asks for the same page again.
		HttpGetServerNovelList.runTask(0, mPageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovel>>() {
			@Override
			public void responseSuccess(List<ModelServerNovel> t) {
				listView.setVisibility(View.VISIBLE);
				if(t.size() >= 20){
					listView.addFooterLoadMore();
				}else{
					listView.removeFooterLoadMore();
				}
				novels.addAll(t);
				adapter.notifyDataSetChanged();
				mPageIndex ++;
				listView.setEmptyViewEmpty();
			}
			@Override
			public void responseFailed(ModelHttpFailed e, Object tag) {
				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}
			@Override
			public void responseException(Exception e, Object tag) {
				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}
			@Override
			public void responseSuccess(List<ModelServerNovel> t,
					HttpRequestBaseTask<List<ModelServerNovel>> task) {
			}
		});
	}
	
	/**
	 * Sends a delete request for the novel's server id. On success, the two-argument callback
	 * toasts the server's reply and removes that same novel object from the list. Failure and
	 * exception only dismiss the progress dialog, so the row stays.
	 */
	private void deleteNovel(final ModelServerNovel novel){
		showProgressDialog("正在发送请求...", null);
		HttpDeleteBackupBook.runTask(novel.getId(), 0,new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String t, HttpRequestBaseTask<String> task) {
				dismissProgressDialog();
				// String concatenation turns a null reply into the text "null" instead of
				// throwing.
				MethodsUtil.showToast(""+t);
				//remove
				novels.remove(novel);
				adapter.notifyDataSetChanged();
			}
			// The one-argument success form does nothing here; removal happens in the two-argument
			// callback above.
			@Override
			public void responseSuccess(String t) {
				
			}
			@Override
			public void responseFailed(ModelHttpFailed e, Object tag) {
				dismissProgressDialog();
			}
			@Override
			public void responseException(Exception e, Object tag) {
				dismissProgressDialog();
			}
		});
	}
	/**
	 * 显示确认删除的对话框
	 */
	private void showConfirmDeleteDialog(final int position){
		// The first confirm button only opens a second dialog; deletion starts from that second
		// one.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", 
				"是否从云端备份中删除此书?\n\n警告:删除后你可以去云端回收站中恢复此书,请谨慎操作!\n\n警告:删除云端备份并不会让此书在书城中下架!",
				"取消", null, 
				"确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "再次确认你是否要从云端备份中删除此书?\n\n删除后你可以去云端回收站中恢复此书,请谨慎操作", "取消", null, "确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The position was captured when the first dialog opened; the
								// novel is read from the list only after the second confirmation.
								deleteNovel(novels.get(position));
							}
						}, true);
					}
				}, true);
	}
}
