/*
 * Drives a two-page invite screen: page 0 shows the user's own invite code and rules with copy,
 * share and leaderboard buttons, and page 1 lets the user bind someone else's code as their
 * referrer. Each page is a ListView whose header holds these controls and whose rows list
 * recommended books from a single shared request. The invite code and books are fetched when setup
 * ends, while the bind status is fetched only once page 1 is first shown, or on refresh. Each
 * request keeps its task in a field, and callbacks act only while that field still holds the same
 * task, so cancelled or superseded responses are dropped. Binding is two calls: mode 1 checks the
 * code and asks the user to confirm its owner, then mode 0 performs the bind.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecommendChannelList;
import com.soltenor.ytnovel.asynctask.HttpBindInviteCode;
import com.soltenor.ytnovel.asynctask.HttpGetInviteRecommendBooks;
import com.soltenor.ytnovel.asynctask.HttpGetMyBindStatus;
import com.soltenor.ytnovel.asynctask.HttpGetMyInviteCode;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelBindStatus;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityInviteUser extends ActivityFrame {

    private ViewPager vpPager;
    private TextView tvMyInvite, tvBind;
    private ImageView ivIndicator;


    /**
     * ListView of page 1 (bind page); its header carries the code input, status and time labels.
     */
    private ListView listView;

    private Button btnBind;

    private View llInput;
    private EditText etBindCode;
    private TextView tvStatus;
    private TextView tvFirstTime;
    private TextView tvEndTime;

    private ViewPagerUtil viewPagerUtil;

    /**
     * Page views handed to ViewPagerUtil; index 0 is the invite page and index 1 the bind page,
     * matching the values curPage takes.
     */
    private List<View> views;

    /**
     * Index of the selected page, updated in onPageSelected; the refresh button and setTextColor
     * branch on it being 0 or 1.
     */
    private int curPage;

    /**
     * Latest in-flight task per request; callbacks compare against it, and cancelling the progress
     * dialog nulls it so a late response is ignored.
     */
    private HttpGetMyInviteCode mHttpGetMyInviteCode;
    private HttpBindInviteCode mHttpBindInviteCode;
    private HttpGetMyBindStatus mHttpGetMyBindStatus;

    private TextView tvRule, tvMyInviteCode;
    private Button btnCopy, btnShare, btnMyInvite, btnMyReward, btnInviteCountTop, btnInviteRewardTop;
    /**
     * ListView of page 0 (invite page); its header holds the rule text, the code and the action
     * buttons.
     */
    private ListView listView0;

    /**
     * Invite code from the last successful fetch; null or empty until then, which the copy and
     * share buttons check before using it.
     */
    private String mInviteCode, mRule;

    /**
     * Book rows for the bind page; the 0-suffixed list and adapter serve page 0, and both are
     * filled with the same result.
     */
    private List<ModelRecommendChannel> mBooksRecommend;
    private AdapterRecommendChannelList bookListAdapterRecommend;
    private List<ModelRecommendChannel> mBooksRecommend0;
    private AdapterRecommendChannelList bookListAdapterRecommend0;

    /**
     * 是否已成功获取绑定信息
     */
    private boolean bindInfoSuccess;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_invite_user);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();

        mBooksRecommend = new ArrayList<>();
        bookListAdapterRecommend = new AdapterRecommendChannelList(mBooksRecommend, mActivityFrame);

        mBooksRecommend0 = new ArrayList<>();
        bookListAdapterRecommend0 = new AdapterRecommendChannelList(mBooksRecommend0, mActivityFrame);
    }

    /**
     * Builds both pages and their list headers; it must run before setListeners because
     * ViewPagerUtil is given the views list filled here.
     */
    @Override
    protected void initViews() {
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tvMyInvite = (TextView) findViewById(R.id.tvMyInvite);
        tvBind = (TextView) findViewById(R.id.tvBind);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        View view = LayoutInflater.from(ActivityInviteUser.this).inflate(R.layout.yt_page_invite_user_mine, null);
        views.add(view);

        listView0 = (ListView) view.findViewById(R.id.listView);

        View headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_invite_user_mine_header, null);
        tvRule = (TextView) headerView.findViewById(R.id.tvRule);
        tvMyInviteCode = (TextView) headerView.findViewById(R.id.tvMyInviteCode);
        btnCopy = (Button) headerView.findViewById(R.id.btnCopy);
        btnShare = (Button) headerView.findViewById(R.id.btnShare);
        btnMyInvite = (Button) headerView.findViewById(R.id.btnMyInvite);
        btnMyReward = (Button) headerView.findViewById(R.id.btnMyReward);
        btnInviteRewardTop = (Button) headerView.findViewById(R.id.btnInviteRewardTop);
        btnInviteCountTop = (Button) headerView.findViewById(R.id.btnInviteCountTop);

        // Headers are added here, before setAdapters attaches the adapters, which older Android
        // releases require for addHeaderView.
        listView0.addHeaderView(headerView);

        view = LayoutInflater.from(ActivityInviteUser.this).inflate(R.layout.yt_page_invite_user_bind, null);
        views.add(view);

        listView = (ListView) view.findViewById(R.id.listView);
        // The ListView takes focus only when no descendant wants it, so the header's EditText can
        // keep focus for typing the code.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_invite_user_bind_header, null);
        tvFirstTime = (TextView) headerView.findViewById(R.id.tvFirstTime);
        tvEndTime = (TextView) headerView.findViewById(R.id.tvEndTime);
        llInput = headerView.findViewById(R.id.llInput);
        etBindCode = (EditText) headerView.findViewById(R.id.etBindCode);
        tvStatus = (TextView) headerView.findViewById(R.id.tvStatus);
        btnBind = (Button) headerView.findViewById(R.id.btnBind);

        listView.addHeaderView(headerView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("邀请朋友赚阅币");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("刷 新");

        setTextColor();

        BusinessUtil.setButtonBackground(btnCopy);
        BusinessUtil.setButtonBackground(btnShare);
        BusinessUtil.setButtonBackground(btnMyInvite);
        BusinessUtil.setButtonBackground(btnMyReward);

        BusinessUtil.setButtonBackground(btnBind);
        BusinessUtil.setButtonBackground(btnInviteCountTop);
        BusinessUtil.setButtonBackground(btnInviteRewardTop);
        // Sizes the tab indicator to half the screen width so it spans exactly one of the two
        // tabs.
        LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        lp.width = MethodsUtil.getScreenWidth()/2;
        ivIndicator.setLayoutParams(lp);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Maps scroll progress to the indicator's x: half the screen per page plus half
                // the dragged pixels, e.g. width 1080, position 0, 540 px dragged gives 0 + 270 =
                // 270, and resting on page 1 gives 540.
                int offset = (MethodsUtil.getScreenWidth(mActivityFrame) * position)/2 + positionOffsetPixels /2;
                ivIndicator.setX(offset);
            }

            @Override
            public void onPageSelected(int position) {
                curPage = position;
                setTextColor();
                // Bind status is loaded lazily, and only until one success; after that only the
                // refresh button reloads it.
                if (curPage == 1 && !bindInfoSuccess)
                    startGetBindInfoRequest();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tvMyInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(0);
            }
        });
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(1);
            }
        });

        // Refresh reloads only the current page's data: the invite code on page 0, the bind status
        // otherwise; recommended books are not refetched.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curPage == 0)
                    startGetMyInviteCodeRequest();
                else
                    startGetBindInfoRequest();

            }
        });

        btnInviteCountTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityPlayerListForInviteCountTop.class));
            }
        });
        btnInviteRewardTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityPlayerListForInviteRewardTop.class));
            }
        });


        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying needs a fetched code; with none yet the user is told to refresh from the
                // top-right button.
                if (mInviteCode == null || mInviteCode.length() == 0)
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n没获取到邀请码,请点击右上角刷新\n", "知道了", null, true);
                else {
                    ClipboardManager c = (ClipboardManager) ActivityInviteUser.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(mInviteCode);
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n已复制到粘贴板\n", "知道了", null, true);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteCode == null || mInviteCode.length() == 0)
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n没获取到邀请码,请点击右上角刷新\n", "知道了", null, true);
                else
                    showShareDialog();
            }
        });

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this check returns true the bind attempt is abandoned before the code is
                // read.
                if (BusinessUtil.checkNBPhone(mActivityFrame))
                    return;

                final String code = etBindCode.getText().toString();
                // Codes shorter than 4 characters are rejected locally, e.g. "abc" shows the
                // warning without a request; valid codes first go through check mode 1.
                if (code.length() < 4)

                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n邀请码至少4位,请输入正确的邀请码\n", "知道了", null, true);
                else
                    startBindCodeRequest(1, code);
            }
        });

        btnMyInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityMyInviteUsers.class);
                startActivity(intent);
            }
        });
        btnMyReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityMyInviteRewards.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(bookListAdapterRecommend);
        listView0.setAdapter(bookListAdapterRecommend0);
    }

    /**
     * Runs the first loads: the invite code and the shared book list; the bind status waits for
     * page 1.
     */
    @Override
    protected void initOver() {
        startGetMyInviteCodeRequest();
        requestBooks();
    }


    /**
     * Colours the selected tab label; a curPage other than 0 or 1 leaves both colours unchanged.
     */
    private void setTextColor() {
        if (curPage == 0) {
            tvMyInvite.setTextColor(BusinessUtil.getSelectedColor());
            tvBind.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvBind.setTextColor(BusinessUtil.getSelectedColor());
            tvMyInvite.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }

    private void startGetMyInviteCodeRequest() {
        // Cancelling the dialog nulls the task field, which makes the identity check in each
        // callback drop the eventual response.
        showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetMyInviteCode = null;
            }
        });
        mHttpGetMyInviteCode = HttpGetMyInviteCode.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // Acts only while the activity is alive and this is still the current task; an
                // older request finished after a newer one started is ignored.
                if (!isFinishing() && mHttpGetMyInviteCode == task) {
                    dismissProgressDialog();
                    MethodsUtil.showToast("刷新成功");
                    mInviteCode = result;
                    // The rule text is read from the task itself, which equals
                    // mHttpGetMyInviteCode at this point because of the guard above.
                    mRule = mHttpGetMyInviteCode.getRule();

                    tvRule.setText("邀请朋友来阅听，您可获得丰厚奖励，奖励规则如下:" + mRule);
                    tvMyInviteCode.setText("我的邀请码: " + mInviteCode);
                }
            }

            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseException(Exception e, Object task) {
                // On exception or failure only the dialog closes; the previous code and rule stay
                // on screen.
                if (!isFinishing() && mHttpGetMyInviteCode == task) {
                    dismissProgressDialog();
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (!isFinishing() && mHttpGetMyInviteCode == task) {
                    dismissProgressDialog();
                }
            }
        });
    }

    private void startGetBindInfoRequest() {
        showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetMyBindStatus = null;
            }
        });
        mHttpGetMyBindStatus = HttpGetMyBindStatus.runTask(new HttpRequestBaseTask.OnHttpRequestListener<ModelBindStatus>() {
            @Override
            public void responseSuccess(ModelBindStatus result, HttpRequestBaseTask<ModelBindStatus> task) {
                if (!isFinishing() && mHttpGetMyBindStatus == task) {
                    MethodsUtil.showToast("刷新成功");
                    dismissProgressDialog();
                    // Marks bind status as loaded so later visits to page 1 do not refetch it.
                    bindInfoSuccess = true;

                    llInput.setVisibility(View.VISIBLE);
                    tvEndTime.setVisibility(View.VISIBLE);
                    tvEndTime.setText("绑定截止时间: " + result.getEndTime());
                    tvFirstTime.setText("首次登录时间: " + result.getCreateTime());
                    // Three states: a non-empty code means already bound and shows it read-only;
                    // otherwise isCanBind decides between an editable input with Bind button and a
                    // notice that the bind window has passed.
                    if (result.getCode() != null && result.getCode().length() > 0) {
                        etBindCode.setText("" + result.getCode());
                        etBindCode.setEnabled(false);
                        etBindCode.setVisibility(View.VISIBLE);
                        btnBind.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("已绑定");
                    } else if (result.isCanBind()) {
                        etBindCode.setText("");
                        etBindCode.setEnabled(true);
                        etBindCode.setVisibility(View.VISIBLE);
                        btnBind.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                    } else {
                        etBindCode.setText("");
                        etBindCode.setEnabled(false);
                        etBindCode.setVisibility(View.GONE);
                        btnBind.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("已超过绑定时间,无法再绑定");
                    }
                }
            }

            @Override
            public void responseSuccess(ModelBindStatus result) {

            }

            @Override
            public void responseException(Exception e, Object task) {
                if (!isFinishing() && mHttpGetMyBindStatus == task) {
                    dismissProgressDialog();
                    // On failure the input area and end time are hidden and the first-time label
                    // carries the retry hint; bindInfoSuccess stays false so page 1 retries next
                    // time it is selected.
                    llInput.setVisibility(View.GONE);
                    tvFirstTime.setText("获取绑定信息失败,请点右上角刷新");
                    tvEndTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (!isFinishing() && mHttpGetMyBindStatus == task) {
                    dismissProgressDialog();
                    llInput.setVisibility(View.GONE);
                    tvFirstTime.setText("获取绑定信息失败,请点右上角刷新");
                    tvEndTime.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * @param mode 0:绑定,1:检查合法性
     */
    private void startBindCodeRequest(final int mode, final String code) {
        // Both modes share one task field, so the confirm-triggered mode 0 call replaces the mode
        // 1 task before its own response arrives.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBindInviteCode = null;
            }
        });
        mHttpBindInviteCode = HttpBindInviteCode.runTask(code, mode, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (!isFinishing() && mHttpBindInviteCode == task) {
                    dismissProgressDialog();
                    // In check mode the result names the code's owner; confirming re-runs this
                    // method with mode 0 and the same code, while cancel does nothing.
                    if (mode == 1) {
                        String msg = "\n你填写的邀请码属于 " + result + " ,你确定TA是你的介绍人吗?\n";
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startBindCodeRequest(0, code);
                            }
                        }, "取消", null, true);
                    } else {
                        // After a successful bind the input is locked and the Bind button swapped
                        // for the bound status, mirroring the already-bound branch of the status
                        // fetch.
                        etBindCode.setEnabled(false);
                        etBindCode.setVisibility(View.VISIBLE);
                        btnBind.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText("已绑定");

                        String msg = "\n" + result + "\n\n你还可以分享自己的邀请码给朋友,邀请朋友赚取更多阅币哦";
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing the success message moves the user to page 0 to share
                                // their own code.
                                vpPager.setCurrentItem(0);
                            }
                        }, true);
                    }
                }
            }

            @Override
            public void responseSuccess(String result) {

            }

            @Override
            public void responseException(Exception e, Object task) {
                if (!isFinishing() && mHttpBindInviteCode == task) {
                    dismissProgressDialog();
                    // A null exception closes the dialog silently; otherwise the message shows
                    // only the exception class.
                    if (e == null)
                        return;
                    try {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                "获取数据失败," + e.getClass(), "知道了", null, true);
                    } catch (Exception e1) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (!isFinishing() && mHttpBindInviteCode == task) {
                    dismissProgressDialog();
                    // Server failures show their message only when it is non-empty; otherwise the
                    // dialog just closes.
                    if (failed != null && failed.getValue() != null && failed.getValue().length() > 0)
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }
        });
    }


    /**
     * 分享邀请码的弹窗
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_share_invite_code, null);
        // Dialog width is the screen width minus 40 dp, e.g. 1080 px at density 3 gives 1080 - 120
        // = 960 px.
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        ((TextView) view.findViewById(R.id.tvTitle)).setBackgroundColor(BusinessUtil.getTitleBgColor());
        final EditText etContent = (EditText) view.findViewById(R.id.etContent);

        // The editable share text ends with the invite code; the cursor is placed after it so the
        // user edits from the end.
        String content = "发现一个非常好用的写小说APP叫手机写小说,可以写小说、发布小说、写得好还可以签约,还有很多好看的热门小说.\n在应用商店下载'手机写小说',在书架上点签到->邀请赚阅币->绑定介绍人中绑定我的邀请码" + mInviteCode;
        etContent.setText(content);
        etContent.setSelection(etContent.getText().toString().length());

        Button btn = (Button) view.findViewById(R.id.btnComment);
        btn.setBackgroundResource(BusinessUtil.getButtonBg());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is refused for empty text and for text whose code was removed, so every
                // shared message still carries mInviteCode.
                if (etContent.getText().toString().length() == 0)
                    return;
                if (!etContent.getText().toString().contains(mInviteCode)) {
                    MethodsUtil.showToast("内容中没有发现你的邀请码,请仔细检查一下哦");
                    return;
                }
                dialog.dismiss();

                String content = etContent.getText().toString();
                ModelShareContent shareContent = new ModelShareContent();
                shareContent.setContent(content);
                // The same edited text is used for both the general and the Weibo share content.
                shareContent.setWeiBoContent(content);
                BusinessUtil.showShareDialog(mActivityFrame, shareContent);
            }
        });
        dialog.show();
    }

    /**
     * Fetches the recommended books once for both pages; there is no task field or isFinishing
     * check here, and failures leave the lists as they were.
     */
    private void requestBooks() {
        HttpGetInviteRecommendBooks.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>>() {
            @Override
            public void responseSuccess(List<ModelRecommendChannel> result, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
                // Both lists are cleared before filling, so a null or empty result empties both
                // pages' book rows instead of keeping stale ones.
                mBooksRecommend.clear();
                mBooksRecommend0.clear();

                if (result != null && result.size() > 0) {
                    mBooksRecommend.addAll(result);
                    mBooksRecommend0.addAll(result);
                }

                // Each adapter wraps its own list, so both must be notified for both ListViews to
                // redraw.
                bookListAdapterRecommend.notifyDataSetChanged();
                bookListAdapterRecommend0.notifyDataSetChanged();
            }

            @Override
            public void responseException(Exception e, Object task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
            }

            @Override
            public void responseSuccess(List<ModelRecommendChannel> result) {
            }
        });
    }

}
