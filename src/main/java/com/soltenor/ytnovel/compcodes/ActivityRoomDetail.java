/*
 * Shows one competition room: its player list, a group chat, and buttons that change with the
 * room's state and whether the current user owns the room. Room data, players, chosen
 * novel/chapter and chat messages are read from the CompCodeManager singleton and copied into
 * local lists that back the two adapters. This activity registers itself as a manager state
 * listener and unregisters in onDestroy. Each listener callback hops to the UI thread and rebuilds
 * those local lists or closes the screen. Picking a chapter goes through two chained activity
 * results, novel and then chapter, before the manager is told to ready up or switch chapter.
 */
package com.soltenor.ytnovel.compcodes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityAddReport;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterGroupChatDetail;
import com.soltenor.ytnovel.chat.EMGroupChatMessage;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.db.CompeteHistoryDao;
import com.soltenor.ytnovel.compcodes.model.ModelCompeteHistory;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.xiaomi.mimc.MIMCServerAck;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActivityRoomDetail extends ActivityFrame implements CompCodeManager.OnCompeteSateListener {
    /**
     * Intent extra key; when true, initOver skips jumping to the chapter editor even if the match
     * has already started.
     */
    public static final String FROM_EDIT = "fromEdit"; // 是否从编辑页面进来
    /**
     * Local copy of the manager's cached messages; onMsgAdded clears and refills it, so anything
     * shown here must also be in the manager cache or it disappears on the next refill.
     */
    private List<EMGroupChatMessage> mMsgs; // 聊天记录
    private AdapterGroupChatDetail adapterMsg; // 聊天记录

    // 控件
    private ListView listViewPlayer; // 比拼玩家
    private ListView listViewMsg; // 消息记录列表
    private EditText etContent; // 输入框
    private Button btnSend; // 发送按钮
    private TextView tvHasNewMsg; // 有新消息的提醒
    private Button btnAdd; // 添加按钮
    private Button btnExit; // 退出按钮
    private Button btnReady; // 准备按钮
    private Button btnDismiss; // 解散按钮
    private Button btnStart; // 开始游戏按钮
    private Button btnEnd; // 结束游戏按钮
    private Button btnViewResult; // 查看游戏结果
    private TextView tvPrompt; // 提示
    private TextView tvTarget; // 比拼的目的
    private ImageView ivUpdate; // 手动刷新的图标
    private TextView tvChapterName; // 章节标题
    private View llChapter; // 选择比拼章节
    private TextView tvChangeChapter; // 选择比拼
    private AdapterRoomPlayerList adapter; // 适配器
    /**
     * Snapshot of the manager's room players; onUserChanged refills it in place so the adapter,
     * which holds this same list, sees the change.
     */
    private List<ModelRoomPlayer> mItems; // 参加比拼的玩家
    private ImageView ivInfo; // 说明图标
    private ImageView ivShare; // 房间分享
    private ImageView ivSet; // 比拼房间设定
    private DrawerLayout drawerLayout; // 整体的Drawer
    private LinearLayout llSubTitle; // 标题栏

    /**
     * Request codes run in sequence: a novel-selection result immediately launches chapter
     * selection under the second code.
     */
    public static final int REQUEST_SELECT_NOVEL = 74561; // 选择小说的请求
    public static final int REQUEST_SELECT_CHAPTER = 74562; // 选择章节的请求

    /**
     * Read once from the intent in initValues and never changed afterwards.
     */
    private boolean fromEdit;
    /**
     * Only ever set to true in setValuesForViews, by comparing the logged-in user id with the room
     * owner id.
     */
    private boolean isMyRoom;
    private String mChapterName; // 章节名称
    /**
     * Taken from the manager when the screen is built; setValuesForViews later checks that the
     * manager still holds a room with the same id.
     */
    private ModelRoom mRoom; // 当前房间

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_compcode_activity_room_detail);
    }

    @Override
    protected void initValues() {
        // The room and players are read once here; the refresh callbacks below keep the lists
        // current afterwards.
        mRoom = CompCodeManager.getInstance().getCurRoom();
        fromEdit=getIntent().getBooleanExtra(FROM_EDIT,false);
        mItems = new ArrayList<>();
        mItems.addAll(CompCodeManager.getInstance().getRoomPlayers());
        adapter = new AdapterRoomPlayerList(mItems, mActivityFrame);
        adapter.setRoom(mRoom);
        mMsgs = new ArrayList<>();
        mMsgs.addAll(CompCodeManager.getInstance().getMsgs());
        adapterMsg = new AdapterGroupChatDetail(mMsgs, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivInfo = (ImageView) findViewById(R.id.ivInfo);
        ivSet = (ImageView) findViewById(R.id.ivSet);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        listViewPlayer = (ListView) findViewById(R.id.listViewPlayer);
        listViewMsg = (ListView) findViewById(R.id.listView);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSend = (Button) findViewById(R.id.btnSend);
        tvHasNewMsg = (TextView) findViewById(R.id.tvHasNewMsg);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnExit = (Button) findViewById(R.id.btnExit);
        btnReady = (Button) findViewById(R.id.btnReady);
        btnDismiss = (Button) findViewById(R.id.btnDismiss);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnEnd = (Button) findViewById(R.id.btnEnd);
        btnViewResult = (Button) findViewById(R.id.btnViewResult);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvTarget = (TextView) findViewById(R.id.tvTarget);
        ivUpdate = (ImageView) findViewById(R.id.ivUpdate);
        llChapter = findViewById(R.id.llChapter);
        tvChangeChapter = (TextView) findViewById(R.id.tvChangeChapter);
        tvChapterName = (TextView) findViewById(R.id.tvChapterName);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        llSubTitle = (LinearLayout) findViewById(R.id.llSubTitle);

        // Needs drawerLayout, so it has to run after the findViewById calls above.
        setDrawerLeftEdgeSize();
    }

    @Override
    protected void setValuesForViews() {
        // Closes the screen if the manager no longer has a room, now holds a different room, or
        // has no player entry for this user. This guard also runs on every onUserChanged and
        // room-state refresh, so losing membership while the screen is open ends it there.
        if (CompCodeManager.getInstance().getCurRoom() == null
                || CompCodeManager.getInstance().getCurRoom().getId() != mRoom.getId()
                || CompCodeManager.getInstance().getMyRoomPlayer() == null) {
            MethodsUtil.showToast("你已经不在此房间里了");
            finish();
            return;
        }

        // 设置标题--------------------------------------------------------------------
        llSubTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvPrompt.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCCVoicePromptIcon(), 0, 0, 0);
        tvTitle.setText("房间号:" + mRoom.getRoomNumber());
        tvTarget.setText("目标字数：" + mRoom.getTargetWordCount() + "，完成时间：" + mRoom.getTargetMinute() + "分钟");

        // 设置按钮的背景
        BusinessUtil.setButtonBackground(btnSend);
        BusinessUtil.setButtonBackground(btnExit);
        BusinessUtil.setButtonBackground(btnStart);
        BusinessUtil.setButtonBackground(btnDismiss);
        BusinessUtil.setButtonBackground(btnViewResult);
        BusinessUtil.setButtonBackground(btnReady);
        BusinessUtil.setButtonBackground(btnEnd);

        btnAdd.setBackgroundResource(BusinessUtil.getAddIcon());
        tvPrompt.setTextColor(BusinessUtil.getTitleBgColor());
        tvTarget.setTextColor(BusinessUtil.getTitleBgColor());

        // Stays 0 when no user info is available, so the ownership check below then compares 0
        // with the owner id.
        int myUserId = 0;
        if (AccountManager.getInstance().getUserInfo() != null) {
            myUserId = AccountManager.getInstance().getUserInfo().getId();
        }
        if (myUserId == mRoom.getOwnerUserId()) {
            isMyRoom = true; // 是我拥有的房间
        }

        // Owners get Dismiss and Start but no Exit; other players get Exit only. The started-state
        // block below can hide these again.
        if (isMyRoom) {
            btnExit.setVisibility(View.GONE);
        } else {
            btnDismiss.setVisibility(View.GONE);
            btnStart.setVisibility(View.GONE);
        }

        // 我不是房主 但我的用户id是4 暴露一些按钮来测试
        if (!isMyRoom && myUserId == 4) {
            btnExit.setVisibility(View.VISIBLE);
            btnDismiss.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.VISIBLE);
            btnReady.setVisibility(View.VISIBLE);
        }

        // State 1 means the match is running. All lobby buttons go, and the user's own player
        // state picks End or View Result: player state 2 means this user has finished.
        if (mRoom.getState() == 1) {
            // 房间开始比拼了
            btnStart.setVisibility(View.GONE);
            btnExit.setVisibility(View.GONE);
            btnReady.setVisibility(View.GONE);
            btnDismiss.setVisibility(View.GONE);

            if (CompCodeManager.getInstance().getMyRoomPlayer().getState() == 2) { //已经结束了比赛
                btnViewResult.setVisibility(View.VISIBLE);
                btnEnd.setVisibility(View.GONE);
            } else {
                btnViewResult.setVisibility(View.GONE);
                btnEnd.setVisibility(View.VISIBLE);
            }

            // End time is the begin time plus the target minutes. For example, a 09:00:00 start
            // with 30 target minutes shows an end of 09:30:00, both in month-day time format.
            String endTime = MethodsUtil.formatTime(MethodsUtil.getTimeAfter(mRoom.getBeginTime(), mRoom.getTargetMinute()), "MM-dd HH:mm:ss");
            String startTime = MethodsUtil.formatTime(mRoom.getBeginTime(), "MM-dd HH:mm:ss");
            tvPrompt.setText("比拼开始时间: " + startTime + ", 结束时间: " + endTime);
        }

        // 房间在准备中
        if (mRoom.getState() == 0) {
            btnEnd.setVisibility(View.GONE);
            if (CompCodeManager.getInstance().getMyRoomPlayer().getState() == 1) { //已经准备了
                btnReady.setText("已准备");
                btnReady.setEnabled(false);
            }

            int noReadyNum = 0;
            int readyNum = 0;
            for (ModelRoomPlayer item : mItems) {
                if (item.getState() == 0) {
                    noReadyNum++;
                } else if (item.getState() == 1) {
                    readyNum++;
                }
            }
            tvPrompt.setText(readyNum + "人已准备, " + noReadyNum + "人未准备");
        }

        // Runs in every state; setChapterName itself hides the change-chapter hint once the room
        // has left state 0.
        setChapterName();
    }

    @Override
    protected void setListeners() {
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: account bound, then no chat login failure message, then
                // non-empty text. The first check that fails shows a dialog or silently returns,
                // so nothing is sent.
                if (!BusinessUtil.isBindAccount()) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你已经退出了登录\n", "知道了", null, true);
                    return;
                }

                if (UserManager.getInstance().getLoginFailedMsg() != null) {
                    String failedMsg = UserManager.getInstance().getLoginFailedMsg();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failedMsg, "知道了", null, true);
                    return;
                }

                String content = etContent.getText().toString();
                if (content.length() == 0) {
                    return;
                }
                etContent.setText("");
                // The topic id is parsed as a long for the group chat send. The message goes into
                // the manager cache as well as the local list because onMsgAdded rebuilds the
                // local list from that cache.
                EMGroupChatMessage msg = UserManager.getInstance().sendGroupTextMsg(Long.valueOf(mRoom.getTopicId()), content);
                CompCodeManager.getInstance().getMsgs().add(msg); // 缓存消息
                mMsgs.add(msg);
                adapterMsg.notifyDataSetChanged();
                // Scrolls to the newly appended message at index size-1.
                listViewMsg.setSelection(mMsgs.size() - 1);
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Swaps the two buttons in the same place: an empty field shows the quick-phrase
            // button, and any text shows Send.
            @Override
            public void afterTextChanged(Editable s) {
                if (etContent.getText().toString().length() == 0) {
                    btnAdd.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                } else {
                    btnAdd.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                }
            }
        });

        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonMsgDialog();
            }
        });

        // 准备比拼
        btnReady.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no novel or chapter is chosen yet, ready-up is deferred. Type 1 makes
                // onActivityResult call readyMatch after the chapter is picked.
                if (CompCodeManager.getInstance().getNovel() == null || CompCodeManager.getInstance().getChapter() == null) {
                    mSelectChapteType = 1; // 准备比拼 顺便选择章节
                    Intent intent = new Intent(mActivityFrame, ActivitySelectNovel.class);
                    startActivityForResult(intent, REQUEST_SELECT_NOVEL);
                } else {
                    // 准备比拼
                    CompCodeManager.getInstance().readyMatch(mActivityFrame, mChapterName);
                }
            }
        });

        // 踢人
        listViewPlayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against positions outside the list, such as header or footer rows.
                if (i < 0 || i >= mItems.size()) {
                    return;
                }

                final ModelRoomPlayer player = mItems.get(i);

                // Only the owner can kick. Everyone else, and the owner tapping their own row,
                // only opens the player profile.
                if (!isMyRoom) {
                    // 不是房主 只能查看资料
                    BusinessUtil.requestPlayerInfo(mActivityFrame, player.getPlayer().getId());
                    return;
                }

                int myUserId = 0;
                if (AccountManager.getInstance().getUserInfo() != null) {
                    myUserId = AccountManager.getInstance().getUserInfo().getId();
                }
                if (myUserId == player.getPlayer().getId()) {
                    // 房主点自己则查看详情
                    BusinessUtil.requestPlayerInfo(mActivityFrame, player.getPlayer().getId());
                    return;
                }

                String title = "你确定要踢掉" + player.getPlayer().getNickName() + "吗?";
                // Three choices: kick, cancel, or open the player's profile. Only the kick button
                // calls the manager.
                DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", title,
                        "踢掉", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CompCodeManager.getInstance().kickPlayer(player, mActivityFrame);
                            }
                        }, "不踢", null,
                        "查看主页", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BusinessUtil.requestPlayerInfo(mActivityFrame, player.getPlayer().getId());
                            }
                        }, true);

            }
        });

        btnExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit, dismiss and start all go through a confirmation dialog; the manager call
                // runs only on the confirm button.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要退出此房间吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CompCodeManager.getInstance().exitRoom(mActivityFrame);
                    }
                }, "点错了", null, true);
            }
        });

        btnDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要解散此房间吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CompCodeManager.getInstance().dismissRoom(mActivityFrame);
                    }
                }, "点错了", null, true);
            }
        });

        btnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要开始比赛了吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CompCodeManager.getInstance().beginMatch(mActivityFrame);
                    }
                }, "再等等", null, true);
            }
        });

        // 选择章节
        llChapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chapters can only be changed while the room is in the lobby state 0. Type 0
                // means onActivityResult ends with updateChapter instead of readyMatch.
                if (mRoom == null || mRoom.getState() != 0) {
                    return;
                }

                mSelectChapteType = 0; // 开始选择章节
                Intent intent = new Intent(mActivityFrame, ActivitySelectNovel.class);
                startActivityForResult(intent, REQUEST_SELECT_NOVEL);
            }
        });

        // 结束游戏
        btnEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CompCodeManager.getInstance().endMatch(mActivityFrame);
            }
        });

        ivInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rule 8 matches onActivityResult, which saves the chapter's word count at
                // selection time as the starting count.
                String message = "房间拼字规则：\n1，选择比赛章节前请先到写书界面创建好书和要比赛的章节。";
                message += "\n2，比赛开始前可以退出房间，房主可以踢人、解散房间。";
                message += "\n3，比赛开始后不能退出房间、不能踢人、不能解散房间。";
                message += "\n4，房间创建3个小时后不开始比赛将被自动解散。";
                message += "\n5，比赛开始后到设定时间时房间将自动结束。";
                message += "\n6，房间结束前不能加入其它房间拼字。";
                message += "\n7，比赛中途关闭软件后，下次打开软件会自动进入房间。";
                message += "\n8，房间开始比赛前所选章节已有字数不统计在内。";
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
            }
        });

        // 分享
        ivShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareMsg = "房间号:" + mRoom.getRoomNumber();
                // The room password is stored Base64 encoded. It is decoded as UTF-8 before going
                // into the share text, and if decoding fails the encoded value is shared as is.
                if (mRoom.getPassword().length() > 0) {
                    String realPassword = mRoom.getPassword();
                    try {
                        realPassword = new String(Base64.decode(realPassword, Base64.DEFAULT), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    shareMsg += " 密码:" + realPassword;
                }
                ModelShareContent content = new ModelShareContent();
                content.setWxLineContent("我在云吞小说开了房间等你拼字，" + shareMsg);
                content.setTitle(shareMsg);
                content.setContent("我在手机写小说APP开了房间等你拼字，赶快来吧！");
                content.setShareShort(true);
                content.setWeiBoContent("我在手机写小说APP开了房间等你拼字，赶快来吧！\n" + shareMsg + "\n APP下载链接:" + BusinessUtil.getWriteNovelRecommendUrl());
                BusinessUtil.showShareDialog(mActivityFrame, content);
            }
        });

        // 设置
        ivSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityRoomSetting.class);
                startActivity(intent);
            }
        });

        // 查看成绩
        btnViewResult.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityPlayerRankingList.class);
                intent.putExtra("room", mRoom);
                // The list field is an ArrayList, so the cast to Serializable holds for this
                // extra.
                intent.putExtra("players", (Serializable) mItems);
                startActivity(intent);
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Hides the soft keyboard as soon as the drawer starts moving, so it does not
                // cover the drawer content.
                MethodsUtil.hideKeybord(mActivityFrame);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        ivUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true argument is passed through to the manager's server refresh; the result
                // comes back through the listener callbacks below.
                CompCodeManager.getInstance().requestRoomInfoFromServer(true);
            }
        });

        listViewMsg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the new-message hint once the user has scrolled the last message into
                // view.
                if (listViewMsg.getLastVisiblePosition() == mMsgs.size() - 1) {
                    tvHasNewMsg.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.tvReport).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame,ActivityAddReport.class));
            }
        });

        // Registered last, after all views are wired, so callbacks find a ready screen. onDestroy
        // removes it again so the manager stops calling into a closed activity.
        CompCodeManager.getInstance().getStateListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        listViewPlayer.setAdapter(adapter);
        listViewMsg.setAdapter(adapterMsg);
    }

    @Override
    protected void initOver() {
        if (CompCodeManager.getInstance().getCurRoom() == null) {
            finish();
            return;
        }

        // Posted so the drawer opens and the list scrolls after the first layout pass. With two or
        // fewer messages everything is already visible, so no scroll is needed.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.LEFT, true);
                if (mMsgs.size() > 2) {
                    listViewMsg.setSelection(mMsgs.size() - 1);
                }
            }
        });

        // When the match has already started and the screen was not reached from the editor, the
        // user is sent to chapter editing.
        if (!fromEdit && mRoom.getState() == 1) {
            // 进入编辑章节
            ActivityFrame frame = BusinessUtil.getSecondTopActivity();
            // If a live activity sits below this one, this screen finishes and that activity opens
            // the editor, so the room screen is not left in between. Otherwise this activity opens
            // it.
            if (frame != null && !frame.isFinishing()) {
                finish(); // 由上一层界面打开编辑页
            } else {
                frame = mActivityFrame;
            }
            CompCodeManager.getInstance().gotoChapterEditActivity(frame);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CompCodeManager.getInstance().getStateListeners().remove(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Step one: a chosen novel is forwarded straight into chapter selection, which also gets
        // the novel.
        if (requestCode == REQUEST_SELECT_NOVEL && resultCode == Activity.RESULT_OK) {
            ModelNovel novel = (ModelNovel) data.getSerializableExtra("novel");
            Intent intent = new Intent(mActivityFrame, ActivitySelectChapter.class);
            intent.putExtra("novel", novel);
            startActivityForResult(intent, REQUEST_SELECT_CHAPTER);
        } else if (requestCode == REQUEST_SELECT_CHAPTER && resultCode == Activity.RESULT_OK) {
            ModelNovel novel = (ModelNovel) data.getSerializableExtra("novel");
            final ModelNovelChapter chapter = (ModelNovelChapter) data.getSerializableExtra("chapter");

            // 清除之前的比拼历史
            CompeteHistoryDao.getInstance().deleteHistory(mRoom.getId());
            CompeteHistoryDao.getInstance().deleteHistory(novel.getLocalId(), chapter.getLocalId());

            // 保存比拼历史
            ModelCompeteHistory history = new ModelCompeteHistory();
            history.setUserId(AccountManager.getInstance().getUserInfo().getId());
            history.setRoomState(mRoom.getState());
            history.setMyState(0);
            history.setNovelId(novel.getLocalId());
            history.setChapterId(chapter.getLocalId());
            history.setRoomId(mRoom.getId());
            // The chapter's current word count is saved as the baseline, so words written before
            // the match are not counted.
            history.setPreWordCount(chapter.getWordCount());
            CompeteHistoryDao.getInstance().updateObject(history);

            // 重新加载小说和章节
            CompCodeManager.getInstance().reloadChapter();

            // 更新章节名称
            setChapterName();
            ModelRoomPlayer myPlayer = CompCodeManager.getInstance().getMyRoomPlayer();
            if (myPlayer != null) {
                // Updates this user's row in the player list right away, before any server refresh
                // arrives.
                myPlayer.setChapter(mChapterName);
                adapter.notifyDataSetChanged();
            }

            // Type 1 came from the Ready button: ready up with the new chapter and skip the
            // separate chapter update.
            if (mSelectChapteType == 1) {
                // 准备拼字
                CompCodeManager.getInstance().readyMatch(mActivityFrame, mChapterName);
                return;
            }

            // 切换章节
            CompCodeManager.getInstance().updateChapter(novel.getTitle(), chapter.getTitle(), novel.getLocalId(), chapter.getLocalId());
        }
    }

    // 0代表只切换章节，1代表选择章节后准备拼字
    private int mSelectChapteType;

    // 设置章节标题
    private void setChapterName() {
        ModelNovel novel = CompCodeManager.getInstance().getNovel();
        ModelNovelChapter chapter = CompCodeManager.getInstance().getChapter();

        String pingzhiText = "点击选择比拼章节";
        if (novel != null) {
            pingzhiText = "《" + novel.getTitle() + "》";
        }

        if (chapter != null) {
            // A null or whitespace-only chapter title gets the untitled text instead.
            if (chapter.getTitle() == null || chapter.getTitle().trim().length() == 0) {
                pingzhiText += " 章节标题未取名";
            } else {
                pingzhiText += " " + chapter.getTitle();
            }
            mChapterName = pingzhiText;
        }

        tvChapterName.setText(pingzhiText);
        // The change-chapter hint shows only in lobby state 0, matching the guard in the chapter
        // bar's click listener.
        if (mRoom != null && mRoom.getState() == 0) {
            tvChangeChapter.setVisibility(View.VISIBLE);
        } else {
            tvChangeChapter.setVisibility(View.GONE);
        }
    }

    // 显示常用语列表
    private void showCommonMsgDialog() {
        // Builds a screen-wide dialog anchored to the bottom, listing fixed quick phrases;
        // choosing one plays it as voice and sends it like typed text.
        View contentView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_compcode_view_common_msg_dialog, null);
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        int width = MethodsUtil.getScreenWidth(mActivityFrame);
        dialog.addContentView(contentView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) contentView.findViewById(R.id.tvTitle)).setBackgroundColor(BusinessUtil.getTitleBgColor());
        ListView listView = (ListView) contentView.findViewById(R.id.listView);

        // This local list shadows the player list field, so the index check and lookup below use
        // the phrase list.
        final List<String> mItems = new ArrayList<>();
        mItems.add("快点准备吧，我都等急了");
        mItems.add("快点开始吧，我都迫不及待了！");
        mItems.add("我都码完了，加油加油");
        mItems.add("哎，你码这么快干什么，等等我！");
        mItems.add("我快码完啦，加油加油");
        mItems.add("喂，你码快一点啊我都等的不耐烦了");
        mItems.add("你码快一点啊等得本少爷花都谢了");
        listView.setAdapter(new AdapterCommonMsg(mItems, mActivityFrame));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i < 0 || i >= mItems.size()) {
                    return;
                }
                dialog.dismiss();

                // After the voice is played, the phrase takes the same send path as the Send
                // button: chat send, manager cache, local list, scroll to the end.
                final String content = mItems.get(i);
                CompCodeManager.getInstance().playVoice(content);
                EMGroupChatMessage msg = UserManager.getInstance().sendGroupTextMsg(Long.valueOf(mRoom.getTopicId()), content);
                CompCodeManager.getInstance().getMsgs().add(msg); // 缓存消息
                mMsgs.add(msg);
                adapterMsg.notifyDataSetChanged();
                listViewMsg.setSelection(mMsgs.size() - 1);
            }
        });

        Window dialogWindow = dialog.getWindow();
        // The attributes object is changed in place; the gravity setting takes effect when the
        // dialog is shown.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        lp.gravity = Gravity.BOTTOM; //对话框位置与底部对齐
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
        dialog.show();
    }

    // 通过反射加大抽屉左侧可拖动的边缘宽度
    private void setDrawerLeftEdgeSize() {
        try {
            Field mDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDraggerField.setAccessible(true);

            ViewDragHelper draggerObj = (ViewDragHelper) mDraggerField.get(drawerLayout);

            Field mEdgeSizeField = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);
            int edge = mEdgeSizeField.getInt(draggerObj);

            Point point = new Point();
            mActivityFrame.getWindowManager().getDefaultDisplay().getSize(point);
            // Keeps whichever is larger: the current edge size or a tenth of the screen width. For
            // example, on a 1080px-wide screen the zone becomes at least 108px. If a field is
            // missing or blocked, the exception is printed and the size stays unchanged.
            mEdgeSizeField.setInt(draggerObj, Math.max(edge, (int) (point.x * 0.1)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMsgAdded() {
        // 更新消息列表
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMsgs.clear();
                mMsgs.addAll(CompCodeManager.getInstance().getMsgs());
                adapterMsg.notifyDataSetChanged();

                // The position is read before the list lays out the new data, so it still reflects
                // the old list. For example, going from 10 to 11 messages, a last visible position
                // of 9 means the user was at the bottom, so the list jumps to 10. Any other
                // position shows the new-message hint.
                if (listViewMsg.getLastVisiblePosition() == mMsgs.size() - 2) {
                    // 看到了最后一条
                    listViewMsg.setSelection(mMsgs.size() - 1);
                    tvHasNewMsg.setVisibility(View.GONE);
                } else {
                    tvHasNewMsg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onUserChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mItems.clear();
                mItems.addAll(CompCodeManager.getInstance().getRoomPlayers());
                adapter.notifyDataSetChanged();
                // Reruns the full view setup with the new player list. This recounts ready
                // players, and it may finish the screen if this user is no longer in the room.
                setValuesForViews();
            }
        });
    }

    @Override
    public void onKicked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你已被房间踢出了此房间", "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }
        });
    }

    @Override
    public void onRoomDismissed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "此房间已被解散。", "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }
        });
    }

    @Override
    public void onNotInRoom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你已经不在此房间了。", "知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }
        });
    }

    @Override
    public void onRoomSateChanged(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // State 2 means the room has reached its set time and closed, so the screen is
                // closed. Any other state is copied into the local room and the buttons and player
                // rows are rebuilt.
                if (state == 2) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "此房间已到设定比拼时间，房间已解散。", "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false);
                } else {
                    mRoom.setState(state);
                    setValuesForViews();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onServerAck(MIMCServerAck ack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterMsg.notifyDataSetChanged();
            }
        });
    }
}
