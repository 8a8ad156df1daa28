/*
 * Drives the community circle screens end to end against the stub server: reaching the circle list
 * from the community screen's drawer, browsing, searching and creating circles, opening a circle's
 * topics, publishing, replying, praising, favouriting and running one's own circle. Private
 * helpers chain the navigation, and most of them wait until an expected text is shown before
 * returning the next activity, so tests share one path: openCircles, then openCircle or
 * openMyCircle, then openCircleTopic. Assertions check both what the screens show and what reached
 * the server, read back by endpoint path through request or server.getRequests.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CircleTest extends SnsTestBase {

    /**
     * Looks up a list view by member name rather than by view id; the cast to ListView throws
     * ClassCastException if that name resolves to anything else.
     */
    private ListView list(Activity screen, String name) {
        return (ListView) field(screen, name);
    }

    /** 社区 ▸ drawer ▸ 圈子 (the server says the community is open, then gives the user's circle ids). */
    private ActivityMyCircleList openCircles() {
        ActivitySnsNew sns = openSns();
        click(sns, R.id.llCircle);
        // The circle list is started from the community screen, so the wait is on that screen's
        // next started activity before next reads it.
        waitUntil(() -> shadowOf(sns).peekNextStartedActivity() != null);
        ActivityMyCircleList circles = next(sns, ActivityMyCircleList.class);
        // The circle 雾港写作营 being shown is the sign that the circle ids and list replies have
        // arrived.
        waitShown(circles, "雾港写作营");
        return circles;
    }

    /** Opens a circle of a list of the circle list screen. */
    private ActivityCircleTopicList openCircle(ActivityMyCircleList circles, String list, String name) {
        // The list argument is a member name such as listViewMine or listViewRecommend, so the
        // same helper opens a circle from either tab of the circle list.
        clickRow(list(circles, list), name);
        waitUntil(() -> shadowOf(circles).peekNextStartedActivity() != null);
        ActivityCircleTopicList circle = next(circles, ActivityCircleTopicList.class);
        return circle;
    }

    private ActivityCircleTopicList openMyCircle() {
        ActivityCircleTopicList circle = openCircle(openCircles(), "listViewMine", "雾港写作营");
        waitShown(circle, "今日打卡：第十二章写完，四千字。");
        return circle;
    }

    private ActivityCircleReplyTopic openCircleTopic(ActivityCircleTopicList circle) {
        // Unlike openCircle, there is no wait on a started activity here; next is read right after
        // the row click.
        clickRow(list(circle, "mNewListView"), "今日打卡：第十二章写完");
        ActivityCircleReplyTopic topic = next(circle, ActivityCircleReplyTopic.class);
        waitShown(topic, "坚持住，明天继续！");
        return topic;
    }

    @Test
    public void browseCirclesSearchAndCreateOne() throws Exception {
        ActivityMyCircleList circles = openCircles();
        // The first of the user's circle ids must be the string "31"; the cast to List<?> lets
        // get(0) work whatever element type getMyCircleIds declares.
        assertEquals("31", ((java.util.List<?>) com.soltenor.ytnovel.manager.GlobalManager.getInstance().getMyCircleIds()).get(0));
        click(circles, R.id.tvRecommend);
        waitShown(circles, "仙侠书友会");
        ((EditText) circles.findViewById(R.id.etSearch)).setText("悬疑");
        click(circles, R.id.btnSearch);
        // Passes only if the search request's text carries the keyword: with it both sides are 悬疑,
        // without it the actual value is "" and the assertion fails.
        assertEquals("悬疑", request("/BestNovel/circle/getCircleListBySearch.php").toString().contains("悬疑") ? "悬疑" : "");
        waitShown(circles, "悬疑推理角");
        // the server allows this user to create a circle
        waitUntil(() -> circles.findViewById(R.id.btnRight).isShown());
        click(circles, R.id.btnRight);
        ActivityEditCircleDetail create = next(circles, ActivityEditCircleDetail.class);
        ((EditText) create.findViewById(R.id.etName)).setText("晨读会");
        ((EditText) create.findViewById(R.id.etBrief)).setText("每天早上读一章。");
        click(create, R.id.btnRight);
        // Creating asks for confirmation first; the createCircle request is read only after 确定,
        // and the 创建成功 dialog follows it.
        clickInDialog("确定");
        stubserver.StubServer.Request sent = request("/BestNovel/circle/createCircle.php");
        assertEquals("晨读会", sent.params.get("name"));
        assertEquals("每天早上读一章。", sent.params.get("brief"));
        waitUntil(() -> dialogText().contains("创建成功,等待审核"));
        clickInDialog("知道了");
        // Dismissing the success dialog with 知道了 is what closes the create screen.
        assertTrue(create.isFinishing());
    }

    @Test
    public void circleNameRules() {
        ActivityMyCircleList circles = openCircles();
        waitUntil(() -> circles.findViewById(R.id.btnRight).isShown());
        click(circles, R.id.btnRight);
        ActivityEditCircleDetail create = next(circles, ActivityEditCircleDetail.class);
        EditText name = create.findViewById(R.id.etName);
        ((EditText) create.findViewById(R.id.etBrief)).setText("每天早上读一章。");
        // A one-character name breaks the two-character minimum.
        name.setText("晨");
        click(create, R.id.btnRight);
        clickInDialog("确定");
        assertTrue(dialogText().contains("圈子名称至少2个字"));
        clickInDialog("知道了");
        // A name with a comma and a space breaks the no-space, no-punctuation rule even though it
        // is long enough.
        name.setText("晨读, 会");
        click(create, R.id.btnRight);
        clickInDialog("确定");
        assertTrue(dialogText().contains("名称中不能有空格或标点符号"));
        // Both refusals happen before any request, so createCircle was never called.
        assertTrue(server.getRequests("/BestNovel/circle/createCircle.php").isEmpty());
    }

    @Test
    public void browseOneCircleAndApplyToJoinAnother() {
        ActivityMyCircleList circles = openCircles();
        ActivityCircleTopicList mine = openCircle(circles, "listViewMine", "雾港写作营");
        waitShown(mine, "今日打卡：第十二章写完，四千字。");
        // Same pattern as the search check: the topic list request must mention circle 31.
        assertEquals("31", request("/BestNovel/circle/getAllTopicList.php").toString().contains("31") ? "31" : "");
        click(mine, R.id.tvMine);
        waitShown(mine, "本周的日更挑战开始啦");
        click(mine, R.id.ivMore);
        clickInDialog("收藏");
        ActivityCircleFavoriteTopicList favorites = next(mine, ActivityCircleFavoriteTopicList.class);
        waitShown(favorites, "收藏一下这份仙侠设定集。");
        // a circle the user is not in, members only: publishing offers to apply
        click(circles, R.id.tvRecommend);
        waitShown(circles, "仙侠书友会");
        ActivityCircleTopicList other = openCircle(circles, "listViewRecommend", "仙侠书友会");
        click(other, R.id.ivPublish);
        assertTrue(dialogText().contains("只有圈内成员才可以发布动态"));
        clickInDialog("申请加入");
        waitUntil(() -> dialogText().contains("申请已发送,请等待圈主审核"));
        // The join request names circle 32, the recommended circle opened from listViewRecommend.
        assertEquals("32", request("/BestNovel/circle/applyJoinCircle.php").params.get("circleId"));
    }

    @Test
    public void switchACircleToTheListStyle() {
        ActivityMyCircleList circles = openCircles();
        ActivityCircleTopicList cards = openCircle(circles, "listViewMine", "雾港写作营");
        click(cards, R.id.ivMore);
        clickInDialog("切换样式");
        // The list-style screen is started from the circle list, not from the card screen, so the
        // wait and next use circles.
        waitUntil(() -> shadowOf(circles).peekNextStartedActivity() != null);
        ActivityCircleTopicList1 list = next(circles, ActivityCircleTopicList1.class);
        // After 切换样式 the saved topic style reads 0, the style ActivityCircleTopicList1 is opened
        // with.
        assertEquals(0, com.soltenor.ytnovel.util.BusinessUtil.getTopicStyle());
        waitShown(list, "本周的日更挑战开始啦");
    }

    @Test
    public void publishInOwnCircle() throws Exception {
        ActivityCircleTopicList circle = openMyCircle();
        click(circle, R.id.ivPublish);
        ActivityCirclePublishTopic pub = next(circle, ActivityCirclePublishTopic.class);
        ((EditText) pub.findViewById(R.id.etContent)).setText("第十三章也写完了，今天六千字。");
        click(pub, R.id.btnRight);
        clickInDialog("确定");
        JSONObject body = new JSONObject(request("/BestNovel/circle/addTopic.php").body);
        // The body is JSON: circle 31 is the user's own circle opened by openMyCircle, and type 1
        // is what the default publish sends.
        assertEquals(31, body.getInt("circleId"));
        assertEquals(1, body.getInt("type"));
        assertTrue(body.getString("content").contains("第十三章也写完了，今天六千字。"));
        waitUntil(pub::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyOptionStaysOffAfterSwitchingTheType() throws Exception {
        ActivityCircleTopicList circle = openMyCircle();
        click(circle, R.id.ivPublish);
        ActivityCirclePublishTopic pub = next(circle, ActivityCirclePublishTopic.class);
        // Turns the copy option on before the type changes below.
        click(pub, R.id.tvCanCopy);
        // The loop picks 投票 and then 其它, each in a new type selection screen.
        for (String type : new String[]{"投票", "其它"}) {
            click(pub, R.id.llType);
            ActivityCircleSelectTopicType select = next(pub, ActivityCircleSelectTopicType.class);
            clickRow((ListView) select.findViewById(R.id.listView), type);
            deliverResult(pub, select);
        }
        ((EditText) pub.findViewById(R.id.etContent)).setText("第十三章也写完了，今天六千字。");
        click(pub, R.id.btnRight);
        clickInDialog("确定");
        // Even though tvCanCopy was tapped first, canCopy is 0 in the sent body after the type
        // switches.
        assertEquals(0, new JSONObject(request("/BestNovel/circle/addTopic.php").body).getInt("canCopy"));
    }

    @Test
    public void readACircleTopicAndReply() {
        ActivityCircleReplyTopic topic = openCircleTopic(openMyCircle());
        // Opening the topic loads its replies for topic 701, the 今日打卡 topic.
        assertEquals("701", request("/BestNovel/circle/getTopicReplyListV1.php").params.get("topicId"));
        ((EditText) topic.findViewById(R.id.etContent)).setText("一起加油！");
        click(topic, R.id.btnSend);
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(request("/BestNovel/circle/addTopicReply.php").body.contains("一起加油！"));
        // The reply shows in the list only after the 回复成功 toast and the addTopicReply request.
        waitShown(topic, "一起加油！");
        click(topic, R.id.tvPraiseCount);
        assertEquals("701", request("/BestNovel/circle/praiseTopic.php").params.get("topicId"));
        click(topic, R.id.ivFavorite);
        assertEquals("701", request("/BestNovel/circle/favoriteTopic.php").params.get("topicId"));
    }

    @Test
    public void circleTopicPraiseAndFavoriteLists() {
        ActivityCircleTopicList circle = openMyCircle();
        // the author taps the praise count of their own topic: who praised it
        row(list(circle, "mNewListView"), "本周的日更挑战开始啦").findViewById(R.id.tvPraiseCount).performClick();
        // idle runs before next is read because the click bypasses the click helper.
        idle();
        ActivityCircleTopicPraiseList praised = next(circle, ActivityCircleTopicPraiseList.class);
        waitShown(praised, "南山有竹");
        assertTrue(shown(praised).contains("点赞的人"));
        assertEquals("702", request("/BestNovel/circle/getTopicPraiseList.php").params.get("topicId"));
        // Tapping the count did not send a praise for topic 702.
        assertTrue(server.getRequests("/BestNovel/circle/praiseTopic.php").isEmpty());
        ActivityCircleReplyTopic topic = openCircleTopic(circle);
        click(topic, R.id.tvFavoriteCount);
        ActivityCircleTopicFavoriteList favorited = next(topic, ActivityCircleTopicFavoriteList.class);
        waitShown(favorited, "青柠");
        assertTrue(shown(favorited).contains("收藏的人"));
        assertEquals("701", request("/BestNovel/circle/getTopicFavoriteList.php").params.get("topicId"));
    }

    @Test
    public void runOwnCircle() {
        ActivityCircleTopicList circle = openMyCircle();
        click(circle, R.id.ivDetail);
        ActivityDisplayCircleDetail detail = next(circle, ActivityDisplayCircleDetail.class);
        waitShown(detail, "南山有竹");
        // 冻结圈子 on the detail screen marks this user's own circle.
        assertTrue(shown(detail).contains("冻结圈子"));
        clickRow(list(detail, "listView"), "南山有竹");
        clickInDialog("设为管理员");
        waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        stubserver.StubServer.Request set = request("/BestNovel/circle/setCircleManager.php");
        // The request's text is both the message and the subject: it must carry member 10004,
        // 南山有竹's row.
        assertTrue(set.toString(), set.toString().contains("10004"));
        click(detail, R.id.btnInvite);
        ActivitySearchPlayerForVite invite = next(detail, ActivitySearchPlayerForVite.class);
        ((EditText) invite.findViewById(R.id.etSearch)).setText("风起");
        click(invite, R.id.btnSearch);
        waitShown(invite, "风起长林");
        row(list(invite, "listView"), "风起长林").findViewById(R.id.btnVite).performClick();
        waitUntil(() -> dialogText().contains("邀请已发送"));
        // The invite request must carry 10005, the user found by the 风起 search.
        assertTrue(request("/BestNovel/circle/inviteJoinCircle.php").toString().contains("10005"));
        click(detail, R.id.btnEdit);
        ActivityEditCircleDetail edit = next(detail, ActivityEditCircleDetail.class);
        ((EditText) edit.findViewById(R.id.etBrief)).setText("一起日更，互相督促，每周总结。");
        click(edit, R.id.btnRight);
        // Editing sends editCircleDetail straight from btnRight, with no 确定 dialog as in creating.
        assertTrue(request("/BestNovel/circle/editCircleDetail.php").toString().contains("每周总结"));
    }
}
