package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSendVipList;
import com.soltenor.ytnovel.asynctask.HttpGetSendVipHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * Pages through the VIP gifts this user sent, 20 per request, for the member type passed in the
 * intent (as ActivityReceiveVipHistory does for the received ones). Tapping a row opens the
 * recipient's home page.
 */
public class ActivitySendVipHistory extends ActivityPagedPlayerList<ModelBuyVipHistory>
{
	public static final String VIP_TYPE = "type";

	private int type;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_my_invite_users);
	}

	@Override
	protected void initValues()
	{
		type = getIntent().getIntExtra(VIP_TYPE, 1);
		super.initValues();
	}

	@Override
	protected BaseAdapter createAdapter()
	{
		return new AdapterSendVipList(mItems, mActivityFrame);
	}

	@Override
	protected String getScreenTitle()
	{
		if (type == 1) // 特权会员
		{
			return "特权会员赠送记录";
		}
		else if (type == 2) // 读书会员
		{
			return "读书会员赠送记录";
		}
		else if (type == 3) // 听书会员
		{
			return "听书会员赠送记录";
		}
		return tvTitle.getText().toString();
	}

	@Override
	protected String getEmptyText()
	{
		return "还没有赠送记录";
	}

	@Override
	protected void setValuesForViews()
	{
		super.setValuesForViews();
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected ModelPlayer getPlayer(ModelBuyVipHistory item)
	{
		return item.getPlayer();
	}

	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelBuyVipHistory>> listener)
	{
		HttpGetSendVipHistory.runTask(pageIndex, 20, type, listener);
	}
}
