/*
 * Robolectric tests for the community screens that drive the feed, topic, publish, vote, draft and
 * blacklist activities against the stub `server`, then check the requests it recorded and the text
 * each screen shows. Most tests begin at the community feed from `openSns`, move to a screen with
 * a click, and take that started activity through `next`. Some tests stub a reply or a failure on
 * `server` before acting. Later assertions read the last request to an endpoint through `request`.
 * Results flow back to the caller through `deliverResult`, which is how the feed and topic screens
 * are checked to refresh after a publish, edit or delete.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.dbs.TopicDraftDao;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SnsTopicTest extends SnsTestBase {

    /**
     * Stubbed topic-detail reply for topic 601 with two vote items, 71 with 3 votes and 72 with 5.
     * That makes the "共8人参与" total, and a vote on the second item turns 5 into "6票".
     */
    private static final String OWN_TOPIC = "{\"status\":\"SUCCESS\",\"value\":[],\"topic\":{\"id\":601,\"userId\":10001,"
            + "\"userName\":\"测试作者\",\"content\":\"新书《雾港来信》今晚八点首发，欢迎大家来看看。\",\"createtime\":1700000200000,"
            + "\"typeName\":\"投票\",\"praiseCount\":4,\"replyCount\":0,\"favoriteCount\":1},"
            + "\"voteItems\":[{\"id\":71,\"content\":\"周更\",\"count\":3},{\"id\":72,\"content\":\"日更\",\"count\":5}],"
            + "\"voteItemId\":0,\"isFavorite\":1,\"encoding\":\"none\"}";

    /**
     * Reads the screen's field of that name through `field` and casts it, so tests can reach list
     * views that have no id lookup here.
     */
    private ListView list(Activity screen, String name) {
        return (ListView) field(screen, name);
    }

    /**
     * Opens a topic from the all-topics list and waits until one of its stubbed replies is
     * visible. Callers can therefore assume the reply list has loaded before they act.
     */
    private ActivityReplyTopic openTopic(ActivitySnsNew sns, String content) {
        clickRow(list(sns, "mAllListView"), content);
        ActivityReplyTopic topic = next(sns, ActivityReplyTopic.class);
        waitShown(topic, "一路追过来的，支持！");
        return topic;
    }

    /** Drawer ▸ 社区动态 (asks the server whether the community is open first). */
    private ActivityMyTopicList openMyTopicList(ActivitySnsNew sns) {
        click(sns, R.id.llSns);
        // The drawer item starts its activity only after the server answers, so the shadow is
        // polled until a start is recorded before `next` takes it.
        waitUntil(() -> shadowOf(sns).peekNextStartedActivity() != null);
        return next(sns, ActivityMyTopicList.class);
    }

    private ActivityPublishTopic openPublish(ActivitySnsNew sns) {
        click(sns, R.id.ivPublish);
        // The publish button also starts its screen asynchronously, so the same wait is needed
        // here.
        waitUntil(() -> shadowOf(sns).peekNextStartedActivity() != null);
        return next(sns, ActivityPublishTopic.class);
    }

    private void confirmPublish(ActivityPublishTopic pub) {
        // Sends first, idles so the confirmation dialog can appear, then confirms it. Use this
        // only where the input passes the local checks, because rejected input shows a toast or
        // dialog instead.
        pub.findViewById(R.id.btnRight).performClick();
        idle();
        clickInDialog("确定");
    }

    @Test
    public void communityFeedShowsEachPage() {
        // The default page shows the public feed. Each header tab then loads its own page, and the
        // follow page's request carries the user's openId.
        ActivitySnsNew sns = openSns();
        String shown = shown(sns);
        assertTrue(shown.contains("求推荐几本节奏快的仙侠小说"));
        assertTrue(shown.contains("青柠"));
        click(sns, R.id.tvFriend);
        waitShown(sns, "关注的作者今天更新了三章");
        assertEquals("open10001", request("/BestNovel/v3/getFollowUserTopicListV1.php").params.get("openId"));
        click(sns, R.id.tvAtMe);
        waitShown(sns, "@测试作者 你的新书什么时候上架？");
        click(sns, R.id.tvMine);
        waitShown(sns, "新书《雾港来信》今晚八点首发");
        click(sns, R.id.tvAttend);
        waitShown(sns, "大家写小说一般先写大纲还是边写边想？");
    }

    @Test
    public void feedOfAGuestAndAFailedFeed() {
        server.setFailed("/BestNovel/getAllTopicListV1.php", "服务器维护中");
        // A failed public feed shows a retry text, and tapping it reloads once the failure is
        // cleared. The guest's own page opens the login screen without asking the server for any
        // topics.
        openMain(true);
        main.getTabHost().setCurrentTab(2);
        idle();
        ActivitySnsNew sns = (ActivitySnsNew) main.getCurrentActivity();
        waitShown(sns, "加载失败,点击重试");
        // the public feed needs no login, the user's own pages do
        server.clearReply("/BestNovel/getAllTopicListV1.php");
        clickText(sns, "加载失败,点击重试");
        waitShown(sns, "求推荐几本节奏快的仙侠小说");
        click(sns, R.id.tvMine);
        next(sns, ActivityLoginByPassword.class);
        assertTrue(server.getRequests("/BestNovel/v3/getMyTopicList.php").isEmpty());
    }

    @Test
    public void typeGridOpensTopicsOfThatType() {
        ActivitySnsNew sns = openSns();
        // Choosing 读书 in the header grid opens the type list, whose request carries type "3".
        clickRow((android.widget.GridView) field(sns, "mHeaderGrid"), "读书");
        ActivityTypeTopicList typeList = next(sns, ActivityTypeTopicList.class);
        assertEquals("3", request("/BestNovel/getAllTopicListV1.php").params.get("type"));
        waitShown(typeList, "今天终于写完了第一卷");
        assertTrue(shown(typeList).contains("读书心得"));
    }

    @Test
    public void favoriteAndAttendedTopicsFromTheMoreMenu() {
        ActivitySnsNew sns = openSns();
        ActivityMyTopicList myTopics = openMyTopicList(sns);
        // Checks only that the close-state query carries a deviceId parameter. The ternary turns
        // presence into "1" so that it matches the expected value.
        assertEquals("1", request("/BestNovel/v3/queryTopicCloseState.php").params.containsKey("deviceId") ? "1" : "0");
        click(myTopics, R.id.ivMore);
        clickInDialog("收藏");
        ActivityFavoriteTopicList favorites = next(myTopics, ActivityFavoriteTopicList.class);
        waitShown(favorites, "整理了一份网文常用的时间线模板");
        click(myTopics, R.id.ivMore);
        clickInDialog("参与");
        ActivityAttendTopicList attended = next(myTopics, ActivityAttendTopicList.class);
        waitShown(attended, "大家写小说一般先写大纲还是边写边想？");
    }

    @Test
    public void closedCommunityIsNotOpened() {
        // A close-state value of 0 makes the drawer item show the closed dialog, start nothing,
        // and store closeTopic as 1.
        server.setReply("/BestNovel/v3/queryTopicCloseState.php", "{\"status\":\"SUCCESS\",\"value\":0,\"encoding\":\"none\"}");
        ActivitySnsNew sns = openSns();
        click(sns, R.id.llSns);
        waitUntil(() -> dialogText().contains("你已经关闭动态/圈子"));
        assertEquals(null, shadowOf(sns).peekNextStartedActivity());
        assertEquals(1, PreferencesUtil.getInstance(app).getInt("closeTopic", -1));
    }

    @Test
    public void publishVoteTopicOnlyForMeWithoutCopy() throws Exception {
        ActivitySnsNew sns = openSns();
        ActivityPublishTopic pub = openPublish(sns);
        click(pub, R.id.tvType);
        ActivitySelectTopicType select = next(pub, ActivitySelectTopicType.class);
        // The selected type returns to the publish screen as an activity result, so it is
        // delivered back by hand.
        clickRow((ListView) select.findViewById(R.id.listView), "投票");
        deliverResult(pub, select);
        ((EditText) pub.findViewById(R.id.etContent)).setText("你们更喜欢哪种更新节奏？");
        android.widget.LinearLayout votes = pub.findViewById(R.id.llVoteItem);
        ((EditText) votes.getChildAt(0).findViewById(R.id.etContent)).setText("周更");
        confirmPublish(pub);
        // The second vote item is still empty, so the send is rejected with a toast and the screen
        // stays open with the same vote rows to fill.
        assertEquals("不能有内容为空的投票项", ShadowToast.getTextOfLatestToast());
        ((EditText) votes.getChildAt(1).findViewById(R.id.etContent)).setText("日更");
        // Tapping the copy switch once turns copying off, so canCopy goes out as 0. 仅自己可见 sends
        // private "1". Type 9 is the vote type, and the items are joined with ":;:".
        click(pub, R.id.tvCanCopy);
        click(pub, R.id.tvTopicVisible);
        clickInDialog("仅自己可见");
        confirmPublish(pub);
        JSONObject body = new JSONObject(request("/BestNovel/v3/addTopicV1.php").body);
        assertEquals("你们更喜欢哪种更新节奏？", body.getString("content"));
        assertEquals(9, body.getInt("type"));
        assertEquals("周更:;:日更", body.getString("voteItems"));
        assertEquals("1", body.getString("private"));
        assertEquals(0, body.getInt("canCopy"));
        waitUntil(pub::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // back on the feed: the "mine" page is shown and reloaded
        server.clearRequests();
        deliverResult(sns, pub);
        waitUntil(() -> server.getRequests("/BestNovel/v3/getMyTopicList.php").size() > 0);
        waitShown(sns, "新书《雾港来信》今晚八点首发");
    }

    @Test
    public void publishRulesAndDrafts() throws Exception {
        ActivitySnsNew sns = openSns();
        ActivityPublishTopic pub = openPublish(sns);
        // The sensitive-word list arrives from the server into the sexWords preference, so the
        // filter check waits for 赌博 to be present.
        waitUntil(() -> PreferencesUtil.getInstance(app).getString("sexWords").contains("赌博"));
        EditText content = pub.findViewById(R.id.etContent);
        // A one-character text fails the five-character minimum. Plain clicks are used because
        // these rules reject before any confirmation dialog.
        content.setText("好");
        click(pub, R.id.btnRight);
        assertEquals("内容不能少于5个字哦", ShadowToast.getTextOfLatestToast());
        content.setText("周末一起去赌博吗朋友们");
        click(pub, R.id.btnRight);
        assertTrue(dialogText().contains("内容中含有'赌博'等敏感词,无法发布,请先修改!"));
        clickInDialog("知道了");
        // With the server refusing, the error is shown in a dialog and the screen does not finish,
        // so the text is still there for the draft check.
        server.setFailed("/BestNovel/v3/addTopicV1.php", "你已被禁止发布动态");
        content.setText("周末一起去图书馆吗朋友们");
        confirmPublish(pub);
        waitUntil(() -> dialogText().contains("你已被禁止发布动态"));
        assertFalse(pub.isFinishing());
        // leaving with more than 10 characters keeps a draft
        new android.app.Instrumentation().callActivityOnPause(pub);
        assertEquals("周末一起去图书馆吗朋友们", TopicDraftDao.getInstance().loadAll().get(0).getContent());
        click(pub, R.id.btnDraft);
        ActivityTopicDraftList drafts = next(pub, ActivityTopicDraftList.class);
        clickRow((ListView) drafts.findViewById(R.id.listView), "周末一起去图书馆吗朋友们");
        clickInDialog("复制");
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishVisibleToChosenFollowsOnly() throws Exception {
        ActivitySnsNew sns = openSns();
        ActivityPublishTopic pub = openPublish(sns);
        ((EditText) pub.findViewById(R.id.etContent)).setText("只给几位老朋友看的小说大纲。");
        click(pub, R.id.tvTopicVisible);
        clickInDialog("指定人可见");
        ActivitySearchFollowTopicVisible choose = next(pub, ActivitySearchFollowTopicVisible.class);
        waitShown(choose, "风起长林");
        // The row's button picks the follow 风起长林, and the choice is returned to the publish screen
        // as a result. A chosen-follows topic goes out with atUserIds "10005" and still has
        // private "0".
        row(list(choose, "listView"), "风起长林").findViewById(R.id.btnVite).performClick();
        click(choose, R.id.btnRight);
        deliverResult(pub, choose);
        assertTrue(shown(pub).contains("风起长林"));
        confirmPublish(pub);
        JSONObject body = new JSONObject(request("/BestNovel/v3/addTopicV1.php").body);
        assertEquals("10005", body.getString("atUserIds"));
        assertEquals("0", body.getString("private"));
    }

    @Test
    public void repostChoiceSurvivesATypeChange() throws Exception {
        ActivitySnsNew sns = openSns();
        ActivityPublishTopic pub = openPublish(sns);
        // Copying is switched off before the type changes, and the later request must still carry
        // canCopy 0.
        click(pub, R.id.tvCanCopy);
        click(pub, R.id.tvType);
        ActivitySelectTopicType select = next(pub, ActivitySelectTopicType.class);
        clickRow((ListView) select.findViewById(R.id.listView), "读书");
        deliverResult(pub, select);
        ((EditText) pub.findViewById(R.id.etContent)).setText("最近在读一本很好看的历史小说。");
        confirmPublish(pub);
        assertEquals(0, new JSONObject(request("/BestNovel/v3/addTopicV1.php").body).getInt("canCopy"));
    }

    @Test
    public void topicOpensWithRepliesAndTakesAReply() {
        ActivitySnsNew sns = openSns();
        ActivityReplyTopic topic = openTopic(sns, "今天终于写完了第一卷");
        assertEquals("501", request("/BestNovel/v3/getTopicReplyListV1.php").params.get("topicId"));
        String typed = "写得真好，第二卷叫\"归途\"吗？";
        ((EditText) topic.findViewById(R.id.etContent)).setText(typed);
        click(topic, R.id.btnSend);
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        String body = request("/BestNovel/v3/addTopicReplyV2.php").body;
        // The typed quotes must reach the request as JSON-escaped quotes, and topicId is sent as
        // the string "501".
        assertTrue(body, body.contains("\"content\":\"写得真好，第二卷叫\\\"归途\\\"吗？\"") && body.contains("\"topicId\":\"501\""));
        // the new reply shows exactly the text typed
        layout(decor(topic));
        assertNotNull(findByText(decor(topic), typed));
        // praise and favorite
        click(topic, R.id.tvPraiseCount);
        assertEquals("501", request("/BestNovel/v3/praiseTopic.php").params.get("topicId"));
        // After a praise the count shown on the topic becomes "13", and the favorite sends the
        // same topic id.
        assertTrue(shown(topic).contains("13"));
        click(topic, R.id.ivFavorite);
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("501", request("/BestNovel/v3/favoriteTopic.php").params.get("topicId"));
    }

    @Test
    public void ownVoteTopicIsVotedEditedAndDeleted() {
        // Makes the detail screen show the own vote topic 601 whatever row is opened.
        server.setReply("/BestNovel/v3/getTopicReplyListV1.php", OWN_TOPIC);
        ActivitySnsNew sns = openSns();
        click(sns, R.id.tvMine);
        waitShown(sns, "新书《雾港来信》今晚八点首发");
        clickRow(list(sns, "mListView"), "新书《雾港来信》");
        ActivityReplyTopic topic = next(sns, ActivityReplyTopic.class);
        waitShown(topic, "日更");
        assertTrue(shown(topic).contains("共8人参与"));
        android.widget.LinearLayout items = topic.findViewById(R.id.llVoteItems);
        // The second vote row is item 72. After the vote its count goes from 5 to 6, shown as
        // "6票".
        items.getChildAt(1).findViewById(R.id.tvVote).performClick();
        waitUntil(() -> server.getRequests("/BestNovel/v3/voteTopic.php").size() > 0);
        stubserver.StubServer.Request vote = request("/BestNovel/v3/voteTopic.php");
        assertTrue(vote.toString(), vote.toString().contains("72"));
        waitShown(topic, "6票");
        // the author edits it
        click(topic, R.id.ivMore);
        clickInDialog("编辑");
        waitUntil(() -> shadowOf(topic).peekNextStartedActivity() != null);
        ActivityEditTopic edit = next(topic, ActivityEditTopic.class);
        ((EditText) edit.findViewById(R.id.etContent)).setText("新书《雾港来信》改到明晚八点首发。");
        click(edit, R.id.btnRight);
        waitUntil(edit::isFinishing);
        assertTrue(request("/BestNovel/v3/editTopic.php").body.contains("改到明晚八点首发"));
        // The edit result comes back to the topic screen, which must show the new text without
        // reloading here. The delete then sends 601 and removes the topic from the mine page on
        // the feed.
        deliverResult(topic, edit);
        assertTrue(shown(topic).contains("新书《雾港来信》改到明晚八点首发。"));
        click(topic, R.id.ivDelete);
        clickInDialog("确定");
        waitUntil(topic::isFinishing);
        assertTrue(request("/BestNovel/v3/deleteTopic.php").toString().contains("601"));
        deliverResult(sns, topic);
        assertFalse(shown(sns).contains("新书《雾港来信》今晚八点首发"));
    }

    @Test
    public void replyRules() {
        ActivitySnsNew sns = openSns();
        ActivityReplyTopic topic = openTopic(sns, "今天终于写完了第一卷");
        // An empty send only shows a toast. A send the server refuses shows its message in a
        // dialog, and the two loaded replies stay the only entries in `replys`.
        click(topic, R.id.btnSend);
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        server.setFailed("/BestNovel/v3/addTopicReplyV2.php", "该动态已禁止回复");
        ((EditText) topic.findViewById(R.id.etContent)).setText("顶一下");
        click(topic, R.id.btnSend);
        waitUntil(() -> dialogText().contains("该动态已禁止回复"));
        assertEquals(2, ((java.util.List<?>) field(topic, "replys")).size());
    }

    @Test
    public void whoPraisedAndWhoFavorited() {
        server.setReply("/BestNovel/v3/getTopicReplyListV1.php", OWN_TOPIC);
        ActivitySnsNew sns = openSns();
        click(sns, R.id.tvMine);
        waitShown(sns, "新书《雾港来信》今晚八点首发");
        clickRow(list(sns, "mListView"), "新书《雾港来信》");
        ActivityReplyTopic topic = next(sns, ActivityReplyTopic.class);
        waitShown(topic, "日更");
        // on one's own topic the praise count lists who praised
        click(topic, R.id.tvPraiseCount);
        ActivityTopicPraiseList praised = next(topic, ActivityTopicPraiseList.class);
        waitShown(praised, "北城旧梦");
        assertEquals("601", request("/BestNovel/v3/getTopicPraiseList.php").params.get("topicId"));
        click(topic, R.id.tvFavoriteCount);
        ActivityTopicFavoriteList favorited = next(topic, ActivityTopicFavoriteList.class);
        waitShown(favorited, "风起长林");
    }

    @Test
    public void topicBlackListSuggestsSearchesAndAdds() {
        ActivitySnsNew sns = openSns();
        click(sns, R.id.btnBlackList);
        ActivityTopicBlackList black = next(sns, ActivityTopicBlackList.class);
        waitShown(black, "路过的甲");
        // The suggested player's button adds user 10006 to the blacklist. The right button opens a
        // search that sends the typed keyword.
        row(list(black, "listView"), "路过的甲").findViewById(R.id.btnVite).performClick();
        waitUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10006", request("/BestNovel/v3/addBlackListV1.php").params.get("blackUserId"));
        click(black, R.id.btnRight);
        ActivitySearchPlayerForBlackList search = next(black, ActivitySearchPlayerForBlackList.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText("风起");
        click(search, R.id.btnSearch);
        assertEquals("风起", request("/BestNovel/v3/searchPlayerList.php").params.get("keyword"));
        waitShown(search, "风起长林");
    }
}
