/*
 * Shows the cloud-stored chat history with one player, whose ModelPlayer arrives in the launching
 * intent under PLAYER. initOver fetches the first page of 20 messages, and each later
 * pull-to-refresh at the top fetches the next older page. Every page is prepended to mMsgs, the
 * list given to the adapter, and the scroll position is kept on the row the user was reading.
 * showMessageOpDialog opens a small menu on a text message to copy it, delete it, or clear the
 * whole history. Both deletes go through startDeleteRequest, which edits mMsgs after the server
 * confirms.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterChatDetailServer;
import com.soltenor.ytnovel.asynctask.HttpDeleteImMsgs;
import com.soltenor.ytnovel.asynctask.HttpGetImMsgs;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelServerImMsg;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

        public class ActivityServerImChatDetail extends ActivityFrame {

            /**
             * Intent extra key for the ModelPlayer to show; ActivityServerImConversation fills it
             * when a row is tapped.
             */
            public static final String PLAYER = "player";
            private TextView tvPrompt;
            private ListView listView;
            /**
             * Displayed rows, oldest at index 0, because each fetched page is inserted at the
             * front.
             */
            private List<ModelServerImMsg> mMsgs;
            private AdapterChatDetailServer adapter;
            private ModelPlayer mPlayer;
            /**
             * Number of pages loaded so far, sent as the page number of the next request; 0 means
             * nothing has loaded yet.
             */
            private int pageIndex;
            /**
             * Most recent paging task; callbacks from any other task are ignored.
             */
            private HttpGetImMsgs mHttpGetImMsgs;
            /**
             * True when the last page came back full (20 or more items), so an older page may
             * still exist.
             */
            private boolean haveMoreData;
            private SwipeRefreshLayout swipeRefreshLayout;

            @Override
            protected void setMyContentView() {
                setContentView(R.layout.yt_activity_server_im_chat_detail);
            }

            @Override
            protected void initValues() {
                // mPlayer must be present, because setValuesForViews and both request methods
                // dereference it.
                mPlayer = (ModelPlayer) getIntent().getSerializableExtra(PLAYER);
                mMsgs = new ArrayList<>();
                // The adapter renders mMsgs, so every change to the list below is followed by
                // notifyDataSetChanged.
                adapter = new AdapterChatDetailServer(mMsgs, mActivityFrame);
                adapter.setPlayer(mPlayer);
            }

            @Override
            protected void initViews() {
                tvPrompt = (TextView) findViewById(R.id.tvPrompt);
                listView = (ListView) findViewById(R.id.listView);
                swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
            }

            @Override
            protected void setValuesForViews() {
                String nickName = BusinessUtil.getUserRemarkName(mPlayer.getId(), mPlayer.getNickName());
                tvTitle.setText("与" + nickName + "的云端聊天记录");
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText("开始聊天");

                swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
            }

            @Override
            protected void setListeners() {
                tvPrompt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusinessUtil.gotoVipCenter(mActivityFrame, 1);
                    }
                });

                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull loads an older page only while the list is scrolled to its first
                        // row and the server may still have more, or no page has loaded yet.
                        if (listView.getFirstVisiblePosition() == 0 && (haveMoreData || pageIndex == 0)) {
                            // The request is asynchronous, so the spinner stays on until one of
                            // its callbacks turns it off.
                            startRequest();
                            swipeRefreshLayout.setRefreshing(true);
                        } else {
                            // For example, when the list is scrolled down or the last page was
                            // short, the pull is refused at once.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Live chat needs a bound account; otherwise the user is sent to the login
                        // prompt instead.
                        if (BusinessUtil.isBindAccount()) {
                            Intent intent = new Intent(mActivityFrame, ActivityChatDetail.class);
                            // The literal key has the same value as PLAYER.
                            intent.putExtra("player", mPlayer);
                            startActivity(intent);
                        } else {
                            AccountManager.promptLogin(mActivityFrame);
                        }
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
                // Page size 20 and the current pageIndex are passed. Reassigning mHttpGetImMsgs
                // makes any earlier task still in flight fail the identity checks below.
                mHttpGetImMsgs = HttpGetImMsgs.runTask(pageIndex, 20, mPlayer.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerImMsg>>() {
                    @Override
                    public void responseSuccess(List<ModelServerImMsg> msgs, HttpRequestBaseTask<List<ModelServerImMsg>> httpRequestBaseTask) {
                        // Drops stale responses and responses that arrive after the activity has
                        // started finishing.
                        if (mHttpGetImMsgs == httpRequestBaseTask && !isFinishing()) {
                            if (msgs == null) {
                                msgs = new ArrayList<>();
                            }
                            // For example, 20 items means more may follow, while 7 items means
                            // this was the oldest page. A null result counts as an empty page.
                            if (msgs != null && msgs.size() >= 20) {
                                haveMoreData = true;
                            } else {
                                haveMoreData = false;
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            // older messages are prepended above the current ones
                            for (ModelServerImMsg msg : msgs) {
                                // Inserting each item at index 0 reverses the page: a page of [m1,
                                // m2, m3] ends up as m3, m2, m1 above the old rows.
                                mMsgs.add(0, msg);
                            }
                            // Tells the adapter how many rows were just added at the top.
                            adapter.setLoadMoreMsgCount(msgs.size());
                            adapter.notifyDataSetChanged();
                            int itemHeight = (int) (30 * MethodsUtil.getScreenDensity());
                            // Row msgs.size() is the row that was first before the insert. It is
                            // placed 30 dp below the top (60 px at density 2), so the view does
                            // not jump to the oldest message.
                            listView.setSelectionFromTop(msgs.size(), itemHeight);
                            if (!haveMoreData) {
                                // Once a short page arrives, pulling is switched off for good in
                                // this activity.
                                swipeRefreshLayout.setEnabled(false);
                            }
                            // pageIndex advances only on success, so a failed load retries the
                            // same page on the next pull.
                            pageIndex++;
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object obj) {
                        // A failure only stops the spinner; the list and pageIndex stay as they
                        // were.
                        if (mHttpGetImMsgs == obj && !isFinishing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object obj) {
                        if (mHttpGetImMsgs == obj && !isFinishing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    // This activity does its work in the two-argument overload and leaves this one
                    // empty.
                    @Override
                    public void responseSuccess(List<ModelServerImMsg> modelServerImMsgs) {

                    }
                });
            }

            /**
             * location holds the pressed view's x at index 0 and y at index 1, and viewWidth its
             * width, all in pixels. Messages whose type is not TEXT get no menu.
             */
            public void showMessageOpDialog(final ModelServerImMsg message, int[] location, int viewWidth) {
                if (!message.getMsgType().equals("TEXT")) {
                    return;
                }
                final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
                View view = getLayoutInflater().inflate(R.layout.yt_view_dialog_server_chat_msg_op, null);
                dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setCanceledOnTouchOutside(true);
                Window mWindow = dialog.getWindow();
                WindowManager.LayoutParams params = mWindow.getAttributes();
                // With top-left gravity, x and y below are offsets from the window's top-left
                // corner.
                params.gravity = Gravity.LEFT | Gravity.TOP;

                // place the menu centered above the pressed message
                params.x = (int) (location[0] + viewWidth / 2 - 60 * MethodsUtil.getScreenDensity());
                // For example, with location {100, 500}, viewWidth 200 and density 2, x = 100 +
                // 100 - 120 = 80 and y = 500 - 150 = 350.
                params.y = (int) (location[1] - 75 * MethodsUtil.getScreenDensity());

                TextView tvCopy = (TextView) view.findViewById(R.id.tvCopy);
                tvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each action closes the menu before doing its work.
                        dialog.dismiss();
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The string concatenation turns a null content into the text "null"
                        // rather than failing.
                        ClipData mClipData = ClipData.newPlainText("content", "" + message.getContent());
                        cm.setPrimaryClip(mClipData);
                        MethodsUtil.showToast("已复制");
                    }
                });
                TextView tvDel = (TextView) view.findViewById(R.id.tvDel);
                tvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startDeleteRequest(message);
                    }
                });

                TextView tvClear = (TextView) view.findViewById(R.id.tvClear);
                tvClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The whole history is cleared only when the user confirms in this second
                        // dialog.
                        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要清空和他的云端聊天记录吗？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDeleteRequest(null);
                            }
                        }, "点错了", null, true);
                    }
                });
                dialog.show();
            }

            // a null message deletes the whole history with this player
            private void startDeleteRequest(final ModelServerImMsg message) {
                // A null message sends id 0 along with the player id.
                int messageId = message != null ? message.getId() : 0;
                // Each of the three callbacks below dismisses this progress dialog.
                showProgressDialog("正在发送请求...", null);
                HttpDeleteImMsgs.runTask(messageId, mPlayer.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String s, HttpRequestBaseTask<String> stringHttpRequestBaseTask) {
                        // Unlike paging, this callback does not check isFinishing or whether it is
                        // the latest task.
                        MethodsUtil.showToast("删除成功");
                        dismissProgressDialog();
                        if (message == null) {
                            mMsgs.clear();
                        } else {
                            // List.remove(Object) removes the first element equal to message,
                            // using equals.
                            mMsgs.remove(message);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void responseSuccess(String s) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed, Object o) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseException(Exception e, Object o) {
                        dismissProgressDialog();
                    }
                });
            }
        }
