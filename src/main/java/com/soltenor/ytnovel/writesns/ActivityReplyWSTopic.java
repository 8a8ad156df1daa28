/*
 * Fills in the shared topic screen for the write-sns forum: it supplies this forum's request
 * tasks, asks for 20 replies per page, and adds HTML topic text, a floor conversation dialog,
 * admin pin and essence toggles, and praise of single answers. The base class drives loading and
 * the dialogs and calls back into these overrides. The topic fields come from mTopic, which the
 * base class sets from the intent or from a reply-list response, so the casts to ModelWSTopic rely
 * on this forum's tasks delivering that type.
 */
package com.soltenor.ytnovel.writesns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;

import java.util.List;

/**
 * A write-sns topic and its answers (see ActivitySnsTopicReply). On top of the common screen:
 * HTML topics, the conversation of a floor, praising answers, and admins pin and mark essence.
 */
public class ActivityReplyWSTopic extends ActivitySnsTopicReply<ModelWSTopicReply> {

    @Override
    protected String getSnsName() {
        // Prefix of the topic praise key, so a topic praise here is kept as "writesns_" plus the
        // topic id.
        return "writesns";
    }

    @Override
    protected void showTopicText() {
        ModelWSTopic topic = (ModelWSTopic) mTopic;
        // Type 1 shows "求助"; any other value shows "经验".
        tvType.setText(topic.getType() == 1 ? "求助" : "经验");
        if (topic.getIsHtml() == 1) {
            // Line breaks become <br> before parsing because HTML treats raw newlines as spaces;
            // for example "a\nb" turns into "a<br>b" and still shows on two lines.
            tvComment.setText(Html.fromHtml(topic.getContent().replaceAll("[\n\r]", "<br>")));
            // Without LinkMovementMethod the links from the HTML would be drawn but would not
            // respond to taps.
            tvComment.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvComment.setText(topic.getContent());
        }
    }

    @Override
    protected void setValuesForViews() {
        // The base call hides ivMore whenever a topic is present, so it must run before this line,
        // which shows the icon again for admins.
        super.setValuesForViews();
        if (mTopic != null) {
            ivMore.setVisibility(isAdmin() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdminDialog();
            }
        });
    }

    @Override
    protected void requestReplies(int sort, int pageIndex, int needDetail, OnHttpRequestListener<List<ModelWSTopicReply>> listener) {
        // The page size of 20 matches the base class, which adds the load-more footer only after a
        // page with at least 20 replies.
        HttpGetWSTopicReplyList.runTask(sort, pageIndex, 20, topicId, needDetail, listener);
    }

    @Override
    protected ModelSnsTopic getTopic(HttpRequestBaseTask<List<ModelWSTopicReply>> task) {
        // The cast holds because requestReplies only starts HttpGetWSTopicReplyList, and its task
        // comes back here.
        return ((HttpGetWSTopicReplyList) task).getTopic();
    }

    @Override
    protected int getIsFavorite(HttpRequestBaseTask<List<ModelWSTopicReply>> task) {
        return ((HttpGetWSTopicReplyList) task).getIsFavorite();
    }

    @Override
    protected HttpRequestBaseTask<ModelWSTopicReply> addReply(String content, int replyFloor, int replyUserId, String replyUserName,
                                                              String replyContentSimple, OnHttpRequestListener<ModelWSTopicReply> listener) {
        // This forum's add task takes the topic id as a string, hence the concatenation.
        return HttpAddWSTopicReply.runTask(content, replyFloor, topicId + "", replyUserId, replyUserName, replyContentSimple, listener);
    }

    @Override
    protected void praiseTopic(OnHttpRequestListener<String> listener) {
        HttpPraiseWSTopic.runTask(topicId, listener);
    }

    @Override
    protected void favoriteTopic(OnHttpRequestListener<String> listener) {
        HttpFavoriteWSTopic.runTask(topicId, listener);
    }

    @Override
    protected void deleteTopic(OnHttpRequestListener<String> listener) {
        HttpDeleteWSTopic.runTask(topicId, "", listener);
    }

    @Override
    protected void deleteReply(int replyId, OnHttpRequestListener<String> listener) {
        HttpDeleteWSTopicReply.runTask(replyId, listener);
    }

    @Override
    protected boolean hasConversation() {
        // Turns on the "查看对话" menu item in the base class for replies whose replyFloor is above 0.
        return true;
    }

    /**
     * Shows the floors the reply answers, oldest first, one line each.
     */
    @Override
    protected void requestConversation(ModelWSTopicReply reply) {
        showProgressDialog("正在加载对话...", null);
        // The request is keyed by the tapped reply's floor, its id and the floor it answers.
        HttpGetWSTopicReplyConversation.runTask(0, 1000, topicId, reply.getFloor(), reply.getId(), reply.getReplyFloor(),
                new OnHttpRequestListener<List<ModelWSTopicReply>>() {
                    @Override
                    public void responseSuccess(List<ModelWSTopicReply> result) {
                        dismissProgressDialog();
                        if (isFinishing()) return;
                        StringBuilder sb = new StringBuilder();
                        for (ModelWSTopicReply r : result) {
                            // Each entry reads like "3楼 name: text" followed by a blank line;
                            // trim() then drops the blank lines after the last entry.
                            sb.append(r.getFloor()).append("楼 ").append(r.getUserName()).append(": ").append(r.getContent()).append("\n\n");
                        }
                        DialogUtil.showOneButtonDialog(mActivityFrame, "查看对话", sb.toString().trim(), "知道了", null, true);
                    }

                    @Override
                    public void responseSuccess(List<ModelWSTopicReply> result, HttpRequestBaseTask<List<ModelWSTopicReply>> task) {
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

    private void showAdminDialog() {
        // The menu needs the loaded topic's current flags.
        if (mTopic == null) return;
        final ModelWSTopic topic = (ModelWSTopic) mTopic;
        // Item 0 toggles pinning and item 1 toggles essence; each label names the action a tap
        // performs, chosen from the current flag.
        final String[] items = {topic.getIsTop() == 1 ? "取消置顶" : "置顶", topic.getEssence() == 1 ? "取消精华" : "设为精华"};
        new AlertDialog.Builder(mActivityFrame).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("正在发送请求...", null);
                if (which == 0) {
                    // The new value is taken from the state at the moment of the tap: 1 becomes 0,
                    // and any other value becomes 1.
                    final int top = topic.getIsTop() == 1 ? 0 : 1;
                    HttpSetWSTopicTop.runTask(topicId, top, new ActionListener() {
                        @Override
                        void onSuccess(String result) {
                            // The local flag changes only after the server accepts, so the next
                            // menu shows the matching label.
                            topic.setIsTop(top);
                        }
                    });
                } else {
                    final int essence = topic.getEssence() == 1 ? 0 : 1;
                    HttpSetWSTopicEssence.runTask(topicId, essence, new ActionListener() {
                        @Override
                        void onSuccess(String result) {
                            topic.setEssence(essence);
                        }
                    });
                }
            }
        }).show();
    }

    /**
     * Closes the progress dialog and shows "设置成功" or the failure.
     */
    private abstract class ActionListener implements OnHttpRequestListener<String> {
        /**
         * Called after the progress dialog closes and before the "设置成功" toast; each use writes the
         * new flag into the topic.
         */
        abstract void onSuccess(String result);

        @Override
        public void responseSuccess(String result) {
        }

        @Override
        public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
            // Returns early while the activity is finishing, before any view is touched.
            if (isFinishing()) return;
            dismissProgressDialog();
            onSuccess(result);
            MethodsUtil.showToast("设置成功");
        }

        @Override
        public void responseFailed(ModelHttpFailed failed, Object tag) {
            if (isFinishing()) return;
            dismissProgressDialog();
            // Only a non-empty server message is shown; a null or empty value just closes the
            // progress dialog.
            if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
            }
        }

        @Override
        public void responseException(Exception e, Object tag) {
            if (isFinishing()) return;
            dismissProgressDialog();
        }
    }

    @Override
    protected boolean hasReplyPraise() {
        // Makes the reply adapter send taps on each answer's praise count to onReplyPraiseClicked.
        return true;
    }

    /**
     * Same as ActivityPlayerWSTopicReplyDetail: the author of an answer sees who praised it,
     * others toggle their praise under "writesnsreply_" plus the answer id.
     */
    @Override
    protected void onReplyPraiseClicked(final ModelSnsTopicReply reply) {
        // Praising needs a bound account; without one the login prompt opens and nothing changes.
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        // The answer's own author gets the praise list instead of a toggle; the answer id travels
        // under "topicId" together with "sns" 2.
        if (reply.getUserId() == getMyUserId()) {
            Intent it = new Intent(mActivityFrame, ActivityTopicPraiseList.class);
            it.putExtra("topicId", reply.getId());
            it.putExtra("sns", 2);
            startActivity(it);
            return;
        }
        final String key = "writesnsreply_" + reply.getId();
        // The locally stored mark, not the server, decides whether this tap praises or cancels.
        final boolean praised = PreferencesUtilPraiseTopic.getInstance(mActivityFrame).getInt(key) == 1;
        // lowered records whether the count was really decremented, so a count at 0 never goes
        // negative and restore() adds back only what was taken. For example, praised with count 0
        // gives lowered false: the count stays 0, and a failed cancel leaves it at 0.
        final boolean lowered = praised && reply.getPraiseCount() > 0;
        if (praised) {
            PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
            if (lowered) reply.setPraiseCount(reply.getPraiseCount() - 1);
        } else {
            PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(key, 1);
            reply.setPraiseCount(reply.getPraiseCount() + 1);
        }
        // The list is redrawn before the request so the change shows at once; the listener below
        // reverses it if the request fails.
        adapter.notifyDataSetChanged();
        OnHttpRequestListener<String> listener = new OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                restore();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                restore();
            }

            // Reverses the change made above: a failed cancel restores the mark and re-adds the
            // decrement if one was made, and a failed praise clears the mark and takes back the
            // added 1.
            private void restore() {
                if (praised) {
                    PreferencesUtilPraiseTopic.getInstance(mActivityFrame).putInt(key, 1);
                    if (lowered) reply.setPraiseCount(reply.getPraiseCount() + 1);
                } else {
                    PreferencesUtilPraiseTopic.getInstance(mActivityFrame).remove(key);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                }
                adapter.notifyDataSetChanged();
            }
        };
        // The request follows the action already shown: cancel when the answer was praised, praise
        // otherwise.
        if (praised) {
            HttpCancelPraiseWSTopicReply.runTask(reply.getId(), listener);
        } else {
            HttpPraiseWSTopicReply.runTask(reply.getId(), listener);
        }
    }
}
