/*
 * Lists, page by page in groups of 20, the device identifiers that this account has logged in
 * from, as returned by HttpGetLoggedInDevices. Loading starts in initOver, and the load-more list
 * requests each further page through doLoadData. unbindDevice sends a removal request and removes
 * the identifier from the shown list only when the request succeeds.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterManageDevice;
import com.soltenor.ytnovel.asynctask.HttpGetLoggedInDevices;
import com.soltenor.ytnovel.asynctask.HttpRemoveLoggedInDevice;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityLoggedInDeviceList extends ActivityFrame {

	private LoadMoreListView listView;
	private List<String> mItems;
	private AdapterManageDevice adapter;

	/**
	 * Next page to request; it starts at 0 and rises only after a successful response, so a
	 * failure retries the same page.
	 */
	private int pageIndex;
	
	@Override
	protected void setMyContentView() {
		
		setContentView(R.layout.yt_activity_loggedin_device_list);
	}

	@Override
	protected void initValues() {

		mItems = new ArrayList<>();
		adapter = new AdapterManageDevice(mItems,mActivityFrame);
	}

	@Override
	protected void initViews() {

		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {

		tvTitle.setText("本帐号曾经登录过的手机");
	}

	@Override
	protected void setListeners() {

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {

               requestHistorys();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
	}

	@Override
	protected void setAdapters() {
		
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {

		requestHistorys();
	}

    /**
     * Shows a progress dialog that is dismissed on success, failure and exception alike; on
     * failure the identifier stays in the list.
     */
    public void unbindDevice(final String deviceId) {

        showProgressDialog("正在发送请求...", null);

        HttpRemoveLoggedInDevice.runTask(deviceId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String obj) {

                // 返回成功
                mItems.remove(deviceId);
                adapter.notifyDataSetChanged();

                dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object other) {

                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object other) {

                dismissProgressDialog();
            }

            // Only the one-argument success callback acts for this request; this variant stays
            // empty.
            @Override
            public void responseSuccess(String obj, HttpRequestBaseTask<String> task) {

            }
        });
    }

    /** 请求历史数据 */
    private void requestHistorys() {

        listView.setEmptyViewPbLoading();

        // 请求服务器数据
        HttpGetLoggedInDevices.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {

            @Override
            public void responseSuccess(List<String> models, HttpRequestBaseTask<List<String>> task) {

                listView.setVisibility(View.VISIBLE);
                // A full page of 20 suggests more may follow, so the load-more footer is shown;
                // for example, 7 results remove it. If the total is an exact multiple of 20, one
                // extra request returns an empty page.
                if (models.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }

                mItems.addAll(models);
                adapter.notifyDataSetChanged();

                // 页码加1
                pageIndex++;

                // Sets the empty view to its "no data" state now that loading is over; the list's
                // own data decides whether it appears.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed result, Object other) {

                // On failure or exception the empty view switches to a refresh state so the user
                // can retry the same page.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object other) {

                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseSuccess(List<String> models) {

            }
        });
    }

}
