/*
 * Lists apps whose installation earns reading coins and lets the user claim the reward.
 * requestApps loads the list from the server into items, which AdapterAppReward displays, and
 * startAppRewardRequest claims one entry by posting a JSON body. On success it marks that entry
 * received, refreshes the coin count and shows the server's reply. The list is redrawn each time
 * the activity resumes.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterAppReward;
import com.soltenor.ytnovel.asynctask.HttpAddAppRewardHistory;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpGetRewardAppList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelAppReward;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * name: ActivityAppReward
 * describe: 安装app领取阅币的页面
 */
public class ActivityAppReward extends ActivityFrame {
    private TextView tvPrompt;
    private LoadMoreListView listView;
    private AdapterAppReward adapter;
    private List<ModelAppReward> items;
    /**
     * Claim in flight; responses carrying another task, or arriving after a dialog cancel has
     * nulled this, are ignored.
     */
    private HttpAddAppRewardHistory mHttpAddAppRewardHistory;//任务领取阅币


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_app_reward);
    }

    @Override
    protected void initValues() {
        items = new ArrayList<>();
        adapter = new AdapterAppReward(items, mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("安装APP免费领阅币");
        tvPrompt.setText("安装一个APP可领取20阅币，每个手机同一个APP只能领取一次");
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestApps();
    }

    /**
     * 向服务器请求可以领取奖励的APP列表
     */
    private void requestApps() {
        // The empty view shows loading until a callback switches it to the refresh or empty state.
        listView.setEmptyViewPbLoading();
        HttpGetRewardAppList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAppReward>>() {
            @Override
            public void responseSuccess(List<ModelAppReward> mt) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing()) {
                    return;
                }
                // Failure and exception are handled alike: the list offers a refresh instead of a
                // message.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing()) {
                    return;
                }
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseSuccess(List<ModelAppReward> mt, HttpRequestBaseTask<List<ModelAppReward>> task) {
                if (isFinishing()) {
                    return;
                }
                // Replacing rather than appending keeps a repeated request from duplicating rows;
                // entries with no package name are kept.
                items.clear();
                //跳过与当前app包名相同的条目
                for (ModelAppReward reward : mt) {
                    if (reward.getPkgName() == null || !reward.getPkgName().equals(PackageUtil.getPackageName(mActivityFrame))) {
                        items.add(reward);
                    }
                }
                adapter.notifyDataSetChanged();
                // Set after filling, so the empty state matters only when nothing survived the
                // filter, for example when the only entry was this app itself.
                listView.setEmptyViewEmpty();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders every row whenever the activity resumes, for example after returning from
        // another app.
        adapter.notifyDataSetChanged();
    }

    /**
     * 开始提交请求,领取阅币
     */
    public void startAppRewardRequest(final ModelAppReward app) {
        // Without a logged-in user nothing is sent, and a login prompt is shown instead.
        if (AccountManager.getInstance().getUserInfo() == null) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        JSONObject obj = new JSONObject();
        // A failing put is only printed; the request still goes out with whichever fields were
        // added.
        try {
            obj.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
            obj.put("appId", app.getId());
            obj.put("deviceId", MethodsUtil.getDeviceID());
            obj.put("app", "ytnovel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddAppRewardHistory = null;
            }
        });
        mHttpAddAppRewardHistory = HttpAddAppRewardHistory.runTask(obj.toString(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mHttpAddAppRewardHistory != task) {
                    return;
                }

                dismissProgressDialog();
                // Mutates the entry that was passed in and then redraws the list, so that row
                // shows as claimed.
                app.setReceived(true);
                adapter.notifyDataSetChanged();
                //同步阅币
                HttpGetCoinCount.runTask(true, null);
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了", null, true);
            }

            @Override
            public void responseSuccess(String mt) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpAddAppRewardHistory != task) {
                    return;
                }
                dismissProgressDialog();
                if (!(failed == null || failed.getValue() == null || failed.getValue().length() <= 0)) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpAddAppRewardHistory != task) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    String s = "领取失败," + e.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", s, "知道了", null, true);
                }
            }
        });
    }
}
