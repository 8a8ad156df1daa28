/*
 * Tests of the book-recommendation forum, reached from the community drawer. openReadSns waits for
 * a known week-hot topic before returning, and openRecommend chooses the recommend option from the
 * publish dialog. The first test goes through picking a book by search, returning it to the
 * publish page, posting the topic, then opening it from the week-hot list and replying. The second
 * test checks that posting without a book is refused before any request is sent.
 */
package com.soltenor.ytnovel.readsns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.activity.ActivitySnsNew;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReadSnsTest extends SnsTestBase {

    /**
     * The review is appended whole until the text reaches at least 200 characters, so the content
     * ends at a full copy of this sentence.
     */
    private static final String REVIEW = "这本书的节奏很稳，主角从小镇出发，每一段旅途都有新的人物和故事。";

    /** 社区 ▸ drawer ▸ 推书讨论区: the week-hot page loads first. */
    private ActivityReadSns openReadSns() {
        ActivitySnsNew sns = openSns();
        click(sns, R.id.llReadSns);
        ActivityReadSns rs = next(sns, ActivityReadSns.class);
        waitShown(rs, "少年出海，一路向东");
        return rs;
    }

    private ActivityPublishRSTopic openRecommend(ActivityReadSns rs) {
        click(rs, R.id.ivPublish);
        // The publish button opens a type dialog; tvTuiShu chooses a book recommendation.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvTuiShu));
        return next(rs, ActivityPublishRSTopic.class);
    }

    /**
     * This overload taps a bare view and then idles, so work posted by the tap runs before the
     * next step.
     */
    private static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    @Test
    public void recommendABookAndReplyToARecommendation() throws Exception {
        ActivityReadSns rs = openReadSns();
        // The week-hot list is requested with sort 2.
        assertEquals("2", request("/BestNovel/readsns/getAllRSTopicList.php").params.get("sort"));
        ActivityPublishRSTopic pub = openRecommend(rs);
        click(pub, R.id.llAddBook);
        ActivitySearchResultForRecommend pick = next(pub, ActivitySearchResultForRecommend.class);
        ((EditText) pick.findViewById(R.id.etSearch)).setText("山海");
        click(pick, R.id.btnSearch);
        assertEquals("山海", request("/BestNovel/vv/searchNovelV2.php").params.get("keyword"));
        waitShown(pick, "山海行记");
        clickRow((ListView) pick.findViewById(R.id.listView), "山海行记");
        // deliverResult hands the picker's result back to the publish page, which then shows the
        // title in 《》 marks.
        deliverResult(pub, pick);
        assertTrue(shown(pub).contains("《山海行记》"));
        ((EditText) pub.findViewById(R.id.etTitle)).setText("少年出海，一路向东");
        StringBuilder review = new StringBuilder();
        while (review.length() < 200) review.append(REVIEW);
        ((EditText) pub.findViewById(R.id.etContent)).setText(review);
        click(pub, R.id.btnRight);
        clickInDialog("确定");
        JSONObject body = new JSONObject(request("/BestNovel/readsns/addRSTopic.php").body);
        // The topic body is JSON with type 0 for a recommendation and the picked book's id, 1001.
        assertEquals(0, body.getInt("type"));
        assertEquals(1001, body.getInt("bookId"));
        assertEquals("少年出海，一路向东", body.getString("title"));
        waitUntil(pub::isFinishing);
        // a recommendation and its replies
        clickRow((ListView) field(rs, "listViewWeekHot"), "少年出海，一路向东");
        ActivityReplyRSTopic topic = next(rs, ActivityReplyRSTopic.class);
        waitShown(topic, "看完了，结局很温暖。");
        ((EditText) topic.findViewById(R.id.etContent)).setText("已加入书架，谢谢推荐！");
        click(topic, R.id.btnSend);
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(request("/BestNovel/readsns/addRSTopicReply.php").body.contains("已加入书架，谢谢推荐！"));
        waitShown(topic, "已加入书架，谢谢推荐！");
    }

    @Test
    public void recommendationNeedsABook() {
        ActivityReadSns rs = openReadSns();
        ActivityPublishRSTopic pub = openRecommend(rs);
        click(pub, R.id.btnRight);
        // With no book chosen, a dialog asks for one and no addRSTopic request is sent.
        assertTrue(dialogText().contains("请选择你要推的书"));
        assertTrue(server.getRequests("/BestNovel/readsns/addRSTopic.php").isEmpty());
    }
}
