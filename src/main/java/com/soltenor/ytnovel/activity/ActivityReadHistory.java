/*
 * Shows the reading history stored on the device as a list and lets the user open, delete or clear
 * its entries. The rows are read once from BookReadHistoryDao into mItems, and the adapter wraps
 * that same list. Deleting one row or clearing all changes mItems, refreshes the adapter and then
 * deletes the matching database rows, so the screen and the store stay in step. Tapping a row asks
 * BusinessUtil for that book's info. The more button opens a dialog that leads to the online
 * history screens when an account is bound, or asks the user to log in.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterReadHistory;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.BookReadHistoryDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBookReadHistory;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class ActivityReadHistory extends ActivityFrame
{

	/**
	 * LoadMoreListView has its own empty-state text view, reached through getTvEmpty(), which
	 * setValuesForViews fills in.
	 */
	private LoadMoreListView listView;
	private AdapterReadHistory adapter;
	/**
	 * The adapter holds this same list instance, so changing it and then calling
	 * notifyDataSetChanged is how the screen updates. Pointing the field at a new list would leave
	 * the adapter showing the old one.
	 */
	private List<ModelBookReadHistory> mItems;
	
	private Button btnMore;
	
	@Override
	protected void setMyContentView() 
	{
		setContentView(R.layout.yt_activity_read_history);
	}

	@Override
	protected void initValues() 
	{
		// The history is read from the DAO only here. Nothing else in this class reloads it.
		mItems = BookReadHistoryDao.getInstance().getBooks();
		adapter = new AdapterReadHistory(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() 
	{
		listView = (LoadMoreListView) findViewById(R.id.listView);
		btnMore = (Button) findViewById(R.id.btnMore);
	}

	@Override
	protected void setValuesForViews() 
	{
		// 右上角的按钮
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("清 空");
		
		tvTitle.setText("最近阅读");
		
		listView.getTvEmpty().setText("没有阅读记录");
	}

	@Override
	protected void setListeners() 
	{
		btnRight.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The in-memory list is emptied and the adapter notified first, so the list clears
				// on screen without querying the DAO again.
				mItems.clear();
				adapter.notifyDataSetChanged();
				
				BookReadHistoryDao.getInstance().deleteAllData();
			}
		});
		
		btnMore.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showOpDialog();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Positions at or past mItems.size() belong to rows outside the data, such as a
				// footer, and are ignored.
				if (position >= mItems.size()) 
				{
					return;
				}
				
				BusinessUtil.requestBookInfo(mActivityFrame, mItems.get(position).getBookId());
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if (position >= mItems.size()) 
				{
					// Returning true still consumes the long press, so a long press on a non-data
					// row does not also fire an item click.
					return true;
				}
				
				// The row's object is captured here, so the confirm listener removes this entry by
				// object even if the list has changed before the user confirms.
				final ModelBookReadHistory history = mItems.get(position);
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要删除此条记录吗?\n", 
						"确定", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								mItems.remove(history);
								adapter.notifyDataSetChanged();
								// Rows are matched on the bookId column, with the id turned into a
								// string. Every stored row for that book is deleted, not just one
								// entry.
								BookReadHistoryDao.getInstance().deleteByColumnName("bookId", "" + history.getBookId());
							}
						}, "取消", null, true);
				
				return true;
			}
		});
	}

	@Override
	protected void setAdapters() 
	{
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() 
	{
		
	}
	
	private void showOpDialog()
	{
		// A new Dialog is built on every call, so each press of the more button wires fresh
		// listeners to a freshly inflated view.
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view;
        view =  LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_read_history_op, null);
        
        // Worked example: a 1080 px wide screen at density 3.0 gives 1080 - (int)(3.0 * 40) = 960
        // px.
        int width = MethodsUtil.getScreenWidth() - // 1. 屏幕宽度
        		(int)(MethodsUtil.getScreenDensity() * 40);  // 2. 边距
        
        dialog.addContentView(view, new ViewGroup.LayoutParams(
                width, // 屏幕宽度 - 40dp = 每边20dp
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // Taps outside the dialog do not close it. It closes through its three options, and the
        // back key can still cancel it because setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        
        TextView tvViewHomePage = (TextView) view.findViewById(R.id.tvViewHomePage);
        TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
        tvViewHomePage.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The dialog is dismissed before the branch, so it closes whether the next screen
				// opens or the login prompt appears.
				dialog.dismiss();
				
				if (BusinessUtil.isBindAccount()) 
				{
					Intent intent = new Intent(mActivityFrame, ActivityOnlineCollectHistory.class);
					startActivity(intent);
				}
				else 
				{
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});
        
        tvRemark.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				
				if (BusinessUtil.isBindAccount()) 
				{
					Intent intent = new Intent(mActivityFrame, ActivityOnlineReadHistory.class);
					startActivity(intent);
				}
				else 
				{
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});
        
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
        
		dialog.show();
	}
}
