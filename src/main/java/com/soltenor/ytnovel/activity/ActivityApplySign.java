/*
 * Builds a three-page sign-up screen for one novel: an info page in a WebView, a form that submits
 * a contact number, and a list of past requests. The three tab labels and a sliding indicator
 * follow the ViewPager, and curPage decides which label is highlighted. Submitting goes through a
 * confirm dialog, then an account check, then HttpApplySign. The history is fetched through
 * HttpGetApplySignHistory the first time page 2 is shown while the list is empty, or when the list
 * asks for more. Both calls read the publish id of the ModelNovel passed in under BOOK.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterApplySignHistory;
import com.soltenor.ytnovel.asynctask.HttpApplySign;
import com.soltenor.ytnovel.asynctask.HttpGetApplySignHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelApplySign;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：申请签约
 */

public class ActivityApplySign extends ActivityFrame {
    /**
     * Intent key for the ModelNovel; it must be present, since both submit and history call
     * getPublishId on it.
     */
    public final static String BOOK = "BOOK";

    private ViewPager vpPager;
    private TextView tvTab1, tvTab2, tvTab3;
    private ImageView ivIndicator;

    private ViewPagerUtil viewPagerUtil;
    /**
     * Pages in the order 0, 1, 2; the tab clicks, the indicator math and views.get(0) in
     * onPageFinished all rely on this order.
     */
    private List<View> views;
    /**
     * Index of the selected page; it is 0 until the pager reports another.
     */
    private int curPage;
    private WebView webView;
    private Button btnSubmit;
    private EditText etQQ;
    private ModelNovel mNovel;
    private LoadMoreListView listView;
    private List<ModelApplySign> applySigns;
    /**
     * Built over applySigns, so the rows change by clearing and refilling that list and then
     * notifying.
     */
    private AdapterApplySignHistory adapter;
    /**
     * Guards against a second history request while one is out.
     */
    private boolean isRequestHistory;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_apply_sign);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();
        mNovel = (ModelNovel) getIntent().getSerializableExtra(BOOK);
        applySigns = new ArrayList<>();
        adapter = new AdapterApplySignHistory(applySigns, mActivityFrame);
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        tvTab2 = (TextView) findViewById(R.id.tvTab2);
        tvTab3 = (TextView) findViewById(R.id.tvTab3);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        View view1 = LayoutInflater.from(this).inflate(R.layout.yt_page_apply_sign_1, null);
        // The WebView sits on page 0 beside progressBar1, which onPageFinished hides.
        webView = (WebView) view1.findViewById(R.id.webView);
        views.add(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.yt_page_apply_sign_2, null);
        btnSubmit = (Button) view2.findViewById(R.id.btnSubmit);
        etQQ = (EditText) view2.findViewById(R.id.etQQ);
        views.add(view2);

        View view3 = LayoutInflater.from(this).inflate(R.layout.yt_page_apply_sign_3, null);
        listView = (LoadMoreListView) view3.findViewById(R.id.listView);
        views.add(view3);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("申请签约");
        setTextColor();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        // The indicator is one third of the screen wide, one slot per tab.
        params.width = MethodsUtil.getScreenWidth() / 3;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

        listView.getTvEmpty().setText("没有申请记录");
        // Shows the empty text at once, since history is not fetched until page 2 is opened.
        listView.setEmptyViewEmpty();

        etQQ.setBackgroundResource(BusinessUtil.getInputBg());
        BusinessUtil.setButtonBackground(btnSubmit);
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                startRequest();
            }
        });

        // The listener handed to ViewPagerUtil; its page callbacks keep the indicator, the tab
        // colors and the lazy history load in step with swiping.
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator a third of the screen per page plus a third of the drag. For
                // example, on a 1080-pixel screen at page 1 dragged 540 pixels, x = 1080*1/3 +
                // 540/3 = 360 + 180 = 540. Multiplying before dividing keeps the integer rounding
                // small.
                int x = MethodsUtil.getScreenWidth(mActivityFrame) * position / 3 + positionOffsetPixels / 3;
                ivIndicator.setX(x);
            }

            @Override
            public void onPageSelected(int position) {
                curPage = position;
                setTextColor();

                // Loads the history lazily, only when page 2 is shown with nothing in the list;
                // later visits keep what is already there.
                if (curPage == 2 && applySigns.size() == 0) {
                    startRequest();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String qq_s = etQQ.getText().toString();
                // Input shorter than 5 characters is rejected before any dialog: "1234" fails and
                // "12345" passes. No other format check is made here.
                if (qq_s.length() < 5) {
                    MethodsUtil.showToast("请输入正确的QQ号");
                    return;
                }

                // The request is sent only from the confirm button; the cancel button has no
                // listener.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "温馨提示", "10天内只能提交一次签约申请,你确定现在要提交吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // qq_s is final so this inner listener can read the text taken at click
                        // time, even if the field is edited afterwards.
                        startSubmit(qq_s);
                    }
                }, "取消", null, true);
            }
        });

        tvTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(0);
            }
        });

        tvTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });

        tvTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(2);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // JavaScript is on and caching is off, so each opening fetches the page fresh from the
        // network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                views.get(0).findViewById(R.id.progressBar1).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load links itself rather than handing them to
                // another app.
                return false;
            }
        });
        webView.loadUrl("https://m.publisher.example/authorBenefit.php");
    }

    private void setTextColor() {
        // Exactly one tab gets the selected color and the other two get the unselected one; a
        // curPage outside 0 to 2 changes nothing.
        if (curPage == 0) {
            tvTab1.setTextColor(BusinessUtil.getSelectedColor());
            tvTab2.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTab3.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvTab1.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTab2.setTextColor(BusinessUtil.getSelectedColor());
            tvTab3.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 2) {
            tvTab1.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTab2.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTab3.setTextColor(BusinessUtil.getSelectedColor());
        }
    }

    /**
     * 提交
     */
    private void startSubmit(String qq_s) {
        // Without a bound account the user is sent to log in and nothing is sent.
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }

        // Each of the callbacks below dismisses this dialog.
        showProgressDialog("正在发送数据...", null);
        HttpApplySign.runTask(qq_s, mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {

            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                dismissProgressDialog();

                // A null reply still counts as success and shows a default message.
                if (result == null) {
                    result = "提交申请成功";
                }

                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了", null, true);
            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object sender) {
                dismissProgressDialog();
                // With no message in fail, the progress dialog simply closes and nothing else is
                // shown.
                if (fail != null && fail.getValue() != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", fail.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception exception, Object sender) {
                dismissProgressDialog();
                if (exception != null && exception.getMessage() != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", exception.getMessage(), "知道了", null, true);
                }
            }
        });
    }

    private void startRequest() {
        if (isRequestHistory) {
            return;
        }
        isRequestHistory = true;

        showProgressDialog("正在获取数据...", null);
        // The publish id is sent as a string; the whole history comes back in one reply, not in
        // pages.
        HttpGetApplySignHistory.runTask("" + mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelApplySign>>() {
            @Override
            public void responseSuccess(List<ModelApplySign> result) {
                dismissProgressDialog();

                // Clearing before adding replaces the list, so a repeated load shows no
                // duplicates.
                applySigns.clear();
                applySigns.addAll(result);
                adapter.notifyDataSetChanged();
                isRequestHistory = false;
            }

            @Override
            public void responseSuccess(List<ModelApplySign> result, HttpRequestBaseTask<List<ModelApplySign>> task) {
                dismissProgressDialog();

            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object sender) {
                dismissProgressDialog();
                // Resetting the flag lets the next page visit or load-more try again.
                isRequestHistory = false;
            }

            @Override
            public void responseException(Exception exception, Object sender) {
                dismissProgressDialog();
                isRequestHistory = false;
            }
        });
    }
}
