/*
 * Shows one sent gift as a list header and pages its replies below it, 20 per request.
 * startRequest loads a page on open and on each load-more, guarded by isRequesting and advancing
 * pageIndex only on success. startReplyRequest posts a reply aimed at replyFloor, which
 * updateReplyFloor sets from the adapter and a successful send resets to 0. A row tap opens a menu
 * leading to the conversation, the clipboard or a confirmed delete. The add and delete tasks sit
 * in fields, and their callbacks act only while they are still the current task.
 */
package com.soltenor.ytnovel.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.soltenor.ytnovel.asynctask.HttpAddGiftSendReply;
import com.soltenor.ytnovel.asynctask.HttpDeleteGiftSendReply;
import com.soltenor.ytnovel.asynctask.HttpGetGiftSendReplyConversation;
import com.soltenor.ytnovel.asynctask.HttpGetGiftSendReplyList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelSendGiftHistory;
import com.soltenor.ytnovel.model.ModelTopicReply;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物留言: the replies under one sent gift ("sendGiftHistory"), which acts as the topic. Works like
 * the topic reply screen: reply to the gift or to a floor, see a floor's conversation, copy, and
 * delete one's own reply.
 */
public class ActivityGiftSendReply extends ActivityFrame {

    public static final String SEND_GIFT_HISTORY = "sendGiftHistory";

    /**
     * Read from the intent; when it is null, initOver finishes the screen before any request uses
     * its id.
     */
    private ModelSendGiftHistory mHistory;

    private LoadMoreListView listView;
    private EditText etContent;
    private Button btnSend;
    private View header;

    /**
     * Shared with the adapter, so every change here needs notifyDataSetChanged to show.
     */
    private List<ModelTopicReply> replys;
    private AdapterTopicReplyList adapter;

    /**
     * Zero-based index of the next page to request.
     */
    private int pageIndex;
    /**
     * Blocks a second list request while one is running, so a page is never fetched twice at once.
     */
    private boolean isRequesting;

    /**
     * 0 means the reply goes to the gift itself.
     */
    private int replyFloor;
    /**
     * Details of the floor being answered, sent with the reply; null or 0 while replying to the
     * gift.
     */
    private String replyContentSimple;
    private String replyUserName;
    private int replyUserId;

    /**
     * Each holds the running task whose callbacks still count; set to null on cancel or when a
     * result arrives.
     */
    private HttpAddGiftSendReply mAddReplyTask;
    private HttpDeleteGiftSendReply mDeleteReplyTask;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_gift_send_reply);
    }

    @Override
    protected void initValues() {
        mHistory = (ModelSendGiftHistory) getIntent().getSerializableExtra(SEND_GIFT_HISTORY);
        replys = new ArrayList<>();
        adapter = new AdapterTopicReplyList(replys, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSend = (Button) findViewById(R.id.btnSend);
        // The gift itself heads the list, on the same row as the gift history.
        header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_item_send_vip_list, null);
        // Added before setAdapters sets the adapter, so list positions are shifted by one row.
        listView.addHeaderView(header);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("礼物留言");
        BusinessUtil.setButtonBackground(btnSend);
        // With no history or player, the header stays unfilled; a null history is handled in
        // initOver.
        if (mHistory == null || mHistory.getPlayer() == null) {
            return;
        }
        final ModelPlayer player = mHistory.getPlayer();
        ImageView ivHeader = (ImageView) header.findViewById(R.id.ivHeader);
        TextView tvNickName = (TextView) header.findViewById(R.id.tvNickName);
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), ivHeader);
        BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(), player.isYVip(), player.isTVip(),
                (ImageView) header.findViewById(R.id.ivUserFlag), (ImageView) header.findViewById(R.id.ivPVipFlag),
                (ImageView) header.findViewById(R.id.ivYVipFlag), (ImageView) header.findViewById(R.id.ivTVipFlag));
        // VIP players' names get their own color; others use the plain one.
        tvNickName.setTextColor(player.isVip() ? Color.parseColor("#eb3d00") : Color.parseColor("#444444"));
        tvNickName.setText(BusinessUtil.getUserRemarkName(player.getId(), player.getNickName()));
        ((TextView) header.findViewById(R.id.tvSign)).setText("送了 " + mHistory.getName() + "X" + mHistory.getCount());
        ((TextView) header.findViewById(R.id.tvTime)).setText(MethodsUtil.formatTimeToString(mHistory.getTime()));
        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo(mActivityFrame, player.getId());
            }
        });
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One header row comes before the replies.
                int index = position - 1;
                // Also filters the load-more footer, whose position lies past the last reply.
                if (index < 0 || index >= replys.size()) {
                    return;
                }
                showReplyOpDialog(replys.get(index));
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
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from this check stops the send before the text is even read.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) return;
                String content = etContent.getText().toString();
                // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
                if (content.trim().length() == 0) {
                    MethodsUtil.showToast("请输入留言");
                    return;
                }
                MethodsUtil.hideKeybord(mActivityFrame);
                startReplyRequest(content);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // Without a gift there is no id to request with, so the screen closes at once.
        if (mHistory == null) {
            finish();
            return;
        }
        startRequest();
    }

    /**
     * Sets the floor being replied to and clears the input. Choosing the same floor again changes
     * nothing. Called by AdapterTopicReplyList when a row's reply button is tapped.
     */
    public void updateReplyFloor(ModelTopicReply reply) {
        // Keeps typed text when the same floor is chosen twice, e.g. tapping reply on floor 3
        // again leaves the input as it is.
        if (replyFloor == reply.getFloor())
            return;
        replyFloor = reply.getFloor();
        replyContentSimple = reply.getContent();
        replyUserName = reply.getUserName();
        replyUserId = reply.getUserId();

        etContent.setText("");
        etContent.setHint("回复" + replyFloor + "楼");
        MethodsUtil.showToast("回复" + replyFloor + "楼");
    }

    private void startRequest() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // The gift's id selects the replies; the page index counts from 0, so page 0 is asked
        // first.
        HttpGetGiftSendReplyList.runTask(pageIndex, 20, mHistory.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicReply>>() {
            @Override
            public void responseSuccess(List<ModelTopicReply> response) {
            }

            @Override
            public void responseSuccess(List<ModelTopicReply> response, HttpRequestBaseTask<List<ModelTopicReply>> task) {
                // A full page of 20 means more may exist, so the footer stays; fewer means the end
                // was reached.
                if (response.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                // Page 0 replaces the list, so a reload after a failure cannot duplicate rows.
                if (pageIndex == 0) {
                    replys.clear();
                }
                replys.addAll(response);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // No empty view: it would hide the gift header while there are no replies.
                listView.setEmptyViewNone();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // pageIndex is not advanced on failure, so the footer's retry asks for the same
                // page again.
                listView.addFooterLoadMore();
                listView.showRefresh();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception exception, Object tag) {
                listView.addFooterLoadMore();
                listView.showRefresh();
                isRequesting = false;
            }
        });
    }

    private void startReplyRequest(String content) {
        showProgressDialog("正在发送请求", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mAddReplyTask = null;
            }
        });
        // The gift id goes as a string here, while the list and conversation requests take it
        // unconverted.
        mAddReplyTask = HttpAddGiftSendReply.runTask(content, replyFloor, mHistory.getId() + "", replyUserId, replyUserName, replyContentSimple,
                new HttpRequestBaseTask.OnHttpRequestListener<ModelTopicReply>() {
            @Override
            public void responseSuccess(ModelTopicReply response) {
            }

            @Override
            public void responseSuccess(ModelTopicReply response, HttpRequestBaseTask<ModelTopicReply> task) {
                // A result for a cancelled or older task is dropped without touching the list or
                // the dialog.
                if (isFinishing() || mAddReplyTask != task) return;
                mAddReplyTask = null;
                // The new reply is appended at the end without a reload, even if later pages are
                // not loaded yet.
                if (response != null) {
                    replys.add(response);
                    adapter.notifyDataSetChanged();
                }
                etContent.setText("");
                // After a send the target goes back to the gift, so the next reply is not aimed at
                // the old floor again.
                replyFloor = 0;
                replyContentSimple = null;
                replyUserName = null;
                replyUserId = 0;
                etContent.setHint("说点什么吧");
                dismissProgressDialog();
                MethodsUtil.showToast("回复成功");
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing() || mAddReplyTask != tag) return;
                mAddReplyTask = null;
                dismissProgressDialog();
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception exception, Object tag) {
                if (isFinishing() || mAddReplyTask != tag) return;
                mAddReplyTask = null;
                dismissProgressDialog();
                if (exception != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "回复失败," + exception.getClass(), "知道了", null, true);
                }
            }
        });
    }

    /**
     * The menu for one reply: conversation only when it answers another floor, copy always, delete
     * only for the reply's author.
     */
    private void showReplyOpDialog(final ModelTopicReply reply) {
        final List<String> items = new ArrayList<>();
        // A reply with floor 0 as its target answers the gift itself, so it has no conversation to
        // show.
        if (reply.getReplyFloor() > 0) {
            items.add("查看对话");
        }
        items.add("复制");
        // Delete is offered only when an account is bound and its id equals the reply author's.
        if (BusinessUtil.isBindAccount() && AccountManager.getInstance().getUserInfo().getId() == reply.getUserId()) {
            items.add("删除此楼");
        }
        new AlertDialog.Builder(mActivityFrame).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The menu is built per reply, so the chosen entry is matched by its text rather
                // than its position.
                String item = items.get(which);
                if (item.equals("查看对话")) {
                    requestConversation(reply);
                } else if (item.equals("复制")) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("content", reply.getContent() + ""));
                    MethodsUtil.showToast("已复制");
                } else {
                    String prompt = "你确定要将 " + reply.getFloor() + " 楼的留言删除吗?" + "\n\n删除后将无法恢复!";
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDeleteReply(reply);
                        }
                    }, true);
                }
            }
        }).show();
    }

    /**
     * Shows the floors the reply answers, one line each.
     */
    private void requestConversation(ModelTopicReply reply) {
        showProgressDialog("正在加载对话...", null);
        // Asks for page 0 with room for 1000 floors, so the whole chain arrives in one request.
        HttpGetGiftSendReplyConversation.runTask(0, 1000, mHistory.getId(), reply.getFloor(), reply.getId(), reply.getReplyFloor(),
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicReply>>() {
            @Override
            public void responseSuccess(List<ModelTopicReply> result) {
                // No task is stored here, so these results are shown even after the progress
                // dialog has gone.
                if (isFinishing()) return;
                dismissProgressDialog();
                StringBuilder sb = new StringBuilder();
                for (ModelTopicReply r : result) {
                    // Each line reads like "3楼 name: text", and the trailing blank lines are
                    // trimmed before display.
                    sb.append(r.getFloor()).append("楼 ").append(r.getUserName()).append(": ").append(r.getContent()).append("\n\n");
                }
                DialogUtil.showOneButtonDialog(mActivityFrame, "查看对话", sb.toString().trim(), "知道了", null, true);
            }

            @Override
            public void responseSuccess(List<ModelTopicReply> result, HttpRequestBaseTask<List<ModelTopicReply>> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing()) return;
                dismissProgressDialog();
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                // An exception only closes the progress dialog, with no message to the user.
                if (isFinishing()) return;
                dismissProgressDialog();
            }
        });
    }

    private void startDeleteReply(final ModelTopicReply reply) {
        showProgressDialog("正在发送请求", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDeleteReplyTask = null;
            }
        });
        mDeleteReplyTask = HttpDeleteGiftSendReply.runTask(reply.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mDeleteReplyTask != task) return;
                mDeleteReplyTask = null;
                dismissProgressDialog();
                // The same object taken from the list is removed, and the adapter's cache for it
                // is cleared before the refresh.
                replys.remove(reply);
                adapter.removeCache(reply);
                adapter.notifyDataSetChanged();
                MethodsUtil.showToast("删除成功");
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (isFinishing() || mDeleteReplyTask != tag) return;
                mDeleteReplyTask = null;
                dismissProgressDialog();
                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception exception, Object tag) {
                if (isFinishing() || mDeleteReplyTask != tag) return;
                mDeleteReplyTask = null;
                dismissProgressDialog();
                if (exception != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "删除失败," + exception.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
