/*
 * Robolectric UI tests for the community player pages. Each test starts from the community screen
 * that the base class opens, then taps views, fills text fields and follows every started activity
 * with next(). It checks both the text on screen and the parameters the stub server recorded for
 * each endpoint. openPlayer and openGiftReply chain the navigation, so a test can begin on a
 * player's home page or on a gift's reply screen. Failing or custom server replies are set on an
 * endpoint before the tap that calls it, and are cleared when later steps need the normal reply.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseTopic;
import com.soltenor.ytnovel.writesns.ActivityPlayerWSTopicList;
import com.soltenor.ytnovel.writesns.ActivityPlayerWSTopicReplyDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends SnsTestBase {

    /**
     * Reads a private field of the activity by name through field() and casts it, so a field that
     * is not a ListView fails with ClassCastException.
     */
    private ListView list(Activity screen, String name) {
        return (ListView) field(screen, name);
    }

    /** 社区 ▸ a topic's author avatar ▸ the player's home page. */
    private ActivityPlayerHomePage openPlayer(ActivitySnsNew sns) {
        // The avatar inside the row is clicked, not the row itself, so the player page opens
        // instead of the topic.
        row(list(sns, "mAllListView"), "青柠").findViewById(R.id.ivHead).performClick();
        // The home page starts after the tap has been handled, so next() would find no intent if
        // this wait were left out.
        waitUntil(() -> shadowOf(sns).peekNextStartedActivity() != null);
        ActivityPlayerHomePage home = next(sns, ActivityPlayerHomePage.class);
        // Waiting for profile text makes sure the player data has loaded before callers read the
        // page.
        waitShown(home, "采菊东篱下");
        return home;
    }

    @Test
    public void findPlayersAndLeaderboards() {
        ActivitySnsNew sns = openSns();
        click(sns, R.id.tvSearch);
        ActivitySearchPlayerForVite search = next(sns, ActivitySearchPlayerForVite.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText("风起");
        click(search, R.id.btnSearch);
        // The search sends the typed keyword unchanged as the keyword parameter.
        assertEquals("风起", request("/BestNovel/v3/searchPlayerList.php").params.get("keyword"));
        waitShown(search, "风起长林");
        // The fan ranking and the artist list both open from the search screen itself, so next()
        // reads each intent from that screen.
        click(search, R.id.tvFanTop);
        ActivityPlayerListForFanTop fans = next(search, ActivityPlayerListForFanTop.class);
        waitShown(fans, "青柠");
        click(search, R.id.tvMg);
        ActivityMgPlayerList artists = next(search, ActivityMgPlayerList.class);
        waitShown(artists, "画封面的阿七");
    }

    @Test
    public void playerHomePageShowsProfileBooksTopicsAndGifts() {
        ActivityPlayerHomePage home = openPlayer(openSns());
        assertEquals("10002", request("/BestNovel/v3/getPlayerByIdV3.php").params.get("playerId"));
        waitShown(home, "东篱秋记");
        click(home, R.id.tvTopic);
        waitShown(home, "秋天到了，新书也该开了。");
        click(home, R.id.tvGift);
        waitShown(home, "青柠");
        // The mutual-follow label is what makes the right button open the follow menu in
        // followRemarkChatGiftVipAndBlacklist.
        assertTrue(shown(home).contains("互相关注"));
    }

    /** A player's home page, its gift tab, and the replies to the gift that 青柠 sent. */
    private ActivityGiftSendReply openGiftReply() {
        ActivityPlayerHomePage home = openPlayer(openSns());
        click(home, R.id.tvGift);
        waitShown(home, "青柠");
        // clickRow taps the row that shows the given text; here that is the gift history row,
        // which opens that gift's reply screen.
        clickRow(list(home, "listViewGiftHistory"), "青柠");
        ActivityGiftSendReply reply = next(home, ActivityGiftSendReply.class);
        waitShown(reply, "谢谢你的鲜花！");
        return reply;
    }

    @Test
    public void aSentGiftIsAnswered() {
        ActivityGiftSendReply reply = openGiftReply();
        assertTrue(shown(reply).contains("送了 鲜花X2"));
        ((EditText) reply.findViewById(R.id.etContent)).setText("东篱老师新书加油！");
        click(reply, R.id.btnSend);
        // Sending is asynchronous, so the test waits for the success toast before it checks the
        // list and the recorded request.
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        waitShown(reply, "东篱老师新书加油！");
        stubserver.StubServer.Request sent = request("/BestNovel/v3/addGiftSendReply.php");
        // The reply is sent against the gift's id as topicId, with the typed text as content.
        assertEquals("51", sent.params.get("topicId"));
        assertEquals("东篱老师新书加油！", sent.params.get("content"));
    }

    @Test
    public void aMessageAfterAFloorReplyGoesToTheGiftAgain() {
        ActivityGiftSendReply reply = openGiftReply();
        // Tapping a reply's reply count aims the next message at that reply's floor.
        row(list(reply, "listView"), "谢谢你的鲜花！").findViewById(R.id.tvReplyCount).performClick();
        ((EditText) reply.findViewById(R.id.etContent)).setText("不客气，应该的。");
        click(reply, R.id.btnSend);
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first message goes to floor 1, the floor of the tapped reply.
        assertEquals("1", request("/BestNovel/v3/addGiftSendReply.php").params.get("replyFloor"));
        ((EditText) reply.findViewById(R.id.etContent)).setText("东篱老师新书加油！");
        click(reply, R.id.btnSend);
        // The test waits on the request count, not on the toast, because the toast already shows
        // the success text from the first send, so that wait would end at once.
        waitUntil(() -> server.getRequests("/BestNovel/v3/addGiftSendReply.php").size() == 2);
        // After one floor reply the target goes back to the gift itself, so replyFloor is 0 again.
        assertEquals("0", request("/BestNovel/v3/addGiftSendReply.php").params.get("replyFloor"));
    }

    @Test
    public void followRemarkChatGiftVipAndBlacklist() {
        ActivityPlayerHomePage home = openPlayer(openSns());
        // mutual follow: the button opens the follow menu
        click(home, R.id.btnRight);
        clickInDialog("设为特别关注");
        waitUntil(() -> dialogText().contains("已设为特别关注"));
        clickInDialog("知道了");
        click(home, R.id.btnRight);
        clickInDialog("设置备注");
        // The remark dialog is a custom dialog, so its input is found through the latest dialog
        // Robolectric tracked.
        android.app.Dialog remark = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.etTitle)).setText("东篱老师");
        remark.findViewById(R.id.buttonTwo).performClick();
        waitUntil(() -> dialogText().contains("备注成功"));
        // The ternary turns the substring check on the request's string form into an equality
        // check.
        assertEquals("东篱老师", request("/BestNovel/v3/remarkUserNameV1.php").toString().contains("东篱老师") ? "东篱老师" : "");
        // The remark is kept locally, so BusinessUtil returns it for user 10003 instead of the
        // name passed in.
        assertEquals("东篱老师", BusinessUtil.getUserRemarkName(10003, "东篱"));
        clickInDialog("知道了");
        click(home, R.id.btnChat);
        ActivityChatDetail chat = next(home, ActivityChatDetail.class);
        // The chat screen gets the player as the serializable "player" extra.
        assertEquals(10003, ((com.soltenor.ytnovel.model.ModelPlayer) chat.getIntent().getSerializableExtra("player")).getId());
        click(home, R.id.btnSendGift);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivitySendGift gift = next(home, ActivitySendGift.class);
        clickRow((GridView) gift.findViewById(R.id.gridView), "金笔");
        ((EditText) gift.findViewById(R.id.etCount)).setText("2");
        click(gift, R.id.btnSend);
        clickInDialog("确定");
        waitUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The gift request is form-encoded, so the chosen gift and the count of 2 are checked as a
        // substring of the body.
        assertTrue(request("/BestNovel/v3/sendGift.php").body.contains("giftId=4&count=2"));
        assertTrue(shown(gift).contains("我的阅币: 100"));
        // giving VIP goes to the pay-way choice (paid through the pay services, which answer unpaid)
        click(home, R.id.btnSendVip);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivitySendVip vip = next(home, ActivitySendVip.class);
        ListView prices = vip.findViewById(R.id.listView);
        layout(prices);
        // The first price row is built through the adapter after layout, and its pay area is
        // clicked directly.
        prices.getAdapter().getView(0, null, prices).findViewById(R.id.llPay).performClick();
        // Runs the queued main-looper work so the pay-way dialog is showing before it is read.
        idle();
        // The dialog text is the failure message, so a failing run shows what was displayed
        // instead.
        assertTrue(dialogText(), dialogText().contains("选择支付方式"));
        click(home, R.id.btnBlackList);
        clickInDialog("确定");
        assertEquals("10003", request("/BestNovel/v3/addBlackListV1.php").params.get("blackUserId"));
    }

    @Test
    public void playerActionRules() {
        // a player who blacklisted the user: the page does not open, blacklisting back is offered
        server.setFailed("/BestNovel/v3/getPlayerByIdV3.php", "你已被TA拉入黑名单");
        // The online config reply is replaced before openSns, so it is already the reply when the
        // community screen opens.
        server.setReply("/BestNovel/getAppOnlineConfig.php", "{\"status\":\"SUCCESS\",\"value\":{\"chatLimit\":\"2\"},\"encoding\":\"decodeKey\"}");
        ActivitySnsNew sns = openSns();
        // openPlayer is not used here because the page never opens, and its waitShown would never
        // succeed.
        row(list(sns, "mAllListView"), "青柠").findViewById(R.id.ivHead).performClick();
        waitUntil(() -> dialogText().contains("你已被TA拉入黑名单"));
        clickInDialog("拉黑TA");
        // Blacklisting back is sent with the id of the player who did the blocking.
        assertEquals("10002", request("/BestNovel/v3/addBlackListV1.php").params.get("blackUserId"));
        waitUntil(() -> dialogText().contains("已加入黑名单"));
        clickInDialog("知道了");
        // Clearing the failure lets the following openPlayer load the page normally.
        server.clearReply("/BestNovel/v3/getPlayerByIdV3.php");
        // chat limited to mutual follows, and a gift the coins don't cover
        ActivityPlayerHomePage home = openPlayer(sns);
        click(home, R.id.btnRight);
        clickInDialog("取消关注");
        clickInDialog("确定");
        // The follow button's label shows that the follow was removed.
        waitShown(home, "关 注");
        click(home, R.id.btnChat);
        assertTrue(dialogText().contains("互相关注后才能聊天"));
        // No started activity proves the chat screen was refused.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void fansAndFollowsLists() {
        ActivitySnsNew sns = openSns();
        ActivityPlayerHomePage home = openPlayer(sns);
        click(home, R.id.tvFanCount);
        ActivityPlayerList fans = next(home, ActivityPlayerList.class);
        waitShown(fans, "青柠");
        assertTrue(shown(fans).contains("TA的粉丝"));
        stubserver.StubServer.Request req = request("/BestNovel/v3/getPlayerList.php");
        // The fan count opens the shared player list with type fan, for the viewed user.
        assertEquals("fan", req.params.get("type"));
        assertEquals("10003", req.params.get("userId"));
        click(home, R.id.tvFollowCount);
        ActivityFollowPlayerList follows = next(home, ActivityFollowPlayerList.class);
        waitShown(follows, "风起长林");
        // 我的 ▸ 粉丝: one's own fans can be removed
        main.getTabHost().setCurrentTab(4);
        idle();
        Activity mine = main.getCurrentActivity();
        // The decor view is laid out before the fan count is clicked.
        layout(mine.getWindow().getDecorView());
        mine.findViewById(R.id.llFanCount).performClick();
        idle();
        ActivityMyFanPlayerList myFans = next(mine, ActivityMyFanPlayerList.class);
        waitShown(myFans, "南山客");
        // Each row of one's own fans has a remove icon, which asks for confirmation first.
        row(list(myFans, "listView"), "南山客").findViewById(R.id.ivRemove).performClick();
        idle();
        clickInDialog("确定");
        waitUntil(() -> "已移除".equals(ShadowToast.getTextOfLatestToast()));
        // The removeFan request carries the removed fan's id.
        assertTrue(request("/BestNovel/v3/removeFan.php").toString().contains("10004"));
    }

    /**
     * Endpoint for the player's answers in the writing forum, counted in
     * answersTabTappedTwiceShowsEachAnswerOnce.
     */
    private static final String PLAYER_ANSWERS = "/BestNovel/writesns/getPlayerWSTopicReplyList.php";
    /**
     * The one answer's text, used in the reply and in the checks.
     */
    private static final String ANSWER = "先列大纲再动笔，卡文会少很多。";

    /** The player's home page ▸ 话题 ▸ the writing-forum row: the player's topics (none) and answers (one). */
    private ActivityPlayerWSTopicList openWritingForum(ActivityPlayerHomePage home) {
        // An empty topic list leaves content only on the answers tab.
        server.setReply("/BestNovel/writesns/getPlayerWSTopicList.php", "{\"status\":\"SUCCESS\",\"value\":[],\"encoding\":\"none\"}");
        server.setReply(PLAYER_ANSWERS, "{\"status\":\"SUCCESS\",\"value\":[{\"id\":9301,\"topicId\":901,\"floor\":3,\"publishTime\":1700003300000,"
                + "\"userId\":10003,\"userName\":\"东篱\",\"content\":\"" + ANSWER + "\",\"praiseCount\":2,"
                + "\"topicContent\":\"求助：写到三十万字后节奏拖沓\"}],\"encoding\":\"none\"}");
        click(home, R.id.tvTopic);
        waitShown(home, "秋天到了，新书也该开了。");
        ((View) field(home, "writesnsHeader")).performClick();
        idle();
        return next(home, ActivityPlayerWSTopicList.class);
    }

    @Test
    public void answersTabTappedTwiceShowsEachAnswerOnce() throws Exception {
        ActivityPlayerWSTopicList forum = openWritingForum(openPlayer(openSns()));
        forum.findViewById(R.id.tvTab2).performClick();
        forum.findViewById(R.id.tvTab2).performClick();
        waitShown(forum, ANSWER);
        // Lets pending requests complete, so a late duplicate load would show in the list and in
        // the request count.
        finishRequests();
        // Counts occurrences by splitting with limit -1, so trailing empty parts are kept: text
        // "xAy" gives 2 parts, which is 1 occurrence, and text "xA" gives ["x", ""], also 1, where
        // the default limit would drop the empty part and undercount.
        assertEquals(shown(forum), 1, shown(forum).split(ANSWER, -1).length - 1);
        // The second tap does not fetch the answers again.
        assertEquals(1, server.getRequests(PLAYER_ANSWERS).size());
    }

    @Test
    public void aFailedCancelPraisePutsTheAnswersCountBack() throws Exception {
        ActivityPlayerWSTopicList forum = openWritingForum(openPlayer(openSns()));
        // Marking reply 9301 in the praise preferences makes the next tap a cancel.
        PreferencesUtilPraiseTopic.getInstance(app).putInt("writesnsreply_9301", 1); // praised earlier
        server.setFailed("/BestNovel/writesns/cancelPraiseWSTopicReply.php", "操作失败");
        click(forum, R.id.tvTab2);
        waitShown(forum, ANSWER);
        clickRow((ListView) forum.findViewById(R.id.listView2), ANSWER);
        ActivityPlayerWSTopicReplyDetail detail = next(forum, ActivityPlayerWSTopicReplyDetail.class);
        TextView count = detail.findViewById(R.id.tvPraiseCount);
        // The starting count comes from the answer's praiseCount in the reply set in
        // openWritingForum.
        assertEquals("2", count.getText().toString());
        count.performClick();
        assertEquals("1", count.getText().toString()); // lowered at once, before the server answers
        // Looks up the recorded cancel request, so the test depends on it having been sent.
        request("/BestNovel/writesns/cancelPraiseWSTopicReply.php");
        finishRequests();
        // The failed cancel brings the count back to its value before the tap.
        assertEquals("2", count.getText().toString());
    }
}
