/*
 * Lets the user search players by keyword, shows the results in a paged load-more list, opens a
 * tapped player's profile unless the player is blacklisted, and sends invitations to join the
 * circle passed in the intent. The search state (pageIndex, keyword, isRequesting and the current
 * task) is shared by startSearch, searchPlayerList and the network callbacks. startSearch resets
 * that state, and each load-more call fetches the next page. Every callback compares its task with
 * the one stored in the field, so replies from earlier or cancelled requests are ignored. onResume
 * hides the banner ad for VIP users and otherwise reloads it at most once a minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerListForVite;
import com.soltenor.ytnovel.asynctask.HttpInviteJoinCircle;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSearchPlayerList;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelTopicBlackList;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

//邀请搜索功能
public class ActivitySearchPlayerForVite extends ActivityFrame
{
    /**
     * Comes from the CIRCLE intent extra and is null when none was supplied. The auto-open of an
     * exact match in responseSuccess only runs when it is null, while startViteRequest reads its
     * id and name.
     */
    private ModelCircle mCircle;
    /**
     * The same list instance backs the adapter, so it is changed only by clearing or appending,
     * followed by notifyDataSetChanged.
     */
    private List<ModelPlayer> mPlayers;
    private AdapterPlayerListForVite adapter;
    private LoadMoreListView listView;

    /**
     * Intent extra key under which the caller puts the serializable ModelCircle.
     */
    public static final String CIRCLE = "circle";
    private EditText etSearch;
    private Button btnSearch;
    private TextView tvSendGiftTop;
    private TextView tvFanTop;
    private TextView tvGiftTop;
    private TextView tvInviteCountTop;
    private TextView  tvInviteRewardTop;
    private TextView tvMg;


    @Override
    protected void setMyContentView()
    {
        setContentView(R.layout.yt_activity_search_player_list_for_vite);
    }

    @Override
    protected void initValues()
    {
        mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
        mPlayers = new ArrayList<>();
        // The adapter wraps mPlayers itself rather than a copy, so later appends to mPlayers show
        // up once the adapter is notified.
        adapter = new AdapterPlayerListForVite(mPlayers, mActivityFrame);
        adapter.setCircle(mCircle);
    }

    @Override
    protected void initViews()
    {
        listView = (LoadMoreListView) findViewById(R.id.listView);

        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        tvSendGiftTop = (TextView) findViewById(R.id.tvSendGiftTop);
        tvFanTop = (TextView) findViewById(R.id.tvFanTop);
        tvGiftTop = (TextView) findViewById(R.id.tvGiftTop);
        tvInviteCountTop = (TextView) findViewById(R.id.tvInviteCountTop);
        tvInviteRewardTop = (TextView) findViewById(R.id.tvInviteRewardTop);
        tvMg = (TextView) findViewById(R.id.tvMg);
    }


    @Override
    protected void setValuesForViews()
    {
        tvFanTop.setTextColor(BusinessUtil.getSelectedColor());
        tvSendGiftTop.setTextColor(BusinessUtil.getSelectedColor());
        tvGiftTop.setTextColor(BusinessUtil.getSelectedColor());
        tvInviteRewardTop.setTextColor(BusinessUtil.getSelectedColor());
        tvMg.setTextColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions at or past the data size, such as the load-more footer row, have no
                // player behind them and are ignored.
                if (position >= mPlayers.size())
                    return;
                ModelPlayer model = mPlayers.get(position);

                //判断是否为黑名单用户
                ModelTopicBlackList blackList = GlobalManager.getInstance().getBlacklist(model.getId());
                // Only a blacklist entry of type 0 blocks the profile. A null entry or any other
                // type goes on to request the player's info.
                if (blackList != null && blackList.getType() == 0)
                {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n"
                            + "TA在你的黑名单中， 无法查看主页\n", "知道了", null, true);
                    return;
                }
                else
                {
                    BusinessUtil.requestPlayerInfo(mActivityFrame, model.getId());
                }
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
        {
            @Override
            public void doLoadData()
            {
                // Fetches the next page with the stored keyword and pageIndex. The isRequesting
                // guard inside searchPlayerList drops this call while a load is still running.
                searchPlayerList();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the IME search action is handled and returns true. Any other action returns
                // false so the editor keeps its default behaviour.
                if (EditorInfo.IME_ACTION_SEARCH == actionId)
                {
                    //搜索逻辑
                    String search = etSearch.getText().toString().trim();
                    // The text is trimmed first, so input made only of spaces becomes length 0 and
                    // shows the toast instead of searching.
                    if (search.length() >= 1)
                    {
                        MethodsUtil.hideKeybord(mActivityFrame);
                        startSearch(search);
                    }
                    else
                    {
                        MethodsUtil.showToast("请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //搜索逻辑
                String search = etSearch.getText().toString().trim();
                // Same check as the keyboard search action, so the button and the IME key behave
                // the same way.
                if (search.length() >= 1)
                {
                    MethodsUtil.hideKeybord(mActivityFrame);
                    startSearch(search);
                }
                else
                {
                    MethodsUtil.showToast("请输入搜索关键字");
                }
            }
        });

        tvFanTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityFrame, ActivityPlayerListForFanTop.class);
                startActivity(intent);
            }
        });

        tvGiftTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityFrame, ActivityPlayerListForGiftTop.class);
                startActivity(intent);
            }
        });

        tvSendGiftTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityFrame,
                        ActivityPlayerListForSendGiftTop.class);
                startActivity(intent);
            }
        });

        tvInviteCountTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityFrame,
                        ActivityPlayerListForInviteCountTop.class);
                startActivity(intent);
            }
        });

        tvInviteRewardTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityFrame,
                        ActivityPlayerListForInviteRewardTop.class);
                startActivity(intent);
            }
        });

        tvMg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityFrame,
                        ActivityMgPlayerList.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tvWriteTop).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityFrame,
                        ActivityWriteDataTop.class);
                startActivity(intent);
            }
        });

        View llad = findViewById(R.id.llAd);
        // The height cap is 120 dp converted to pixels; for example, a density of 2.0 gives a
        // maximum of 240 px.
        MethodsUtil.setViewMaxHeight(llad,120.0f * MethodsUtil.getScreenDensity());
    }

    @Override
    protected void setAdapters()
    {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver()
    {
        // Loads the blacklist that the item click and the exact-match auto-open check through
        // GlobalManager.
        BusinessUtil.requestTopicBlackList();
    }

    /**
     * Zero-based index of the next page to fetch. It is reset by startSearch and advanced only
     * after a page loads successfully.
     */
    private int pageIndex;
    private String keyword;
    private HttpSearchPlayerList mHttpSearchPlayerList;
    /**
     * True while a page request is in flight. Each matching response path resets it, and
     * startSearch also forces it back to false.
     */
    private boolean isRequesting;

    private void searchPlayerList()
    {
        // Prevents overlapping page loads, for example when load-more fires again before the
        // previous page has arrived.
        if (isRequesting)
            return;

        isRequesting = true;
        listView.setEmptyViewPbLoading();

        // Must match the 20 used in responseSuccess to decide whether another page may exist.
        int pageSize = 20;

        // The task is stored so each callback can check it is still the current request. A reply
        // that belongs to an earlier search, replaced by startSearch, fails the identity check and
        // is dropped.
        mHttpSearchPlayerList = HttpSearchPlayerList.runTask(pageIndex, pageSize, keyword,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>()
                {

                    @Override
                    public void responseSuccess(List<ModelPlayer> values, HttpRequestBaseTask<List<ModelPlayer>> task)
                    {
                        if (!isFinishing() && mHttpSearchPlayerList == task)
                        {
                            listView.setVisibility(View.VISIBLE);
                            // A full page of 20 suggests more results, so the load-more footer is
                            // shown; a page of 7 removes it. If the total is exactly 20, the next
                            // load returns 0 players and removes the footer then.
                            if (values.size() >= 20)
                            {
                                listView.addFooterLoadMore();
                            }
                            else
                            {
                                listView.removeFooterLoadMore();
                            }

                            mPlayers.addAll(values);
                            adapter.notifyDataSetChanged();
                            // Incremented only on success, so a failed load retries the same page.
                            pageIndex++;
                            listView.setEmptyViewEmpty();
                            isRequesting = false;

                            // Outside invite mode, when the whole result is a single player whose
                            // yueting number equals the keyword (for example keyword "12345" and
                            // one player numbered "12345"), that player's profile opens directly.
                            // The keyword is the search text, not null, when a search is made.
                            if (mCircle == null && mPlayers.size() == 1 &&
                                    mPlayers.get(0).getYuetingNumber().equals(keyword))
                            {
                                ModelPlayer model = mPlayers.get(0);

                                //判断是否为黑名单用户
                                ModelTopicBlackList blackList = GlobalManager.getInstance().getBlacklist(model.getId());
                                if (blackList != null && blackList.getType() == 0)
                                {
                                    // Returning here also skips the server prompt dialog below.
                                    return;
                                }
                                else
                                {
                                    BusinessUtil.requestPlayerInfo(mActivityFrame, model.getId());
                                }
                            }
                            // The prompt text attached to the search task is shown in a dialog
                            // only when it is non-empty.
                            String prompt = mHttpSearchPlayerList.getPrompt();
                            if (prompt.length() > 0)
                            {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prompt,
                                        "知道了", null, true);
                            }
                        }
                    }

                    // The overload without a task is left empty; results are handled by the
                    // task-aware overload above.
                    @Override
                    public void responseSuccess(List<ModelPlayer> values)
                    {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed,
                            Object task)
                    {
                        if (!isFinishing() && mHttpSearchPlayerList == task)
                        {
                            // On failure the empty view switches to its refresh state and the flag
                            // is cleared, so the same pageIndex can be requested again.
                            listView.setEmptyViewRefresh();
                            listView.showRefresh();
                            isRequesting = false;
                        }
                    }

                    @Override
                    public void responseException(Exception exception,
                            Object task)
                    {
                        if (!isFinishing() && mHttpSearchPlayerList == task)
                        {
                            listView.setEmptyViewRefresh();
                            listView.showRefresh();
                            isRequesting = false;
                        }
                    }
                });
    }

    private void startSearch(String search)
    {
        // Starting a new search resets paging to the first page and stores the keyword that later
        // load-more calls reuse.
        pageIndex = 0;
        keyword = search;
        // Cleared so that a request still running from the previous keyword does not block the new
        // search. The old task's reply is then ignored, because the field now holds the new task.
        isRequesting = false;
        // Old results are removed and shown as gone before the new first page is requested.
        mPlayers.clear();
        adapter.notifyDataSetChanged();
        searchPlayerList();
    }

    private HttpInviteJoinCircle mHttpInviteJoinCircle;

    /**
     * Sends an invitation for the given player to join mCircle, using the circle's id and name and
     * the player's id, behind a cancelable progress dialog.
     */
    public void startViteRequest(final ModelPlayer player)
    {
        showProgressDialog("正在发送请求...",
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Clearing the reference on cancel makes any later reply fail the task
                        // check, so no dialog appears after the user has backed out.
                        mHttpInviteJoinCircle = null;
                    }
                });
        mHttpInviteJoinCircle = HttpInviteJoinCircle.runTask(
                mCircle.getId(),
                player.getId(),
                mCircle.getName(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>()
                {
                    @Override
                    public void responseSuccess(String values, HttpRequestBaseTask<String> task)
                    {
                        if (!isFinishing() && mHttpInviteJoinCircle == task)
                        {
                            dismissProgressDialog();
                            // Concatenating with "" turns a null reply into the text "null"
                            // instead of passing null to the dialog.
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", values
                                    + "", "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseSuccess(String values)
                    {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed,
                            Object task)
                    {
                        if (!isFinishing() && mHttpInviteJoinCircle == task)
                        {
                            dismissProgressDialog();

                            // The dialog appears only when the failure carries a non-empty
                            // message; otherwise the progress dialog just closes without feedback.
                            if (failed != null && failed.getValue() != null
                                    && failed.getValue().length() > 0)
                            {
                                DialogUtil.showOneButtonDialog(mActivityFrame,
                                        "提示", failed.getValue(), "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseException(Exception exception,
                            Object task)
                    {
                        if (!isFinishing() && mHttpInviteJoinCircle == task)
                        {
                            dismissProgressDialog();
                            try
                            {
                                if (exception != null)
                                {
                                    // The message names the exception's class, giving at least a
                                    // hint of the failure type.
                                    String mesage = "邀请失败," + exception.getClass();
                                    DialogUtil
                                            .showOneButtonDialog(
                                                    mActivityFrame,
                                                    "提示",
                                                    mesage,
                                                    "知道了",
                                                    null,
                                                    true);
                                }
                            }
                            catch (Exception e)
                            {
                                exception.printStackTrace();
                            }
                        }
                    }
                });
    }

    //广告
    private long lastBannerAdTime;

    @Override
    public void onResume()
    {
        super.onResume();
        // VIP users get the ad container emptied and hidden, and the method returns before any ad
        // is loaded.
        if (AccountManager.getInstance().getUserInfo() != null
                && AccountManager.getInstance().getUserInfo().isVip())
        {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
            return;
        }

        // Ads refresh at most once every 60 000 ms. Because lastBannerAdTime starts at 0, the
        // first resume always loads; a resume 30 s later keeps the current ad.
        if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000)
        {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);
            llAd.removeAllViews();
            // The timestamp is updated only when doShow reports exactly one ad shown, so a failed
            // show tries again on the next resume.
            int count = FlowReaderAdManager.getInstance().doShow(llAd);
            if (count == 1)
                lastBannerAdTime = System.currentTimeMillis();
        }
    }
}
