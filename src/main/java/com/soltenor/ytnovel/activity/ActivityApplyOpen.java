/*
 * Lets the user apply for a book, received as a serialized ModelNovel under the BOOK extra, to be
 * visible to everyone in the book store. A ViewPager holds two pages: page 0 is a WebView with the
 * rules, and page 1 is a LoadMoreListView of earlier applications backed by applyItems. The
 * history is fetched the first time page 1 is selected while the list is empty, and again after a
 * successful submission. The isRequestHistory flag keeps at most one history request open. The
 * title-bar right button asks for confirmation and then submits through startSubmit.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterApplyOpenHistory;
import com.soltenor.ytnovel.asynctask.HttpApplyOpen;
import com.soltenor.ytnovel.asynctask.HttpGetApplyOpenHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelApplyOpen;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/** 申请所有人在书城可见 */
public class ActivityApplyOpen extends ActivityFrame {
    public static final String BOOK = "BOOK";// ModelNovel类型

    /**
     * Supplies the publish id sent by both the submit request and the history request; it is read
     * from the intent in initValues.
     */
    private ModelNovel mNovel;

    private WebView webView;
    private LoadMoreListView listView;

    /**
     * Pages handed to ViewPagerUtil. The list is created in initValues and filled in initViews, so
     * index 0 is the rules page and index 1 the history page, matching the tab and curPage
     * numbering.
     */
    private List<View> views;
    private AdapterApplyOpenHistory adapter;
    /**
     * Given to the adapter when it is built and never reassigned. It is only changed in place with
     * clear and addAll, and each change is followed by notifyDataSetChanged.
     */
    private List<ModelApplyOpen> applyItems;

    private ViewPager vpPager;
    private TextView tvTab1, tvTab2;
    private ImageView ivIndicator;
    /**
     * Index of the selected page, 0 or 1. It starts at 0 and drives both the tab colours and the
     * lazy history load.
     */
    private int curPage;

    /**
     * True while a history request is in flight, and startRequest returns early while it is set.
     * The success-with-task, failure and exception callbacks clear it.
     */
    private boolean isRequestHistory;

    private ViewPagerUtil viewPagerUtil;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_apply_open);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();
        mNovel = (ModelNovel) getIntent().getSerializableExtra(BOOK);

        applyItems = new ArrayList<>();
        adapter = new AdapterApplyOpenHistory(applyItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        tvTab2 = (TextView) findViewById(R.id.tvTab2);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        // 页卡1
        View view = LayoutInflater.from(this).inflate(R.layout.yt_page_apply_sign_1, null);
        webView = (WebView) view.findViewById(R.id.webView);
        views.add(view);

        // 页卡3
        view = LayoutInflater.from(this).inflate(R.layout.yt_page_apply_sign_3, null);
        listView = (LoadMoreListView) view.findViewById(R.id.listView);
        views.add(view);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("申请所有人在书城可见");
        btnRight.setText("申请");
        btnRight.setVisibility(View.VISIBLE);
        setTextColor();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator
                .getLayoutParams();
        // There are two tabs, so the indicator is half the screen wide and onPageScrolled moves it
        // in half-screen steps.
        params.width = MethodsUtil.getScreenWidth() / 2;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

        // Empty-state text for the history list, shown when no application records come back.
        listView.getTvEmpty().setText("没有申请记录");
        listView.setEmptyViewEmpty();
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Reloads the whole history, because a successful startRequest replaces applyItems
                // rather than appending to it. It does nothing while a request is already running.
                startRequest();
            }
        });

        viewPagerUtil =
                new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                        int currentItem = position;
                        // Half the pixel offset plus half a screen for each whole page. With a
                        // 1080 px screen, position 0 scrolled 540 px gives 270 + 0 = 270. Position
                        // 1 at rest gives 0 + 1 * 1080 / 2 = 540, the left edge of the second tab.
                        int offset = positionOffsetPixels / 2 + currentItem
                                * MethodsUtil.getScreenWidth(mActivityFrame) / 2;
                        ivIndicator.setX(offset);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        curPage = position;
                        setTextColor();
                        // History is fetched only when page 1 becomes selected with an empty list.
                        // An empty server result leaves the list empty, so selecting page 1 again
                        // makes another request.
                        if (curPage == 1) {
                            if (applyItems.size() == 0) {
                                startRequest();
                            }
                        }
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

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only from the confirm button; the cancel button gets no
                // listener.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        "请仔细阅读审核标准是否满足审核条件，如不满足审核条件，被拒需要30天后才能再次申请。", "确定申请",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startSubmit();
                            }
                        }, "取消", null, true);

            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // The rules page runs with JavaScript and is loaded from the network rather than the
        // cache. Returning false from shouldOverrideUrlLoading keeps link navigation inside this
        // WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar on the rules page (views.get(0)) stays visible until the page
                // has finished loading.
                views.get(0).findViewById(R.id.progressBar1).setVisibility(View.GONE);
            }
        });
        webView.loadUrl("https://m.novelsite.example/pages/Html/openRule.html");

    }

    /**
     * Colours the selected tab; any curPage other than 0 or 1 leaves both colours unchanged.
     */
    private void setTextColor() {
        if (curPage == 0) {
            tvTab1.setTextColor(BusinessUtil.getSelectedColor());
            tvTab2.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvTab1.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTab2.setTextColor(BusinessUtil.getSelectedColor());
        }
    }

    private void startSubmit() {
        // Accounts that are not bound get the login prompt, and no request is sent.
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }

        showProgressDialog("正在发送数据...", null);
        HttpApplyOpen.runTask(mNovel.getPublishId(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result) {

                    }

                    @Override
                    public void responseSuccess(String result,
                                                HttpRequestBaseTask<String> requestTask) {
                        dismissProgressDialog();
                        // A null body still counts as success and is shown as a default
                        // confirmation text.
                        if (result == null) {
                            result = "提交申请成功";
                        }
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了", null,
                                true);

                        // After a successful submit the pager jumps to the history page and the
                        // list is reloaded so the new application appears. If selecting page 1
                        // already started a load, the startRequest call below returns early on
                        // isRequestHistory, so only one request runs.
                        vpPager.setCurrentItem(1);
                        applyItems.clear();
                        adapter.notifyDataSetChanged();
                        startRequest();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object obj) {
                        dismissProgressDialog();
                        // A dialog appears only when there is a message to show; otherwise the
                        // progress dialog is just dismissed.
                        if (failed != null && failed.getValue() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(),
                                    "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object obj) {
                        dismissProgressDialog();
                        if (e != null && e.getMessage() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(),
                                    "知道了", null, true);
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
        // The publish id is sent as a string here, while HttpApplyOpen receives it unconverted.
        HttpGetApplyOpenHistory.runTask("" + mNovel.getPublishId(),
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelApplyOpen>>() {
                    @Override
                    public void responseSuccess(List<ModelApplyOpen> result) {

                    }

                    @Override
                    public void responseSuccess(List<ModelApplyOpen> result,
                                                HttpRequestBaseTask<List<ModelApplyOpen>> requestTask) {
                        dismissProgressDialog();
                        // Each successful load replaces the whole list with the result; no offset
                        // or page number is sent.
                        applyItems.clear();
                        applyItems.addAll(result);
                        adapter.notifyDataSetChanged();
                        isRequestHistory = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object obj) {
                        dismissProgressDialog();
                        isRequestHistory = false;
                    }

                    @Override
                    public void responseException(Exception e, Object obj) {
                        dismissProgressDialog();
                        isRequestHistory = false;
                    }
                });
    }
}
