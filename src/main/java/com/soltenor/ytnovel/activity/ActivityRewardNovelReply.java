/*
 * Shows one reward as a list header, pages its replies 20 at a time below it, and posts new
 * replies from the input box. The reply target lives in four fields (replyFloor, replyUserId,
 * replyUserName, replyContentSimple). replyToReward points them at the reward and updateReplyFloor
 * points them at a reply, and startReply sends whatever they hold. Send and hide requests are
 * tracked in mAddReply and mHideContent, and a callback acts only while its task is still the
 * tracked one. Hiding flips mReward's hide value on success and redraws the header through
 * showDetail.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterTopicReplyList;
import com.soltenor.ytnovel.asynctask.HttpAddRewardNovelReply;
import com.soltenor.ytnovel.asynctask.HttpGetRewardNovelReplyList;
import com.soltenor.ytnovel.asynctask.HttpHideRewardContent;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelRewardNovel;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏回复: one reward of a book (who gave it, the coins and their message) with the replies to it
 * and a reply box. A reply's "回复" (or a tap on the reply) picks the floor the next reply answers.
 */
public class ActivityRewardNovelReply extends ActivityFrame {

    /**
     * Intent extra key under which the ModelRewardNovel to show is passed.
     */
    public static final String REWARD_NOVEL = "rewardNovel";

    private ModelRewardNovel mReward;

    private LoadMoreListView listView;
    private View headerView;
    private ImageView ivHead;
    private TextView tvNickName;
    private TextView tvContent;
    private TextView tvDetail;
    private EditText etContent;
    private Button btnSend;

    /**
     * Also the adapter's backing list; loaded pages and newly sent replies are appended to it.
     */
    private List<ModelTopicReply> mReplies;
    private AdapterTopicReplyList mAdapter;
    /**
     * Next page to load; it grows by one after each successful page.
     */
    private int pageIndex;
    /**
     * Guards requestReplies so that a load-more during a running request is ignored; success and
     * failure clear it.
     */
    private boolean isRequesting;

    /**
     * The floor the next reply answers; 0 answers the reward itself.
     */
    private int replyFloor;
    /**
     * Author, name and content of the target, sent with the reply together with replyFloor.
     */
    private int replyUserId;
    private String replyUserName;
    private String replyContentSimple;

    /**
     * The send task in flight; null when none is tracked or after its progress dialog was
     * cancelled.
     */
    private HttpAddRewardNovelReply mAddReply;
    /**
     * The same for the hide request.
     */
    private HttpHideRewardContent mHideContent;

    @Override
    protected void setMyContentView() {
        // Uses the comment-reply layout, which holds the list, input box and send button looked up
        // below.
        setContentView(R.layout.yt_activity_reply_comment);
    }

    @Override
    protected void initValues() {
        // The reward extra is required: the header and every request use it.
        mReward = (ModelRewardNovel) getIntent().getSerializableExtra(REWARD_NOVEL);
        mReplies = new ArrayList<>();
        mAdapter = new AdapterTopicReplyList(mReplies, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSend = (Button) findViewById(R.id.btnSend);
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // replies and counts in getHeaderViewsCount.
        headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_reply_comment_header, null);
        ivHead = (ImageView) headerView.findViewById(R.id.ivHead);
        tvNickName = (TextView) headerView.findViewById(R.id.tvNickName);
        tvContent = (TextView) headerView.findViewById(R.id.tvContent);
        tvDetail = (TextView) headerView.findViewById(R.id.tvDetail);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("打赏回复");
        // Text for the empty view while the reward has no replies.
        listView.getTvEmpty().setText("还没有回复\n快来第一个回复吧");
        BusinessUtil.setButtonBackground(btnSend);

        MethodsUtil.setImageViewImageRound(mReward.getHeadUrl(), ivHead);
        tvNickName.setText(BusinessUtil.getUserRemarkName(mReward.getUserId(), mReward.getUserName()));
        // A reward in coins names the coins, one paid in money the amount, as the reward lists do.
        String reward = mReward.getCoin() > 0 ? mReward.getCoin() + " 阅币" : mReward.getMoney() + "元";
        tvContent.setText("打赏了《" + mReward.getBookName() + "》 " + reward);
        // showDetail sets the message line and the title-bar button; replyToReward then makes the
        // reward the default reply target.
        showDetail();
        replyToReward();
    }

    /**
     * The reward's message (left out while the book's author hides it) and its time. A message can
     * be hidden or shown again from the title bar; the server accepts that from the book's author only.
     */
    private void showDetail() {
        // A null message and an empty message both count as no message.
        boolean hasMessage = mReward.getContent() != null && mReward.getContent().length() > 0;
        String message = "";
        // Example: with hide 1 and a message, only the time shows; with hide 0, the message, a
        // line break and then the time show.
        if (mReward.getHide() != 1 && hasMessage) {
            message = mReward.getContent() + "\n";
        }
        tvDetail.setText(message + MethodsUtil.formatTimeToString(mReward.getRechargeTime()));
        // Without a message there is nothing to hide, so the title-bar button is gone.
        btnRight.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
        // The label offers the opposite of the current state.
        btnRight.setText(mReward.getHide() == 1 ? "取消隐藏" : "隐藏内容");
    }

    private void replyToReward() {
        // Floor 0 marks the reward itself as the target; the giver and the reward's message fill
        // the other fields.
        replyFloor = 0;
        replyUserId = mReward.getUserId();
        replyUserName = mReward.getUserName();
        replyContentSimple = mReward.getContent();
        etContent.setHint("回复打赏");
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
                // Reaching the load-more footer fetches the next page.
                requestReplies();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is the reward itself: a tap there answers the reward again.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0) {
                    // The toast appears only when the target actually changes back to the reward.
                    if (replyFloor != 0) {
                        replyToReward();
                        MethodsUtil.showToast("回复打赏");
                    }
                    return;
                }
                // Positions past the last reply belong to footers and are ignored.
                if (index >= mReplies.size()) {
                    return;
                }
                updateReplyFloor(mReplies.get(index));
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When BusinessUtil.checkNBPhone returns true, nothing is sent and the box keeps
                // its text.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                String content = etContent.getText().toString();
                // Whitespace-only text is rejected, but accepted text is sent untrimmed.
                if (content.trim().length() == 0) {
                    MethodsUtil.showToast("内容不能为空");
                    return;
                }
                startReply(content);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt matches the action: un-hiding when hide is 1, hiding otherwise.
                String s = mReward.getHide() == 1 ? "\n你确定要取消隐藏TA对你说的话吗?\n"
                        : "你确定要隐藏TA对你说的话吗? \n\n隐藏后其它人无法看到此内容!";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", s, "取消", null, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a confirmed dialog sends the request.
                                startHideContent();
                            }
                        }, true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        requestReplies();
    }

    /**
     * The next reply answers this reply's floor. Called by the reply list's "回复" link too.
     */
    public void updateReplyFloor(ModelTopicReply reply) {
        // Choosing the current target again returns early, so text already typed for it isn't
        // wiped.
        if (replyFloor == reply.getFloor()) {
            return;
        }
        // Example: with floor 3 chosen, picking floor 5 clears the box and sets the hint and toast
        // to 回复5楼; picking 5 again then does nothing.
        replyFloor = reply.getFloor();
        replyUserId = reply.getUserId();
        replyUserName = reply.getUserName();
        replyContentSimple = reply.getContent();
        etContent.setText("");
        etContent.setHint("回复" + replyFloor + "楼");
        MethodsUtil.showToast("回复" + replyFloor + "楼");
    }

    private void requestReplies() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // The empty view shows a spinner while the page loads.
        listView.setEmptyViewPbLoading();
        HttpGetRewardNovelReplyList.runTask(pageIndex, 20, mReward.getId(),
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicReply>>() {
                    @Override
                    public void responseSuccess(List<ModelTopicReply> result, HttpRequestBaseTask<List<ModelTopicReply>> task) {
                        if (isFinishing()) {
                            return;
                        }
                        // Example: 20 replies add the load-more footer and move pageIndex from 0
                        // to 1; 7 replies remove the footer, so scrolling asks for no further
                        // page.
                        if (result.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        mReplies.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        pageIndex++;
                        // The empty view is switched off after any successful page, including an
                        // empty one.
                        listView.setEmptyViewNone();
                        isRequesting = false;
                    }

                    // Only the two-argument callback is used; this one stays empty.
                    @Override
                    public void responseSuccess(List<ModelTopicReply> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing()) {
                            return;
                        }
                        // pageIndex isn't advanced on failure, so the next load asks for the same
                        // page.
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing()) {
                            return;
                        }
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }
                });
    }

    private void startReply(String content) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only forgets the task: its late callbacks then fail the mAddReply
                // check and change nothing.
                mAddReply = null;
            }
        });
        // The reward id goes as a string; the target fields are read at the moment of sending.
        mAddReply = HttpAddRewardNovelReply.runTask(content, replyFloor, "" + mReward.getId(), replyUserId,
                replyUserName, replyContentSimple, new HttpRequestBaseTask.OnHttpRequestListener<ModelTopicReply>() {
                    @Override
                    public void responseSuccess(ModelTopicReply reply) {
                    }

                    @Override
                    public void responseSuccess(ModelTopicReply reply, HttpRequestBaseTask<ModelTopicReply> task) {
                        // Callbacks of a cancelled or older send task return here, as do those
                        // arriving while the screen is finishing.
                        if (task != mAddReply || isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        MethodsUtil.hideKeybord(etContent);
                        MethodsUtil.showToast("回复成功");
                        etContent.setText("");
                        // A returned reply is appended after the loaded ones; with a null result,
                        // only the box is cleared.
                        if (reply != null) {
                            mReplies.add(reply);
                            mAdapter.notifyDataSetChanged();
                        }
                        // After a successful send, the next reply answers the reward again.
                        replyToReward();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (task != mAddReply || isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        // A failure without a non-empty message only closes the progress dialog.
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (task != mAddReply || isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        // The dialog names the exception class.
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "发布失败," + e.getClass(), "知道了", null, true);
                    }
                });
    }

    /**
     * Sends the opposite of the reward's current hide value; the header follows the reply.
     */
    private void startHideContent() {
        showProgressDialog("正在发送请求", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHideContent = null;
            }
        });
        // Example: hide 1 sends 0 and hide 0 sends 1; the value is kept in a final local for the
        // success callback.
        final int hide = mReward.getHide() == 1 ? 0 : 1;
        mHideContent = HttpHideRewardContent.runTask(hide, mReward.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // As with sending, a cancelled or replaced hide task is ignored.
                if (task != mHideContent || isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // mReward changes only after the server accepts; showDetail then redraws the
                // message, time and button label.
                mReward.setHide(hide);
                showDetail();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (task != mHideContent || isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (task != mHideContent || isFinishing()) {
                    return;
                }
                // An exception here closes the progress dialog without any message.
                dismissProgressDialog();
            }
        });
    }
}
