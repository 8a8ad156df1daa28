/*
 * Shows the paged reply list for one lite novel passed in through the intent, and lets the user
 * post, target and delete replies. The frame's hooks build the views and listeners, then initOver
 * asks for the first page. Pull-down, load-more and the sort toggle all go through startRequest,
 * which shares pageIndex and requestSerial so that only the newest response changes the list.
 * Posting uses the target held in replyFloor, replyUserName, replyUserId and replyContentSimple.
 * That target starts as the novel's author at floor 0 and changes when the conversation screen
 * returns a reply. Tapping a row opens a dialog that can open that conversation or delete the
 * reply.
 */
package com.soltenor.ytnovel.liteNovel;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.soltenor.ytnovel.asynctask.HttpDeleteLiteNovelReply;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

//轻小说评论列表
public class ActivityLiteNovelReply extends ActivityFrame {
    /**
     * Intent extra key under which the caller passes a serializable ModelLiteNovel; without it,
     * loading is skipped and the reply target keeps its field defaults.
     */
    public static final String LITE_NOVEL = "liteNovel";
    /**
     * Request code checked in onRequestPermissionsResult to pick out the storage permission
     * answer.
     */
    public static final int RC_PERMISSION_SELECT_PHOTO = 0X400 + 1;
    public static final int REQUEST_CODE_ADD_IMAGE = 0X110 + 1;
    /**
     * Request code for the conversation screen; a RESULT_OK result with a "reply" extra changes
     * the target of the next post.
     */
    public static final int REQUEST_CODE_CONV = 0X10 + 1;
    public static final int REQUEST_CODE_EDIT_TOPIC = 0X1120 + 1;
    public static final int REQUEST_CODE_TOPIC_REPLY = 0X110 + 2;
    private AdapterLiteNovelReplyList adapter;
    private Button btnSend;
    private EditText etContent;
    /**
     * Set when startRequest begins and cleared by the newest request's callback; while it is true
     * the sort toggle refuses to act.
     */
    private boolean isRequesting;
    private ImageView ivTop;
    private LoadMoreListView listView;
    /**
     * Holds the pending delete task. Callbacks act only while their task is still this field, and
     * cancelling the progress dialog nulls it, so late results are dropped.
     */
    private HttpDeleteLiteNovelReply mHttpDeleteLiteNovelReply;
    private ModelLiteNovel mLiteNovel;
    /**
     * Plays the same role as the delete task field, for the pending post request.
     */
    private HttpAddLiteNovelReply nHttpAddLiteNovelReply;
    private PullToRefreshView pullRefreshView;
    /**
     * Content of the reply being answered, sent with each post; it stays null while the target is
     * the novel itself at floor 0.
     */
    private String replyContentSimple;
    /**
     * Floor being replied to; 0 means a top-level comment on the novel.
     */
    private int replyFloor;
    private int replyUserId;
    private String replyUserName;
    /**
     * Backing list given to the adapter; every change here is followed by notifyDataSetChanged.
     */
    private List<ModelLiteNovelReply> replys;
    private TextView tvLimit;
    private TextView tvOrder;
    /**
     * Next page to fetch. Pull-down refresh resets it to 0, and it moves forward only on a
     * successful response.
     */
    private int pageIndex = 0;
    /**
     * Raised by one for each list request; each callback compares its own captured copy with this
     * value to ignore stale responses.
     */
    private int requestSerial = 0;
    protected void setMyContentView() {
        setContentView(R.layout.yt_litenovel_activity_litenovel_reply);
    }

    protected void initValues() {
        // Gives null if the caller left out the extra; setValuesForViews and startRequest check
        // for that.
        mLiteNovel = (ModelLiteNovel) getIntent().getSerializableExtra(LITE_NOVEL);
        replys = new ArrayList();
        adapter = new AdapterLiteNovelReplyList(replys, mActivityFrame);
    }

    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        btnSend = (Button) findViewById(R.id.btnSend);
        ivTop = (ImageView) findViewById(R.id.ivTop);
        tvLimit = (TextView) findViewById(R.id.tvLimit);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        // Only pull-down refresh is turned on here; paging at the bottom comes from the list's
        // load-more footer.
        pullRefreshView.setNeedPullDownUpdate(true);
        pullRefreshView.setNeedPullHighLoadMore(false);
    }

    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("评论");
        BusinessUtil.setButtonBackground(btnSend);
        ivTop.setImageResource(BusinessUtil.getBackTopIcon());
        // The stored "ReplySort" value decides the toggle's first label and icon: 1 gives the
        // reverse-switch label with the reverse icon, and any other value gives the sequence one.
        if (PreferencesUtil.getInstance(mActivityFrame).getInt("ReplySort")
                == 1) {
            tvOrder.setText("切为倒序");
            tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.section_reverse, 0);
        } else {
            tvOrder.setText("切为正序");
            tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.section_sequence, 0);
        }
        // With no novel, the reply target keeps its field defaults: floor 0, a null name and id 0.
        if (mLiteNovel == null) {
            return;
        }
        if (BusinessUtil.isBindAccount()) {
            AccountManager.getInstance().getUserInfo().getId();
            AccountManager.getInstance().getUserInfo().getReportRight();
        }
        // The default target is the novel's author at floor 0, so a post with no chosen floor is a
        // top-level comment.
        replyFloor = 0;
        replyUserName = mLiteNovel.getUserName();
        replyUserId = mLiteNovel.getUserId();
    }

    protected void setListeners() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sending goes ahead only when checkNBPhone returns false; an empty box only shows
                // a toast.
                if (!BusinessUtil.checkNBPhone(mActivityFrame)) {
                    String content = etContent.getText().toString();
                    if (content.length() == 0) {
                        MethodsUtil.showToast("请输入评论");
                    } else {
                        MethodsUtil.hideKeybord(mActivityFrame);
                        startReplyRequest(content);
                    }
                }
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // The counter shows once the text reaches 150 characters, so 163 characters show
                // "163／200"; below 150 it is hidden.
                int length = etContent.getText().toString().length();
                if (length >= 150) {
                    tvLimit.setVisibility(View.VISIBLE);
                    tvLimit.setText(length + "／200");
                    return;
                }
                tvLimit.setVisibility(View.GONE);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once the first visible row index passes 20, that is
                // from row 21 on.
                if (firstVisibleItem > 20) {
                    ivTop.setVisibility(View.VISIBLE);
                } else {
                    ivTop.setVisibility(View.GONE);
                }
            }

            // Load-more uses the current pageIndex, which is the page after the last one that
            // loaded.
            public void doLoadData() {
                startRequest();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // The bounds check skips positions outside the reply list, such as a footer row,
                // where get would throw.
                if (position < replys.size() && position >= 0) {
                    showAddBlackListDialog(replys.get(position));
                }
            }
        });
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting to page 0 before the request makes the response replace the list
                // instead of appending to it.
                pageIndex = 0;
                startRequest();
            }
        });
        tvOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isRequesting) {
                    MethodsUtil.showToast("正在请求中,请稍候再试");
                    return;
                }
                // Flips the stored value, so 1 becomes 0 and any other value becomes 1. The label
                // then offers the opposite order. The list request itself takes no sort argument
                // here.
                int replySort = 0;
                if (PreferencesUtil.getInstance(mActivityFrame).getInt(
                        "ReplySort") == 1) {
                    tvOrder.setText("切为正序");
                    tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.section_sequence, 0);
                } else {
                    replySort = 1;
                    tvOrder.setText("切为倒序");
                    tvOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.section_reverse, 0);
                }
                PreferencesUtil.getInstance(mActivityFrame).putInt("ReplySort",
                        replySort);
                // With rows present, the list scrolls to the top first and the pull-down is
                // simulated 100 ms later through mHandler; with an empty list it is simulated at
                // once.
                if (replys.size() > 0) {
                    listView.setSelection(0);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            pullRefreshView.simulatePullDown();
                        }
                    }, 100);
                    return;
                }
                pullRefreshView.simulatePullDown();
            }
        });
        ivTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
    }

    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    protected void initOver() {
        // First page load, run after the setup hooks; pageIndex is still 0, so the response fills
        // the list from empty.
        startRequest();
    }

    /**
     * Posts the content to the current reply target while a cancelable progress dialog shows.
     * Cancelling nulls nHttpAddLiteNovelReply, so later callbacks fail the identity check and
     * leave the screen alone; the check also ignores results once the activity is finishing. On
     * success the returned reply is appended to the end of the list and the input is cleared. The
     * target is kept, so the next post goes to the same floor.
     */
    private void startReplyRequest(String content) {
        showProgressDialog("正在发送请求", new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                nHttpAddLiteNovelReply = null;
            }
        });
        // The novel id is sent as a string, so id 57 is sent as "57".
        nHttpAddLiteNovelReply = HttpAddLiteNovelReply.runTask(content,
                replyFloor, mLiteNovel.getId() + "", replyUserId, replyUserName,
                replyContentSimple, new HttpRequestBaseTask.OnHttpRequestListener<ModelLiteNovelReply>() {
                    public void responseSuccess(ModelLiteNovelReply result,
                                                HttpRequestBaseTask<ModelLiteNovelReply> task) {
                        if (!isFinishing()
                                && nHttpAddLiteNovelReply == task) {
                            replys.add(result);
                            adapter.notifyDataSetChanged();
                            etContent.setText("");
                            dismissProgressDialog();
                            MethodsUtil.showToast("回复成功");
                        }
                    }

                    public void responseFailed(ModelHttpFailed message,
                                               Object requestTag) {
                        if (!isFinishing()
                                && nHttpAddLiteNovelReply == requestTag) {
                            dismissProgressDialog();
                            // The failure dialog appears only for a non-empty server message;
                            // otherwise the progress dialog just closes.
                            if (message != null && message.getValue() != null && message.getValue().length() > 0) {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message.getValue(), "知道了", null, true);
                            }
                        }
                    }

                    public void responseException(Exception e,
                                                  Object requestTag) {
                        if (!isFinishing()
                                && nHttpAddLiteNovelReply == requestTag) {
                            dismissProgressDialog();
                            if (e != null) {
                                // The message names only the exception's class, not its text.
                                String msg = "回复失败,"
                                        + e.getClass();
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                            }
                        }
                    }

                    // This one-argument overload does nothing here; the list changes only in the
                    // two-argument version above.
                    @Override
                    public void responseSuccess(ModelLiteNovelReply result) {
                    }
                });
    }

    /**
     * Fetches page pageIndex, 20 replies per page, for the current novel. The page number and a
     * fresh serial are captured before the call, so each callback knows which page it asked for
     * and whether it is still the newest request. For example, say a load-more for page 2 with
     * serial 5 is pending when the user pulls down. The refresh gets serial 6 and page 0, so the
     * page-2 answer is dropped and page 0 replaces the list.
     */
    private void startRequest() {
        // With no novel, the header spinner is stopped at once so it does not stay open.
        if (mLiteNovel == null) {
            pullRefreshView.onHeaderRefreshComplete();
            return;
        }
        listView.setEmptyViewPbLoading();
        isRequesting = true;
        final int serial = ++requestSerial;
        final int requestPage = pageIndex;
        HttpGetLiteNovelReplyList.runTask(requestPage, 20,
                mLiteNovel.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelLiteNovelReply>>() {
                    public void responseSuccess(List<ModelLiteNovelReply> results,
                                                HttpRequestBaseTask<List<ModelLiteNovelReply>> task) {
                        if (serial != requestSerial) {
                            return;
                        }
                        // A full page keeps the load-more footer: 20 results add it, and 13
                        // results remove it.
                        if (results.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        // Page 0 replaces the list; any later page is appended.
                        if (requestPage == 0) {
                            replys.clear();
                        }
                        replys.addAll(results);
                        adapter.notifyDataSetChanged();
                        // The next load-more asks for the page after the one that just arrived, so
                        // loading page 0 sets this to 1.
                        pageIndex = requestPage + 1;
                        listView.setEmptyViewNone();
                        pullRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;
                    }

                    public void responseFailed(ModelHttpFailed message, Object requestTag) {
                        if (serial != requestSerial) {
                            return;
                        }
                        // On failure pageIndex stays the same, so a retry asks for the same page;
                        // clearing isRequesting lets the sort toggle work again.
                        listView.showRefresh();
                        listView.setEmptyViewRefresh();
                        pullRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;
                    }

                    public void responseException(Exception e, Object requestTag) {
                        if (serial != requestSerial) {
                            return;
                        }
                        listView.showRefresh();
                        listView.setEmptyViewRefresh();
                        pullRefreshView.onHeaderRefreshComplete();
                        isRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelLiteNovelReply> result) {
                    }
                });
    }

    /**
     * Changes the target of the next post to the given reply, but only when its floor differs from
     * the current one. The reply's floor, content, author name and id replace the old values, and
     * the hint becomes "回复N楼", so floor 12 gives "回复12楼". The input is cleared. Choosing the floor
     * already targeted changes nothing, and any typed text stays.
     */
    public void updateReplyFloor(ModelLiteNovelReply reply) {
        if (replyFloor != reply.getFloor()) {
            replyFloor = reply.getFloor();
            replyContentSimple = reply.getContent();
            replyUserName = reply.getUserName();
            replyUserId = reply.getUserId();
            etContent.setText("");
            etContent.setHint("回复" + replyFloor + "楼");
            MethodsUtil.showToast("回复" + replyFloor + "楼");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the reply target unchanged.
        if (requestCode == REQUEST_CODE_CONV && resultCode == RESULT_OK) {
            // The conversation screen must send back the chosen reply under the "reply" extra.
            updateReplyFloor((ModelLiteNovelReply) data.getSerializableExtra("reply"));
        }
    }

    /**
     * Deletes the reply on the server, using the same cancel and identity checks as posting. On
     * success the reply object passed in is removed from the list, and the adapter is refreshed.
     */
    private void startDeleteReply(final ModelLiteNovelReply reply) {
        showProgressDialog("正在发送请求", new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mHttpDeleteLiteNovelReply = null;
            }
        });
        mHttpDeleteLiteNovelReply = HttpDeleteLiteNovelReply.runTask(reply.getId(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    public void responseSuccess(String result,
                                                HttpRequestBaseTask<String> task) {
                        if (!isFinishing() && mHttpDeleteLiteNovelReply == task) {
                            replys.remove(reply);
                            adapter.notifyDataSetChanged();
                            dismissProgressDialog();
                            MethodsUtil.showToast("删除成功");
                        }
                    }

                    public void responseFailed(ModelHttpFailed message,
                                               Object requestTag) {
                        if (!isFinishing() && mHttpDeleteLiteNovelReply == requestTag) {
                            dismissProgressDialog();
                            // As with posting, a failure with an empty message only closes the
                            // progress dialog.
                            if (message != null && message.getValue() != null && message.getValue().length() > 0) {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message.getValue(), "知道了", null, true);
                            }
                        }
                    }

                    public void responseException(Exception e,
                                                  Object requestTag) {
                        if (!isFinishing() && mHttpDeleteLiteNovelReply == requestTag) {
                            dismissProgressDialog();
                            if (e != null) {
                                String msg = "删除失败," + e.getClass();
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseSuccess(String result) {
                    }
                });
    }

    /**
     * Builds the action dialog for one row. The conversation action shows only when the reply
     * answers another floor, that is when getReplyFloor is above 0. The blacklist action and its
     * divider are always hidden. Delete, with its divider, is made visible for the reply's own
     * author.
     */
    private void showAddBlackListDialog(final ModelLiteNovelReply reply) {
        // Stays 0 when no account is bound; the > 0 test below keeps 0 from ever matching a
        // reply's user id.
        int myUserId = 0;
        if (BusinessUtil.isBindAccount()) {
            myUserId = AccountManager.getInstance().getUserInfo().getId();
        }
        boolean isMyReply = false;
        if (myUserId > 0 && myUserId == reply.getUserId()) {
            isMyReply = true;
        }
        boolean isRreplyContent = false;
        if (reply.getReplyFloor() > 0) {
            isRreplyContent = true;
        }
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_add_blacklist, null);
        // The dialog is the screen width less 40 dp, so 1080 px at density 3.0 gives 960 px.
        int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40.0F);
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Touching outside does not close the dialog; only its action buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvConversation = (TextView) view.findViewById(R.id.tvConversation);
        TextView tvAddBlackList = (TextView) view.findViewById(R.id.tvAddBlackList);
        TextView tvDelComment = (TextView) view.findViewById(R.id.tvDelComment);
        tvDelComment.setText("删除此楼");
        View view1 = view.findViewById(R.id.ivLine1);
        View view2 = view.findViewById(R.id.ivLine2);
        View view3 = view.findViewById(R.id.ivLine3);
        if (!isRreplyContent) {
            tvConversation.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }
        tvAddBlackList.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        // the account with id 4 may delete any reply
        if (isMyReply || myUserId == 4) {
            tvDelComment.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
        }
        tvConversation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivityFrame, ActivityLiteNovelReplyConversation.class);
                intent.putExtra("reply", reply);
                // Started for a result so the conversation screen can send back a reply to target;
                // onActivityResult handles it.
                startActivityForResult(intent, REQUEST_CODE_CONV);
            }
        });
        tvDelComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                String msg = "你确定要将 " + reply.getFloor()
                        + " 楼的回复删除吗?\n\n删除后将无法恢复!";
                // Deletion starts only after this second confirmation; "取消" has no listener and
                // does nothing.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDeleteReply(reply);
                    }
                }, true);
            }
        });
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles the answer to the storage permission request. If the permission is granted, a toast
     * asks the user to try adding the image again. Otherwise a dialog explains the need, and its
     * "去设置" button opens this app's system details page through a "package:" URI built from the
     * package name.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION_SELECT_PHOTO) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                MethodsUtil.showToast("授权成功，可尝试再次添加图片");
            } else {
                String msg = "\n" + getString(R.string.app_name) + "需要获取存储权限才能使用读取图片。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }, "取消", null, false);
            }
        }
    }
}
