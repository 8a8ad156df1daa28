/*
 * Base screen for one community topic and its paged replies. initValues reads the intent extras,
 * and initOver starts the reply request, which also asks for the topic when none came with the
 * intent; a response carrying a topic then fills the header through setValuesForViews. Paging
 * works like the topic list: pageIndex advances on each success, page 0 replaces the list, and
 * isRequesting marks a running load. The reply target (floor, user and quoted text) is shared
 * state: it defaults to the topic, the reply menu or a tap on the reply count changes it, and a
 * send uses whatever target is current. Subclasses supply the forum's requests and may turn on
 * conversations and reply praise.
 */
package com.soltenor.ytnovel.writesns;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A community topic and its replies, for both forums (ActivityReplyWSTopic, ActivityReplyRSTopic):
 * they differ in their requests, their reply model T and the topic text. Extras: "topic" or
 * "topicId", and "topicPos", which goes back with RESULT_OK when the topic is deleted. Users reply
 * to the topic or a floor, praise and favorite the topic; the author and admins delete.
 */
public abstract class ActivitySnsTopicReply<T extends ModelSnsTopicReply> extends ActivityFrame {
    public static final String TOPIC = "topic";
    public static final String TOPIC_ID = "topicId";
    public static final String TOPIC_POS = "topicPos";

    private PullToRefreshView pullRefreshView;
    private LoadMoreListView listView;
    private TextView tvNickName, tvPublishTime, tvPraiseCount, tvReplyCount, tvFavoriteCount, tvLimit, tvOrder;
    protected TextView tvComment, tvType;
    private ImageView ivHead, ivImage, ivFavorite, ivDelete;
    protected ImageView ivMore;
    private EditText etContent;
    private Button btnSend;

    /**
     * Null until known; it is set from the "topic" extra or from a response that carries a topic,
     * and most of the header waits for it.
     */
    protected ModelSnsTopic mTopic;
    /**
     * Taken from mTopic when the extra is present, otherwise from the "topicId" extra, and 0 if
     * neither was given.
     */
    protected int topicId;
    /**
     * The topic's row in the list that opened this screen, sent back when the topic is deleted; -1
     * when not given.
     */
    private int topicPos;
    /**
     * -1 until a response reports the flag; the favorite icon stays hidden while the value is -1.
     */
    private int isFavorite = -1;
    /**
     * Zero-based index of the next reply page; page 0 replaces the list on success.
     */
    private int pageIndex;
    private boolean isRequesting;
    private List<T> replys;
    protected ReplyAdapter<T> adapter;
    /**
     * The add-reply task whose result is still wanted; cancelling the progress dialog sets it to
     * null, so a late response is ignored.
     */
    private HttpRequestBaseTask<T> mHttpAddReply;

    /**
     * Target of the next reply: floor 0 with the topic's author and text replies to the topic
     * itself, and a positive floor answers that reply.
     */
    private int replyFloor;
    private String replyContentSimple;
    private String replyUserName;
    private int replyUserId;

    /**
     * "writesns" or "readsns": the topic's praise mark is kept under this plus "_" and the id.
     */
    protected abstract String getSnsName();

    /**
     * Shows the type label and the text of mTopic.
     */
    protected abstract void showTopicText();

    /**
     * Loads page pageIndex (20 replies); needDetail 1 asks for the topic too.
     */
    protected abstract void requestReplies(int sort, int pageIndex, int needDetail, OnHttpRequestListener<List<T>> listener);

    /**
     * The topic that came with the replies, or null.
     */
    protected abstract ModelSnsTopic getTopic(HttpRequestBaseTask<List<T>> task);

    /**
     * The favorite flag that came with the replies: -1 unknown, 0 no, 1 yes.
     */
    protected abstract int getIsFavorite(HttpRequestBaseTask<List<T>> task);

    protected abstract HttpRequestBaseTask<T> addReply(String content, int replyFloor, int replyUserId, String replyUserName,
                                                       String replyContentSimple, OnHttpRequestListener<T> listener);

    protected abstract void praiseTopic(OnHttpRequestListener<String> listener);

    protected abstract void favoriteTopic(OnHttpRequestListener<String> listener);

    protected abstract void deleteTopic(OnHttpRequestListener<String> listener);

    protected abstract void deleteReply(int replyId, OnHttpRequestListener<String> listener);

    /**
     * Whether a reply that answers a floor offers "查看对话" (requestConversation).
     */
    protected boolean hasConversation() {
        return false;
    }

    /**
     * Empty by default; the menu only offers it when hasConversation() returns true.
     */
    protected void requestConversation(T reply) {
    }

    /**
     * Whether a reply's praise count takes taps (onReplyPraiseClicked).
     */
    protected boolean hasReplyPraise() {
        return false;
    }

    /**
     * Empty by default; the adapter only connects the tap when the hosting reply screen's
     * hasReplyPraise() returns true.
     */
    protected void onReplyPraiseClicked(ModelSnsTopicReply reply) {
    }

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_topic_reply);
    }

    @Override
    protected void initValues() {
        topicPos = getIntent().getIntExtra(TOPIC_POS, -1);
        mTopic = (ModelSnsTopic) getIntent().getSerializableExtra(TOPIC);
        topicId = mTopic != null ? mTopic.getId() : getIntent().getIntExtra(TOPIC_ID, 0);
        replys = new ArrayList<>();
        adapter = new ReplyAdapter<>(replys, mActivityFrame);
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

    protected int getMyUserId() {
        // Returns 0 when no account is bound, so checks that compare this with author ids need
        // userId > 0 to stop a match with 0.
        return BusinessUtil.isBindAccount() ? AccountManager.getInstance().getUserInfo().getId() : 0;
    }

    protected boolean isAdmin() {
        // Admins are bound users whose report right equals 2.
        return BusinessUtil.isBindAccount() && AccountManager.getInstance().getUserInfo().getReportRight() == 2;
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("帖子详情");
        BusinessUtil.setButtonBackground(btnSend);
        // The label follows the stored ReplySort value: 1 gives "切为倒序", and any other value gives
        // "切为正序".
        tvOrder.setText(PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort") == 1 ? "切为倒序" : "切为正序");
        // Without a topic only the title, the send button and the order label are set; the rest
        // waits until a response supplies the topic and calls this method again.
        if (mTopic == null) {
            return;
        }
        int userId = getMyUserId();
        // Delete shows only for a logged-in author or admin; userId > 0 stops a missing login (0)
        // from counting as a match.
        ivDelete.setVisibility(userId > 0 && (userId == mTopic.getUserId() || isAdmin()) ? View.VISIBLE : View.GONE);
        // Hidden here; subclasses may show it after calling super.
        ivMore.setVisibility(View.GONE);
        updateFavoriteIconState();
        MethodsUtil.setImageViewImageRound(mTopic.getUserHead(), ivHead);
        tvNickName.setText(BusinessUtil.getUserRemarkName(mTopic.getUserId(), mTopic.getUserName()));
        tvPublishTime.setText(MethodsUtil.formatTimeToString(mTopic.getCreatetime()));
        showTopicText();
        AdapterSnsTopicList.setFirstImage(mTopic.getImages(), ivImage);
        tvPraiseCount.setText("" + mTopic.getPraiseCount());
        tvReplyCount.setText("" + mTopic.getReplyCount());
        tvFavoriteCount.setText("" + mTopic.getFavoriteCount());
        // Each call, including the one made when a response carries the topic, resets the reply
        // target to the topic.
        replyFloor = 0;
        replyContentSimple = mTopic.getContent();
        replyUserName = mTopic.getUserName();
        replyUserId = mTopic.getUserId();
    }

    /**
     * The icon is hidden while the flag is unknown (-1), before the topic is loaded, or for the
     * topic's own author; otherwise 0 shows the empty icon and any other value shows the filled
     * one.
     */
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
                // Image URLs come as one string separated by ";", so "a.jpg;b.jpg" opens a preview
                // of two images starting at index 0.
                intent.putExtra("images", (Serializable) new ArrayList<>(Arrays.asList(mTopic.getImages().split(";"))));
                intent.putExtra("curIndex", 0);
                startActivity(intent);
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
                // Switches the target back to the topic; nothing happens when it already points
                // there or the topic is not loaded.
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
                // A true result from BusinessUtil.checkNBPhone stops the send.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) return;
                String content = etContent.getText().toString();
                // Only completely empty text is refused here; text made only of spaces passes.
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
                // The counter appears from 100 characters and reads, for example, "120/5000".
                tvLimit.setVisibility(len >= 100 ? View.VISIBLE : View.GONE);
                tvLimit.setText(len + "/5000");
            }
        });
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a topic that is not yet a favorite (0) starts a request; tapping the filled
                // icon does nothing.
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
                // Changing the order during a load is refused because the reload resets paging.
                if (isRequesting) {
                    MethodsUtil.showToast("正在请求中,请稍候再试");
                    return;
                }
                // Flips the stored order: 1 becomes 0 and any other value becomes 1; startRequest
                // reads the new value on the reload.
                int sort = PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort") == 1 ? 0 : 1;
                PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort", sort);
                tvOrder.setText(sort == 1 ? "切为倒序" : "切为正序");
                // Returns to the top and reloads through simulatePullDown; the header-refresh
                // handler below is the code that resets pageIndex to 0.
                listView.setSelection(0);
                pullRefreshView.simulatePullDown();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the topic header added in initViews, so replies start at 1; for
                // example position 3 maps to replys.get(2), and footer positions past the end are
                // ignored.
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
                // Ignored while a load is running, so a page still on its way is not mixed into a
                // reset list.
                if (isRequesting) return;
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
        // The first load uses pageIndex 0 and, when no topic came with the intent, needDetail 1.
        startRequest();
    }

    private void startRequest() {
        listView.setEmptyViewPbLoading();
        isRequesting = true;
        int sort = PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort");
        // needDetail is 1 only while mTopic is null, so the topic is requested until a response
        // has supplied it.
        requestReplies(sort, pageIndex, mTopic == null ? 1 : 0, new OnHttpRequestListener<List<T>>() {
            @Override
            public void responseSuccess(List<T> result) {
            }

            @Override
            public void responseSuccess(List<T> result, HttpRequestBaseTask<List<T>> task) {
                // A topic in the response replaces mTopic and redraws the header, which also
                // resets the reply target.
                if (getTopic(task) != null) {
                    mTopic = getTopic(task);
                    setValuesForViews();
                }
                // -1 means the response did not state the flag, so the current value is kept.
                if (getIsFavorite(task) != -1) {
                    isFavorite = getIsFavorite(task);
                    updateFavoriteIconState();
                }
                // A full page of 20 adds the load-more footer and anything shorter removes it,
                // matching the page size that requestReplies asks for.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                // pageIndex still names the page just loaded, so page 0 replaces the list and
                // later pages append.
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
        // pageIndex is not advanced, so the refresh retries the same page.
        listView.showRefresh();
        listView.setEmptyViewRefresh();
        pullRefreshView.onHeaderRefreshComplete();
        isRequesting = false;
    }

    /**
     * Points the next reply at this reply's floor and shows it as hint and toast, for example
     * "回复5楼" for floor 5.
     */
    private void updateReplyFloor(T reply) {
        replyFloor = reply.getFloor();
        replyContentSimple = reply.getContent();
        replyUserName = reply.getUserName();
        replyUserId = reply.getUserId();
        etContent.setHint("回复" + replyFloor + "楼");
        MethodsUtil.showToast("回复" + replyFloor + "楼");
    }

    private void showReplyOpDialog(final T reply) {
        int userId = getMyUserId();
        final List<String> items = new ArrayList<>();
        items.add("回复此楼");
        // The conversation item appears only when the subclass supports it and the reply answers
        // another floor.
        if (hasConversation() && reply.getReplyFloor() > 0) items.add("查看对话");
        items.add("复制");
        // Delete appears for the topic's author, the reply's author or an admin, and never without
        // a login or a loaded topic.
        if (userId > 0 && mTopic != null && (userId == mTopic.getUserId() || userId == reply.getUserId() || isAdmin())) {
            items.add("删除此楼");
        }
        new AlertDialog.Builder(mActivityFrame).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action is chosen by the tapped label, not by its index, because the menu
                // holds two to four items; the final branch can only be "删除此楼".
                String item = items.get(which);
                if (item.equals("回复此楼")) {
                    updateReplyFloor(reply);
                } else if (item.equals("查看对话")) {
                    requestConversation(reply);
                } else if (item.equals("复制")) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Appending "" makes the content a String, so a null content is copied as the
                    // text "null".
                    cmb.setPrimaryClip(ClipData.newPlainText("content", reply.getContent() + ""));
                    MethodsUtil.showToast("已复制");
                } else {
                    startDeleteReplyRequest(reply);
                }
            }
        }).show();
    }

    private void startReplyRequest(String content) {
        // Cancelling the dialog clears mHttpAddReply, so the handlers below see a different task
        // and ignore a response that arrives later.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddReply = null;
            }
        });
        // The target fields are read at send time; the returned task is kept for the identity
        // checks below.
        mHttpAddReply = addReply(content, replyFloor, replyUserId, replyUserName, replyContentSimple,
                new OnHttpRequestListener<T>() {
                    @Override
                    public void responseSuccess(T result) {
                    }

                    @Override
                    public void responseSuccess(T result, HttpRequestBaseTask<T> task) {
                        // Only the latest send that was not cancelled is applied; the failure
                        // handlers make the same check against tag.
                        if (isFinishing() || task != mHttpAddReply) return;
                        dismissProgressDialog();
                        // The new reply is appended at the end whatever the sort order, and the
                        // reply target is kept for the next send.
                        replys.add(result);
                        adapter.notifyDataSetChanged();
                        etContent.setText("");
                        MethodsUtil.showToast("回复成功");
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        if (isFinishing() || tag != mHttpAddReply) return;
                        dismissProgressDialog();
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (isFinishing() || tag != mHttpAddReply) return;
                        dismissProgressDialog();
                        if (e != null) {
                            // The message names the exception's class, for example "回复失败,class
                            // java.net.SocketTimeoutException".
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "回复失败," + e.getClass(), "知道了", null, true);
                        }
                    }
                });
    }

    /**
     * The topic can be praised once; the mark is kept under getSnsName() plus "_" and the id and
     * dropped again when the request fails.
     */
    private void onTopicPraiseClicked() {
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (mTopic == null) return;
        // The key joins forum and topic id, for example "writesns_42", so the same id in the other
        // forum has its own mark.
        final String key = getSnsName() + "_" + topicId;
        if (PreferencesUtilPraiseTopic.getInstance(mActivityFrame).getInt(key) == 1) {
            MethodsUtil.showToast("已经赞过了");
            return;
        }
        // The mark and the count change before the request so the tap shows at once; both failure
        // handlers reverse them.
        PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(key, 1);
        mTopic.setPraiseCount(mTopic.getPraiseCount() + 1);
        tvPraiseCount.setText("" + mTopic.getPraiseCount());
        praiseTopic(new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
                mTopic.setPraiseCount(mTopic.getPraiseCount() - 1);
                tvPraiseCount.setText("" + mTopic.getPraiseCount());
            }

            @Override
            public void responseException(Exception e, Object tag) {
                PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
                mTopic.setPraiseCount(mTopic.getPraiseCount() - 1);
                tvPraiseCount.setText("" + mTopic.getPraiseCount());
            }
        });
    }

    private void startFavoriteRequest() {
        showProgressDialog("正在发送请求...", null);
        favoriteTopic(new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
                dismissProgressDialog();
                // The flag becomes 1 only here, and the toast shows the returned text, or "null"
                // when the result is null.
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
        deleteTopic(new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing()) return;
                dismissProgressDialog();
                // RESULT_OK with topicPos lets an opening ActivitySnsTopicList remove this topic's
                // row before this screen closes.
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

    private void startDeleteReplyRequest(final T reply) {
        showProgressDialog("正在发送请求...", null);
        deleteReply(reply.getId(), new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing()) return;
                dismissProgressDialog();
                // Removes the reply the menu was opened for; the floors of the other replies are
                // left as they are.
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
     * Reply rows: author, floor, time, the quoted floor, the text and the praise count, whose tap
     * goes to the hosting reply screen when it has reply praise. Used there and on a player's
     * answer list.
     */
    static class ReplyAdapter<T extends ModelSnsTopicReply> extends AdapterBaseList<T> {

        ReplyAdapter(List<T> items, Context context) {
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
            final T reply = mItems.get(position);
            MethodsUtil.setImageViewImageRound(reply.getUserHead(), holder.ivHead);
            holder.tvNickName.setText(BusinessUtil.getUserRemarkName(reply.getUserId(), reply.getUserName()));
            holder.tvFloor.setText(reply.getFloor() + "楼");
            holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));
            // A positive replyFloor adds a quote line such as "回复3楼 name: text"; because row views
            // are reused, the else branch has to hide a quote left over from another reply.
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
                    // mContext is cast to ActivityFrame, so the adapter must be built with an
                    // ActivityFrame as its context.
                    BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, reply.getUserId());
                }
            });
            // In a reply screen without reply praise no praise listener is set; in any other host
            // the listener is set but does nothing, because the click checks the host type again.
            if (mContext instanceof ActivitySnsTopicReply && !((ActivitySnsTopicReply<?>) mContext).hasReplyPraise()) {
                return;
            }
            holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof ActivitySnsTopicReply) {
                        ((ActivitySnsTopicReply<?>) mContext).onReplyPraiseClicked(reply);
                    }
                }
            });
        }

        @Override
        protected int getLayResId() {
            return R.layout.yt_item_sns_reply_list;
        }

        /**
         * Holds the views of one row; initViews fills it once per row view and setValuesForViews
         * reuses it.
         */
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
