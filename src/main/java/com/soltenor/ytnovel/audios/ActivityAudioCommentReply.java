package com.soltenor.ytnovel.audios;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.http.HttpAddAudioBookCommentReply;
import com.soltenor.ytnovel.audios.http.HttpGetAudioBookCommentReplyList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.audios.model.ModelAudioBookCommentReply;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书评论回复: one audio book comment with its replies and a reply box, as for text book
 * comments. Opened with the comment itself, or (from a message) with only "commentId", in which
 * case the comment comes with the first page of replies. A reply's "回复" (or a tap on it) picks
 * the floor the next reply answers.
 */
public class ActivityAudioCommentReply extends ActivityFrame {

    public static final String BOOK = "book";
    public static final String COMMENT = "comment";
    public static final String COMMENT_ID = "commentId";

    private ModelAudioBook mBook;
    private ModelAudioBookComment mComment;
    private int mCommentId;

    private LoadMoreListView listView;
    private View headerView;
    private ImageView ivHead;
    private TextView tvNickName;
    private TextView tvContent;
    private TextView tvDetail;
    private EditText etContent;
    private Button btnSend;

    private List<ModelAudioBookCommentReply> mReplies;
    private ReplyAdapter mAdapter;
    private int pageIndex;
    private boolean isRequesting;

    /**
     * The floor the next reply answers; 0 answers the comment itself.
     */
    private int replyFloor;
    private String replyUserId;
    private String replyUserName;
    private String replyContentSimple;

    private HttpAddAudioBookCommentReply mAddCommentReply;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_reply_comment);
    }

    @Override
    protected void initValues() {
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mComment = (ModelAudioBookComment) getIntent().getSerializableExtra(COMMENT);
        if (mComment != null) {
            mCommentId = mComment.getId();
        } else {
            mCommentId = getIntent().getIntExtra(COMMENT_ID, 0);
        }
        mReplies = new ArrayList<>();
        mAdapter = new ReplyAdapter(mReplies, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSend = (Button) findViewById(R.id.btnSend);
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
        tvContent.setText(mComment.getComment() == null ? "" : mComment.getComment().trim());
        tvDetail.setText(MethodsUtil.formatTimeToString(mComment.getPublishTime()) + "　" + mComment.getReplyCount() + "条回复");
        if (replyFloor == 0) {
            replyToComment();
        }
    }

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
                requestReplies();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the comment header: a tap there answers the comment again.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0) {
                    if (mComment != null && replyFloor != 0) {
                        replyToComment();
                        MethodsUtil.showToast("回复评论");
                    }
                    return;
                }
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
                if (content.trim().length() == 0) {
                    MethodsUtil.showToast("内容不能为空");
                    return;
                }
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
        requestReplies();
    }

    /**
     * The next reply answers this reply's floor. Called by the reply list's "回复" link too.
     */
    private void updateReplyFloor(ModelAudioBookCommentReply reply) {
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
        HttpGetAudioBookCommentReplyList.runTask(pageIndex, 20, mCommentId, needDetail,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBookCommentReply>>() {
                    @Override
                    public void responseSuccess(List<ModelAudioBookCommentReply> result, HttpRequestBaseTask<List<ModelAudioBookCommentReply>> task) {
                        if (isFinishing()) {
                            return;
                        }
                        ModelAudioBookComment comment = ((HttpGetAudioBookCommentReplyList) task).getComment();
                        if (mComment == null && comment != null) {
                            mComment = comment;
                            showComment();
                        }
                        if (result.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        mReplies.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        pageIndex++;
                        listView.setEmptyViewEmpty();
                        isRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelAudioBookCommentReply> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing()) {
                            return;
                        }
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
                // A cancelled send's late result fails the identity checks below.
                mAddCommentReply = null;
            }
        });
        mAddCommentReply = HttpAddAudioBookCommentReply.runTask(mBook.getId() + "", content, replyFloor,
                mCommentId + "", replyUserId, replyUserName, replyContentSimple,
                new HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBookCommentReply>() {
                    @Override
                    public void responseSuccess(ModelAudioBookCommentReply reply) {
                    }

                    @Override
                    public void responseSuccess(ModelAudioBookCommentReply reply, HttpRequestBaseTask<ModelAudioBookCommentReply> task) {
                        if (task != mAddCommentReply || isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        MethodsUtil.hideKeybord(etContent);
                        MethodsUtil.showToast("回复成功");
                        etContent.setText("");
                        // The new reply shows at the end of what is loaded; the box answers the
                        // comment again.
                        if (reply != null) {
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
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "发布失败," + e.getClass(), "知道了", null, true);
                    }
                });
    }

    /**
     * Reply rows laid out like the text book comment replies: head, name, floor, time, the quoted
     * floor and the content. "回复" points the reply box at that floor.
     */
    class ReplyAdapter extends AdapterBaseList<ModelAudioBookCommentReply> {

        ReplyAdapter(List<ModelAudioBookCommentReply> items, Context context) {
            super(items, context);
        }

        @Override
        protected ViewHolder getViewHolder() {
            return new MyViewHolder();
        }

        @Override
        protected void initViews(View v) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            holder.ivHead = (ImageView) v.findViewById(R.id.ivHead);
            holder.tvNickName = (TextView) v.findViewById(R.id.tvDevice);
            holder.tvComment = (TextView) v.findViewById(R.id.tvComment);
            holder.tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
            holder.tvFloor = (TextView) v.findViewById(R.id.tvFloor);
            holder.tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
            holder.llReply = v.findViewById(R.id.llReply);
            holder.tvReplyUser = (TextView) v.findViewById(R.id.tvReplyUser);
            holder.tvReplyContent = (TextView) v.findViewById(R.id.tvReplyContent);
            holder.llAd = (LinearLayout) v.findViewById(R.id.llAd);
            holder.llAd.setVisibility(View.GONE);
        }

        @Override
        protected void setValuesForViews(View v, int position) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            final ModelAudioBookCommentReply reply = mItems.get(position);
            MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);
            holder.tvNickName.setText(BusinessUtil.getUserRemarkName(reply.getUserId(), reply.getDevice()));
            String content = reply.getContent() == null ? "" : reply.getContent().trim();
            // A reply to a floor quotes it when the quoted user is known, otherwise names the floor.
            if (reply.getReplyFloor() != 0 && reply.getReplyUserName() != null && reply.getReplyUserName().length() > 0) {
                holder.llReply.setVisibility(View.VISIBLE);
                holder.tvReplyUser.setText(reply.getReplyFloor() + "楼 " + reply.getReplyUserName());
                holder.tvReplyContent.setText("" + reply.getReplyContentSimple());
                holder.tvComment.setText(content);
            } else {
                holder.llReply.setVisibility(View.GONE);
                if (reply.getReplyFloor() != 0) {
                    holder.tvComment.setText("回复" + reply.getReplyFloor() + "楼:" + content);
                } else {
                    holder.tvComment.setText(content);
                }
            }
            holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));
            holder.tvFloor.setText(reply.getFloor() + "楼");
            holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateReplyFloor(reply);
                }
            });
        }

        @Override
        protected int getLayResId() {
            return R.layout.yt_item_comment_reply_list;
        }

        class MyViewHolder extends ViewHolder {
            ImageView ivHead;
            TextView tvNickName, tvComment, tvPublishTime, tvFloor, tvReplyCount, tvReplyUser, tvReplyContent;
            View llReply;
            LinearLayout llAd;
        }
    }
}
