/*
 * Renders server chat messages as list rows, where each row's layout holds both a received bubble
 * and a sent bubble. It shows one and hides the other depending on whether the message's sender
 * account equals the current user's account. The subclass hooks work through the inherited holder:
 * getViewHolder supplies a MyViewHolder, initViews looks up its views, and setValuesForViews fills
 * them for one position. A timestamp appears on the first row, after a time gap judged by
 * DateUtils.isCloseEnough, and at the index given by setLoadMoreMsgCount. Image messages carry
 * "url;width,height" content, and tapping any image opens a preview of every image URL in the
 * list. The context must be an ActivityServerImChatDetail for long-press and an ActivityFrame for
 * avatar and image taps.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityChatBigImagePreview;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityServerImChatDetail;
import com.soltenor.ytnovel.chat.DateUtils;
import com.soltenor.ytnovel.chat.UserManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelServerImMsg;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterChatDetailServer extends AdapterBaseList<ModelServerImMsg> {

    public AdapterChatDetailServer(List<ModelServerImMsg> list, Context context) {
        super(list, context);
    }

    @Override
    protected AdapterBaseList<ModelServerImMsg>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.rlReceivedMsg = view.findViewById(R.id.rlReceivedMsg);
        viewHolder.rlSentMsg = view.findViewById(R.id.rlSentMsg);
        viewHolder.tvTimestamp = (TextView) view.findViewById(R.id.tvTimestamp);
        viewHolder.tvChatContentR = (TextView) view.findViewById(R.id.tvChatContentR);
        viewHolder.ivChatImageR = (ImageView) view.findViewById(R.id.ivChatImageR);
        viewHolder.ivUserHeadR = (ImageView) view.findViewById(R.id.ivUserHeadR);

        viewHolder.tvChatContentS = (TextView) view.findViewById(R.id.tvChatContentS);
        viewHolder.ivChatImageS = (ImageView) view.findViewById(R.id.ivChatImageS);
        viewHolder.ivUserHeadS = (ImageView) view.findViewById(R.id.ivUserHeadS);
        viewHolder.ivMsgStatus = (ImageView) view.findViewById(R.id.ivMsgStatus);
        viewHolder.ivUserFlagS = (ImageView) view.findViewById(R.id.ivUserFlagS);
        viewHolder.ivUserFlagR = (ImageView) view.findViewById(R.id.ivUserFlagR);
        viewHolder.pbSending = (ProgressBar) view.findViewById(R.id.pbSending);

        // Caps both bubbles so 95dp of the screen width stays free, for example 1080px at density
        // 3 gives 1080 - 285 = 795px.
        int maxWidth = (int) (MethodsUtil.getScreenWidth() - 95 * MethodsUtil.getScreenDensity());
        viewHolder.tvChatContentR.setMaxWidth(maxWidth);
        viewHolder.tvChatContentS.setMaxWidth(maxWidth);
    }

    /**
     * Index at which a timestamp is forced even when the message is close in time to the previous
     * one; it starts at 0, which forces only the first row.
     */
    private int loadMoreMsgCount;

    @Override
    protected void setValuesForViews(View view, int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelServerImMsg msg = mItems.get(position);

        // The first row has no predecessor to compare with, so it always shows its time.
        if (position == 0) {
            viewHolder.tvTimestamp.setText(DateUtils.getTimestampString(new Date(msg.getTimestamp())));
            viewHolder.tvTimestamp.setVisibility(View.VISIBLE);
        } else {
            // show timestamp
            ModelServerImMsg lastMessage = mItems.get(position - 1);
            // The time is hidden only when a previous message exists, the two are close enough and
            // this is not the forced index; with loadMoreMsgCount 20, row 20 is always labelled.
            if (lastMessage != null && DateUtils.isCloseEnough(msg.getTimestamp(), lastMessage.getTimestamp()) &&
                    position != loadMoreMsgCount) {
                viewHolder.tvTimestamp.setVisibility(View.GONE);
            } else {
                viewHolder.tvTimestamp.setText(DateUtils.getTimestampString(new Date(msg.getTimestamp())));
                viewHolder.tvTimestamp.setVisibility(View.VISIBLE);
            }
        }

        if (msg.getFromAccount().equals(UserManager.getInstance().getAccount())) {
            // we send message
            viewHolder.rlReceivedMsg.setVisibility(View.GONE);
            viewHolder.rlSentMsg.setVisibility(View.VISIBLE);
            // Message types are matched as the exact strings "TEXT" and "IMAGE"; any other type
            // falls through to a text notice.
            if (msg.getMsgType().equals("TEXT")) {
                viewHolder.ivChatImageS.setVisibility(View.GONE);
                viewHolder.tvChatContentS.setVisibility(View.VISIBLE);
                // String concatenation turns the content into text, so a null content shows as the
                // word null.
                viewHolder.tvChatContentS.setText("" + msg.getContent());
            } else if (msg.getMsgType().equals("IMAGE")) {
                viewHolder.ivChatImageS.setVisibility(View.VISIBLE);
                viewHolder.tvChatContentS.setVisibility(View.GONE);
                // A null content still goes through the image setter, with a null URL and without
                // size arguments.
                if (msg.getContent() == null) {
                    MethodsUtil.setChatImageViewImage(null, viewHolder.ivChatImageS);
                } else {
                    // Content is split as "url;width,height", so "u;300,400" gives URL u, width
                    // 300 and height 400.
                    String[] path = msg.getContent().split(";");
                    String imageUrl = path[0];
                    String imageSize = path[1];
                    String[] strs = imageSize.split(",");
                    int imageWidth = 0;
                    int imageHeight = 0;
                    // If parsing fails, the sizes keep whatever was parsed before the failure:
                    // "300,abc" gives width 300 and height 0.
                    try {
                        imageWidth = Integer.valueOf(strs[0]);
                        imageHeight = Integer.valueOf(strs[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MethodsUtil.setChatImageViewImage(imageUrl, viewHolder.ivChatImageS, imageWidth, imageHeight);
                }
            } else {
                viewHolder.ivChatImageS.setVisibility(View.GONE);
                viewHolder.tvChatContentS.setVisibility(View.VISIBLE);
                // Fallback notice telling the user that this message type needs a newer app
                // version.
                viewHolder.tvChatContentS.setText("软件版本过低不支持此消息类型,请将软件升级到最新版本.");
            }

            // The bubble's screen position and width are passed so the activity can place its
            // message-operation dialog; the listener is set on every bind so it captures this
            // row's msg.
            viewHolder.tvChatContentS.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] location = new int[2];
                    viewHolder.tvChatContentS.getLocationOnScreen(location);
                    ((ActivityServerImChatDetail) mContext).showMessageOpDialog(msg, location, viewHolder.tvChatContentS.getWidth());
                    return true;
                }
            });

            viewHolder.ivChatImageS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImages(position);
                }
            });

            // The sent side uses the signed-in user's own avatar and flags; when getUserInfo
            // returns null, these views are left untouched.
            ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo != null) {
                MethodsUtil.setImageViewImageRound(userInfo.getHeaderUrl(), viewHolder.ivUserHeadS);
                BusinessUtil.setUserFlagView(userInfo.getIsSigned(), userInfo.getLevelInt(), userInfo.isVip(), userInfo.isYVip(), userInfo.isTVip(), viewHolder.ivUserFlagS);
            }
            // Sent rows in this list never show the sending spinner or the status icon.
            viewHolder.pbSending.setVisibility(View.GONE);
            viewHolder.ivMsgStatus.setVisibility(View.GONE);

        } else {
            // we receive message
            viewHolder.rlReceivedMsg.setVisibility(View.VISIBLE);
            viewHolder.rlSentMsg.setVisibility(View.GONE);

            if (msg.getMsgType().equals("TEXT")) {
                viewHolder.tvChatContentR.setText("" + msg.getContent());
                viewHolder.ivChatImageR.setVisibility(View.GONE);
                viewHolder.tvChatContentR.setVisibility(View.VISIBLE);
            } else if (msg.getMsgType().equals("IMAGE")) {
                viewHolder.ivChatImageR.setVisibility(View.VISIBLE);
                viewHolder.tvChatContentR.setVisibility(View.GONE);
                if (msg.getContent() == null) {
                    MethodsUtil.setChatImageViewImage(null, viewHolder.ivChatImageR);
                } else {
                    String[] path = msg.getContent().split(";");
                    String imageUrl = path[0];
                    String imageSize = path[1];
                    String[] strs = imageSize.split(",");
                    int imageWidth = 0;
                    int imageHeight = 0;
                    try {
                        imageWidth = Integer.valueOf(strs[0]);
                        imageHeight = Integer.valueOf(strs[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MethodsUtil.setChatImageViewImage(imageUrl, viewHolder.ivChatImageR, imageWidth, imageHeight);
                }
            } else {
                viewHolder.ivChatImageR.setVisibility(View.GONE);
                viewHolder.tvChatContentR.setVisibility(View.VISIBLE);
                viewHolder.tvChatContentR.setText("软件版本过低不支持此消息类型,请将软件升级到最新版本.");
            }

            // Received rows take the other party's avatar and flags from mPlayer, which stays null
            // until setPlayer is called.
            if (mPlayer != null) {
                MethodsUtil.setImageViewImageRound(mPlayer.getHeaderUrl(), viewHolder.ivUserHeadR);
                BusinessUtil.setUserFlagView(mPlayer.getIsSigned(), mPlayer.getSignLevel(), mPlayer.isVip(), mPlayer.isYVip(), mPlayer.isTVip(), viewHolder.ivUserFlagR);
            }

            viewHolder.tvChatContentR.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] location = new int[2];
                    viewHolder.tvChatContentR.getLocationOnScreen(location);
                    ((ActivityServerImChatDetail) mContext).showMessageOpDialog(msg, location, viewHolder.tvChatContentR.getWidth());
                    return true;
                }
            });

            // The null check is inside the click, so a player set after binding is still used when
            // the avatar is tapped.
            viewHolder.ivUserHeadR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer != null) {
                        BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, mPlayer.getId());
                    }
                }
            });

            viewHolder.ivChatImageR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImages(position);
                }
            });
        }

    }

    /**
     * Chat partner shown on every received row and opened from its avatar.
     */
    private ModelPlayer mPlayer;

    public ModelPlayer getPlayer() {
        return mPlayer;
    }

    public void setPlayer(ModelPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    public int getLoadMoreMsgCount() {
        return loadMoreMsgCount;
    }

    public void setLoadMoreMsgCount(int loadMoreMsgCount) {
        this.loadMoreMsgCount = loadMoreMsgCount;
    }

    /**
     * Collects the URL of each IMAGE message with non-null content, in list order, and finds where
     * the tapped row falls among them; for [TEXT, IMAGE a, IMAGE null, IMAGE b], tapping position
     * 3 gives [a, b] with curIndex 1. If the tapped row is not in the list, curIndex stays 0.
     */
    private void showBigImages(int position) {
        List<String> list = new ArrayList<>();
        int curIndex = 0;
        for (int i = 0; i < mItems.size(); i++) {
            ModelServerImMsg msg = mItems.get(i);
            if (msg.getMsgType().equals("IMAGE")) {
                String content = msg.getContent();
                if (content == null) {
                    continue;
                }
                String[] path = content.split(";");
                String imageUrl = path[0];
                list.add(imageUrl);

                if (position == i)
                    curIndex = list.size() - 1;
            }
        }
        Intent intent = new Intent(mContext, ActivityChatBigImagePreview.class);
        // The list is a locally built ArrayList, which implements Serializable, so the cast holds.
        intent.putExtra("images", (Serializable) list);
        intent.putExtra("curIndex", curIndex);
        ((ActivityFrame) mContext).startActivity(intent);
    }

    @Override
    protected int getLayResId() {
        // One layout serves both directions, because each row contains both bubbles.
        return R.layout.yt_item_sent_message_server;
    }

    /**
     * Fields ending in R belong to the received bubble, and fields ending in S belong to the sent
     * bubble.
     */
    class MyViewHolder extends ViewHolder {
        View rlReceivedMsg;
        View rlSentMsg;
        TextView tvChatContentR;
        ImageView ivUserHeadR;
        ImageView ivChatImageR;
        ImageView ivMsgStatus;
        TextView tvChatContentS;
        TextView tvTimestamp;
        ImageView ivChatImageS;
        ImageView ivUserHeadS;
        ImageView ivUserFlagS;
        ImageView ivUserFlagR;
        ProgressBar pbSending;
    }
}
