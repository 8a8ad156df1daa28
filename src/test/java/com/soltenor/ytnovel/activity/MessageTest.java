/*
 * Robolectric tests of the message center reached from the 我的 tab: personal messages, quick
 * replies, system messages and notices, a circle application that is agreed to or fails, and
 * deletions. Each test opens the center through openMessageCenter, which waits until the first
 * private message shows. It then acts on the center's lists, read by field name, and checks what
 * the test server received and which toast was shown last.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends SnsTestBase {

    /**
     * Reads the list from the named field of the screen (mPrivateListView or mSystemListView)
     * through the base class's field helper.
     */
    private ListView list(Activity screen, String name) {
        return (ListView) field(screen, name);
    }

    /** 我的 ▸ 消息: the personal messages page loads first. */
    private ActivityMessageCenter openMessageCenter() {
        openMain(false);
        main.getTabHost().setCurrentTab(4);
        idle();
        Activity mine = main.getCurrentActivity();
        // The 我的 tab's views are laid out before the click on llMessage.
        layout(mine.getWindow().getDecorView());
        mine.findViewById(R.id.llMessage).performClick();
        idle();
        ActivityMessageCenter center = next(mine, ActivityMessageCenter.class);
        // A known private message showing marks the first page as loaded, since personal messages
        // load first.
        waitShown(center, "恭喜恭喜，第二卷什么时候开始？");
        return center;
    }

    @Test
    public void personalMessagesOpenWhatTheyAnswer() {
        ActivityMessageCenter center = openMessageCenter();
        // The private list request carries the logged-in user's openId.
        assertEquals("open10001", request("/BestNovel/v3/getMessagePrivateListV1.php").params.get("openId"));
        assertTrue(shown(center).contains("北城旧梦"));
        clickRow(list(center, "mPrivateListView"), "恭喜恭喜，第二卷什么时候开始？");
        ActivityReplyTopic topic = next(center, ActivityReplyTopic.class);
        waitShown(topic, "今天终于写完了第一卷");
        stubserver.StubServer.Request load = request("/BestNovel/v3/getTopicReplyListV1.php");
        assertEquals("501", load.params.get("topicId"));
        // Opening the message loads replies to topic 501 with needDetail set to 1.
        assertEquals("1", load.params.get("needDetail"));
    }

    @Test
    public void quickReplyToAPersonalMessage() throws Exception {
        ActivityMessageCenter center = openMessageCenter();
        // Uses the row's own tvReply button rather than a tap on the row.
        row(list(center, "mPrivateListView"), "同意你的书评").findViewById(R.id.tvReply).performClick();
        idle();
        ActivityReplyMessage reply = next(center, ActivityReplyMessage.class);
        click(reply, R.id.btnRight);
        // An empty reply is refused with a toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.etContent)).setText("谢谢，下一本会注意结尾的节奏。");
        click(reply, R.id.btnRight);
        JSONObject body = new JSONObject(request("/BestNovel/v3/addCommentReply.php").body);
        assertEquals("谢谢，下一本会注意结尾的节奏。", body.getString("content"));
        // The reply carries bookId 1001 and commentId 88 from the message it answers.
        assertEquals("1001", body.getString("bookId"));
        assertEquals("88", body.getString("commentId"));
        waitUntil(reply::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemMessagesNoticesAndACircleApplication() {
        ActivityMessageCenter center = openMessageCenter();
        click(center, R.id.rlSystem);
        waitShown(center, "申请加入你的圈子");
        // btnRight opens a choice dialog; picking 申请加入圈子 reloads the system list with that title
        // as a request param.
        click(center, R.id.btnRight);
        clickInDialog("申请加入圈子");
        waitUntil(() -> "申请加入圈子".equals(request("/BestNovel/v3/getMessageSystemListV1.php").params.get("title")));
        clickRow(list(center, "mSystemListView"), "申请加入你的圈子");
        ActivityMessageSystemDetail detail = next(center, ActivityMessageSystemDetail.class);
        waitUntil(() -> detail.findViewById(R.id.llOp).isShown());
        // Opening the detail asks whether message 4002 was already handled, and the operation area
        // llOp shows after that.
        assertEquals("4002", request("/BestNovel/circle/queryDoneResult.php").params.get("msgId"));
        click(detail, R.id.btnAgree);
        waitShown(detail, "已同意风起长林加入圈子");
        assertTrue(request("/BestNovel/circle/agreeApplyJoinCircle.php").toString().contains("4002"));
        click(center, R.id.rlNotice);
        waitShown(center, "本周六凌晨两点到四点服务器维护。");
    }

    @Test
    public void aFailedAgreeIsReported() {
        server.setFailed("/BestNovel/circle/agreeApplyJoinCircle.php", "服务器维护中");
        ActivityMessageCenter center = openMessageCenter();
        click(center, R.id.rlSystem);
        waitShown(center, "申请加入你的圈子");
        clickRow(list(center, "mSystemListView"), "申请加入你的圈子");
        ActivityMessageSystemDetail detail = next(center, ActivityMessageSystemDetail.class);
        waitUntil(() -> detail.findViewById(R.id.llOp).isShown());
        click(detail, R.id.btnAgree);
        waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed request the progress dialog field is set back to null.
        assertEquals(null, field(detail, "mProgressDialog"));
    }

    @Test
    public void deleteOneMessageAndClearTheRest() {
        ActivityMessageCenter center = openMessageCenter();
        longClickRow(list(center, "mPrivateListView"), "同意你的书评");
        clickInDialog("确定");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The delete request is form-encoded and names the message with msgId=3002.
        assertTrue(request("/BestNovel/v3/deletePrivateMsg.php").body.contains("msgId=3002"));
        assertFalse(shown(center).contains("同意你的书评"));
        click(center, R.id.btnClear);
        clickInDialog("确定");
        waitUntil(() -> "已清空".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing sends type=1 to deleteAllMsg.
        assertTrue(request("/BestNovel/v3/deleteAllMsg.php").body.contains("type=1"));
        click(center, R.id.rlSystem);
        waitShown(center, "申请加入你的圈子");
        longClickRow(list(center, "mSystemListView"), "申请加入你的圈子");
        clickInDialog("确定");
        waitUntil(() -> server.getRequests("/BestNovel/v3/deleteSystemMsg.php").size() > 0);
        // Deleting in the system list goes to deleteSystemMsg and names message 4002.
        assertTrue(request("/BestNovel/v3/deleteSystemMsg.php").body.contains("4002"));
    }
}
