/*
 * Runs the daily check-in screen, where a header with the streak, totals and action buttons sits
 * above a list of recommended books. initOver starts requestCheckInStatus, whose response fills
 * the header, decides whether the check-in button or the already-checked status is shown, stores
 * the rule text and replaces the recommendations. startCheckInRequest sends the check-in itself,
 * and mHttpCheckIn is shared by it and its callbacks to block duplicate requests and drop stale
 * responses. A successful return from the repair screen re-runs the status request through
 * btnUpdate.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecommendChannelList;
import com.soltenor.ytnovel.asynctask.HttpCheckIn;
import com.soltenor.ytnovel.asynctask.HttpGetCheckInStatus;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.jingjia.CpKpAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到
 */

public class ActivityCheckIn extends ActivityFrame {
    /**
     * Request code for the repair screen, checked in onActivityResult to tell its result apart
     * from others.
     */
    public static int REQUEST_CODE_CHECK_IN_REPAIR = 4657;
    private TextView tvDays;
    private TextView tvStatus;
    private Button btnUpdate;
    private Button btnRule;
    private Button btnCheckIn;
    private Button btnHistory;
    private Button btnInvite;
    private Button btnVideo;
    private Button btnWWGame;
    private Button btnRepair;
    private ListView listView;
    private LinearLayout llBannerAd;
    private List<ModelRecommendChannel> mBooksRecommend;
    private AdapterRecommendChannelList bookListAdapterRecommend;
    /**
     * Check-in task currently in flight, or null when none; it blocks a second request and lets
     * each callback ignore responses from a task the user cancelled.
     */
    private HttpCheckIn mHttpCheckIn;
    /**
     * Rule text passed to the rule screen; the placeholder stays until a status response replaces
     * it.
     */
    private String mRule;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_check_in);
    }

    @Override
    protected void initValues() {
        mRule = "没有获取到";
        // This list instance is shared with the adapter, so later updates must change its contents
        // (clear/addAll) rather than assign a new list.
        mBooksRecommend = new ArrayList<>();
        bookListAdapterRecommend = new AdapterRecommendChannelList(mBooksRecommend, mActivityFrame);
    }

    @Override
    protected void initViews() {
        //底部横幅广告
        llBannerAd = (LinearLayout) findViewById(R.id.llAd);
        listView = (ListView) findViewById(R.id.listView);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnRule = (Button) findViewById(R.id.btnRule);

        // The header is inflated without a parent and added as a list header, so it scrolls
        // together with the recommended books.
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_check_in_header, null);
        tvDays = (TextView) view.findViewById(R.id.tvDays);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        btnCheckIn = (Button) view.findViewById(R.id.btnCheckIn);
        btnHistory = (Button) view.findViewById(R.id.btnHistory);
        btnInvite = (Button) view.findViewById(R.id.btnInvite);
        btnVideo = (Button) view.findViewById(R.id.btnVideo);
        btnWWGame = (Button) view.findViewById(R.id.btnWWGame);
        btnRepair = (Button) view.findViewById(R.id.btnRepair);
        listView.addHeaderView(view);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("签到领阅币");
        BusinessUtil.setButtonBackground(btnCheckIn);
        BusinessUtil.setButtonBackground(btnHistory);
        BusinessUtil.setButtonBackground(btnInvite);
        BusinessUtil.setButtonBackground(btnWWGame);
        BusinessUtil.setButtonBackground(btnVideo);
        BusinessUtil.setButtonBackground(btnRepair);
        //华为和vivo渠道在安装当天隐藏部分入口
        String channelId = GlobalManager.getInstance().getChannelId();
        // The date is formatted as yyyy-MM-dd, so this comparison matches for the whole calendar
        // day of installation and not a 24-hour window.
        String strCurrentTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (channelId.equals("k-huawei") || channelId.equals("k-vivo")) {
            if (strCurrentTime.equals(GlobalManager.getInstance().getInstallDate())) {
                btnWWGame.setVisibility(View.GONE);
                btnVideo.setVisibility(View.GONE);
                // With two buttons hidden, the remaining two split the width minus a 15dp gap; for
                // example, 1080 px at density 3 gives (1080 - 45) / 2 = 517 px each.
                btnRepair.getLayoutParams().width = (int) (((float) MethodsUtil.getScreenWidth() - 15 * MethodsUtil.getScreenDensity()) / 2);
                btnInvite.getLayoutParams().width = (int) (((float) MethodsUtil.getScreenWidth() - 15 * MethodsUtil.getScreenDensity()) / 2);
            }
        }
    }

    @Override
    protected void setListeners() {
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-fetches the status, which also hides the check-in button until the server
                // answers.
                ActivityCheckIn.this.requestCheckInStatus();
            }
        });
        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivityFrame, ActivityCheckInRule.class);
                // Passes whatever rule text is current, which is the placeholder if no status
                // response has arrived yet.
                i.putExtra("rule", mRule);
                startActivity(i);
            }
        });
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkNBPhone returns true the click ends here and no check-in request is
                // made.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                startCheckInRequest();
            }
        });
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivityFrame, ActivityCheckInHistory.class);
                startActivity(i);
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inviting needs a bound account; otherwise the login prompt is shown instead.
                if (BusinessUtil.isBindAccount()) {
                    Intent i = new Intent(mActivityFrame, ActivityInviteUser.class);
                    startActivity(i);
                } else {
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });
        btnWWGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BusinessUtil.isBindAccount()) {
                    Intent i = new Intent(mActivityFrame, ActivityEarnCoin.class);
                    startActivity(i);
                } else {
                    AccountManager.promptLogin(mActivityFrame);
                }
            }
        });
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivityFrame, ActivityVideoReward.class);
                startActivity(i);
            }
        });
        btnRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivityFrame, ActivityCheckInRepair.class);
                // Started for a result so that a RESULT_OK return can refresh the check-in status.
                startActivityForResult(i, REQUEST_CODE_CHECK_IN_REPAIR);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(bookListAdapterRecommend);
    }

    @Override
    protected void initOver() {
        requestCheckInStatus();
    }

    /**
     * Hides the check-in button and status first, so the user cannot act on stale state while the
     * request runs; this progress dialog has no cancel listener.
     */
    private void requestCheckInStatus() {
        tvDays.setText("正在获取签到信息...");
        btnCheckIn.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
        showProgressDialog("正在刷新...", null);
        HttpGetCheckInStatus.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(final Integer value, HttpRequestBaseTask<Integer> task) {
                // Callbacks may arrive after the activity has started finishing; the guard keeps
                // them from touching its views and dialogs.
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // The streak comes in as value, while the total coins, checked flag, rule and
                    // recommendations are read from the task itself.
                    HttpGetCheckInStatus t = (HttpGetCheckInStatus) task;
                    String coinStr = AccountManager.getInstance().getUserInfo().getCoinStr();
                    ActivityCheckIn.this.tvDays.setText("已连续签到: " + value + " 天\n共领取阅币: " + t.getTotalCoin() + "\n我的当前阅币: " + coinStr);
                    // A checked value of 1 means today's check-in is done, so the status text
                    // replaces the button; any other value shows the button.
                    if (t.getChecked() == 1) {
                        ActivityCheckIn.this.tvStatus.setVisibility(View.VISIBLE);
                        ActivityCheckIn.this.btnCheckIn.setVisibility(View.GONE);
                    } else {
                        ActivityCheckIn.this.tvStatus.setVisibility(View.GONE);
                        ActivityCheckIn.this.btnCheckIn.setVisibility(View.VISIBLE);
                    }
                    mRule = t.getRule();
                    //书籍推荐
                    if (t.getRecommendChannels() != null && t.getRecommendChannels().size() > 0) {
                        mBooksRecommend.clear();
                        mBooksRecommend.addAll(t.getRecommendChannels());
                        bookListAdapterRecommend.notifyDataSetChanged();
                    }
                }
            }

            // Empty: this listener reads its results in the overload that receives the task.
            @Override
            public void responseSuccess(Integer value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    ActivityCheckIn.this.tvDays.setText("获取签到信息失败,请检查网络或刷新");
                    // A server message is shown in a dialog only when it is non-empty; otherwise
                    // the failure text in tvDays is the only feedback.
                    if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception exception, Object extra) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    ActivityCheckIn.this.tvDays.setText("获取签到信息失败,请检查网络或刷新");
                    if (exception != null) {
                        try {
                            // The dialog shows the exception's class, not its message.
                            String msg = "获取数据失败," + exception.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                        } catch (Exception e) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void startCheckInRequest() {
        // Returns while a check-in is still pending, so repeated taps send a single request.
        if (mHttpCheckIn != null) {
            return;
        }
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog forgets the task, so its later response fails the identity
                // check below and a new check-in can be started.
                ActivityCheckIn.this.mHttpCheckIn = null;
            }
        });
        mHttpCheckIn = HttpCheckIn.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
            @Override
            public void responseSuccess(Double coin, HttpRequestBaseTask<Double> task) {
                // Only the task stored in mHttpCheckIn may update the screen, so a response from a
                // cancelled task is dropped.
                if (mHttpCheckIn == task) {
                    if (!isFinishing()) {
                        dismissProgressDialog();
                        HttpCheckIn t = (HttpCheckIn) task;
                        // The returned value is stored as the user's coin balance first, so
                        // getCoinStr in the next line shows the new balance.
                        AccountManager.getInstance().getUserInfo().setCoin(coin);
                        String msg = "已连续签到: " + t.getDays() + " 天\n共领取阅币: " + t.getTotalCoin() + "\n我的当前阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr();
                        ActivityCheckIn.this.tvDays.setText(msg);
                        ActivityCheckIn.this.tvStatus.setVisibility(View.VISIBLE);
                        ActivityCheckIn.this.btnCheckIn.setVisibility(View.GONE);
                        // Cleared only after success is shown, which allows another request to be
                        // sent.
                        mHttpCheckIn = null;
                        //尝试弹出插屏广告
                        CpKpAdManager.getInstance().loadAndShowCpAd();
                    }
                }
            }

            @Override
            public void responseSuccess(Double value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                // Here the pending task is matched against extra instead of a task argument.
                if (mHttpCheckIn == extra) {
                    if (!isFinishing()) {
                        dismissProgressDialog();
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            // The failure dialog offers the video reward screen as another way to
                            // earn coins.
                            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", failed.getValue(), "看视频领阅币", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(mActivityFrame, ActivityVideoReward.class);
                                    startActivity(i);
                                }
                            }, "知道了", null, true);
                        }
                        // Cleared even when no message was shown, so the user can retry.
                        mHttpCheckIn = null;
                    }
                }
            }

            @Override
            public void responseException(Exception exception, Object extra) {
                if (mHttpCheckIn == extra) {
                    if (!isFinishing()) {
                        dismissProgressDialog();
                        if (exception != null) {
                            String msg = "获取数据失败," + exception.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                        }
                        mHttpCheckIn = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHECK_IN_REPAIR) {
                // Reuses the refresh button's listener, so a successful repair re-fetches the
                // status.
                btnUpdate.performClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
