/*
 * Binds one chat message per list row, showing it either as a sent bubble, a received bubble or a
 * withdrawn-message notice. initViews runs on a MyViewHolder from getViewHolder and looks up the
 * row's views. setValuesForViews then fills them from mItems and attaches click handlers. Those
 * handlers call back into the hosting ActivityChatDetail for menus, re-editing and deleting, or
 * open an image preview. The adapter shares two fields with its host: the chat partner set through
 * setPlayer, used for received avatars, and loadMoreMsgCount, which forces a timestamp at one
 * position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityChatBigImagePreview;
import com.soltenor.ytnovel.activity.ActivityChatDetail;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.chat.DateUtils;
import com.soltenor.ytnovel.chat.EMChatMessage;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List adapter over EMChatMessage rows that all use the single layout from getLayResId, toggling
 * sub-views per message.
 */
public class AdapterChatDetail extends AdapterBaseList<EMChatMessage> {
    /**
     * Chat partner whose avatar and flags decorate received messages; while it is null those views
     * are left untouched.
     */
    private ModelPlayer mPlayer;
    /**
     * 此位置的消息总是显示时间
     */
    private int loadMoreMsgCount;


    public AdapterChatDetail(List<EMChatMessage> items, Context context) {
        super(items, context);
    }

    /**
     * Holds both the received (R suffix) and sent (S suffix) views of one row, because every row
     * inflates the same layout and hides the half it doesn't need.
     */
    class MyViewHolder extends AdapterBaseList<EMChatMessage>.ViewHolder {
        TextView tvChatContentR;
        ImageView ivChatImageR;
        ImageView ivUserHeadR;
        ImageView ivUserFlagR;
        TextView tvChatContentS;
        ImageView ivChatImageS;
        ImageView ivUserHeadS;
        ImageView ivUserFlagS;
        ImageView ivMsgStatus;
        ProgressBar pbSending;

        /**
         * 显示时间
         */
        TextView tvTimestamp;

        /**
         * 撤回消息提示里面,重新编辑和关闭按钮
         */
        TextView tvReeditWithdraw;
        ImageView ivCloseWithdraw;
        TextView tvWithdrawPrompt;
        LinearLayout llWithdrawPrompt;

        View rlReceivedMsg; // 别人发过来的消息
        View rlSentMsg; // 自己发送的消息


    }

    /**
     * Supplies the holder type that initViews and setValuesForViews cast this.holder to, so the
     * two must stay in step.
     */
    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        // The cast relies on this.holder having been created by getViewHolder above.
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvReeditWithdraw = convertView.findViewById(R.id.tvReeditWithdraw);
        holder.ivCloseWithdraw = convertView.findViewById(R.id.ivCloseWithdraw);
        holder.tvWithdrawPrompt = convertView.findViewById(R.id.tvWithdrawPrompt);
        holder.llWithdrawPrompt = convertView.findViewById(R.id.llWithdrawPrompt);
        holder.rlReceivedMsg = convertView.findViewById(R.id.rlReceivedMsg);
        holder.rlSentMsg = convertView.findViewById(R.id.rlSentMsg);
        holder.tvTimestamp = convertView.findViewById(R.id.tvTimestamp);
        holder.tvChatContentR = convertView.findViewById(R.id.tvChatContentR);
        holder.ivChatImageR = convertView.findViewById(R.id.ivChatImageR);
        holder.ivUserHeadR = convertView.findViewById(R.id.ivUserHeadR);
        holder.tvChatContentS = convertView.findViewById(R.id.tvChatContentS);
        holder.ivChatImageS = convertView.findViewById(R.id.ivChatImageS);
        holder.ivUserHeadS = convertView.findViewById(R.id.ivUserHeadS);
        holder.ivMsgStatus = convertView.findViewById(R.id.ivMsgStatus);
        holder.ivUserFlagS = convertView.findViewById(R.id.ivUserFlagS);
        holder.ivUserFlagR = convertView.findViewById(R.id.ivUserFlagR);
        holder.pbSending = convertView.findViewById(R.id.pbSending);
        // Caps bubble width at the screen width minus 95 dp, e.g. 1080 px at density 3 gives 1080
        // - 285 = 795 px.
        int maxWidth = (int) ((MethodsUtil.getScreenWidth() - 95 * MethodsUtil.getScreenDensity()));
        holder.tvChatContentR.setMaxWidth(maxWidth);
        holder.tvChatContentS.setMaxWidth(maxWidth);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        // The holder's views are reused across rows, so every branch below sets the visibility of
        // each view it depends on.
        MyViewHolder holder = (MyViewHolder) this.holder;
        final EMChatMessage msg = mItems.get(position);
        // The first row always shows its timestamp; later rows hide it only when it is close to
        // the previous message's time and the row is not the loadMoreMsgCount position.
        if (position == 0) {
            holder.tvTimestamp.setText(DateUtils.getTimestampString(new Date(msg.getTimestamp())));
            holder.tvTimestamp.setVisibility(View.VISIBLE);
        } else {
            EMChatMessage lastMsg = mItems.get(position - 1);
            // A null previous item falls through to showing the timestamp.
            if (lastMsg != null && DateUtils.isCloseEnough(msg.getTimestamp(), lastMsg.getTimestamp())
                    && position!=loadMoreMsgCount) { // 即使不紧挨,还是要显示
                // 如果与上条消息时间相近, 隐藏时间栏
                holder.tvTimestamp.setVisibility(View.GONE);
            } else {
                holder.tvTimestamp.setText(DateUtils.getTimestampString(new Date(msg.getTimestamp())));
                holder.tvTimestamp.setVisibility(View.VISIBLE);
            }
        }
        // A withdraw value of 1 replaces both bubbles with the withdrawal notice.
        if (msg.getWithdraw() == 1) { // 撤回消息
            holder.rlReceivedMsg.setVisibility(View.GONE);
            holder.rlSentMsg.setVisibility(View.GONE);
            holder.llWithdrawPrompt.setVisibility(View.VISIBLE);
            // Messages whose sender matches the current UserManager account are treated as the
            // user's own.
            if (msg.getFromAccount().equals(UserManager.getInstance().getAccount())) { // 自己发送的消息,自己撤回
                holder.tvWithdrawPrompt.setText("你撤回了一条消息");
                // Re-editing is offered only for the user's own withdrawn text messages, and only
                // when the host is ActivityChatDetail, which owns reeditWithdrawMsg.
                if (msg.getMsgType().equals("TEXT")
                        && mContext instanceof ActivityChatDetail) {
                    holder.tvReeditWithdraw.setVisibility(View.VISIBLE);
                } else {
                    holder.tvReeditWithdraw.setVisibility(View.GONE);
                }
            } else {
                holder.tvWithdrawPrompt.setText("对方撤回了一条消息");
                holder.tvReeditWithdraw.setVisibility(View.GONE);
            }
            // The close button deletes the message through the host, so it is shown only in
            // ActivityChatDetail.
            if (mContext instanceof ActivityChatDetail) {
                holder.ivCloseWithdraw.setVisibility(View.VISIBLE);
            } else {
                holder.ivCloseWithdraw.setVisibility(View.GONE);
            }
            // Both listeners are set on every bind so a recycled row never keeps a handler tied to
            // an earlier message; each checks the host type again before casting.
            holder.tvReeditWithdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof ActivityChatDetail) {
                        ((ActivityChatDetail) mContext).reeditWithdrawMsg(msg);
                    }
                }
            });
            holder.ivCloseWithdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof ActivityChatDetail) {
                        ((ActivityChatDetail) mContext).deleteMsg(msg);
                    }
                }
            });
        } else {
            // Both halves are made visible before the sender check hides one, undoing whatever the
            // previous bind left.
            holder.rlReceivedMsg.setVisibility(View.VISIBLE);
            holder.rlSentMsg.setVisibility(View.VISIBLE);
            holder.llWithdrawPrompt.setVisibility(View.GONE);
            // Sent-message path: text, image or a fallback notice for unknown types, then the
            // user's own avatar and the delivery state.
            if (msg.getFromAccount().equals(UserManager.getInstance().getAccount())) { // 自己发送的消息
                holder.rlReceivedMsg.setVisibility(View.GONE);
                holder.rlSentMsg.setVisibility(View.VISIBLE);
                if (msg.getMsgType().equals("TEXT")) {
                    holder.ivChatImageS.setVisibility(View.GONE);
                    holder.tvChatContentS.setVisibility(View.VISIBLE);
                    holder.tvChatContentS.setText(msg.getContent() + "");
                } else if (msg.getMsgType().equals("IMAGE")) {
                    holder.ivChatImageS.setVisibility(View.VISIBLE);
                    holder.tvChatContentS.setVisibility(View.GONE);
                    String content = null;
                    // A local file is used only when its computed MD5 equals the stored one, so a
                    // missing or changed file falls back to the remote content.
                    if (msg.getFileMd5() != null && msg.getFileMd5().equals(FileUtil.getFileMd5(msg.getLocalPath()))) {
                        // 有MD5并且MD5和本地文件相同,加载本地文件
                        MethodsUtil.setChatImageViewImage(msg.getLocalPath(), holder.ivChatImageS);
                    } else if (msg.getContent() != null) {
                        // Image content has the form "url;width,height"; for example
                        // "a.jpg;640,480" yields content "a.jpg", width 640 and height 480, so
                        // content must contain a ';'.
                        String[] strings = msg.getContent().split(";");
                        content = strings[0];
                        String[] strArr = strings[1].split(",");
                        int width = 0;
                        int height = 0;
                        // If a dimension is not a number, the size stays 0 (or width alone is
                        // kept) and the image is still loaded.
                        try {
                            width = Integer.valueOf(strArr[0]);
                            height = Integer.valueOf(strArr[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MethodsUtil.setChatImageViewImage(content, holder.ivChatImageS, width, height);
                    } else {
                        // Reached with content still null, when there is neither a matching local
                        // file nor remote content.
                        MethodsUtil.setChatImageViewImage(content, holder.ivChatImageS);
                    }
                } else {
                    holder.ivChatImageS.setVisibility(View.GONE);
                    holder.tvChatContentS.setVisibility(View.VISIBLE);
                    // Shown for message types other than TEXT and IMAGE.
                    holder.tvChatContentS.setText("软件版本过低不支持此消息类型,请将软件升级到最新版本.");
                }

                // The long-click handlers call ActivityChatDetail only when it hosts the list. The
                // operation dialog is placed at the view's screen location and uses its width.
                holder.tvChatContentS.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The screen position and the view's width are passed so the host can
                        // place its operation menu next to the bubble.
                        int[] location = new int[2];
                        holder.tvChatContentS.getLocationOnScreen(location);
                        if (mContext instanceof ActivityChatDetail) {
                            ((ActivityChatDetail) mContext).showMessageOpDialog(msg, location, holder.tvChatContentS.getWidth());
                        }
                        return true;
                    }
                });

                holder.ivChatImageS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the gallery of every image in the conversation, starting at this
                        // row's image.
                        showBigImages(position);
                    }
                });

                holder.ivChatImageS.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int[] location = new int[2];
                        holder.ivChatImageS.getLocationOnScreen(location);
                        if (mContext instanceof ActivityChatDetail) {
                            ((ActivityChatDetail) mContext).showMessageOpDialog(msg, location, holder.ivChatImageS.getWidth());
                        }
                        return true;
                    }
                });

                // The user's own avatar and flags come from AccountManager; if its user info is
                // null these views keep their previous content.
                ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    MethodsUtil.setImageViewImageRound(userInfo.getHeaderUrl(), holder.ivUserHeadS);
                    BusinessUtil.setUserFlagView(userInfo.getIsSigned(), userInfo.getLevelInt(),
                            userInfo.isVip(), userInfo.isYVip(), userInfo.isTVip(), holder.ivUserFlagS);
                }
                // Delivery state: 1 hides both indicators, 0 or 2 shows the progress bar, and -1
                // or -2 shows the status icon that resends on tap. Any other value changes neither
                // view.
                if (msg.getDelivered() == 1) { // 发送成功
                    holder.pbSending.setVisibility(View.GONE);
                    holder.ivMsgStatus.setVisibility(View.GONE);
                } else if (msg.getDelivered() == 0 || msg.getDelivered() == 2) {
                    holder.pbSending.setVisibility(View.VISIBLE);
                    holder.ivMsgStatus.setVisibility(View.GONE);
                } else if (msg.getDelivered() == -1
                        || msg.getDelivered() == -2) {
                    holder.pbSending.setVisibility(View.GONE);
                    holder.ivMsgStatus.setVisibility(View.VISIBLE);
                    holder.ivMsgStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only TEXT and IMAGE messages can be resent; for other types ok stays
                            // false and the indicators are unchanged.
                            boolean ok = false;

                            if (msg.getMsgType().equals("TEXT")) {
                                ok = UserManager.getInstance().resendTextMsg(msg);
                            } else if (msg.getMsgType().equals("IMAGE")) {
                                ok = UserManager.getInstance().resendImageMsg(msg);
                            }
                            // On a successful resend request the row switches to the sending state
                            // at once, without waiting for a rebind.
                            if (ok) {
                                holder.pbSending.setVisibility(View.VISIBLE);
                                holder.ivMsgStatus.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else { // 别人发过来的消息
                // Received-message path, mirroring the sent one but with no local-file check and
                // no delivery state.
                holder.rlReceivedMsg.setVisibility(View.VISIBLE);
                holder.rlSentMsg.setVisibility(View.GONE);
                if (msg.getMsgType().equals("TEXT")) {
                    holder.tvChatContentR.setText(msg.getContent() + "");
                    holder.ivChatImageR.setVisibility(View.GONE);
                    holder.tvChatContentR.setVisibility(View.VISIBLE);
                } else if (msg.getMsgType().equals("IMAGE")) {
                    holder.ivChatImageR.setVisibility(View.VISIBLE);
                    holder.tvChatContentR.setVisibility(View.GONE);
                    // Received images always go through the "url;width,height" parse, so their
                    // content must be non-null and contain a ';'.
                    String[] strings = msg.getContent().split(";");
                    String content = strings[0];
                    String[] strArr = strings[1].split(",");
                    int width = 0;
                    int height = 0;
                    try {
                        width = Integer.valueOf(strArr[0]);
                        height = Integer.valueOf(strArr[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MethodsUtil.setChatImageViewImage(content, holder.ivChatImageR, width, height);
                } else {
                    holder.ivChatImageR.setVisibility(View.GONE);
                    holder.tvChatContentR.setVisibility(View.VISIBLE);
                    holder.tvChatContentR.setText("软件版本过低不支持此消息类型,请将软件升级到最新版本.");
                }

                // The partner's flags use getSignLevel, whereas the sent path uses the account's
                // getLevelInt.
                if (mPlayer != null) {
                    MethodsUtil.setImageViewImageRound(mPlayer.getHeaderUrl(), holder.ivUserHeadR);
                    BusinessUtil.setUserFlagView(mPlayer.getIsSigned(), mPlayer.getSignLevel(),
                            mPlayer.isVip(), mPlayer.isYVip(), mPlayer.isTVip(), holder.ivUserFlagR);
                }
                holder.tvChatContentR.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int[] location = new int[2];
                        holder.tvChatContentR.getLocationOnScreen(location);
                        if (mContext instanceof ActivityChatDetail) {
                            ((ActivityChatDetail) mContext).showMessageOpDialog(msg, location, holder.tvChatContentR.getWidth());
                        }
                        return true;
                    }
                });
                // Tapping the partner's avatar requests that player's info; the cast requires the
                // host context to be an ActivityFrame.
                holder.ivUserHeadR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPlayer != null) {
                            BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, mPlayer.getId());
                        }
                    }
                });

                holder.ivChatImageR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigImages(position);
                    }
                });

                holder.ivChatImageR.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int[] location = new int[2];
                        holder.ivChatImageR.getLocationOnScreen(location);
                        if (mContext instanceof ActivityChatDetail) {
                            ((ActivityChatDetail) mContext).showMessageOpDialog(msg, location, holder.ivChatImageR.getWidth());
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Returns the chat partner previously given to setPlayer, or null.
     */
    public ModelPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * The new partner applies to rows bound afterwards; rows already on screen keep their avatars
     * until they are bound again.
     */
    public void setPlayer(ModelPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    public int getLoadMoreMsgCount() {
        return loadMoreMsgCount;
    }

    /**
     * Sets the row index that always shows its timestamp; it takes effect on the next bind.
     */
    public void setLoadMoreMsgCount(int loadMoreMsgCount) {
        this.loadMoreMsgCount = loadMoreMsgCount;
    }

    /**
     * Collects one path per image message in list order and records the index of the clicked row
     * within that collection. For example, with rows [text, image A, text, image B] and a click at
     * row 3, the list is [A, B] and curIndex is 1.
     */
    private void showBigImages(int imgClickPosition) {
        List<String> showUrls = new ArrayList<>();
        int curIndex = 0;
        for (int i = 0; i < mItems.size(); i++) {
            EMChatMessage msg = mItems.get(i);
            if (msg != null) {
                if (msg.getMsgType() != null && msg.getMsgType().equals("IMAGE")) {
                    // Same preference as the sent bubble: a local file whose MD5 matches wins over
                    // the URL.
                    if (msg.getLocalPath() != null && msg.getFileMd5() != null) {
                        String fileMd5 = FileUtil.getFileMd5(msg.getLocalPath());
                        if (msg.getFileMd5().equals(fileMd5)) {
                            showUrls.add(msg.getLocalPath());
                            if(imgClickPosition==i){
                                curIndex = showUrls.size() - 1;
                            }
                            // Skips the remote branch so the image is added only once.
                            continue;
                        }
                    }
                    String content = msg.getContent();
                    if (content != null) {
                        // Takes only the URL part before ';'; the size part is not needed for the
                        // preview.
                        String url = content.split(";")[0];
                        showUrls.add(url);
                        if(imgClickPosition==i){
                            curIndex = showUrls.size() - 1;
                        }
                    }else {
                        // An image with no content falls back to its local path; with neither, it
                        // is left out, and curIndex stays 0 if that was the clicked row.
                        if (msg.getLocalPath() != null) {
                            String url = msg.getLocalPath();
                            showUrls.add(url);
                            if(imgClickPosition==i){
                                curIndex = showUrls.size() - 1;
                            }
                        }
                    }
                }
            }
        }
        // The path list is passed as a Serializable extra, and the cast below requires the host
        // context to be an ActivityFrame.
        Intent intent = new Intent(mContext, ActivityChatBigImagePreview.class);
        intent.putExtra("images", (Serializable) showUrls);
        intent.putExtra("curIndex", curIndex);
        ((ActivityFrame) mContext).startActivity(intent);
    }

    /**
     * One layout holds the sent and received halves plus the withdrawal notice for every row.
     */
    @Override
    protected int getLayResId() {
        return R.layout.yt_item_sent_message;
    }
}
