/*
 * Tests of the lite-novel detail and reply pages, reached from the community feed through the
 * SnsTestBase helpers. openLiteNovel finds the feed row by its text, taps the row's lite-novel
 * card and waits for the first paragraph to show. header reads the page's private count TextViews
 * by field name, so the tests can tap them and read the shown counts. The tests cover praise with
 * its rollback on failure, favoriting, the VIP prompt on a paid chapter, and replying and deleting
 * a reply, each checked against the requests the stub server logs.
 */
package com.soltenor.ytnovel.liteNovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.activity.ActivityMyVipCenter;
import com.soltenor.ytnovel.activity.ActivitySnsNew;
import com.soltenor.ytnovel.dbs.BookDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LiteNovelTest extends SnsTestBase {

    /** 社区 ▸ the lite-novel card of the feed (the 8th row) ▸ the lite novel. */
    private ActivityLiteNovelDetail openLiteNovel() {
        ActivitySnsNew sns = openSns();
        // row matches the ListView row by its visible text, so reordering the feed does not break
        // the lookup.
        row((ListView) field(sns, "mAllListView"), "一盏灯，几段夜里写下的小事。").findViewById(R.id.rlLiteNovel).performClick();
        idle();
        ActivityLiteNovelDetail novel = next(sns, ActivityLiteNovelDetail.class);
        waitShown(novel, "灯下翻开旧日记，纸页已经发黄。");
        return novel;
    }

    private TextView header(ActivityLiteNovelDetail novel, String name) {
        return (TextView) field(novel, name);
    }

    @Test
    public void readPraiseAndFavoriteALiteNovel() {
        ActivityLiteNovelDetail novel = openLiteNovel();
        // The content request carries the lite novel's id, 71, which the later praise and favorite
        // requests repeat.
        assertEquals("71", request("/BestNovel/vv/getLiteNovelContent.php").params.get("liteNovelId"));
        header(novel, "tvPraiseCount").performClick();
        idle();
        assertEquals("71", request("/BestNovel/vv/praiseLiteNovel.php").params.get("liteNovelId"));
        // Praise raises the shown count to 67; the second test shows it dropping to 66 on cancel.
        assertEquals("67", header(novel, "tvPraiseCount").getText().toString());
        header(novel, "tvFavoriteCount").performClick();
        idle();
        assertEquals("71", request("/BestNovel/vv/favoriteLiteNovel.php").params.get("liteNovelId"));
        // favoriting also puts the book on the shelf
        assertTrue(BookDao.getInstance().isExist(1301));
    }

    @Test
    public void aFailedCancelOfThePraiseGivesTheCountBack() {
        ActivityLiteNovelDetail novel = openLiteNovel();
        header(novel, "tvPraiseCount").performClick();
        // The cancel is tapped only after the praise request has cleared the isPraiseRequesting
        // flag.
        waitUntil(() -> !(Boolean) field(novel, "isPraiseRequesting"));
        assertEquals("67", header(novel, "tvPraiseCount").getText().toString());
        server.setFailed("/BestNovel/vv/cancelPraiseLiteNovel.php", "操作失败");
        header(novel, "tvPraiseCount").performClick();
        // The count drops to 66 at once, before the server has answered.
        assertEquals("66", header(novel, "tvPraiseCount").getText().toString());
        waitUntil(() -> !(Boolean) field(novel, "isPraiseRequesting"));
        // When the cancel request fails, the page puts the count back to 67.
        assertEquals("67", header(novel, "tvPraiseCount").getText().toString());
    }

    @Test
    public void paidChapterAsksANonVipReaderToJoinReadingVip() {
        ActivityLiteNovelDetail novel = openLiteNovel();
        String shown = shown(novel);
        assertTrue(shown.contains("第二夜"));
        // The paid chapter's title is listed but its body text is not shown to a non-VIP reader.
        assertFalse(shown.contains("她终于寄出了那封信。"));
        TextView prompt = (TextView) row((ListView) field(novel, "mLiteNovelListView"), "第二夜").findViewById(R.id.tvPromptBuy);
        assertEquals(android.view.View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        idle();
        // The test waits until an activity start is queued; next then asserts that it is the VIP
        // center.
        waitUntil(() -> org.robolectric.Shadows.shadowOf(novel).peekNextStartedActivity() != null);
        next(novel, ActivityMyVipCenter.class);
    }

    /**
     * This local helper delegates to JUnit, because the file has no static import of assertFalse.
     */
    private static void assertFalse(boolean b) {
        org.junit.Assert.assertFalse(b);
    }

    @Test
    public void commentOnALiteNovelAndDeleteOwnComment() {
        ActivityLiteNovelDetail novel = openLiteNovel();
        header(novel, "tvReplyCount").performClick();
        idle();
        ActivityLiteNovelReply replies = next(novel, ActivityLiteNovelReply.class);
        waitShown(replies, "文字好安静，喜欢。");
        ((EditText) replies.findViewById(R.id.etContent)).setText("等下一夜更新。");
        // The reply is posted, and success is read from the latest toast.
        click(replies, R.id.btnSend);
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(request("/BestNovel/vv/addLiteNovelReply.php").body.contains("等下一夜更新。"));
        waitShown(replies, "等下一夜更新。");
        // Tapping a reply row opens its action dialog; delete and then confirm are chosen in turn.
        clickRow((ListView) replies.findViewById(R.id.listView), "第二夜的信写了什么？");
        clickInDialog("删除此楼");
        clickInDialog("确定");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The delete request carries the id 7202 of the deleted reply.
        assertTrue(request("/BestNovel/vv/deleteLiteNovelReply.php").body.contains("7202"));
        assertFalse(shown(replies).contains("第二夜的信写了什么？"));
    }
}
