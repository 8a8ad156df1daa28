package com.soltenor.ytnovel.readsns;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.imageselects.ActivityRemoteBigImagePreview;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;
import com.soltenor.ytnovel.writesns.AdapterWSTopicList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A read-sns topic (a recommended or requested book) and its replies. Extras: "topic" or
 * "topicId", and "topicPos", which goes back with RESULT_OK when the topic is deleted. Users reply
 * to the topic or a floor, praise and favorite the topic, and open the book from the topic text;
 * the author and admins delete.
 */
public class ActivityReplyRSTopic extends ActivityFrame {
    public static final String TOPIC = "topic";
    public static final String TOPIC_ID = "topicId";
    public static final String TOPIC_POS = "topicPos";

    private PullToRefreshView pullRefreshView;
    private LoadMoreListView listView;
    private TextView tvNickName, tvComment, tvPublishTime, tvType, tvPraiseCount, tvReplyCount, tvFavoriteCount, tvLimit, tvOrder;
    private ImageView ivHead, ivImage, ivMore, ivFavorite, ivDelete;
    private EditText etContent;
    private Button btnSend;

    private ModelRSTopic mTopic;
    private int topicId;
    private int topicPos;
    private int isFavorite = -1;
    private int pageIndex;
    private boolean isRequesting;
    private List<ModelRSTopicReply> replys;
    private ReplyAdapter adapter;
    private HttpAddRSTopicReply mHttpAddRSTopicReply;

    private int replyFloor;
    private String replyContentSimple;
    private String replyUserName;
    private int replyUserId;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_topic_reply);
    }

    @Override
    protected void initValues() {
        topicPos = getIntent().getIntExtra(TOPIC_POS, -1);
        mTopic = (ModelRSTopic) getIntent().getSerializableExtra(TOPIC);
        topicId = mTopic != null ? mTopic.getId() : getIntent().getIntExtra(TOPIC_ID, 0);
        replys = new ArrayList<>();
        adapter = new ReplyAdapter(replys, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivMore = (ImageView) findViewById(R.id.ivMore);
        ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        etContent = (EditText) findViewById(R.id.etContent);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        btnSend = (Button) findViewById(R.id.btnSend);
        tvLimit = (TextView) findViewById(R.id.tvLimit);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        pullRefreshView.setNeedPullDownUpdate(true);
        pullRefreshView.setNeedPullHighLoadMore(false);
        View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_sns_topic_reply_header, null);
        ivHead = (ImageView) v.findViewById(R.id.ivHead);
        tvNickName = (TextView) v.findViewById(R.id.tvNickName);
        tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
        tvType = (TextView) v.findViewById(R.id.tvType);
        tvComment = (TextView) v.findViewById(R.id.tvComment);
        ivImage = (ImageView) v.findViewById(R.id.ivImage);
        tvPraiseCount = (TextView) v.findViewById(R.id.tvPraiseCount);
        tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
        tvFavoriteCount = (TextView) v.findViewById(R.id.tvFavoriteCount);
        listView.addHeaderView(v);
    }

    private int getMyUserId() {
        return BusinessUtil.isBindAccount() ? AccountManager.getInstance().getUserInfo().getId() : 0;
    }

    private boolean isAdmin() {
        return BusinessUtil.isBindAccount() && AccountManager.getInstance().getUserInfo().getReportRight() == 2;
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("帖子详情");
        BusinessUtil.setButtonBackground(btnSend);
        tvOrder.setText(PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort") == 1 ? "切为倒序" : "切为正序");
        if (mTopic == null) {
            return;
        }
        int userId = getMyUserId();
        ivDelete.setVisibility(userId > 0 && (userId == mTopic.getUserId() || isAdmin()) ? View.VISIBLE : View.GONE);
        ivMore.setVisibility(View.GONE);
        updateFavoriteIconState();
        MethodsUtil.setImageViewImageRound(mTopic.getUserHead(), ivHead);
        tvNickName.setText(BusinessUtil.getUserRemarkName(mTopic.getUserId(), mTopic.getUserName()));
        tvPublishTime.setText(MethodsUtil.formatTimeToString(mTopic.getCreatetime()));
        tvType.setText(mTopic.getType() == 1 ? "求书" : "推书");
        String title = mTopic.getTitle() == null ? "" : mTopic.getTitle();
        if (mTopic.getBookName() != null && mTopic.getBookName().length() > 0) {
            title = title + "\n《" + mTopic.getBookName() + "》";
        }
        tvComment.setText(title + "\n" + mTopic.getContent());
        AdapterWSTopicList.setFirstImage(mTopic.getImages(), ivImage);
        tvPraiseCount.setText("" + mTopic.getPraiseCount());
        tvReplyCount.setText("" + mTopic.getReplyCount());
        tvFavoriteCount.setText("" + mTopic.getFavoriteCount());
        replyFloor = 0;
        replyContentSimple = mTopic.getContent();
        replyUserName = mTopic.getUserName();
        replyUserId = mTopic.getUserId();
    }

    private void updateFavoriteIconState() {
        // There is no request to undo a favorite, so the icon only offers favoriting.
        if (isFavorite == -1 || mTopic == null || getMyUserId() == mTopic.getUserId()) {
            ivFavorite.setVisibility(View.GONE);
        } else {
            ivFavorite.setVisibility(View.VISIBLE);
            ivFavorite.setImageResource(isFavorite == 0 ? R.drawable.yt_icon_shoucang_nor : R.drawable.yt_icon_shoucang_complete);
        }
    }

    @Override
    protected void setListeners() {
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopic != null) BusinessUtil.requestPlayerInfo(mActivityFrame, mTopic.getUserId());
            }
        });
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityRemoteBigImagePreview.class);
                intent.putExtra("images", (Serializable) new ArrayList<>(Arrays.asList(mTopic.getImages().split(";"))));
                intent.putExtra("curIndex", 0);
                startActivity(intent);
            }
        });
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recommended book opens from the topic text.
                if (mTopic != null && mTopic.getBookId() > 0) {
                    BusinessUtil.requestBookInfo(mActivityFrame, mTopic.getBookId());
                }
            }
        });
        tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopicPraiseClicked();
            }
        });
        tvReplyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyFloor == 0 || mTopic == null) return;
                replyFloor = 0;
                replyContentSimple = mTopic.getContent();
                replyUserName = mTopic.getUserName();
                replyUserId = mTopic.getUserId();
                etContent.setHint("回复楼主");
                MethodsUtil.showToast("回复楼主");
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BusinessUtil.checkNBPhone(mActivityFrame)) return;
                String content = etContent.getText().toString();
                if (content.length() == 0) {
                    MethodsUtil.showToast("请输入评论");
                    return;
                }
                MethodsUtil.hideKeybord(mActivityFrame);
                startReplyRequest(content);
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                tvLimit.setVisibility(len >= 100 ? View.VISIBLE : View.GONE);
                tvLimit.setText(len + "/5000");
            }
        });
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite == 0) startFavoriteRequest();
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要删除这个帖子吗?\n删除后无法恢复!", "取消", null, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDeleteTopicRequest();
                            }
                        }, true);
            }
        });
        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequesting) {
                    MethodsUtil.showToast("正在请求中,请稍候再试");
                    return;
                }
                int sort = PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort") == 1 ? 0 : 1;
                PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort", sort);
                tvOrder.setText(sort == 1 ? "切为倒序" : "切为正序");
                listView.setSelection(0);
                pullRefreshView.simulatePullDown();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = position - 1;
                if (pos < 0 || pos >= replys.size()) return;
                showReplyOpDialog(replys.get(pos));
            }
        });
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
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageIndex = 0;
                startRequest();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        startRequest();
    }

    private void startRequest() {
        listView.setEmptyViewPbLoading();
        isRequesting = true;
        int sort = PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort");
        HttpGetRSTopicReplyList.runTask(sort, pageIndex, 20, topicId, mTopic == null ? 1 : 0, new OnHttpRequestListener<List<ModelRSTopicReply>>() {
            @Override
            public void responseSuccess(List<ModelRSTopicReply> result) {
            }

            @Override
            public void responseSuccess(List<ModelRSTopicReply> result, HttpRequestBaseTask<List<ModelRSTopicReply>> task) {
                HttpGetRSTopicReplyList t = (HttpGetRSTopicReplyList) task;
                if (t.getTopic() != null) {
                    mTopic = t.getTopic();
                    setValuesForViews();
                }
                if (t.getIsFavorite() != -1) {
                    isFavorite = t.getIsFavorite();
                    updateFavoriteIconState();
                }
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                if (pageIndex == 0) {
                    replys.clear();
                }
                replys.addAll(result);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewNone();
                pullRefreshView.onHeaderRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                onRequestError();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                onRequestError();
            }
        });
    }

    private void onRequestError() {
        listView.showRefresh();
        listView.setEmptyViewRefresh();
        pullRefreshView.onHeaderRefreshComplete();
        isRequesting = false;
    }

    private void updateReplyFloor(ModelRSTopicReply reply) {
        replyFloor = reply.getFloor();
        replyContentSimple = reply.getContent();
        replyUserName = reply.getUserName();
        replyUserId = reply.getUserId();
        etContent.setHint("回复" + replyFloor + "楼");
        MethodsUtil.showToast("回复" + replyFloor + "楼");
    }

    private void showReplyOpDialog(final ModelRSTopicReply reply) {
        int userId = getMyUserId();
        final List<String> items = new ArrayList<>();
        items.add("回复此楼");
        items.add("复制");
        if (userId > 0 && mTopic != null && (userId == mTopic.getUserId() || userId == reply.getUserId() || isAdmin())) {
            items.add("删除此楼");
        }
        new AlertDialog.Builder(mActivityFrame).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = items.get(which);
                if (item.equals("回复此楼")) {
                    updateReplyFloor(reply);
                } else if (item.equals("复制")) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("content", reply.getContent() + ""));
                    MethodsUtil.showToast("已复制");
                } else {
                    startDeleteReplyRequest(reply);
                }
            }
        }).show();
    }

    private void startReplyRequest(String content) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddRSTopicReply = null;
            }
        });
        mHttpAddRSTopicReply = HttpAddRSTopicReply.runTask(mTopic != null ? mTopic.getBookId() + "" : null, content, replyFloor, topicId + "", replyUserId, replyUserName, replyContentSimple,
                new OnHttpRequestListener<ModelRSTopicReply>() {
                    @Override
                    public void responseSuccess(ModelRSTopicReply result) {
                    }

                    @Override
                    public void responseSuccess(ModelRSTopicReply result, HttpRequestBaseTask<ModelRSTopicReply> task) {
                        if (isFinishing() || task != mHttpAddRSTopicReply) return;
                        dismissProgressDialog();
                        replys.add(result);
                        adapter.notifyDataSetChanged();
                        etContent.setText("");
                        MethodsUtil.showToast("回复成功");
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        if (isFinishing() || tag != mHttpAddRSTopicReply) return;
                        dismissProgressDialog();
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (isFinishing() || tag != mHttpAddRSTopicReply) return;
                        dismissProgressDialog();
                        if (e != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "回复失败," + e.getClass(), "知道了", null, true);
                        }
                    }
                });
    }

    /**
     * The topic can be praised once; the mark is kept under "readsns_" plus the id and dropped
     * again when the request fails. The author sees who praised instead.
     */
    private void onTopicPraiseClicked() {
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (mTopic == null) return;
        final String key = "readsns_" + topicId;
        if (PreferencesUtilPraiseTopic.getInstance(mActivityFrame).getInt(key) == 1) {
            MethodsUtil.showToast("已经赞过了");
            return;
        }
        PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(key, 1);
        mTopic.setPraiseCount(mTopic.getPraiseCount() + 1);
        tvPraiseCount.setText("" + mTopic.getPraiseCount());
        HttpPraiseRSTopic.runTask(topicId, new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
            }
        });
    }

    private void startFavoriteRequest() {
        showProgressDialog("正在发送请求...", null);
        HttpFavoriteRSTopic.runTask(topicId, new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
                dismissProgressDialog();
                isFavorite = 1;
                updateFavoriteIconState();
                MethodsUtil.showToast(result + "");
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    private void startDeleteTopicRequest() {
        showProgressDialog("正在发送请求...", null);
        HttpDeleteRSTopic.runTask(topicId, "", new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing()) return;
                dismissProgressDialog();
                Intent intent = new Intent();
                intent.putExtra(TOPIC_POS, topicPos);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    private void startDeleteReplyRequest(final ModelRSTopicReply reply) {
        showProgressDialog("正在发送请求...", null);
        HttpDeleteRSTopicReply.runTask(reply.getId(), new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing()) return;
                dismissProgressDialog();
                replys.remove(reply);
                adapter.notifyDataSetChanged();
                MethodsUtil.showToast("删除成功");
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Reply rows: author, floor, time, the quoted floor, the text and the praise count.
     */
    static class ReplyAdapter extends AdapterBaseList<ModelRSTopicReply> {

        ReplyAdapter(List<ModelRSTopicReply> items, Context context) {
            super(items, context);
        }

        @Override
        protected ViewHolder getViewHolder() {
            return new MyViewHolder();
        }

        @Override
        protected void initViews(View view) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
            holder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
            holder.tvFloor = (TextView) view.findViewById(R.id.tvFloor);
            holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
            holder.tvReply = (TextView) view.findViewById(R.id.tvReply);
            holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
            holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        }

        @Override
        protected void setValuesForViews(View view, int position) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            final ModelRSTopicReply reply = mItems.get(position);
            MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);
            holder.tvNickName.setText(BusinessUtil.getUserRemarkName(reply.getUserId(), reply.getUserName()));
            holder.tvFloor.setText(reply.getFloor() + "楼");
            holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));
            if (reply.getReplyFloor() > 0) {
                holder.tvReply.setVisibility(View.VISIBLE);
                holder.tvReply.setText("回复" + reply.getReplyFloor() + "楼 " + reply.getReplyUserName() + ": " + reply.getReplyContentSimple());
            } else {
                holder.tvReply.setVisibility(View.GONE);
            }
            holder.tvComment.setText(reply.getContent());
            holder.tvPraiseCount.setText("" + reply.getPraiseCount());
            holder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, reply.getUserId());
                }
            });
        }

        @Override
        protected int getLayResId() {
            return R.layout.yt_item_sns_reply_list;
        }

        class MyViewHolder extends ViewHolder {
            private ImageView ivHead;
            private TextView tvNickName;
            private TextView tvFloor;
            private TextView tvPublishTime;
            private TextView tvReply;
            private TextView tvComment;
            private TextView tvPraiseCount;
        }
    }
}
