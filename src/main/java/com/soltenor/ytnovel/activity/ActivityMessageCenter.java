/*
 * Runs the message center screen as four pages in a ViewPager: personal messages, IM
 * conversations, system messages and notices. The personal, system and notice pages fetch 20-item
 * pages from the server through HttpGet* tasks. Each keeps a page index and an in-flight flag, and
 * a pull-down refresh resets the index to 0 so the next result replaces the list. The IM page
 * reads up to 200 conversations at a time from the local conversation DAO on a background thread
 * and hands them to handleMyMessage through mHandler. Push intents, chat callbacks from
 * UserManager and curPage decide which page reloads. The setup hooks depend on order: initValues
 * creates the lists and adapters, initViews fills views, and setListeners and setAdapters use
 * both.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterMessageImMsg;
import com.soltenor.ytnovel.adapter.AdapterMessagePrivate;
import com.soltenor.ytnovel.adapter.AdapterMessageSystem;
import com.soltenor.ytnovel.adapter.AdapterSelectSystemMsgTitleList;
import com.soltenor.ytnovel.asynctask.HttpDeleteAllMsg;
import com.soltenor.ytnovel.asynctask.HttpDeletePrivateMsg;
import com.soltenor.ytnovel.asynctask.HttpDeleteSystemMsg;
import com.soltenor.ytnovel.asynctask.HttpGetMessageNoticeList;
import com.soltenor.ytnovel.asynctask.HttpGetMessagePrivateList;
import com.soltenor.ytnovel.asynctask.HttpGetMessageSystemList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioCommentReply;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.chat.EMConversation;
import com.soltenor.ytnovel.chat.EMConversationDao;
import com.soltenor.ytnovel.chat.EMGroupChatMessage;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelMessagePrivate;
import com.soltenor.ytnovel.model.ModelMessageSystem;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.push.ModelPushMessage;
import com.soltenor.ytnovel.readsns.ActivityReplyRSTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;
import com.soltenor.ytnovel.writesns.ActivityReplyWSTopic;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.List;

/*
 * 消息中心界面
 */
public class ActivityMessageCenter extends ActivityFrame implements UserManager.OnSendMsgListener {

    /**
     * Created in setListeners; it binds vpPager to the four inflated pages and receives the
     * page-change callbacks that drive curPage.
     */
    private ViewPagerUtil viewPagerUtil;

    /**
     * Pages in the order 0 = personal, 1 = IM, 2 = system, 3 = notice. curPage, the tab clicks and
     * the push routing all use these indices.
     */
    private List<View> views;

    private ViewPager vpPager;

    private TextView tvPrivate;

    private TextView tvImMsg;

    private TextView tvSystem;

    private TextView tvNotice;

    /**
     * Filter sent with system message requests. null means no filter, and startSystemRequest turns
     * the "全部通知" (all) entry back into null.
     */
    private String curSystemMsgTitle;

    /**
     * Filter choices for the system page. Entry 0 is the unfiltered choice, and the chosen string
     * itself is sent as the filter.
     */
    private ArrayList<String> mSystemMsgTitles;

    /**
     * Position in mSystemMsgTitles of the last chosen filter; the filter dialog scrolls its list
     * to it.
     */
    private int curSystemMsgTitleIndex;

    private ImageView ivIndicator;

    private Button btnServerIm;

    /**
     * Divider images that are shown only on the IM page (both) and on the system page (ivTopLine
     * only).
     */
    private ImageView ivTopLine, ivTopLine1;

    private Button btnClear;

    /**
     * Red-dot badges for each tab. setUnReadVisibility syncs them with GlobalManager's new-message
     * flags.
     */
    private ImageView ivUnreadSystem, ivUnreadPrivate, ivUnreadImMsg, ivUnreadNotice;

    private PullToRefreshView mPrivatePullToRefreshView;

    private LoadMoreListView mPrivateListView;

    private AdapterMessagePrivate mPrivateAdapter;

    /**
     * Same list instance the private adapter holds. It is changed in place and followed by
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private List<ModelMessagePrivate> mPrivateMsgs;

    private LoadMoreListView mImMsgListView;

    private AdapterMessageImMsg mImMsgAdapter;

    /**
     * Conversations in load order. The last element is the cursor loadImMsgs passes to the DAO to
     * fetch the next batch.
     */
    private List<EMConversation> mImMsgs;

    private PullToRefreshView mSystemPullToRefreshView;

    private LoadMoreListView mSystemListView;

    private AdapterMessageSystem mSystemAdapter;

    private List<ModelMessageSystem> mSystemMsgs;

    private PullToRefreshView mNoticePullToRefreshView;

    private LoadMoreListView mNoticeListView;

    private AdapterMessageSystem mNoticeAdapter;

    private List<ModelMessageSystem> mNoticeMsgs;

    /**
     * Zero-based page number for the next personal request. At 0, a successful response clears the
     * list first; each success then advances it by one, and a failure leaves it unchanged so the
     * same page is retried.
     */
    private int mPrivateIndex;

    private int mSystemIndex;

    private int mNoticeIndex;

    /**
     * Set when a request starts and cleared on success, failure or exception. While it is set,
     * both a new request and a refresh's index reset are skipped.
     */
    private boolean isPrivateRequesting;

    private boolean isSystemRequesting;

    private boolean isNoticeRequesting;

    private boolean isImMsgRequesting;

    /**
     * First visible IM row saved by gotoChatDetail before opening a chat. The next IM load scrolls
     * back to it once and then resets it to 0.
     */
    private int mImFirstVisiblePosition;

    /**
     * The what code of the message that carries a loaded conversation list from the loading thread
     * to handleMyMessage.
     */
    public static final int HANDLE_MESSAGE_LOAD_CONVERSATION_OVER = 4387;

    /**
     * Set by checkPushMsg before switching pages. It makes the next onPageSelected for page 0, 2
     * or 3 refresh even when that list already has items, and that branch clears it. Page 1 never
     * reads or clears it.
     */
    private boolean forceUpdate; //强制更新标志

    /**
     * Index of the selected page (0 to 3), updated only in onPageSelected. It starts at 0,
     * matching the personal page loaded in initOver.
     */
    private int curPage; //当前位于哪个页面

    /**
     * Latest delete-all task. Its callbacks act only while the task is still this reference, so
     * nulling it on cancel makes late results be ignored.
     */
    private HttpDeleteAllMsg mHttpDeleteAllMsg;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_message_center);
    }

    @Override
    protected void initValues() {
        // Each adapter is built around the list it displays, so the lists below are shared with
        // the adapters for the life of the screen.
        views = new ArrayList<>();
        mPrivateMsgs = new ArrayList<>();
        mPrivateAdapter = new AdapterMessagePrivate(mPrivateMsgs, mActivityFrame);
        mImMsgs = new ArrayList<>();
        mImMsgAdapter = new AdapterMessageImMsg(mImMsgs, mActivityFrame);
        mSystemMsgs = new ArrayList<>();
        mSystemAdapter = new AdapterMessageSystem(mSystemMsgs, mActivityFrame);
        mNoticeMsgs = new ArrayList<>();
        mNoticeAdapter = new AdapterMessageSystem(mNoticeMsgs, mActivityFrame);
        mSystemMsgTitles = new ArrayList<>();
        // The first title means "all notifications" and stands for no filter; the rest are
        // category names sent verbatim as the filter value.
        mSystemMsgTitles.add("全部通知");
        mSystemMsgTitles.add("关注通知");
        mSystemMsgTitles.add("被邀请回答问题");
        mSystemMsgTitles.add("申请加入圈子");
        mSystemMsgTitles.add("邀请加入圈子");
        mSystemMsgTitles.add("小说打赏通知");
        mSystemMsgTitles.add("收到礼物通知");
        mSystemMsgTitles.add("小说下架通知");
        mSystemMsgTitles.add("稿费发放通知");
        mSystemMsgTitles.add("稿费统计通知");
        mSystemMsgTitles.add("签约申请结果通知");
        mSystemMsgTitles.add("小说正式签约通知");
        mSystemMsgTitles.add("申请加入圈子结果通知");
        mSystemMsgTitles.add("邀请加入圈子结果通知");
        mSystemMsgTitles.add("圈子移除通知");
        mSystemMsgTitles.add("完结基金发放通知");
    }

    @Override
    protected void initViews() {
        ivTopLine = (ImageView) findViewById(R.id.ivTopLine);
        ivTopLine1 = (ImageView) findViewById(R.id.ivTopLine1);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnServerIm = (Button) findViewById(R.id.btnServerIm);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tvPrivate = (TextView) findViewById(R.id.tvPrivate);
        tvImMsg = (TextView) findViewById(R.id.tvImMsg);
        tvSystem = (TextView) findViewById(R.id.tvSystem);
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);
        ivUnreadSystem = (ImageView) findViewById(R.id.ivUnreadSystem);
        ivUnreadPrivate = (ImageView) findViewById(R.id.ivUnreadPrivate);
        ivUnreadImMsg = (ImageView) findViewById(R.id.ivUnreadImMsg);
        ivUnreadNotice = (ImageView) findViewById(R.id.ivUnreadNotice);

        // The personal, system and notice pages inflate the same layout separately, so each gets
        // its own list and refresh view. Pull-up loading is turned off because paging comes from
        // the list's load-more footer through doLoadData.
        View view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_message_list, null);
        mPrivateListView = (LoadMoreListView) view.findViewById(R.id.listView);
        mPrivatePullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullRefreshView);
        mPrivatePullToRefreshView.setNeedPullHighLoadMore(false);
        mPrivatePullToRefreshView.setNeedPullDownUpdate(true);
        // The order of these views.add calls fixes the page indices used everywhere else.
        views.add(view);

        // The IM page has no pull-to-refresh view. It reloads on page selection, onResume,
        // incoming or withdrawn messages and the mark-read button.
        View view1 = LayoutInflater.from(this).inflate(R.layout.yt_page_my_im_msg_list, null);
        mImMsgListView = (LoadMoreListView) view1.findViewById(R.id.listView);
        views.add(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.yt_page_my_message_list, null);
        mSystemListView = (LoadMoreListView) view2.findViewById(R.id.listView);
        mSystemPullToRefreshView = (PullToRefreshView) view2.findViewById(R.id.pullRefreshView);
        mSystemPullToRefreshView.setNeedPullHighLoadMore(false);
        mSystemPullToRefreshView.setNeedPullDownUpdate(true);
        views.add(view2);

        View view3 = LayoutInflater.from(this).inflate(R.layout.yt_page_my_message_list, null);
        mNoticeListView = (LoadMoreListView) view3.findViewById(R.id.listView);
        mNoticePullToRefreshView = (PullToRefreshView) view3.findViewById(R.id.pullRefreshView);
        mNoticePullToRefreshView.setNeedPullHighLoadMore(false);
        mNoticePullToRefreshView.setNeedPullDownUpdate(true);
        views.add(view3);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("消息");
        mPrivateListView.getTvEmpty().setText("还没有消息");

        setTextColor();

        mPrivateListView.getTvEmpty().setText("没有个人消息");

        // If UserManager recorded a login failure, its text becomes the IM page's empty message,
        // so the empty list explains why no conversations appear.
        if (UserManager.getInstance().getLoginFailedMsg() != null) {
            mImMsgListView.getTvEmpty().setText(UserManager.getInstance().getLoginFailedMsg());
        } else {
            mImMsgListView.getTvEmpty().setText("没有私信");
        }

        mSystemListView.getTvEmpty().setText("没有系统消息");
        mImMsgListView.setEmptyViewEmpty();

        // Indicator width is a quarter of the screen, one slot per tab. For example, a 1080 px
        // screen gives 270 px, and onPageScrolled slides it by the same quarter scale.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        params.width = MethodsUtil.getScreenWidth() / 4;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

        setUnReadVisibility();
    }

    /**
     * Mirrors the four GlobalManager new-message flags onto the tab badges. A successful
     * first-page request resets the matching flag to 0, so the next call hides that dot.
     */
    private void setUnReadVisibility() {
        if (GlobalManager.getInstance().isHasNewPrivateMessage()) {
            ivUnreadPrivate.setVisibility(View.VISIBLE);
        } else {
            ivUnreadPrivate.setVisibility(View.GONE);
        }

        if (GlobalManager.getInstance().isHasNewImMessage()) {
            ivUnreadImMsg.setVisibility(View.VISIBLE);
        } else {
            ivUnreadImMsg.setVisibility(View.GONE);
        }

        if (GlobalManager.getInstance().isHasNewSystemMessage()) {
            ivUnreadSystem.setVisibility(View.VISIBLE);
        } else {
            ivUnreadSystem.setVisibility(View.GONE);
        }

        if (GlobalManager.getInstance().isHasNewNoticeMessage()) {
            ivUnreadNotice.setVisibility(View.VISIBLE);
        } else {
            ivUnreadNotice.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        // All per-page toolbar state (buttons, dividers, badge colours) is set in onPageSelected,
        // so tab clicks and push routing only need to change the current item.
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator a quarter of the scroll offset plus a quarter-screen per
                // page. For example, width 1080, position 1 and offset 540 px give 135 + 270 =
                // 405.
                int x = positionOffsetPixels / 4 + MethodsUtil.getScreenWidth(mActivityFrame) * position / 4;
                ivIndicator.setX(x);
            }

            @Override
            public void onPageSelected(int position) {
                // curPage is set before setTextColor, which reads it to pick the highlighted tab.
                curPage = position;
                setTextColor();

                if (position == 0) {
                    btnClear.setVisibility(View.VISIBLE);
                    btnServerIm.setVisibility(View.GONE);
                    btnRight.setVisibility(View.GONE);
                    ivTopLine.setVisibility(View.GONE);
                    ivTopLine1.setVisibility(View.GONE);

                    // Loads the personal page only when it is empty or a push forced it. The
                    // pull-down goes through the header refresh listener, which resets the index
                    // to 0.
                    if (mPrivateMsgs.size() == 0 || forceUpdate) {
                        mPrivatePullToRefreshView.simulatePullDown();
                        forceUpdate = false;
                    }
                } else if (position == 1) {
                    btnClear.setVisibility(View.VISIBLE);
                    btnServerIm.setVisibility(View.VISIBLE);
                    ivTopLine.setVisibility(View.VISIBLE);
                    ivTopLine1.setVisibility(View.VISIBLE);

                    btnRight.setVisibility(View.VISIBLE);
                    // The button's text doubles as its mode: its click handler marks all IM
                    // messages as read only while the text is exactly this string.
                    btnRight.setText("标记已读");

                    // shoudReloadImConversation starts true, so the first visit to the IM page
                    // loads it. onMessageReceived sets it again when a message arrives while
                    // another page is shown.
                    if (shoudReloadImConversation) {
                        shoudReloadImConversation = false;
                        loadImMsgs(true);
                    }
                } else if (position == 2) {
                    btnClear.setVisibility(View.VISIBLE);
                    btnServerIm.setVisibility(View.GONE);
                    ivTopLine.setVisibility(View.VISIBLE);
                    ivTopLine1.setVisibility(View.GONE);

                    btnRight.setVisibility(View.VISIBLE);
                    // After a filter is picked, the label becomes the chosen title without "通知",
                    // and the click handler still opens the filter dialog because the text is not
                    // the mark-read string.
                    btnRight.setText("分类筛选");

                    if (mSystemMsgs.size() == 0 || forceUpdate) {
                        mSystemPullToRefreshView.simulatePullDown();
                        forceUpdate = false;
                    }
                } else if (position == 3) {
                    // The notice page hides the clear button; btnClear's handler has no case for
                    // page 3.
                    btnRight.setVisibility(View.GONE);
                    ivTopLine.setVisibility(View.GONE);
                    ivTopLine1.setVisibility(View.GONE);
                    btnClear.setVisibility(View.GONE);
                    btnServerIm.setVisibility(View.GONE);

                    if (mNoticeMsgs.size() == 0 || forceUpdate) {
                        mNoticePullToRefreshView.simulatePullDown();
                        forceUpdate = false;
                    }
                }

                setUnReadVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPrivateListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the list size, such as the load-more footer row, are not
                // messages. Returning false leaves the long press unhandled.
                if (position >= mPrivateMsgs.size()) {
                    return false;
                }

                final ModelMessagePrivate mmp = mPrivateMsgs.get(position);
                deletePrivateMsg(mmp);
                return true;
            }
        });

        mSystemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mSystemMsgs.size()) {
                    return false;
                }

                final ModelMessageSystem system = mSystemMsgs.get(position);
                deleteSystemMsg(system);
                return true;
            }
        });

        mPrivateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mPrivateMsgs.size()) {
                    return;
                }

                ModelMessagePrivate mmp = mPrivateMsgs.get(position);
                // The message type picks the reply screen. Types 0 and 1 open a book comment with
                // a ModelBook holding only the book id, 2 to 5 open topic screens by topic id, and
                // 6 and 7 open an audio comment. Any other type does nothing.
                if (mmp.getType() == 0 || mmp.getType() == 1) {
                    ModelBook book = new ModelBook();
                    book.setBookId(mmp.getBookId());
                    Intent intent = new Intent(mActivityFrame, ActivityReplyComment.class);
                    intent.putExtra("book", book);
                    intent.putExtra("commentId", mmp.getCommentId());
                    startActivity(intent);
                } else if (mmp.getType() == 2) {
                    Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
                    intent.putExtra("topicId", mmp.getTopicId());
                    startActivity(intent);
                } else if (mmp.getType() == 3) {
                    Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
                    intent.putExtra("topicId", mmp.getTopicId());
                    startActivity(intent);
                } else if (mmp.getType() == 4) {
                    Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
                    intent.putExtra("topicId", mmp.getTopicId());
                    startActivity(intent);
                } else if (mmp.getType() == 5) {
                    Intent intent = new Intent(mActivityFrame, ActivityReplyRSTopic.class);
                    intent.putExtra("topicId", mmp.getTopicId());
                    startActivity(intent);
                } else if (mmp.getType() == 6 || mmp.getType() == 7) {
                    ModelAudioBook book = new ModelAudioBook();
                    book.setId(mmp.getBookId());
                    Intent intent = new Intent(mActivityFrame, ActivityAudioCommentReply.class);
                    intent.putExtra("commentId", mmp.getCommentId());
                    intent.putExtra("book", book);
                    startActivity(intent);
                }
            }
        });

        mPrivateListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // mPrivateIndex already points past the last loaded page, so this fetches the next
                // 20 and appends them.
                startPrivateRequest();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        mImMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the chat normally; the quickReply flag is passed through as false.
                gotoChatDetail(false, position);
            }
        });

        mImMsgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the other lists, a long press on a footer row is still consumed.
                if (position >= mImMsgs.size()) {
                    return true;
                }

                final EMConversation conversation = mImMsgs.get(position);
                showImMoreOp(conversation);
                return true;
            }
        });

        mImMsgListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // false continues from the last loaded conversation instead of starting over.
                loadImMsgs(false);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        mPrivatePullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // If the index were reset while a request is running, that request's success would
                // see index 0 and clear the list, leaving it showing a later page as if it were
                // the first. The refresh is therefore dropped.
                if (isPrivateRequesting) return;
                mPrivateIndex = 0;
                startPrivateRequest();
            }
        });

        mSystemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mSystemMsgs.size()) {
                    return;
                }

                ModelMessageSystem system = mSystemMsgs.get(position);
                // The whole system message is passed to the detail screen as the "message" extra;
                // no separate lookup by id happens here.
                Intent intent = new Intent(mActivityFrame, ActivityMessageSystemDetail.class);
                intent.putExtra("message", system);
                startActivity(intent);
            }
        });

        mSystemListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                startSystemRequest();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        mSystemPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isSystemRequesting) return;
                mSystemIndex = 0;
                startSystemRequest();
            }
        });

        mNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mNoticeMsgs.size()) {
                    return;
                }

                ModelMessageSystem system = mNoticeMsgs.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityMessageSystemDetail.class);
                intent.putExtra("message", system);
                startActivity(intent);
            }
        });

        mNoticeListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                startNoticeRequest();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        mNoticePullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isNoticeRequesting) return;
                mNoticeIndex = 0;
                startNoticeRequest();
            }
        });

        findViewById(R.id.rlPrivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(0);
            }
        });

        findViewById(R.id.rlImMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(1);
            }
        });

        findViewById(R.id.rlSystem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(2);
            }
        });

        findViewById(R.id.rlNotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(3);
            }
        });

        btnServerIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, ActivityServerImConversation.class);
                startActivity(intent);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the unread counts of every conversation for the current account in the
                // DAO, then reloads from the start so the adapter shows the new counts.
                if (btnRight.getText().toString().equals("标记已读")) {
                    String account = UserManager.getInstance().getAccount();
                    UserManager.getInstance().getConversationDao().clearUnReadMsgCount(account);
                    loadImMsgs(true);
                    ivUnreadImMsg.setVisibility(View.GONE);
                } else {
                    showSelectSystemMsgTitleDialog();
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing depends on the page. Page 0 asks the server to delete all personal
                // messages (type 1), page 1 deletes IM history locally, and page 2 asks the server
                // to delete all system messages (type 2). An empty list returns before any dialog
                // appears.
                if (curPage == 0) {
                    if (mPrivateMsgs.size() == 0) {
                        return;
                    }

                    DialogUtil.showTwoButtonDialog(mActivityFrame,
                            "提示",
                            "\n你确定要清空所有个人消息吗?\n",
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteAllMsg(1);
                                }
                            }, "取消",
                            null,
                            true);
                } else if (curPage == 1) {
                    if (mImMsgs.size() == 0) {
                        return;
                    }

                    DialogUtil.showTwoButtonDialog(mActivityFrame,
                            "提示",
                            "\n你确定要删除和所有人的私信聊天记录吗?\n",
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteAllImMsgs();
                                }
                            }, "取消",
                            null,
                            true);
                } else if (curPage == 2) {
                    if (mSystemMsgs.size() == 0) {
                        return;
                    }

                    DialogUtil.showTwoButtonDialog(mActivityFrame,
                            "提示",
                            "\n你确定要清空所有系统消息吗?\n",
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteAllMsg(2);
                                }
                            }, "取消",
                            null,
                            true);
                }
            }
        });

        // Registers for chat callbacks; onDestroy removes it, and both calls must stay paired so
        // UserManager does not keep calling a destroyed screen.
        UserManager.getInstance().getOnSendMsgListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        mPrivateListView.setAdapter(mPrivateAdapter);
        mImMsgListView.setAdapter(mImMsgAdapter);
        mSystemListView.setAdapter(mSystemAdapter);
        mNoticeListView.setAdapter(mNoticeAdapter);
    }

    @Override
    protected void initOver() {
        // The first page is loaded by simulating a pull-down, which runs the personal refresh
        // listener with index 0.
        mPrivatePullToRefreshView.simulatePullDown();
        BusinessUtil.requestTopicBlackList();

        // The long-press-to-delete hint is counted in preferences. Stored counts 0 to 4 each show
        // it once and store the next value, so it appears on at most five visits.
        int count = PreferencesUtil.getInstance(mActivityFrame).getInt("showDeleteMsgPromptCount");
        if (count < 5) {
            PreferencesUtil.getInstance(mActivityFrame).putInt("showDeleteMsgPromptCount", ++count);
            MethodsUtil.showToast("长按消息可以删除消息");
        }

        // The push intent that started the screen is inspected 100 ms later on mHandler instead of
        // during setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPushMsg(getIntent());
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the IM page is showing, returning to the screen, for example from a chat, reloads
        // the conversations. handleMyMessage then restores the saved scroll position.
        if (curPage == 1) {
            loadImMsgs(true);
        }
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance().getOnSendMsgListeners().remove(this);
        super.onDestroy();
    }

    /**
     * The tab for curPage gets the selected colour and the other three get un_selected_color; a
     * value outside 0 to 3 leaves the colours unchanged.
     */
    private void setTextColor() {
        if (curPage == 2) {
            tvSystem.setTextColor(BusinessUtil.getSelectedColor());
            tvPrivate.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNotice.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvImMsg.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 0) {
            tvSystem.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvImMsg.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvPrivate.setTextColor(BusinessUtil.getSelectedColor());
            tvNotice.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 3) {
            tvSystem.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNotice.setTextColor(BusinessUtil.getSelectedColor());
            tvPrivate.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvImMsg.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvSystem.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNotice.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvImMsg.setTextColor(BusinessUtil.getSelectedColor());
            tvPrivate.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }

    private void startPrivateRequest() {
        // Only one personal request runs at a time; load-more and refresh calls made during it are
        // dropped.
        if (isPrivateRequesting) {
            return;
        }

        isPrivateRequesting = true;
        // The empty view is hidden while loading so an empty list does not say "no messages"
        // before the result arrives.
        mPrivateListView.setEmptyViewNone();
        HttpGetMessagePrivateList
                .runTask(
                        mPrivateIndex,
                        20,
                        new HttpRequestBaseTask.OnHttpRequestListener<List<ModelMessagePrivate>>() {
                            @Override
                            public void responseSuccess(List<ModelMessagePrivate> result, HttpRequestBaseTask<List<ModelMessagePrivate>> task) {
                                mPrivateListView.setVisibility(View.VISIBLE);

                                // A full page of 20 means more may exist, so the load-more footer
                                // is shown. For example, 20 results keep the footer and 13 remove
                                // it. The check uses the size before black-list filtering.
                                if (result.size() >= 20) {
                                    mPrivateListView.addFooterLoadMore();
                                } else {
                                    mPrivateListView.removeFooterLoadMore();
                                }

                                // Index 0 means a fresh load, so the old items are dropped and the
                                // personal new-message flag is cleared.
                                if (mPrivateIndex == 0) {
                                    mPrivateMsgs.clear();
                                    GlobalManager.getInstance().setHasNewPrivateMessage(0);
                                }

                                // The page is passed through GlobalManager's black-list filter
                                // before it is appended to the shared list.
                                GlobalManager.getInstance().filterBlackListMessage(result);
                                mPrivateMsgs.addAll(result);
                                mPrivateAdapter.notifyDataSetChanged();
                                // The index advances only on success, so the next doLoadData asks
                                // for the following page.
                                mPrivateIndex++;
                                mPrivateListView.setEmptyViewEmpty();
                                mPrivatePullToRefreshView.onHeaderRefreshComplete();
                                isPrivateRequesting = false;
                            }

                            @Override
                            public void responseFailed(ModelHttpFailed failed, Object tag) {
                                // On failure or exception the list shows its refresh state. The
                                // index is left alone, so a retry repeats the same page, and the
                                // in-flight flag is cleared so a retry can start.
                                mPrivateListView.showRefresh();
                                mPrivateListView.setEmptyViewRefresh();
                                mPrivatePullToRefreshView.onHeaderRefreshComplete();
                                isPrivateRequesting = false;
                            }

                            @Override
                            public void responseException(Exception e, Object tag) {
                                mPrivateListView.showRefresh();
                                mPrivateListView.setEmptyViewRefresh();
                                mPrivatePullToRefreshView.onHeaderRefreshComplete();
                                isPrivateRequesting = false;
                            }

                            // This listener handles results through the overload that also
                            // receives the task; this one-argument overload is left empty.
                            @Override
                            public void responseSuccess(List<ModelMessagePrivate> result) {

                            }
                        });
    }

    /**
     * Same paging scheme as startPrivateRequest (20 per page, index reset to 0 on refresh, footer
     * when a page is full), without black-list filtering, for the notice page.
     */
    private void startNoticeRequest() {
        if (isNoticeRequesting) {
            return;
        }

        isNoticeRequesting = true;
        mNoticeListView.setEmptyViewNone();
        HttpGetMessageNoticeList
                .runTask(
                        mNoticeIndex,
                        20,
                        new HttpRequestBaseTask.OnHttpRequestListener<List<ModelMessageSystem>>() {
                            @Override
                            public void responseSuccess(List<ModelMessageSystem> result, HttpRequestBaseTask<List<ModelMessageSystem>> task) {
                                mNoticeListView.setVisibility(View.VISIBLE);

                                if (result.size() >= 20) {
                                    mNoticeListView.addFooterLoadMore();
                                } else {
                                    mNoticeListView.removeFooterLoadMore();
                                }

                                // A fresh notice load clears the list and resets the notice
                                // new-message flag.
                                if (mNoticeIndex == 0) {
                                    mNoticeMsgs.clear();
                                    GlobalManager.getInstance().setHasNewNoticeMessage(0);
                                }

                                mNoticeMsgs.addAll(result);
                                mNoticeAdapter.notifyDataSetChanged();
                                mNoticeIndex++;
                                mNoticeListView.setEmptyViewEmpty();
                                mNoticePullToRefreshView.onHeaderRefreshComplete();
                                isNoticeRequesting = false;
                            }

                            @Override
                            public void responseFailed(ModelHttpFailed failed, Object tag) {
                                mNoticeListView.showRefresh();
                                mNoticeListView.setEmptyViewRefresh();
                                mNoticePullToRefreshView.onHeaderRefreshComplete();
                                isNoticeRequesting = false;
                            }

                            @Override
                            public void responseException(Exception e, Object tag) {
                                mNoticeListView.showRefresh();
                                mNoticeListView.setEmptyViewRefresh();
                                mNoticePullToRefreshView.onHeaderRefreshComplete();
                                isNoticeRequesting = false;
                            }

                            @Override
                            public void responseSuccess(List<ModelMessageSystem> result) {

                            }
                        });
    }

    /**
     * Same paging scheme as the other server lists, with the chosen filter title added to the
     * request.
     */
    private void startSystemRequest() {
        if (isSystemRequesting) {
            return;
        }

        isSystemRequesting = true;
        mSystemListView.setEmptyViewNone();

        // The "all" entry is stored as null so the request carries no filter. The filter dialog
        // then treats null as "all" too.
        if (curSystemMsgTitle != null && curSystemMsgTitle.equals("全部通知")) {
            curSystemMsgTitle = null;
        }

        HttpGetMessageSystemList
                .runTask(
                        curSystemMsgTitle,
                        mSystemIndex,
                        20,
                        new HttpRequestBaseTask.OnHttpRequestListener<List<ModelMessageSystem>>() {
                            @Override
                            public void responseSuccess(List<ModelMessageSystem> result, HttpRequestBaseTask<List<ModelMessageSystem>> task) {
                                mSystemListView.setVisibility(View.VISIBLE);

                                if (result.size() >= 20) {
                                    mSystemListView.addFooterLoadMore();
                                } else {
                                    mSystemListView.removeFooterLoadMore();
                                }

                                // A fresh system load clears the list and resets the system
                                // new-message flag, even when a filter is active.
                                if (mSystemIndex == 0) {
                                    mSystemMsgs.clear();
                                    GlobalManager.getInstance().setHasNewSystemMessage(0);
                                }

                                mSystemMsgs.addAll(result);
                                mSystemAdapter.notifyDataSetChanged();
                                mSystemIndex++;
                                mSystemListView.setEmptyViewEmpty();
                                mSystemPullToRefreshView.onHeaderRefreshComplete();
                                isSystemRequesting = false;
                            }

                            @Override
                            public void responseFailed(ModelHttpFailed failed, Object tag) {
                                mSystemListView.showRefresh();
                                mSystemListView.setEmptyViewRefresh();
                                mSystemPullToRefreshView.onHeaderRefreshComplete();
                                isSystemRequesting = false;
                            }

                            @Override
                            public void responseException(Exception e, Object tag) {
                                mSystemListView.showRefresh();
                                mSystemListView.setEmptyViewRefresh();
                                mSystemPullToRefreshView.onHeaderRefreshComplete();
                                isSystemRequesting = false;
                            }

                            @Override
                            public void responseSuccess(List<ModelMessageSystem> result) {

                            }
                        });
    }

    /**
     * Asks for confirmation, then deletes one personal message on the server. Only on success is
     * it removed from the local list and the server's reply text shown; on failure or exception
     * the progress dialog closes and the list is unchanged.
     */
    private void deletePrivateMsg(final ModelMessagePrivate msg) {
        DialogUtil.showTwoButtonDialog(mActivityFrame,
                "提示",
                "\n你确定要删除这条消息吗?\n",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgressDialog("正在发送请求...", false, null);
                        HttpDeletePrivateMsg.runTask(
                                msg.getId(),
                                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                                    @Override
                                    public void responseSuccess(String result) {
                                        dismissProgressDialog();
                                        MethodsUtil.showToast("" + result);
                                        // Removes by object from the shared list, so it does not
                                        // depend on the row's current position.
                                        mPrivateMsgs.remove(msg);
                                        mPrivateAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void responseException(Exception e, Object tag) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

                                    }
                                }
                        );
                    }
                }, "取消",
                null,
                true);
    }

    /**
     * Same confirm, delete and remove flow as deletePrivateMsg, applied to one system message and
     * mSystemMsgs.
     */
    private void deleteSystemMsg(final ModelMessageSystem msg) {
        DialogUtil.showTwoButtonDialog(mActivityFrame,
                "提示",
                "\n你确定要删除这条消息吗?\n",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgressDialog("正在发送请求...", false, null);
                        HttpDeleteSystemMsg.runTask(
                                msg.getId(),
                                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                                    @Override
                                    public void responseSuccess(String result) {
                                        dismissProgressDialog();
                                        MethodsUtil.showToast("" + result);
                                        mSystemMsgs.remove(msg);
                                        mSystemAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void responseException(Exception e, Object tag) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

                                    }
                                }
                        );
                    }
                }, "取消",
                null,
                true);
    }

    /**
     * Builds the filter dialog at the screen size minus 40 dp in width and 80 dp in height. For
     * example, 1080 px at density 3 gives 1080 - 120 = 960 px wide.
     */
    private void showSelectSystemMsgTitleDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(this).inflate(R.layout.yt_view_dialog_select_system_msg_title, null);
        int screenWidth = MethodsUtil.getScreenWidth();
        int marginLeft = (int) (40 * MethodsUtil.getScreenDensity());
        int width = screenWidth - marginLeft;
        int screenHeight = MethodsUtil.getScreenHeight();
        int marginTop = (int) (80 * MethodsUtil.getScreenDensity());
        int height = screenHeight - marginTop;
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        ListView listView = (ListView) view.findViewById(R.id.listView);

        AdapterSelectSystemMsgTitleList adapter = new AdapterSelectSystemMsgTitleList(mSystemMsgTitles, mActivityFrame);
        // The adapter gets the current title so it can mark the active choice. That title is null
        // when no filter or "all" is active.
        adapter.setCurTitle(curSystemMsgTitle);
        listView.setAdapter(adapter);

        // The saved index is used only while it is still inside the title list.
        if (curSystemMsgTitleIndex < mSystemMsgTitles.size()) {
            listView.setSelection(curSystemMsgTitleIndex);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String title = mSystemMsgTitles.get(position);
                // Picking the filter already in force, where null counts as "all", returns without
                // dismissing the dialog or reloading.
                if (curSystemMsgTitle == null) {
                    if (title.equals("全部通知")) {
                        return;
                    }
                } else {
                    if (curSystemMsgTitle.equals(title)) {
                        return;
                    }
                }

                curSystemMsgTitleIndex = position;
                curSystemMsgTitle = title;
                // The toolbar shows the short form of the title, with "通知" removed; for example,
                // "关注通知" becomes "关注".
                btnRight.setText(curSystemMsgTitle.replace("通知", ""));
                dialog.dismiss();
                // The list jumps to the top, and 100 ms later a simulated pull-down runs the
                // refresh listener, which resets mSystemIndex to 0 so the filtered results replace
                // the old ones.
                mSystemListView.setSelection(0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSystemPullToRefreshView.simulatePullDown();
                    }
                }, 100);
            }
        });

        dialog.show();
    }

    /**
     * When true, the next selection of the IM page reloads conversations from the start.
     */
    private boolean shoudReloadImConversation = true;

    /**
     * Loads IM conversations from the local DAO. With reload true it starts from the beginning;
     * with false it uses the last loaded conversation as the starting point. The query runs on a
     * new thread and its list is delivered to handleMyMessage 100 ms later, with arg1 = 1 for a
     * reload.
     */
    private void loadImMsgs(final boolean reload) {
        if (isImMsgRequesting) {
            return;
        }

        // The flag is cleared only in handleMyMessage, so a second call before the result arrives
        // does nothing.
        isImMsgRequesting = true;
        mImMsgListView.setEmptyViewPbLoading();

        new Thread() {
            @Override
            public void run() {
                EMConversation startConversation = null;

                if (!reload) {
                    if (mImMsgs.size() > 0) {
                        startConversation = mImMsgs.get(mImMsgs.size() - 1);
                    }
                }

                UserManager userManager = UserManager.getInstance();
                EMConversationDao dao = userManager.getConversationDao();
                List<EMConversation> list = dao.loadConversations(userManager.getAccount(), startConversation, LOAD_CONVERSATION_COUNT);
                Message msg = mHandler.obtainMessage(HANDLE_MESSAGE_LOAD_CONVERSATION_OVER);
                msg.obj = list;
                msg.arg1 = reload ? 1 : 0;
                mHandler.sendMessageDelayed(msg, 100);
            }
        }.start();
    }

    /**
     * Maximum conversations per DAO load; a batch of exactly this size is treated as possibly
     * having more.
     */
    public static final int LOAD_CONVERSATION_COUNT = 200;

    @Override
    protected void handleMyMessage(Message msg) {
        if (msg.what == HANDLE_MESSAGE_LOAD_CONVERSATION_OVER) {
            List<EMConversation> temp = (List<EMConversation>) msg.obj;

            // A batch of 200 or more shows the load-more footer, which calls loadImMsgs(false) for
            // the next batch; a smaller batch removes it.
            if (temp.size() >= LOAD_CONVERSATION_COUNT) {
                mImMsgListView.addFooterLoadMore();
            } else {
                mImMsgListView.removeFooterLoadMore();
            }

            // arg1 == 1 marks a reload, so the old conversations are dropped before the new batch
            // is appended.
            if (msg.arg1 == 1) {
                mImMsgs.clear();
            }

            mImMsgs.addAll(temp);
            mImMsgAdapter.notifyDataSetChanged();
            mImMsgListView.setEmptyViewEmpty();
            isImMsgRequesting = false;

            // Restores the row that was first visible before opening a chat, but only if it is
            // still in range, and resets it to 0 so it applies once. For example, saved 35 with 50
            // loaded scrolls to 35, while saved 60 with 50 loaded is skipped and left saved.
            if (mImFirstVisiblePosition > 0 && mImFirstVisiblePosition < mImMsgs.size()) {
                mImMsgListView.setSelection(mImFirstVisiblePosition);
                mImFirstVisiblePosition = 0;
            }

            return;
        }

        super.handleMyMessage(msg);
    }

    /**
     * This screen does not use the acknowledgement, status, upload or group callbacks of
     * OnSendMsgListener, so they do nothing here.
     */
    @Override
    public void onServerAck(MIMCServerAck serverAck) {

    }

    @Override
    public void onServerAckTimeOut(String messageId) {

    }

    @Override
    public void onStatusChanged(MIMCConstant.OnlineStatus status) {

    }

    @Override
    public void onMessageReceived(EMChatMessage msg) {
        // A message whose unread flag is not 1 increments the unread count of its sender's
        // conversation, unless the sender is the logged-in user. Setting the flag to 2 afterwards
        // keeps a later pass through this branch from counting it twice.
        if (msg.getUnreadFlag() != 1) {
            UserManager userManager = UserManager.getInstance();
            EMConversationDao conversationDao = userManager.getConversationDao();
            ModelUserInfo my = AccountManager.getInstance().getUserInfo();

            try {
                int id = 0;

                if (my == null || !msg.getFromAccount().equals("" + my.getId())) {
                    // The sender account must parse as an integer. A non-numeric account throws,
                    // the exception is printed, and the flag is then not set to 2.
                    id = Integer.valueOf(msg.getFromAccount());
                    conversationDao.updateUnReadMsgCount(userManager.getAccount(), id, false, 1);
                }

                msg.setUnreadFlag(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The UI update is posted with runOnUiThread. Off the IM page it shows the badge and
        // defers the reload to the next page selection; on the IM page it reloads at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (curPage != 1) {
                    ivUnreadImMsg.setVisibility(View.VISIBLE);
                    shoudReloadImConversation = true;
                } else {
                    loadImMsgs(true);
                }
            }
        });
    }

    @Override
    public void onMessageWithdraw(EMChatMessage msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A withdrawn message triggers a full reload only when some conversations are
                // already shown.
                if (mImMsgs.size() > 0) {
                    loadImMsgs(true);
                }
            }
        });
    }

    @Override
    public void onUploadImageFailed(EMChatMessage msg) {

    }

    @Override
    public void onGroupMessageReceived(EMGroupChatMessage msg) {

    }

    @Override
    public void onPullP2PHistory(String account, boolean result) {

    }

    @Override
    public void onPullP2THistory(String account, boolean result) {

    }

    @Override
    public void onCreateGroup(String groupInfo, boolean result) {

    }

    @Override
    public void onQueryGroupInfo(String groupInfo, boolean result) {

    }

    @Override
    public void onJoinGroup(String groupInfo, boolean result) {

    }

    @Override
    public void onUpdateGroup(String packetId, boolean result) {

    }

    @Override
    public void onQuitGroup(String packetId, boolean result) {

    }

    @Override
    public void onKickGroup(String packetId, boolean result) {

    }

    @Override
    public void onQueryGroupsOfAccount(String groupInfo, boolean result) {

    }

    @Override
    public void onDismissGroup(String packetId, boolean result) {

    }

    /**
     * A push that arrives while this screen exists is routed the same way as the one that launched
     * it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPushMsg(intent);
    }

    private void checkPushMsg(Intent intent) {
        // The push payload is a MiPushMessage stored under "key_message". Its content is JSON
        // parsed by Gson into ModelPushMessage; an intent without that extra changes nothing.
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");

        if (message != null) {
            Gson gson = new Gson();
            ModelPushMessage pm = gson.fromJson(message.getContent(), ModelPushMessage.class);

            if (pm != null) {
                // Push types map to pages: 0 to personal (0), 1 to system (2), 5 to notice (3);
                // other types are ignored. If the target page is already showing it refreshes
                // directly. Otherwise forceUpdate is set and the page is switched 100 ms later, so
                // onPageSelected refreshes it even when its list is not empty.
                if (pm.getMsgType() == 0) {
                    if (vpPager.getCurrentItem() == 0) {
                        mPrivatePullToRefreshView.simulatePullDown();
                    } else {
                        forceUpdate = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vpPager.setCurrentItem(0);
                            }
                        }, 100);
                    }
                } else if (pm.getMsgType() == 1) {
                    if (vpPager.getCurrentItem() == 2) {
                        mSystemPullToRefreshView.simulatePullDown();
                    } else {
                        forceUpdate = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vpPager.setCurrentItem(2);
                            }
                        }, 100);
                    }
                } else if (pm.getMsgType() == 5) {
                    if (vpPager.getCurrentItem() == 3) {
                        mNoticePullToRefreshView.simulatePullDown();
                    } else {
                        forceUpdate = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vpPager.setCurrentItem(3);
                            }
                        }, 100);
                    }
                }
            }
        }
    }

    /**
     * Deletes IM history locally, with no server call. For each conversation currently in mImMsgs
     * it removes the stored chat messages and the conversation row, so only the conversations
     * loaded so far are affected.
     */
    private void deleteAllImMsgs() {
        for (EMConversation conversation : mImMsgs) {
            UserManager userManager = UserManager.getInstance();
            String account = userManager.getAccount();
            String toAccount = "" + conversation.getUserId();
            userManager.removeChatMessageDb(account, toAccount);
            userManager.getConversationDao().deleteConversation(conversation.getUserId());
        }

        mImMsgs.clear();
        mImMsgAdapter.notifyDataSetChanged();
        MethodsUtil.showToast("清空成功");
    }

    /**
     * Asks the server to delete every message of one kind: type 1 clears the personal list and
     * type 2 the system list on success. Cancelling the progress dialog nulls mHttpDeleteAllMsg,
     * so the callbacks' identity check then ignores any late result.
     */
    private void deleteAllMsg(final int type) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mHttpDeleteAllMsg = null;
            }
        });

        mHttpDeleteAllMsg = HttpDeleteAllMsg.runTask(
                type,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                        // Results are applied only while the screen is not finishing and the task
                        // is still the current one.
                        if (!isFinishing() && task == mHttpDeleteAllMsg) {
                            if (type == 1) {
                                mPrivateMsgs.clear();
                                mPrivateAdapter.notifyDataSetChanged();
                            } else if (type == 2) {
                                mSystemMsgs.clear();
                                mSystemAdapter.notifyDataSetChanged();
                            }

                            dismissProgressDialog();
                            MethodsUtil.showToast("" + result);
                        }
                    }

                    @Override
                    public void responseSuccess(String result) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        if (!isFinishing() && tag == mHttpDeleteAllMsg) {
                            dismissProgressDialog();

                            // The failure value or exception message is shown in a one-button
                            // dialog only when it is present.
                            if (failed != null) {
                                if (failed.getValue() != null) {
                                    DialogUtil.showOneButtonDialog(
                                            mActivityFrame,
                                            "提示",
                                            "" + failed.getValue(),
                                            "知道了",
                                            null,
                                            true
                                    );
                                }

                            }
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (!isFinishing() && tag == mHttpDeleteAllMsg) {
                            dismissProgressDialog();

                            if (e != null) {
                                DialogUtil.showOneButtonDialog(
                                        mActivityFrame,
                                        "提示",
                                        "" + e.getMessage(),
                                        "知道了",
                                        null,
                                        true
                                );
                            }
                        }
                    }
                }
        );
    }

    /**
     * Opens the chat for one conversation and first records the list's first visible row for
     * restoring after the next reload. The chat partner is passed as a ModelPlayer filled from the
     * conversation's cached user fields.
     */
    public void gotoChatDetail(boolean quickReply, int position) {
        if (position >= mImMsgs.size()) {
            return;
        }

        mImFirstVisiblePosition = mImMsgListView.getFirstVisiblePosition();
        Intent intent = new Intent(mActivityFrame, ActivityChatDetail.class);
        ModelPlayer player = new ModelPlayer();
        EMConversation conversation = mImMsgs.get(position);
        player.setId(conversation.getUserId());
        player.setNickName(conversation.getNickName());
        player.setHeaderUrl(conversation.getUserHeadUrl());
        player.setIsSigned(conversation.getUserIsSigned());
        player.setSignLevel(conversation.getUserSignLevel());
        player.setVip(conversation.isUserIsVip());
        player.setYVip(conversation.isUserIsYVip());
        player.setTVip(conversation.isUserIsTVip());
        player.setSex(conversation.getUserSex());
        intent.putExtra("player", player);
        intent.putExtra("quickReply", quickReply);
        startActivity(intent);
    }

    /**
     * Long-press menu for a conversation: pin or unpin, delete, or cancel. The dialog is the
     * screen width minus 40 dp and ignores touches outside it.
     */
    private void showImMoreOp(final EMConversation conversation) {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_im_more_op, null);
        int screenWidth = MethodsUtil.getScreenWidth();
        int marginLeft = (int) (40 * MethodsUtil.getScreenDensity());
        int width = screenWidth - marginLeft;
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTop = (TextView) view.findViewById(R.id.tvTop);

        // A pinned conversation (isTop == 1) shows "取消置顶" (unpin) instead of the layout's default
        // text.
        if (conversation.getIsTop() == 1) {
            tvTop.setText("取消置顶");
        }

        tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Toggles isTop between 0 and 1 on the in-memory conversation and writes it to the
                // DAO. Only the adapter is notified; mImMsgs is not reloaded here.
                if (conversation.getIsTop() == 1) {
                    conversation.setIsTop(0);
                } else {
                    conversation.setIsTop(1);
                }

                UserManager userManager = UserManager.getInstance();
                userManager.getConversationDao().updateConversationTop(userManager.getAccount(), conversation.getUserId(), conversation.getIsTop());
                mImMsgAdapter.notifyDataSetChanged();
            }
        });

        TextView tvDelete = (TextView) view.findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final String prompt = "\n你确定要删除和" + conversation.getNickName() + "的聊天记录吗?\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame,
                        "提示",
                        prompt,
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes the stored chat messages and the conversation row for
                                // this partner, then drops it from the shown list without a
                                // reload.
                                UserManager userManager = UserManager.getInstance();
                                String account = userManager.getAccount();
                                String toAccount = "" + conversation.getUserId();
                                userManager.removeChatMessageDb(account, toAccount);
                                userManager.getConversationDao().deleteConversation(conversation.getUserId());
                                mImMsgs.remove(conversation);
                                mImMsgAdapter.notifyDataSetChanged();
                                MethodsUtil.showToast("删除成功");
                            }
                        }, "取消",
                        null,
                        true);
            }
        });

        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // With no ActivityMainTab instance, back opens the main tab screen and finishes this one
        // instead of simply closing.
        if (ActivityMainTab.mInstance == null) {
            Intent intent = new Intent(mActivityFrame, ActivityMainTab.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
