/*
 * Screen that edits polyphone replacements, pairs of text to find and text to use instead. The
 * pairs live in GlobalManager's polyphone HashMap and are saved through PreferencesPolyphoneUtil.
 * Adding through a dialog, or deleting by tapping a row and confirming, updates both stores and
 * then calls refresh. refresh rebuilds the shown "key->value" strings from the map.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPolyphoneList;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesPolyphoneUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySetPolyphone extends ActivityFrame
{	
	private ListView       mListView;
	/**
	 * Display strings rebuilt from the map on every refresh, in HashMap iteration order rather
	 * than the order of insertion.
	 */
	private ArrayList<String> mItems;
	private AdapterPolyphoneList mAdapter;
	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_set_polyphone_list);
	}
	

	@Override
	protected void initValues()
	{
		mItems = new ArrayList<String>();
		mAdapter = new AdapterPolyphoneList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		mListView = (ListView)findViewById(R.id.listView);
	}

	@Override
	protected void setAdapters()
	{
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners()
	{
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showAddPolyphoneDialog();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Taps at positions at or past the end of mItems are ignored.
				if (position >= mItems.size())
				{
					return;
				}
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定要删除此项吗?", "确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The key is the text before the first "->" in the tapped row. It is
						// removed from the preferences and from the in-memory map so that both
						// stay in step.
						String key = mItems.get(position).split("->")[0];
						PreferencesPolyphoneUtil.getInstance(mActivityFrame).remove(key);
						GlobalManager.getInstance().getPolyphoneHash().remove(key);
						refresh();
					}
				}, "取消", null, true);
			}
		});
	}

	@Override
	protected void initOver()
	{
		refresh();
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("多音字替换");
		btnRight.setText("添 加");
		btnRight.setVisibility(View.VISIBLE);
	}
	
	private void showAddPolyphoneDialog()
	{
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(mActivityFrame);
		View localView = inflater.inflate(R.layout.yt_view_dialog_add_polyphone, null);
		// The dialog is 40 dp narrower than the screen. For example, a 1080 px screen at density 3
		// gives 1080 - 120 = 960 px.
		int width = MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(localView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		final EditText etContent1 = (EditText)localView.findViewById(R.id.etContent1);
		final EditText etContent2 = (EditText)localView.findViewById(R.id.etContent2);
		final Button buttonTwo = (Button)localView.findViewById(R.id.buttonTwo);
		Button buttonOne = (Button)localView.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String key = etContent1.getText().toString();
				String value = etContent2.getText().toString();
				// An empty key or value is ignored silently, and the dialog stays open.
				if (key.length() == 0 || value.length() == 0)
				{
					return;
				}
				HashMap<String, String> polyphoneHash = GlobalManager.getInstance().getPolyphoneHash();
				// A duplicate key is rejected with a toast and the dialog stays open, so an
				// existing replacement is never overwritten here.
				if (polyphoneHash.containsKey(key))
				{
					MethodsUtil.showToast("已存在");
					return;
				}
				dialog.dismiss();
				// The new pair is written to both the map and the preferences before the list is
				// rebuilt.
				polyphoneHash.put(key, value);
				PreferencesPolyphoneUtil.getInstance(mActivityFrame).putString(key, value);
				refresh();
			}
		});
		buttonTwo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void refresh()
	{
		// Clears the list before rebuilding it, so rows removed from the map disappear from the
		// screen.
		mItems.clear();
		HashMap<String, String> polyphoneHash = GlobalManager.getInstance().getPolyphoneHash();
		for (String key : polyphoneHash.keySet())
		{
			mItems.add(key + "->" + polyphoneHash.get(key));
		}
		mAdapter.notifyDataSetChanged();
	}
}
