/*
 * Shows the other devices where the current account is still logged in and lets the user log one
 * out. The list comes from the comma-separated device id string in the account's user info,
 * leaving out this device's id. It is built once in initOver. After each successful unbind it is
 * rebuilt from the id string the server returns, which replaces the one held in user info.
 */
package com.soltenor.ytnovel.activity;

import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterManageDevice;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUnbindDevice;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityManageDevice extends ActivityFrame {

    private ListView listView;

    /**
     * Device ids shown by the adapter; refreshData clears and refills this same list in place.
     */
    private List<String> mItems;

    private AdapterManageDevice adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_manage_device);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<String>();
        adapter = new AdapterManageDevice(mItems, mActivityFrame);
    }


    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("此帐号目前在下面的手机上处于登录状态");
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initOver() {
        refreshData();
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    /**
     * Asks the server to log deviceId out and, on success, stores the returned id string as the
     * account's device ids and rebuilds the list.
     */
    public void unbindDevice(String deviceId) {

        showProgressDialog("正在发送请求...", null);

        HttpUnbindDevice.runTask(deviceId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {

                // Only the one-argument success callback handles the result; failures and
                // exceptions close the progress dialog without telling the user anything.
                AccountManager.getInstance().getUserInfo().setDeviceIds(result);
                dismissProgressDialog();

                refreshData();
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object task) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object task) {
                dismissProgressDialog();
            }
        });
    }

    private void refreshData() {

        mItems.clear();

        // The signed-in user's info must be set before this screen builds its list.
        String deviceIds = AccountManager.getInstance().getUserInfo().getDeviceIds();
        if (deviceIds != null && deviceIds.length() > 0) {

            // For example, "a,,b,X" on device X gives the items a and b: empty parts and the
            // current device are skipped.
            String[] deviceIdArray = deviceIds.split(",");
            for (int i = 0; i < deviceIdArray.length; i++) {
                if (deviceIdArray[i].length() > 0 && !deviceIdArray[i].equals(MethodsUtil.getDeviceID())) {
                    mItems.add(deviceIdArray[i]);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }
}
