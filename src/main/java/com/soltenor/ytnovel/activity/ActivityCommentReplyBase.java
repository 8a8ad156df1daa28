/*
 * Shows a comment in a list header above its paged replies, and sends new replies from a box
 * below. Subclasses supply the adapter, the page request, the way to pull the comment out of a
 * response, and the send request. Pages of 20 load through requestReplies, which isRequesting
 * guards. Each successful page is appended to mReplies and advances pageIndex; a failed page
 * leaves pageIndex as it was, so the next load asks for the same page again. replyToComment and
 * updateReplyFloor set the reply target in replyFloor, replyUserId, replyUserName and
 * replyContentSimple, and startReply reads it.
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
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.model.ModelCommentReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment with its replies and a reply box, for text and audio books (ActivityReplyComment,
 * ActivityAudioCommentReply): they differ in their requests, their reply model T and the reply
 * rows. Opened with the comment itself, or (from a message) with only "commentId", in which case
 * the comment comes with the first page of replies. A reply's "回复" picks the floor the next
 * reply answers.
 */
public abstract class ActivityCommentReplyBase<T extends ModelCommentReply> extends ActivityFrame {

    public static final String BOOK = "book";
    public static final String COMMENT = "comment";
    /**
     * Read only when the COMMENT extra is absent.
     */
    public static final String COMMENT_ID = "commentId";

    /**
     * Null until it comes from the intent or from a page fetched with needDetail 1. While it is
     * null the header stays hidden and sending is refused.
     */
    private ModelBookComment mComment;
    /**
     * Taken from the comment when present, otherwise from the id extra. It is not read in this
     * class; it is protected for subclasses.
     */
    protected int mCommentId;

    protected LoadMoreListView listView;
    private View headerView;
    private ImageView ivHead;
    private TextView tvNickName;
    private TextView tvContent;
    private TextView tvDetail;
    private EditText etContent;
    private Button btnSend;

    /**
     * Handed to createAdapter, then changed in place and followed by notifyDataSetChanged, so the
     * adapter reads this same list.
     */
    protected List<T> mReplies;
    protected AdapterBaseList<T> mAdapter;
    /**
     * The next page to ask for. It starts at 0 and grows only after a successful page.
     */
    private int pageIndex;
    /**
     * Set while a page request is out, so a second load trigger is dropped. It is cleared on
     * success, failure or exception, but not when the screen is finishing.
     */
    private boolean isRequesting;
    /**
     * Stays true until a page comes back with fewer than 20 replies. startReply uses it to decide
     * whether a new reply can be appended locally.
     */
    private boolean hasMore = true;

    /**
     * The floor the next reply answers; 0 answers the comment itself.
     */
    private int replyFloor;
    /**
     * Sent with replyFloor. It and the two fields below come from the comment or from the chosen
     * reply.
     */
    private String replyUserId;
    private String replyUserName;
    private String replyContentSimple;

    /**
     * The send in flight. Responses from any other task, and responses after a cancel has set this
     * to null, are ignored.
     */
    private HttpRequestBaseTask<T> mAddCommentReply;

    /**
     * Called once, from initValues, with the still-empty mReplies.
     */
    protected abstract AdapterBaseList<T> createAdapter(List<T> replies);

    /**
     * Loads page pageIndex (20 replies); needDetail 1 asks for the comment too.
     */
    protected abstract void requestReplies(int pageIndex, int needDetail, HttpRequestBaseTask.OnHttpRequestListener<List<T>> listener);

    /**
     * The comment that came with the replies, or null.
     */
    protected abstract ModelBookComment getComment(HttpRequestBaseTask<List<T>> task);

    /**
     * Returns the started task so that its callbacks can be matched against mAddCommentReply.
     */
    protected abstract HttpRequestBaseTask<T> addReply(String content, int replyFloor, String replyUserId, String replyUserName,
                                                       String replyContentSimple, HttpRequestBaseTask.OnHttpRequestListener<T> listener);

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_reply_comment);
    }

    @Override
    protected void initValues() {
        // Null when the screen was opened with only the id.
        mComment = (ModelBookComment) getIntent().getSerializableExtra(COMMENT);
        if (mComment != null) {
            mCommentId = mComment.getId();
        } else {
            // Becomes 0 if this extra is missing too.
            mCommentId = getIntent().getIntExtra(COMMENT_ID, 0);
        }
        // Built here so that setAdapters can attach mAdapter to the list.
        mReplies = new ArrayList<>();
        mAdapter = createAdapter(mReplies);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSend = (Button) findViewById(R.id.btnSend);
        // Inflated with no parent and added as a list header, so it scrolls with the replies and
        // shifts item positions by the header count.
        headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_reply_comment_header, null);
        ivHead = (ImageView) headerView.findViewById(R.id.ivHead);
        tvNickName = (TextView) headerView.findViewById(R.id.tvNickName);
        tvContent = (TextView) headerView.findViewById(R.id.tvContent);
        tvDetail = (TextView) headerView.findViewById(R.id.tvDetail);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("评论回复");
        listView.getTvEmpty().setText("还没有回复\n快来第一个回复吧");
        BusinessUtil.setButtonBackground(btnSend);
        // Hides the header when the comment is not yet known; requestReplies fills it in later.
        showComment();
    }

    /**
     * Fills the header and points the reply box at the comment. Without the comment yet, the
     * header waits for the first page.
     */
    private void showComment() {
        if (mComment == null) {
            headerView.setVisibility(View.GONE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        MethodsUtil.setImageViewImageRound(mComment.getUserHead(), ivHead);
        tvNickName.setText(BusinessUtil.getUserRemarkName(mComment.getUserId(), mComment.getDevice()));
        // A hide value of 1 replaces the text with a fixed notice.
        if (mComment.getHide() == 1) {
            tvContent.setText("此评论内容已被本书作者隐藏");
        } else {
            // A null comment shows as empty text; any other comment is trimmed.
            tvContent.setText(mComment.getComment() == null ? "" : mComment.getComment().trim());
        }
        // Example: the formatted publish time, a full-width space, then 12条回复 for a reply count of
        // 12.
        tvDetail.setText(MethodsUtil.formatTimeToString(mComment.getPublishTime()) + "　" + mComment.getReplyCount() + "条回复");
        // The box is pointed back at the comment only while it still targets floor 0. A floor
        // picked before a late comment arrived is kept.
        if (replyFloor == 0) {
            replyToComment();
        }
    }

    /**
     * Targets floor 0, the comment itself. It needs mComment to be non-null, and each caller makes
     * sure of that first.
     */
    private void replyToComment() {
        replyFloor = 0;
        replyUserId = "" + mComment.getUserId();
        replyUserName = mComment.getDevice();
        replyContentSimple = mComment.getComment();
        etContent.setHint("回复评论");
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
                // Overlapping triggers are dropped by the isRequesting check inside.
                requestReplies();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the comment header: a tap there answers the comment again.
                int index = position - listView.getHeaderViewsCount();
                // Example: with one header, position 3 gives index 2, the third reply. A negative
                // index means the header was tapped.
                if (index < 0) {
                    // Switches back only when a floor is currently picked, so repeated taps on the
                    // header give no repeated toast.
                    if (mComment != null && replyFloor != 0) {
                        replyToComment();
                        MethodsUtil.showToast("回复评论");
                    }
                    return;
                }
                // Positions past the last reply are ignored.
                if (index >= mReplies.size()) {
                    return;
                }
                updateReplyFloor(mReplies.get(index));
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blocked phone check stops the send; BusinessUtil shows its own prompt.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                String content = etContent.getText().toString();
                // Whitespace-only text is refused, but the text is sent untrimmed.
                if (content.trim().length() == 0) {
                    MethodsUtil.showToast("内容不能为空");
                    return;
                }
                // Until the comment has loaded, sending is refused even if a floor has been
                // picked.
                if (mComment == null) {
                    MethodsUtil.showToast("正在加载评论,请稍候");
                    return;
                }
                startReply(content);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // The first page also asks for the comment when the intent did not carry it.
        requestReplies();
    }

    /**
     * The next reply answers this reply's floor. Called by the reply list's "回复" link too.
     */
    public void updateReplyFloor(T reply) {
        // Tapping the floor already chosen does nothing, so typed text is kept; choosing a new
        // floor clears the box.
        if (replyFloor == reply.getFloor()) {
            return;
        }
        replyFloor = reply.getFloor();
        replyUserId = "" + reply.getUserId();
        replyUserName = reply.getDevice();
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
        listView.setEmptyViewPbLoading();
        // The comment itself is asked for only while it is not known.
        int needDetail = mComment == null ? 1 : 0;
        requestReplies(pageIndex, needDetail,
                new HttpRequestBaseTask.OnHttpRequestListener<List<T>>() {
                    @Override
                    public void responseSuccess(List<T> result, HttpRequestBaseTask<List<T>> task) {
                        if (isFinishing()) {
                            return;
                        }
                        // Used only while the comment is still unknown; a comment arriving in a
                        // later response is ignored.
                        ModelBookComment comment = getComment(task);
                        if (mComment == null && comment != null) {
                            mComment = comment;
                            showComment();
                        }
                        // Example: a page of 20 keeps the load-more footer and leaves hasMore
                        // true; a page of 7 removes the footer and marks the end. A full last page
                        // leads to one more request, which comes back empty.
                        hasMore = result.size() >= 20;
                        if (result.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        mReplies.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        pageIndex++;
                        listView.setEmptyViewNone();
                        isRequesting = false;
                    }

                    // All handling happens in the variant that also receives the task.
                    @Override
                    public void responseSuccess(List<T> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing()) {
                            return;
                        }
                        // Keeps the loaded replies and pageIndex, and puts the list into its
                        // refresh state.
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
        // Cancelling only clears the field; the task itself is not stopped here.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled send's late result fails the identity checks below.
                mAddCommentReply = null;
            }
        });
        // The target fields are read now, so this send answers whatever target was chosen when
        // send was tapped.
        mAddCommentReply = addReply(content, replyFloor, replyUserId, replyUserName, replyContentSimple,
                new HttpRequestBaseTask.OnHttpRequestListener<T>() {
                    @Override
                    public void responseSuccess(T reply) {
                    }

                    @Override
                    public void responseSuccess(T reply, HttpRequestBaseTask<T> task) {
                        if (task != mAddCommentReply || isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        MethodsUtil.hideKeybord(etContent);
                        MethodsUtil.showToast("回复成功");
                        etContent.setText("");
                        // Once every page is loaded, the new reply shows at the end; otherwise a
                        // later page brings it. The box answers the comment again.
                        if (reply != null && !hasMore) {
                            mReplies.add(reply);
                            mAdapter.notifyDataSetChanged();
                        }
                        replyToComment();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (task != mAddCommentReply || isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        // Only a non-empty server message is shown; otherwise the progress dialog
                        // simply closes.
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (task != mAddCommentReply || isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        // Shows the exception's class, for example 发布失败,class
                        // java.net.SocketTimeoutException.
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "发布失败," + e.getClass(), "知道了", null, true);
                    }
                });
    }
}
