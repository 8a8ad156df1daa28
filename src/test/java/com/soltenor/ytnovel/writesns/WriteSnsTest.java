/*
 * Drives the writing-forum screens under Robolectric, using SnsTestBase helpers that open
 * community screens, click views, wait for text and read what the app sent to the test server.
 * Each test enters through openWriteSns, or through openSns for the guest case, and follows the
 * activities it starts with next. Checks pair what the screen shows with the params or JSON body
 * of the request sent to each forum path.
 */
package com.soltenor.ytnovel.writesns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.SnsTestBase;
import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.activity.ActivitySnsNew;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WriteSnsTest extends SnsTestBase {

    /** 社区 ▸ drawer ▸ 写作讨论区: the essence page loads first. */
    private ActivityWriteSns openWriteSns() {
        ActivitySnsNew sns = openSns();
        click(sns, R.id.llWriteSns);
        ActivityWriteSns ws = next(sns, ActivityWriteSns.class);
        // Waiting for this essence title lets a test act only after the first list has loaded.
        waitShown(ws, "开头三章决定留存");
        return ws;
    }

    private ActivityPublishWSTopic openPublish(ActivityWriteSns ws, String type) {
        click(ws, R.id.ivPublish);
        // The label picked in the dialog sets the topic kind; "经验" is sent as type 0 below.
        clickInDialog(type);
        return next(ws, ActivityPublishWSTopic.class);
    }

    @Test
    public void browsePublishAndReplyInWritingForum() throws Exception {
        ActivityWriteSns ws = openWriteSns();
        // The first load asks for the essence list only (essence=1).
        assertEquals("1", request("/BestNovel/writesns/getAllWSTopicListV1.php").params.get("essence"));
        click(ws, R.id.tvNew);
        waitShown(ws, "求助：写到三十万字后节奏拖沓");
        ActivityPublishWSTopic pub = openPublish(ws, "经验");
        ((EditText) pub.findViewById(R.id.etContent)).setText("我的日更经验：固定时间写，先写对话再补描写，每天至少三千字。");
        click(pub, R.id.btnRight);
        // Nothing is sent until this confirm dialog is accepted.
        clickInDialog("确定");
        JSONObject body = new JSONObject(request("/BestNovel/writesns/addWSTopic.php").body);
        assertEquals(0, body.getInt("type"));
        assertEquals("我的日更经验：固定时间写，先写对话再补描写，每天至少三千字。", body.getString("content"));
        // The publish activity must finish before its result is handed to the forum screen, which
        // then fetches getMyWSTopicListV1 and shows the new post.
        waitUntil(pub::isFinishing);
        deliverResult(ws, pub);
        waitUntil(() -> server.getRequests("/BestNovel/writesns/getMyWSTopicListV1.php").size() > 0);
        waitShown(ws, "每天至少三千字");
        // a topic and its replies
        clickRow((ListView) field(ws, "listViewNew"), "开头三章决定留存");
        ActivityReplyWSTopic topic = next(ws, ActivityReplyWSTopic.class);
        waitShown(topic, "很实用，收藏了。");
        ((EditText) topic.findViewById(R.id.etContent)).setText("第一章的冲突要多早出现比较好？");
        click(topic, R.id.btnSend);
        // Waiting for the success toast makes sure the reply request was sent before its body is
        // checked.
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(request("/BestNovel/writesns/addWSTopicReply.php").body.contains("第一章的冲突要多早出现比较好？"));
        waitShown(topic, "第一章的冲突要多早出现比较好？");
        click(topic, R.id.ivFavorite);
        // The favourite request carries the opened topic's id.
        assertEquals("901", request("/BestNovel/writesns/favoriteWSTopic.php").params.get("topicId"));
    }

    @Test
    public void searchTheWritingForum() {
        ActivityWriteSns ws = openWriteSns();
        // The search box here only opens the separate search screen.
        click(ws, R.id.etSearch);
        ActivitySearchWSTopicList search = next(ws, ActivitySearchWSTopicList.class);
        click(search, R.id.btnSearch);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // An empty keyword is refused on the device with a toast, so no search request is sent.
        assertTrue(server.getRequests("/snstopic/getWSTopicListBySearch.php").isEmpty());
        ((EditText) search.findViewById(R.id.etSearch)).setText("伏笔");
        click(search, R.id.btnSearch);
        // the search has its own full address (not on the base URL)
        assertEquals("伏笔", request("/snstopic/getWSTopicListBySearch.php").params.get("keyword"));
        waitShown(search, "伏笔怎么埋：先想好回收的章节");
        // The help-request result appears in the same list as the first match.
        assertTrue(shown(search).contains("求助：前面埋的伏笔太多，后面收不回来怎么办？"));
    }

    @Test
    public void shortHelpRequestIsRefused() {
        ActivityWriteSns ws = openWriteSns();
        ActivityPublishWSTopic pub = openPublish(ws, "求助");
        ((EditText) pub.findViewById(R.id.etContent)).setText("节奏拖沓怎么办？");
        click(pub, R.id.btnRight);
        assertEquals("内容不能少于20个字哦", ShadowToast.getTextOfLatestToast());
        // The short help text is refused before any request is sent.
        assertTrue(server.getRequests("/BestNovel/writesns/addWSTopic.php").isEmpty());
    }

    @Test
    public void guestIsSentToLogin() {
        ActivitySnsNew sns = openSns(true);
        click(sns, R.id.llWriteSns);
        // With openSns(true), the writing-forum entry leads to password login instead of
        // ActivityWriteSns.
        next(sns, ActivityLoginByPassword.class);
    }
}
