/*
 * Keeps the client-side state of one writing-competition room (the current room, its players, its
 * chat messages and the local novel and chapter linked to it) and keeps that state in step with
 * three sources: HTTP tasks started from screens, group chat messages delivered through
 * UserManager, and a five-second polling loop on a Handler. Each request method shows a progress
 * dialog and stores its task in a field. Its callbacks then drop any response whose tag no longer
 * matches that field, so cancelling the dialog, which nulls the field, discards late results.
 * Every way into a room (create, join, resume) runs resetRoom, then reloadChapter, then refills
 * the player list and saves the state and room id to preferences, in that order. Registered
 * listeners are told after each change, and outgoing word counts are limited to one message per
 * two seconds.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityEditChapterDetail;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.chat.EMGroupChatMessage;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.compcodes.db.CompeteHistoryDao;
import com.soltenor.ytnovel.compcodes.db.RoomPasswordDao;
import com.soltenor.ytnovel.compcodes.http.HttpBeginMatch;
import com.soltenor.ytnovel.compcodes.http.HttpCreateRoom;
import com.soltenor.ytnovel.compcodes.http.HttpDismissRoom;
import com.soltenor.ytnovel.compcodes.http.HttpEndMatch;
import com.soltenor.ytnovel.compcodes.http.HttpExitRoom;
import com.soltenor.ytnovel.compcodes.http.HttpGetLastUnfinishedRoom;
import com.soltenor.ytnovel.compcodes.http.HttpGetRoomInfo;
import com.soltenor.ytnovel.compcodes.http.HttpGetRoomPlayerRankingList;
import com.soltenor.ytnovel.compcodes.http.HttpJoinRoom;
import com.soltenor.ytnovel.compcodes.http.HttpKickPlayer;
import com.soltenor.ytnovel.compcodes.http.HttpReadyMatch;
import com.soltenor.ytnovel.compcodes.model.ModelCompeteHistory;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPassword;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.common.MIMCConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that is also a send-message listener of UserManager, so room chat traffic reaches
 * onGroupMessageReceived and onServerAck. All room data lives in instance fields shared by the
 * HTTP callbacks, the chat callbacks and the Handler runnables, with no locking besides instance
 * creation.
 */
public class CompCodeManager implements UserManager.OnSendMsgListener {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a half-built object.
     */
    private static volatile CompCodeManager instance;

    /**
     * The first call runs the constructor, which registers with UserManager and starts the polling
     * loop. Because the no-argument Handler binds to the calling thread's Looper, that first call
     * has to come from a thread that has a Looper.
     */
    public static CompCodeManager getInstance() {
        if (instance == null) {
            synchronized (CompCodeManager.class) {
                if (instance == null) {
                    instance = new CompCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners are called directly on whatever thread delivers the HTTP callback or chat message.
     * Only the CC_BEGIN dialog and the CC_END toast are posted to the UI thread through
     * runOnUiThread.
     */
    public interface OnCompeteSateListener {
        void onMsgAdded();

        void onUserChanged();

        void onKicked();

        void onNotInRoom();

        /**
         * Receives 1 when CC_BEGIN arrives, 2 when CC_ROOM_END arrives, or the state the server
         * reported when a poll succeeds.
         */
        void onRoomSateChanged(int newSate);

        /**
         * Sent after the room has been cleared locally, so getCurRoom already returns null inside
         * this callback.
         */
        void onRoomDismissed();

        /**
         * Called for every acknowledgement, after the matching stored message, if one exists, has
         * been marked delivered.
         */
        void onServerAck(MIMCServerAck ack);
    }

    /**
     * Chat history of the current room. resetRoom keeps it only when the new room has the same id
     * as the old one. CC_ROOM_DISMISS, CC_ROOM_END, CC_UPDATE_WORD and CC_UPDATE_CHAPTER return
     * early and are never stored here.
     */
    private List<EMGroupChatMessage> mMsgs = new ArrayList<>();
    private List<OnCompeteSateListener> mStateListeners = new ArrayList<>();
    /**
     * Null means the user is in no room. Almost every public method tests this first and does
     * nothing, or shows a toast, when it is null.
     */
    private ModelRoom mCurRoom;
    /**
     * Replaced as a whole by each server snapshot (create, join, resume, poll) and changed one
     * entry at a time by chat messages. getRoomPlayers hands out this same list.
     */
    private List<ModelRoomPlayer> mRoomPlayers = new ArrayList<>();
    /**
     * mNovel and mChapter are loaded from the local database in reloadChapter through the
     * competition history record of the room. Either stays null when there is no record or the
     * local data is gone.
     */
    private ModelNovel mNovel;
    private ModelNovelChapter mChapter;

    /**
     * Each task field marks the request currently awaited. Callbacks compare their tag against it,
     * and cancel listeners set it to null.
     */
    private HttpCreateRoom mHttpCreateRoom;
    private HttpJoinRoom mHttpJoinRoom;
    private HttpGetRoomInfo mHttpGetRoomInfo;
    private HttpGetRoomPlayerRankingList mHttpGetRoomPlayerRankingList;
    private HttpExitRoom mHttpExitRoom;
    private HttpReadyMatch mHttpReadyMatch;
    private HttpKickPlayer mHttpKickPlayer;
    private HttpDismissRoom mHttpDismissRoom;
    private HttpBeginMatch mHttpBeginMatch;
    private HttpEndMatch mHttpEndMatch;
    /**
     * Also blocks a second resume request while one is still in flight. Its callbacks clear it
     * only when the tag matches.
     */
    private HttpGetLastUnfinishedRoom mHttpGetLastUnfinishedRoom;

    /**
     * Time of the last word-count message sent right away, in milliseconds, used by the two-second
     * limit in updateWordCount.
     */
    private long mLastUpdateWordTime;
    /**
     * Latest word count held back by the limit. 0 means nothing is waiting to be flushed.
     */
    private int mLastUnSendWordCount;
    /**
     * Created on the constructing thread, so both runnables run on that thread's Looper.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private Runnable mCheckRoomInfoRunnable;

    /**
     * Registering with UserManager here means the singleton receives chat callbacks from the
     * moment it is first obtained until the end of the process.
     */
    private CompCodeManager() {
        UserManager.getInstance().getOnSendMsgListeners().add(this);
        mHandler = new Handler();
        // Sends the word count that was held back by the update throttle
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The room may have been left after the flush was scheduled, and a count of 0
                // means a direct send in the meantime already covered it.
                if (mLastUnSendWordCount > 0 && mCurRoom != null) {
                    // The topic id is kept as a string and must be a decimal number, because
                    // Long.valueOf parses it into the group id.
                    long uid = Long.valueOf(mCurRoom.getTopicId());
                    // Empty content, type CC_UPDATE_WORD and the count as a decimal string in ext.
                    // Receivers parse it with Integer.valueOf in onGroupMessageReceived.
                    UserManager.getInstance().sendGroupTextMsg(uid, "", "CC_UPDATE_WORD", mLastUnSendWordCount + "");
                    // Cleared so that a later run of this runnable does not send the same value
                    // again.
                    mLastUnSendWordCount = 0;
                }
            }
        };
        // Polls the server for the current room state every 5 seconds
        mCheckRoomInfoRunnable = new Runnable() {
            @Override
            public void run() {
                if (mCurRoom != null) {
                    // Passing false keeps the poll silent. If the previous poll has not answered
                    // yet, requestRoomInfoFromServer returns at once.
                    requestRoomInfoFromServer(false);
                }
                // Posts itself again whether or not a room exists, so the loop never stops; when
                // there is no room only the request is skipped.
                mHandler.postDelayed(this, 1000 * 5);
            }
        };
        mHandler.postDelayed(mCheckRoomInfoRunnable, 1000 * 5);
    }

    public ModelRoom getCurRoom() {
        return mCurRoom;
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in the manager's state.
     */
    public List<ModelRoomPlayer> getRoomPlayers() {
        return mRoomPlayers;
    }

    public ModelNovel getNovel() {
        return mNovel;
    }

    public ModelNovelChapter getChapter() {
        return mChapter;
    }

    /**
     * Shows a toast and returns when there is no room. fromEdit is only passed through to the
     * detail screen as an extra.
     */
    public void gotoRoomDetailActivity(ActivityFrame activity, boolean fromEdit) {
        if (mCurRoom == null) {
            MethodsUtil.showToast("没有在比拼");
            return;
        }
        Intent intent = new Intent(activity, ActivityRoomDetail.class);
        intent.putExtra("fromEdit", fromEdit);
        activity.startActivity(intent);
    }

    /**
     * Returns silently when there is no room. It shows a toast when the linked novel or chapter
     * could not be loaded locally, for example after the user deleted it.
     */
    public void gotoChapterEditActivity(ActivityFrame activity) {
        if (mCurRoom == null) {
            return;
        }
        if (mNovel == null || mChapter == null) {
            MethodsUtil.showToast("此房间比拼的小说或章节已经被删除");
            return;
        }
        Intent intent = new Intent(activity, ActivityEditChapterDetail.class);
        intent.putExtra("novel", mNovel);
        intent.putExtra("chapter", mChapter);
        intent.putExtra("type", mChapter.getType());
        activity.startActivity(intent);
    }

    /**
     * Linear search that compares each player's id with the logged-in account's id using ==.
     * Returns null when the account is not in mRoomPlayers, for example while the list is still
     * empty after resetRoom.
     */
    public ModelRoomPlayer getMyRoomPlayer() {
        for (ModelRoomPlayer item : mRoomPlayers) {
            if (item.getPlayer().getId() == AccountManager.getInstance().getUserInfo().getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * True only when a room exists, its linked novel and chapter were loaded, both local ids match
     * the arguments, and the room state is 1, the value CC_BEGIN sets. For example, when novel 5
     * and chapter 9 are linked but the editor asks about chapter 10, the result is false.
     */
    public boolean checkIsCompeting(int novelLocalId, int chapterLocalId) {
        if (mCurRoom == null) {
            return false;
        }
        if (mNovel == null || mChapter == null) {
            return false;
        }
        if (mNovel.getLocalId() != novelLocalId ||
                mChapter.getLocalId() != chapterLocalId) {
            return false;
        }
        if (mCurRoom.getState() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Called with the chapter's total word count. Before the match (room state 0) that total
     * becomes the baseline. After it starts, the baseline is subtracted and the result is stored
     * on the user's player and, when that player has state 1, sent to the room, throttled to one
     * message per two seconds. Calls for any other novel or chapter are ignored.
     */
    public void updateWordCount(int wordCount, int novelLocalId, int chapterLocalId) {
        if (mCurRoom == null) {
            return;
        }
        if (mNovel == null || mChapter == null) {
            return;
        }
        if (mNovel.getLocalId() != novelLocalId ||
                mChapter.getLocalId() != chapterLocalId) {
            return;
        }
        // The baseline is also saved in the competition history, so reloadChapter can restore it
        // after the app restarts.
        if (mCurRoom.getState() == 0) {
            mCurRoom.setPreWordCount(wordCount);
            CompeteHistoryDao.getInstance().updatePreWordCount(wordCount, chapterLocalId, novelLocalId, mCurRoom.getId());
            return;
        }
        // For example, with a baseline of 1200, a total of 1500 gives 300. Deleting down to 1000
        // would give -200, which is clamped to 0.
        int realWorCount = wordCount - mCurRoom.getPreWordCount();
        if (realWorCount < 0) {
            realWorCount = 0;
        }
        ModelRoomPlayer myRoomPlayer = getMyRoomPlayer();
        if (myRoomPlayer != null) {
            myRoomPlayer.setWordCount(realWorCount);
            // Only a player with state 1 sends updates; otherwise the count changes only locally.
            // If the user is not in the player list at all, the update is still sent.
            if (myRoomPlayer.getState() != 1) {
                return;
            }
        }
        // Send at most once every 2 seconds; the rest is sent later by mRunnable
        if (System.currentTimeMillis() - mLastUpdateWordTime < 1000 * 2) {
            // Counts are totals rather than increments, so only the newest held-back value matters
            // and earlier ones are overwritten.
            mLastUnSendWordCount = realWorCount;
            return;
        }
        mLastUpdateWordTime = System.currentTimeMillis();
        mLastUnSendWordCount = 0;
        long uid = Long.valueOf(mCurRoom.getTopicId());
        UserManager.getInstance().sendGroupTextMsg(uid, "", "CC_UPDATE_WORD", realWorCount + "");
        // Each direct send schedules one flush two seconds later. For example, a send at t=0 and
        // held-back calls at t=0.5 and t=1.5 lead to the t=1.5 value being sent at t=2.
        mHandler.postDelayed(mRunnable, 1000 * 2);
    }

    /**
     * Builds a display title from the novel title and the chapter title, updates the linked
     * chapter and the user's own player entry, then sends it at once as CC_UPDATE_CHAPTER. Unlike
     * word counts, these messages are not throttled. It is ignored unless the given ids match the
     * linked novel and chapter.
     */
    public void updateChapter(String novelTitle, String chapterTitle, int novelLocalId, int chapterLocalId) {
        if (mCurRoom == null) {
            return;
        }
        if (mNovel == null || mChapter == null) {
            return;
        }
        if (mNovel.getLocalId() != novelLocalId ||
                mChapter.getLocalId() != chapterLocalId) {
            return;
        }
        mChapter.setTitle(chapterTitle);
        String title = "《" + novelTitle + "》";
        // A title made only of spaces counts as empty and gets a fixed placeholder text instead.
        if (chapterTitle.trim().length() == 0) {
            title += " " + "章节标题未取名";
        } else {
            title += " " + chapterTitle;
        }
        ModelRoomPlayer myRoomPlayer = getMyRoomPlayer();
        if (myRoomPlayer != null) {
            myRoomPlayer.setChapter(title);
        }
        long uid = Long.valueOf(mCurRoom.getTopicId());
        UserManager.getInstance().sendGroupTextMsg(uid, "", "CC_UPDATE_CHAPTER", title);
    }

    /**
     * Maps a few preset chat phrases, by exact match, to bundled sound resources. Any other text,
     * or null, plays nothing. Called for TEXT messages from onGroupMessageReceived.
     */
    public void playVoice(String keyword) {
        if (keyword != null && keyword.equals("哎，你码这么快干什么，等等我！")) {
            VoiceManager.getInstance().startPlayVoice(R.raw.ainima);
        } else if (keyword != null && keyword.equals("我快码完啦，加油加油")) {
            VoiceManager.getInstance().startPlayVoice(R.raw.wokuaimawan);
        } else if (keyword != null && keyword.equals("喂，你码快一点啊我都等的不耐烦了")) {
            VoiceManager.getInstance().startPlayVoice(R.raw.weinima);
        } else if (keyword != null && keyword.equals("你码快一点啊等得本少爷花都谢了")) {
            VoiceManager.getInstance().startPlayVoice(R.raw.nimakuaiyi);
        } else if (keyword != null && keyword.equals("快点准备吧，我都等急了")) {
            VoiceManager.getInstance().startPlayVoice(R.raw.kuaidianzhubei);
        } else if (keyword != null && keyword.equals("快点开始吧，我都迫不及待了！")) {
            VoiceManager.getInstance().startPlayVoice(R.raw.kuaidiankaishi);
        } else if (keyword != null && keyword.equals("我都码完了，加油加油")) {
            VoiceManager.getInstance().startPlayVoice(R.raw.wodoumawanle);
        }
    }

    /**
     * Listeners register and unregister by changing this returned list directly. Every
     * notification loop walks this same list.
     */
    public List<OnCompeteSateListener> getStateListeners() {
        return mStateListeners;
    }

    public List<EMGroupChatMessage> getMsgs() {
        return mMsgs;
    }

    /**
     * Chat is kept only when the old and new room are both non-null with the same id. For example,
     * rejoining room 42 keeps its messages, while moving from 42 to 43 or leaving clears them.
     * Players and the linked novel and chapter are always cleared, so callers then run
     * reloadChapter and refill mRoomPlayers.
     */
    public void resetRoom(ModelRoom room) {
        if ((mCurRoom == null || room == null || mCurRoom.getId() != room.getId())) {
            mMsgs.clear();
        }
        mCurRoom = room;
        mRoomPlayers.clear();
        mNovel = null;
        mChapter = null;
    }

    /**
     * Looks up the competition history by room id, loads the novel and chapter it names, and
     * copies its saved baseline word count onto the room. With no room or no history, both links
     * stay null.
     */
    public void reloadChapter() {
        mNovel = null;
        mChapter = null;
        if (mCurRoom == null) {
            return;
        }
        ModelCompeteHistory history = CompeteHistoryDao.getInstance().getObject(mCurRoom.getId());
        if (history == null) {
            return;
        }
        mNovel = LocalNovelDao.getInstance().loadNovel(history.getNovelId());
        mChapter = LocalNovelChapterDao.getInstance().loadChapterByLocalId(history.getChapterId());
        mCurRoom.setPreWordCount(history.getPreWordCount());
    }

    /**
     * -1 means no room is recorded. Other values are copied from the room state on entry and on
     * CC_BEGIN, and getLastUnfinishedRoom reads this value to decide whether to resume.
     */
    public static int getCompCodeState() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("compCodeState", -1);
    }

    public static void setCompCodeState(int compCodeState) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("compCodeState", compCodeState);
    }

    /**
     * -1 when no room is recorded. It is written together with the state value everywhere in this
     * class.
     */
    public static int getLastRoomId() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("lastRoomId", -1);
    }

    public static void setLastRoomId(int lastRoomId) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("lastRoomId", lastRoomId);
    }

    /**
     * Defaults to 1 when never set. Nothing in this class reads it.
     */
    public static int getCompCodeVoice() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("compCodeVoice", 1);
    }

    public static void setCompCodeVoice(int voice) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("compCodeVoice", voice);
    }

    /**
     * Creates a room on the server. On success it becomes the current room, its password is saved
     * locally, the chapter link and player list are loaded, state and room id are saved, and the
     * room detail screen opens. An optional server message in ext is shown as a toast.
     */
    public void createRoom(final ActivityFrame activity, final String novelTitle, final String chapterTitle,
                           String openType, final String password, final String topicDec) {
        activity.showProgressDialog("正在创建房间,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Nulling the field makes the tag check in every callback fail, so a response that
                // arrives after cancelling is ignored.
                mHttpCreateRoom = null;
            }
        });
        this.mHttpCreateRoom = HttpCreateRoom.runTask(password, openType, topicDec, chapterTitle, novelTitle, new HttpRequestBaseTask.OnHttpRequestListener<ModelRoom>() {
            @Override
            public void responseSuccess(ModelRoom data, HttpRequestBaseTask<ModelRoom> tag) {
                // Also skips the result when the calling screen is closing, because dialogs and
                // screens cannot be opened from it any more.
                if (activity.isFinishing() || mHttpCreateRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                // The result object only carries the room; the player list and the ext text are
                // read from the task itself.
                HttpCreateRoom httpCreateRoom = (HttpCreateRoom) tag;
                resetRoom(data);
                // The password is stored by room id, updating an existing record or creating a new
                // one.
                if (mCurRoom.getPassword() != null) {
                    ModelRoomPassword modelRoomPassword = RoomPasswordDao.getInstance().getObject(mCurRoom.getId());
                    if (modelRoomPassword == null) {
                        modelRoomPassword = new ModelRoomPassword();
                        modelRoomPassword.setPassword(mCurRoom.getPassword());
                        modelRoomPassword.setRoomId(mCurRoom.getId());
                    } else {
                        modelRoomPassword.setPassword(mCurRoom.getPassword());
                    }
                    RoomPasswordDao.getInstance().updateObject(modelRoomPassword);
                }
                // Must run after resetRoom, because resetRoom nulls the novel and chapter that
                // reloadChapter fills in again.
                reloadChapter();
                mRoomPlayers.clear();
                mRoomPlayers.addAll(httpCreateRoom.getPlayers());
                setCompCodeState(mCurRoom.getState());
                setLastRoomId(mCurRoom.getId());
                Intent intent = new Intent(activity, ActivityRoomDetail.class);
                activity.startActivity(intent);
                if (httpCreateRoom.getExt() != null && httpCreateRoom.getExt().length() > 0) {
                    MethodsUtil.showToast(httpCreateRoom.getExt());
                }
            }

            @Override
            public void responseSuccess(ModelRoom data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || mHttpCreateRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                // A failure with no message only closes the progress dialog.
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || mHttpCreateRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                // The dialog shows the exception's class, not its message.
                String msg = "请求失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    /**
     * Joins a room by number and password. If the server reports that the user is still in an
     * earlier room (getLastRoom), that room becomes current instead of the requested one, and no
     * password is saved for it. The result data is the room's player list.
     */
    public void joinRoom(final ActivityFrame activity, String roomNumber, String password) {
        activity.showProgressDialog("正在准备进入，请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpJoinRoom = null;
            }
        });
        this.mHttpJoinRoom = HttpJoinRoom.runTask(roomNumber, password, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRoomPlayer>>() {
            @Override
            public void responseSuccess(List<ModelRoomPlayer> data, HttpRequestBaseTask<List<ModelRoomPlayer>> tag) {
                if (activity.isFinishing() || mHttpJoinRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (mHttpJoinRoom.getLastRoom() != null) {
                    resetRoom(mHttpJoinRoom.getLastRoom());
                } else {
                    resetRoom(mHttpJoinRoom.getJoinRoom());
                    if (mCurRoom.getPassword() != null) {
                        ModelRoomPassword modelRoomPassword = RoomPasswordDao.getInstance().getObject(mCurRoom.getId());
                        if (modelRoomPassword == null) {
                            modelRoomPassword = new ModelRoomPassword();
                            modelRoomPassword.setPassword(mCurRoom.getPassword());
                            modelRoomPassword.setRoomId(mCurRoom.getId());
                        } else {
                            modelRoomPassword.setPassword(mCurRoom.getPassword());
                        }
                        RoomPasswordDao.getInstance().updateObject(modelRoomPassword);
                    }
                }
                reloadChapter();
                mRoomPlayers.clear();
                mRoomPlayers.addAll(data);
                setCompCodeState(mCurRoom.getState());
                setLastRoomId(mCurRoom.getId());
                Intent intent = new Intent(activity, ActivityRoomDetail.class);
                activity.startActivity(intent);
                if (mHttpJoinRoom.getExt() != null && mHttpJoinRoom.getExt().length() > 0) {
                    MethodsUtil.showToast(mHttpJoinRoom.getExt());
                }
            }

            @Override
            public void responseSuccess(List<ModelRoomPlayer> data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || mHttpJoinRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || mHttpJoinRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                String msg = "请求失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    /**
     * Only one poll can be in flight: a second call while one is pending returns at once. A room
     * must exist on entry, since its id is read right away. The callbacks do not check tags, and
     * every path nulls the field so the next poll can run.
     */
    public void requestRoomInfoFromServer(final boolean showToast) {
        if (mHttpGetRoomInfo != null) {
            return;
        }
        this.mHttpGetRoomInfo = HttpGetRoomInfo.runTask(mCurRoom.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                mHttpGetRoomInfo = null;
                if (showToast) {
                    MethodsUtil.showToast(info);
                }
                HttpGetRoomInfo http = (HttpGetRoomInfo) tag;
                ModelRoom room = http.getRoom();
                // A null room means the server no longer has the user in the room, so local data
                // is cleared. A room with a different id, or a local room that was left meanwhile,
                // is ignored. For example, when room 42 is local and the server answers 43,
                // nothing changes.
                if (mCurRoom != null && (room == null || room.getId() == mCurRoom.getId())) {
                    if (room == null) {
                        CompeteHistoryDao.getInstance().deleteHistory(mCurRoom.getId());
                        RoomPasswordDao.getInstance().deleteHistory(mCurRoom.getId());
                        resetRoom(null);
                        setCompCodeState(-1);
                        setLastRoomId(-1);
                        for (OnCompeteSateListener item : mStateListeners) {
                            item.onNotInRoom();
                        }
                    } else {
                        // Only the state and the begin time are copied; other fields of the local
                        // room keep their values.
                        mCurRoom.setState(room.getState());
                        mCurRoom.setBeginTime(room.getBeginTime());
                        mRoomPlayers.clear();
                        mRoomPlayers.addAll(http.getPlayers());
                        for (OnCompeteSateListener item : mStateListeners) {
                            item.onUserChanged();
                            item.onRoomSateChanged(mCurRoom.getState());
                        }
                    }
                }
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                mHttpGetRoomInfo = null;
                if (showToast) {
                    MethodsUtil.showToast(failed.getValue());
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mHttpGetRoomInfo = null;
                if (showToast) {
                    MethodsUtil.showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Resumes a room after restart. It does nothing when the saved state is -1 or 2, when a room
     * is already loaded, or when a resume request is pending. When the server has a room, the same
     * entry steps as join run and the detail screen opens from the top activity. Otherwise the
     * saved state and room id are cleared.
     */
    public void getLastUnfinishedRoom() {
        int compeState = CompCodeManager.getCompCodeState();
        if (compeState == -1 || compeState == 2) {
            return;
        }
        if (mCurRoom != null) {
            return;
        }
        if (mHttpGetLastUnfinishedRoom != null) {
            return;
        }
        mHttpGetLastUnfinishedRoom = HttpGetLastUnfinishedRoom.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                if (tag != mHttpGetLastUnfinishedRoom) {
                    return;
                }
                HttpGetLastUnfinishedRoom http = (HttpGetLastUnfinishedRoom) tag;
                // Cleared before the result is applied, so a later call is not blocked by this
                // finished request.
                mHttpGetLastUnfinishedRoom = null;
                if (http.getLastRoom() != null) {
                    resetRoom(http.getLastRoom());
                    reloadChapter();
                    mRoomPlayers.clear();
                    mRoomPlayers.addAll(http.getPlayers());
                    setCompCodeState(mCurRoom.getState());
                    setLastRoomId(mCurRoom.getId());
                    gotoRoomDetailActivity(BusinessUtil.getTopActivity(), false);
                    MethodsUtil.showToast(info + "");
                } else {
                    setCompCodeState(-1);
                    setLastRoomId(-1);
                }
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (tag == mHttpGetLastUnfinishedRoom) {
                    mHttpGetLastUnfinishedRoom = null;
                }
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (tag == mHttpGetLastUnfinishedRoom) {
                    mHttpGetLastUnfinishedRoom = null;
                }
            }
        });
    }

    /**
     * Leaves the current room. On success the calling screen closes, the history and password
     * records for the room are deleted, the room is cleared, and the saved state is reset to -1.
     */
    public void exitRoom(final ActivityFrame activity) {
        if (mCurRoom == null) {
            MethodsUtil.showToast("没有在比赛");
            return;
        }
        activity.showProgressDialog("正在退出,请稍候...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpExitRoom = null;
            }
        });
        mHttpExitRoom = HttpExitRoom.runTask(mCurRoom.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                if (activity.isFinishing() || tag != mHttpExitRoom) {
                    return;
                }
                activity.dismissProgressDialog();
                MethodsUtil.showToast(info);
                activity.finish();
                // The room id is read here, before resetRoom(null) below; after that call mCurRoom
                // is null.
                CompeteHistoryDao.getInstance().deleteHistory(mCurRoom.getId());
                RoomPasswordDao.getInstance().deleteHistory(mCurRoom.getId());
                resetRoom(null);
                setCompCodeState(-1);
                setLastRoomId(-1);
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || tag != mHttpExitRoom) {
                    return;
                }
                activity.dismissProgressDialog();
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || tag != mHttpExitRoom) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                String msg = "请求失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    /**
     * Sends the ready request with the chapter title. Local player state is not changed here; it
     * changes when the CC_READY message for this player arrives.
     */
    public void readyMatch(final ActivityFrame activity, String title) {
        if (mCurRoom == null) {
            MethodsUtil.showToast("没有在比赛");
            return;
        }
        activity.showProgressDialog("正在发送请求,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpReadyMatch = null;
            }
        });
        mHttpReadyMatch = HttpReadyMatch.runTask(mCurRoom.getId(), title, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                if (activity.isFinishing() || tag != mHttpReadyMatch) {
                    return;
                }
                activity.dismissProgressDialog();
                MethodsUtil.showToast(info + "");
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || tag != mHttpReadyMatch) {
                    return;
                }
                activity.dismissProgressDialog();
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || tag != mHttpReadyMatch) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                String msg = "请求失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    public void endMatch(final ActivityFrame activity) {
        if (mCurRoom == null) {
            MethodsUtil.showToast("没有在比赛");
            return;
        }
        activity.showProgressDialog("正在发送请求,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpEndMatch = null;
            }
        });
        // The count sent is the user's current count at call time, or 0 when the user is not in
        // the player list.
        int wordCount = 0;
        final ModelRoomPlayer myPlayer = getMyRoomPlayer();
        if (myPlayer != null) {
            wordCount = myPlayer.getWordCount();
        }
        mHttpEndMatch = HttpEndMatch.runTask(mCurRoom.getId(), wordCount, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                if (activity.isFinishing() || tag != mHttpEndMatch) {
                    return;
                }
                activity.dismissProgressDialog();
                VoiceManager.getInstance().startPlayVoice(R.raw.xiaomishu);
                if (myPlayer != null) {
                    // State 2 marks the player as finished locally right away, matching what
                    // CC_END sets for other players.
                    myPlayer.setState(2);
                    for (OnCompeteSateListener item : mStateListeners) {
                        item.onUserChanged();
                    }
                }
                DialogUtil.showOneButtonDialog(activity, "提示", info + "", "知道了", null, true);
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || tag != mHttpEndMatch) {
                    return;
                }
                activity.dismissProgressDialog();
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || tag != mHttpEndMatch) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                String msg = "请求失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    /**
     * Only sends the request and reports success. The player is removed from the list when the
     * CC_USER_KICK message arrives.
     */
    public void kickPlayer(ModelRoomPlayer kickedPlayer, final ActivityFrame activity) {
        if (mCurRoom == null) {
            MethodsUtil.showToast("没有在比赛");
            return;
        }
        activity.showProgressDialog("正在发送请求,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpKickPlayer = null;
            }
        });
        mHttpKickPlayer = HttpKickPlayer.runTask(mCurRoom.getId(), kickedPlayer, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                if (activity.isFinishing() || mHttpKickPlayer != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                DialogUtil.showOneButtonDialog(activity, "提示", "踢出成功", "知道了", null, true);
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || mHttpKickPlayer != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || mHttpKickPlayer != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                String msg = "踢出失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    /**
     * Only sends the request. Local data is cleared when the CC_ROOM_DISMISS message arrives.
     */
    public void dismissRoom(final ActivityFrame activity) {
        if (mCurRoom == null) {
            MethodsUtil.showToast("没有在比赛");
            return;
        }
        activity.showProgressDialog("正在解散,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpDismissRoom = null;
            }
        });
        mHttpDismissRoom = HttpDismissRoom.runTask(mCurRoom.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                if (activity.isFinishing() || mHttpDismissRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                MethodsUtil.showToast(info);
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || mHttpDismissRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || mHttpDismissRoom != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                String msg = "请求失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    /**
     * Only sends the request. The room state becomes 1 when the CC_BEGIN message arrives.
     */
    public void beginMatch(final ActivityFrame activity) {
        if (mCurRoom == null) {
            MethodsUtil.showToast("没有在比赛");
            return;
        }
        activity.showProgressDialog("正在发送请求,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBeginMatch = null;
            }
        });
        mHttpBeginMatch = HttpBeginMatch.runTask(mCurRoom.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String info, HttpRequestBaseTask<String> tag) {
                if (activity.isFinishing() || mHttpBeginMatch != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                MethodsUtil.showToast(info + "");
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                if (activity.isFinishing() || mHttpBeginMatch != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (activity.isFinishing() || mHttpBeginMatch != tag) {
                    return;
                }
                activity.dismissProgressDialog();
                if (e == null) {
                    return;
                }
                String msg = "请求失败," + e.getClass();
                DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
            }
        });
    }

    /**
     * Works for any room passed in, not only the current one, and looks it up by room number. The
     * list is passed to the ranking screen as a Serializable extra, so the cast needs the returned
     * list to implement Serializable.
     */
    public void getPlayerRankingList(final ActivityFrame activity, final ModelRoom room) {
        activity.showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetRoomPlayerRankingList = null;
            }
        });
        mHttpGetRoomPlayerRankingList = HttpGetRoomPlayerRankingList.runTask(room.getRoomNumber(),
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRoomPlayer>>() {
                    @Override
                    public void responseSuccess(List<ModelRoomPlayer> data, HttpRequestBaseTask<List<ModelRoomPlayer>> tag) {
                        if (activity.isFinishing() || mHttpGetRoomPlayerRankingList != tag) {
                            return;
                        }
                        activity.dismissProgressDialog();
                        Intent intent = new Intent(activity, ActivityPlayerRankingList.class);
                        intent.putExtra("players", (Serializable) data);
                        intent.putExtra("room", room);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void responseSuccess(List<ModelRoomPlayer> data) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        if (activity.isFinishing() || mHttpGetRoomPlayerRankingList != tag) {
                            return;
                        }
                        activity.dismissProgressDialog();
                        if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                            return;
                        }
                        DialogUtil.showOneButtonDialog(activity, "提示", failed.getValue(), "知道了", null, true);
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (activity.isFinishing() || mHttpGetRoomPlayerRankingList != tag) {
                            return;
                        }
                        activity.dismissProgressDialog();
                        if (e == null) {
                            return;
                        }
                        String msg = "请求失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(activity, "提示", msg, "知道了", null, true);
                    }
                });
    }

    /**
     * This and the other callbacks with empty bodies are ignored; only group messages and server
     * acknowledgements change the room state.
     */
    @Override
    public void onStatusChanged(MIMCConstant.OnlineStatus status) {

    }

    @Override
    public void onCreateGroup(String topicId, boolean success) {

    }

    @Override
    public void onDismissGroup(String topicId, boolean success) {

    }

    @Override
    public void onQueryGroupInfo(String topicId, boolean success) {

    }

    @Override
    public void onQueryGroupsOfAccount(String topicId, boolean success) {

    }

    @Override
    public void onUpdateGroup(String topicId, boolean success) {

    }

    @Override
    public void onJoinGroup(String topicId, boolean success) {

    }

    @Override
    public void onPullP2PHistory(String toAccount, boolean success) {

    }

    @Override
    public void onPullP2THistory(String topicId, boolean success) {

    }

    @Override
    public void onQuitGroup(String topicId, boolean success) {

    }

    @Override
    public void onKickGroup(String topicId, boolean success) {

    }

    @Override
    public void onMessageReceived(EMChatMessage message) {

    }

    @Override
    public void onMessageWithdraw(EMChatMessage message) {

    }

    @Override
    public void onUploadImageFailed(EMChatMessage message) {

    }

    /**
     * Drops messages when there is no room, when a topic id is missing, or when the message
     * belongs to another room. It then acts on the message type. CC_ROOM_DISMISS, CC_ROOM_END,
     * CC_UPDATE_WORD and CC_UPDATE_CHAPTER return early; every other type, including unknown ones,
     * is stored in mMsgs and onMsgAdded is fired.
     */
    @Override
    public void onGroupMessageReceived(final EMGroupChatMessage message) {
        if (mCurRoom == null) {
            return;
        }
        if (mCurRoom.getTopicId() == null || message.getTopicId() == null ||
                !message.getTopicId().equals(mCurRoom.getTopicId())) {
            return;
        }
        String msgType = message.getMsgType();
        if (msgType == null) {
            return;
        }
        // ext has the form playerId###title, and both parts are read. For example, "17###Chapter
        // 3" marks player 17 as ready (state 1) with that chapter title.
        if (msgType.equals("CC_READY")) {
            String ext = message.getExt();
            String[] strTemps = ext.split("###");
            String playerId = strTemps[0];
            String title = strTemps[1];
            // Player ids are compared as decimal strings, because the chat payload carries them as
            // text.
            for (ModelRoomPlayer item : mRoomPlayers) {
                if (playerId.equals(item.getPlayer().getId() + "")) {
                    item.setState(1);
                    item.setChapter(title);
                    break;
                }
            }
            for (OnCompeteSateListener item : mStateListeners) {
                item.onUserChanged();
            }
        } else if (msgType.equals("CC_BEGIN")) {
            mCurRoom.setState(1);
            // ext carries the begin time, stored as received.
            mCurRoom.setBeginTime(message.getExt());
            // Saving state 1 lets getLastUnfinishedRoom resume this room after a restart, since it
            // skips only -1 and 2.
            setCompCodeState(1);
            setLastRoomId(mCurRoom.getId());
            for (OnCompeteSateListener item : mStateListeners) {
                item.onRoomSateChanged(1);
            }
            // The start sound and dialog are posted to the top activity's UI thread. When there is
            // no usable activity, neither happens, but the state change above still applies.
            final ActivityFrame activity = BusinessUtil.getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VoiceManager.getInstance().startPlayVoice(R.raw.bisaikaishile);
                        // The button opens the chapter editor through gotoChapterEditActivity,
                        // which shows a toast instead when the linked chapter is missing.
                        DialogUtil.showOneButtonDialog(activity, "提示", "本次拼字比拼已经开始，快进入写作界面开始写作吧！", "立即进入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoChapterEditActivity(activity);
                            }
                        }, false);
                    }
                });
            }
        } else if (msgType.equals("CC_USER_EXIT")) {
            // ext is the leaving user's id. The break right after remove stops iterating the
            // changed list, which would otherwise throw ConcurrentModificationException.
            String userId = message.getExt();
            for (ModelRoomPlayer item : mRoomPlayers) {
                if (userId.equals(item.getPlayer().getId() + "")) {
                    mRoomPlayers.remove(item);
                    break;
                }
            }
            for (OnCompeteSateListener item : mStateListeners) {
                item.onUserChanged();
            }
        } else if (msgType.equals("CC_USER_KICK")) {
            // When the kicked id is the current user, listeners get onKicked while getCurRoom
            // still returns the room, and then local data is cleared. After that clear the player
            // list is empty, so the removal loop below finds nothing.
            String userId = message.getExt();
            ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo != null && userId.equals(userInfo.getId() + "")) {
                for (OnCompeteSateListener item : mStateListeners) {
                    item.onKicked();
                }
                CompeteHistoryDao.getInstance().deleteHistory(mCurRoom.getId());
                RoomPasswordDao.getInstance().deleteHistory(mCurRoom.getId());
                resetRoom(null);
                setCompCodeState(-1);
                setLastRoomId(-1);
            }
            for (ModelRoomPlayer item : mRoomPlayers) {
                if (userId.equals(item.getPlayer().getId() + "")) {
                    mRoomPlayers.remove(item);
                    break;
                }
            }
            for (OnCompeteSateListener item : mStateListeners) {
                item.onUserChanged();
            }
        } else if (msgType.equals("CC_USER_JOIN")) {
            // ext is the new player as JSON, parsed with Gson. The player is added with speed "0"
            // and an empty chapter only when that id is not already listed, so repeated join
            // messages cause no second notification.
            String userJson = message.getExt();
            Gson gson = new Gson();
            ModelPlayer modelUser =
                    gson.fromJson(userJson, ModelPlayer.class);
            boolean exists = false;
            for (ModelRoomPlayer item : mRoomPlayers) {
                if (modelUser.getId() == item.getPlayer().getId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                ModelRoomPlayer modelRoomPlayer = new ModelRoomPlayer();
                modelRoomPlayer.setPlayer(modelUser);
                modelRoomPlayer.setSpeed("0");
                modelRoomPlayer.setChapter("");
                mRoomPlayers.add(modelRoomPlayer);
                for (OnCompeteSateListener item : mStateListeners) {
                    item.onUserChanged();
                }
            }
        } else if (msgType.equals("CC_ROOM_DISMISS")) {
            // Clears local data and saved state, then fires onRoomDismissed. The return keeps this
            // message out of the chat history, which resetRoom has just cleared.
            CompeteHistoryDao.getInstance().deleteHistory(mCurRoom.getId());
            RoomPasswordDao.getInstance().deleteHistory(mCurRoom.getId());
            resetRoom(null);
            setCompCodeState(-1);
            setLastRoomId(-1);
            for (OnCompeteSateListener item : mStateListeners) {
                item.onRoomDismissed();
            }
            return;
        } else if (msgType.equals("CC_ROOM_END")) {
            CompeteHistoryDao.getInstance().deleteHistory(mCurRoom.getId());
            RoomPasswordDao.getInstance().deleteHistory(mCurRoom.getId());
            resetRoom(null);
            setCompCodeState(-1);
            setLastRoomId(-1);
            for (OnCompeteSateListener item : mStateListeners) {
                item.onRoomSateChanged(2);
            }
            return;
        } else if (msgType.equals("CC_UPDATE_WORD")) {
            for (ModelRoomPlayer item : mRoomPlayers) {
                String ext = message.getExt();
                if (message.getFromAccount().equals(item.getPlayer().getId() + "")) {
                    item.setWordCount(Integer.valueOf(ext));
                    break;
                }
            }
            for (OnCompeteSateListener item : mStateListeners) {
                item.onUserChanged();
            }
            return;
        } else if (msgType.equals("CC_END")) {
            // ext: playerId;wordCount;spendTime;speed
            String ext = message.getExt();
            // For example, "17;850;600;1.4" sets player 17 to 850 words, spendTime 600 and speed
            // "1.4". State 2 is set before parsing, so a bad numeric field is caught and the
            // player still counts as finished, keeping any fields set before the error.
            String[] strTag = ext.split(";");
            String playerId = strTag[0];
            for (ModelRoomPlayer item : mRoomPlayers) {
                if (playerId.equals(item.getPlayer().getId() + "")) {
                    item.setState(2);
                    try {
                        item.setWordCount(Integer.valueOf(strTag[1]));
                        item.setSpendTime(Integer.valueOf(strTag[2]));
                        item.setSpeed(strTag[3]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
            final ActivityFrame activity = BusinessUtil.getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message's content text is shown as a toast on the UI thread, if an
                        // activity is available.
                        MethodsUtil.showToast(message.getContent());
                    }
                });
            }
            for (OnCompeteSateListener item : mStateListeners) {
                item.onUserChanged();
            }
        } else if (msgType.equals("CC_UPDATE_CHAPTER")) {
            // The sender is matched by fromAccount, and its chapter is set to ext, the display
            // title built by updateChapter.
            for (ModelRoomPlayer item : mRoomPlayers) {
                String ext = message.getExt();
                if (message.getFromAccount().equals(item.getPlayer().getId() + "")) {
                    item.setChapter(ext);
                    break;
                }
            }
            for (OnCompeteSateListener item : mStateListeners) {
                item.onUserChanged();
            }
            return;
        } else if (msgType.equals("TEXT")) {
            // Plays a sound for preset phrases and then falls through, so the text is stored like
            // any other chat message.
            playVoice(message.getContent());
        }
        // Reached by CC_READY, CC_BEGIN, the user exit, kick and join types, CC_END, TEXT and any
        // unknown type.
        mMsgs.add(message);
        for (OnCompeteSateListener item : mStateListeners) {
            item.onMsgAdded();
        }
    }

    @Override
    public void onServerAck(MIMCServerAck ack) {
        // Searches from the newest message backwards and marks only the first one whose packet id
        // matches. Messages without a packet id are skipped. Listeners get the acknowledgement
        // even when no stored message matches.
        for (int i = mMsgs.size() - 1; i >= 0; i--) {
            EMGroupChatMessage item = mMsgs.get(i);
            if (item.getPacketId() == null || !item.getPacketId().equals(ack.getPacketId())) {
                continue;
            }
            item.setDelivered(1);
            break;
        }
        for (OnCompeteSateListener item : mStateListeners) {
            item.onServerAck(ack);
        }
    }

    /**
     * Timeouts are ignored, so an unacknowledged message simply keeps its delivered flag unset.
     */
    @Override
    public void onServerAckTimeOut(String messageId) {

    }
}
