/*
 * Exercises the author services around one published novel and the money screens under 我的.
 * openNovel builds a logged-in author in writing mode, restores 山河故人 from the cloud backup into
 * the local database and opens its chapter list; the stub server's read-count reply then decides
 * the book's visibility and signing flags, and reopenNovel changes them for the same restored
 * novel. Operations are reached through the chapter list's drawer, whose search box filters the
 * operation grid. The helpers here find views by a text prefix, fill fields and return the newest
 * request to a path, and each test checks those requests together with toasts and dialog text. The
 * last tests drive the chapter editor's locked writing room, with and without the overlay
 * permission.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.manager.BlackHouseService;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import stubserver.StubServer;

/**
 * A5 author services: a published novel of the logged-in author (restored from the cloud backup)
 * opened on the chapter list, its operations, and the money screens under 我的; and the locked
 * writing room (小黑屋, A8-27) of the chapter editor.
 */
public class AuthorServiceTest extends AppTestBase {

    /**
     * The reply to this path carries enable, signed, the label text and ext; it is set before
     * every open because the chapter list waits on the label.
     */
    private static final String READ_COUNT = "/BestNovel/v3/getNovelReadCountV2.php";

    /**
     * Set by openNovel and openMine; starts of tab activities are looked for on it.
     */
    private ActivityMainTab main;
    /**
     * The writing home kept by openNovel; reopenNovel needs it, so openNovel must run first in a
     * test.
     */
    private ActivityWriteNovelMainNew home;

    private static String json(String singleQuoted) {
        // Lets JSON be written with single quotes inside Java strings: "{'a':1}" becomes {"a":1}.
        // Any apostrophe in the text would be turned into a quote as well, so none of the replies
        // here contain one.
        return singleQuoted.replace('\'', '"');
    }

    /**
     * The author's app, installed earlier and in use for an hour (so the chapter list shows the
     * read-count label), in writing mode as 我的 → 设置 → 写作模式 leaves it, logged in.
     */
    private ActivityMainTab startAsAuthor() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        // An install date in the past, so none of the install-day behaviour of the first launch
        // applies.
        prefs.putString("installDate", "2024-01-01");
        prefs.putLong("useTime", 3600);
        // The privacy step is not answered here, unlike the first-launch flow, so launching goes
        // straight on to the main tabs.
        prefs.putInt("privacyPrompt", 1);
        prefs.putBoolean("writeMode", true);
        prefs.putBoolean("forceBook", true);
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMainTab main = next(loading, ActivityMainTab.class);
        // Logs in only after the main tabs exist.
        login();
        return main;
    }

    /** The shown view whose text starts with the given text, under root. */
    private static View find(View root, String text) {
        // A hidden view ends the search of its whole subtree, so text under it never matches.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Prefix match, depth first: "取消" would also match a later "取消隐藏", and the first hit wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }





    private static View dialog() {
        // The first view that dialogs() returns, which typeInDialog treats as the newest dialog.
        return dialogs().get(0);
    }



    /** Fills a field of the newest dialog. */
    private static void typeInDialog(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The last request the server got for the path, waiting for one. */
    private static StubServer.Request request(String path) {
        // Waits for at least one request, then returns the latest, so calling it again after a
        // repeat sees the new one.
        waitUntil(() -> server.getRequests(path).size() > 0);
        List<StubServer.Request> all = server.getRequests(path);
        return all.get(all.size() - 1);
    }

    /**
     * Example: readCountReply(3, 0, "仅作者可见,点击查看详情", "") replies with enable 3 and that label.
     * maxOrderId 2 and publishBookId 7001 match the two chapters and the publishId of the novel
     * list below, so requests from the services carry bookId 7001.
     */
    private static void readCountReply(int enable, int signed, String label, String ext) {
        server.setReply(READ_COUNT, json("{'status':'SUCCESS','encoding':'none','value':'" + label + "','ext':'" + ext
                + "','enable':" + enable + ",'signed':" + signed
                + ",'disableComment':0,'end':0,'maxOrderId':2,'publishBookId':7001}"));
    }

    /**
     * Opens the author's published novel 山河故人 (publishId 7001) on the chapter list: writing home
     * → 服务器 → the backup → 恢复到本地, then the local page. The server reports the given
     * visibility (enable) and signing flags for it.
     */
    private ActivityChapterList openNovel(int enable, int signed, String label) {
        // Set before the app starts, so the first chapter-list open already gets these flags.
        readCountReply(enable, signed, label, "");
        main = startAsAuthor();
        server.setReply("/Novel/v3/getNovelList.php", json("{'status':'SUCCESS','encoding':'none','value':["
                + "{'id':5001,'name':'山河故人','author':'测试作者','briefInfo':'一段关于故乡的往事。','enable':1,"
                + "'publishId':7001,'sequence':1700000000000,'versionCode':0,'updateTime':'2024-05-01 10:00:00'}]}"));
        // Two chapters, newest first; later tests open 第一章 初见 by its title and load it by its id
        // 6001.
        server.setReply("/Novel/v3/getNovelChapterList.php", json("{'status':'SUCCESS','encoding':'none','value':["
                + "{'id':6002,'title':'第二章 重逢','content':'多年以后，他们在渡口重逢。','authorSay':'','orderId':2,"
                + "'publishId':8002,'sequence':'1700000000002','type':0,'wordCount':1300,'updateTime':'2024-05-01 10:00:00'},"
                + "{'id':6001,'title':'第一章 初见','content':'那年春天，桃花开满山坡。','authorSay':'','orderId':1,"
                + "'publishId':8001,'sequence':'1700000000001','type':0,'wordCount':1200,'updateTime':'2024-04-30 10:00:00'}]}"));
        server.setReply("/Novel/v3/getNovelIdeaList.php", json("{'status':'SUCCESS','encoding':'none','value':[]}"));
        // With writing mode on, the shown tab is the writing home; the cast fails otherwise.
        ActivityWriteNovelMainNew w = (ActivityWriteNovelMainNew) main.getCurrentActivity();
        home = w;
        w.findViewById(R.id.btnServer).performClick();
        waitForText(w, "山河故人");
        tapRow(decor(w), "山河故人");
        // Started screens are looked for on main because a tab activity has the TabActivity as its
        // parent.
        ActivityServerNovelChapterList backup = next(main, ActivityServerNovelChapterList.class);
        waitForText(backup, "第一章 初见");
        backup.findViewById(R.id.btnRight).performClick();
        idle();
        // Kept so the same dialog is checked while its countdown runs.
        View confirm = dialog();
        // the restore button unlocks after its countdown
        waitUntil(() -> find(confirm, "立即恢复") != null && ((TextView) find(confirm, "立即恢复")).length() == 4);
        tapInDialog("立即恢复");
        waitUntil(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // back on the writing home (switching tabs resumes it) the local page lists the novel
        main.getTabHost().setCurrentTab(1);
        main.getTabHost().setCurrentTab(0);
        w.findViewById(R.id.btnLocal).performClick();
        idle();
        // The first open goes through reopenNovel too, so the label wait is shared.
        return reopenNovel(enable, signed, label, "");
    }

    /** Opens the restored novel again from the writing home, the server now reporting these flags. */
    private ActivityChapterList reopenNovel(int enable, int signed, String label, String ext) {
        // Replaced before the tap so the new chapter list reads these flags.
        readCountReply(enable, signed, label, ext);
        tapRow(decor(home), "山河故人");
        ActivityChapterList cl = next(main, ActivityChapterList.class);
        // Each open builds a new chapter list; the exact label shows it has read this reply.
        waitUntil(() -> label(cl).equals(label));
        return cl;
    }

    private static String label(ActivityChapterList cl) {
        return ((TextView) cl.findViewById(R.id.tvReadCount)).getText().toString();
    }

    /** Lets the screen draw frames until its drawer has slid open (the drawer moves on draws). */
    private static void openDrawer(Activity a) {
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        // 480 by 800 is only a surface for drawing; the picture itself is not used.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        waitUntil(() -> {
            // Each draw advances the drawer's slide, so the wait ends once it has opened.
            decor(a).draw(new Canvas(bitmap));
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
    }

    /** Finds the operation through the drawer's search box and taps it. */
    private static void op(ActivityChapterList cl, String name) {
        openDrawer(cl);
        type(cl, R.id.etSearchOp, name);
        // The filter takes effect when the looper runs; the extra draw lays out the grid's
        // filtered items before they are searched.
        idle();
        decor(cl).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        tapRow(cl.findViewById(R.id.gridView), name);
    }

    /** The operations the drawer's search finds for the word. */
    private static List<String> ops(ActivityChapterList cl, String word) {
        openDrawer(cl);
        type(cl, R.id.etSearchOp, word);
        idle();
        decor(cl).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // The names in grid order; tests compare whole lists, so order and count both matter.
        return texts(cl.findViewById(R.id.gridView));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void applyForVisibleToEveryone() {
        // enable 3 is the author-only book, the one offered visibility.
        ActivityChapterList cl = openNovel(3, 0, "仅作者可见,点击查看详情");
        op(cl, "申请所有人可见");
        ActivityApplyOpen apply = next(cl, ActivityApplyOpen.class);
        apply.findViewById(R.id.btnRight).performClick();
        tapInDialog("确定申请");
        // bookId is the published id 7001, not the local novel id 5001.
        assertEquals("7001", request("/BestNovel/v3/applyOpen.php").params.get("bookId"));
        waitUntil(() -> dialogText().contains("申请已提交，编辑会在3个工作日内审核"));
        // the history page opens with the editor's verdict
        assertEquals("7001", request("/BestNovel/getApplyOpenHistory.php").params.get("bookId"));
        waitForText(apply, "审核结果: 字数不足2万字，未通过");
    }

    @Test
    public void applyForSigningFromTheReadCountLabel() {
        ActivityChapterList cl = openNovel(1, 0, "所有人可见,阅读320人,点击查看详情");
        // This label ends in 点击查看详情 and opens a dialog with the signing offer.
        cl.findViewById(R.id.tvReadCount).performClick();
        idle();
        tapInDialog("申请签约");
        ActivityApplySign sign = next(cl, ActivityApplySign.class);
        // tvTab2 holds the form with the QQ field; tvTab3 below holds the reply history.
        sign.findViewById(R.id.tvTab2).performClick();
        idle();
        type(sign, R.id.etQQ, "12345678");
        sign.findViewById(R.id.btnSubmit).performClick();
        idle();
        tapInDialog("确定");
        StubServer.Request r = request("/BestNovel/v3/applySign.php");
        assertEquals("12345678", r.params.get("qq"));
        assertEquals("7001", r.params.get("bookId"));
        waitUntil(() -> dialogText().contains("签约申请已提交，编辑会通过QQ联系你"));
        sign.findViewById(R.id.tvTab3).performClick();
        waitForText(sign, "编辑回复: 更新不够稳定，建议连更一个月后再申请");
    }

    @Test
    public void selfRecommendationAndItsHistory() {
        ActivityChapterList cl = openNovel(1, 0, "阅读320人");
        // The drawer entry opens a dialog; its own 申请自荐 button opens the confirmation.
        op(cl, "申请自荐");
        tapInDialog("申请自荐");
        tapInDialog("确定申请");
        assertEquals("7001", request("/Novel/v3/applySelfRecommend.php").params.get("bookId"));
        waitUntil(() -> dialogText().contains("申请自荐成功，本书将在作者自荐榜展示1周"));

        op(cl, "申请自荐");
        tapInDialog("申请自荐");
        // The same dialog also leads to the application history.
        tapInDialog("申请记录");
        ActivityApplySelfRecommendHistory history = next(cl, ActivityApplySelfRecommendHistory.class);
        waitForText(history, "详情: 已上榜");
        assertEquals("7001", request("/Novel/v3/getApplySelfRecommendHistory.php").params.get("bookId"));
    }

    @Test
    public void burstUpdateApplyAndCancel() {
        ActivityChapterList cl = openNovel(1, 1, "阅读1234人");
        op(cl, "申请爆更推荐");
        ActivityApplyWriteMoreRecommend more = next(cl, ActivityApplyWriteMoreRecommend.class);
        // The page loads the book's current burst-update round before any apply.
        waitForText(more, "曝更日期：2024-06-01到2024-06-07");
        assertTrue(text(more).contains("爆更字数：每日至少6000字"));
        assertEquals("7001", request("/BestNovel/v3/getApplyWriteMoreHistory.php").params.get("bookId"));

        more.findViewById(R.id.btnRight).performClick();
        assertEquals("7001", request("/BestNovel/v3/applyWriteMore.php").params.get("bookId"));
        waitUntil(() -> "申请爆更成功，请按时更新".equals(ShadowToast.getTextOfLatestToast()));

        waitForText(more, "取消");
        // The first shown view whose text starts with 取消 is tapped.
        find(decor(more), "取消").performClick();
        assertEquals("7001", request("/BestNovel/v3/applyWriteMoreCancel.php").params.get("bookId"));
        waitUntil(() -> "已取消爆更申请".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeLimitedFreeRecommendation() {
        ActivityChapterList cl = openNovel(1, 1, "阅读1234人");
        op(cl, "申请限免推荐");
        // The 90-day rule is shown before anything is sent.
        assertTrue(dialogText().contains("同一作品90天内只能申请一次"));
        tapInDialog("现在申请");
        assertEquals("7001", request("/BestNovel/v3/applyTimeFree.php").params.get("bookId"));
        waitUntil(() -> dialogText().contains("申请限免成功，编辑审核后安排限免"));
    }

    @Test
    public void popupRecommendationAuction() {
        ActivityChapterList cl = openNovel(1, 1, "阅读1234人");
        op(cl, "申请弹窗推荐");
        ActivityApplyPopRecommend pop = next(cl, ActivityApplyPopRecommend.class);
        waitForText(pop, "本期推介时间：2024-05-06至2024-05-12");
        // rival books stay masked while the round is open
        assertTrue(find(decor(pop), "《XXXXXXXXXXXXXXX》") != null);
        assertTrue(find(decor(pop), "出价 1200 阅币") != null);
        // a bid is the top bid (1200) plus the step chosen
        pop.findViewById(R.id.btn1).performClick();
        idle();
        assertTrue(dialogText().contains("你确定出价1300阅币参与此次竞拍吗？"));
        tapInDialog("确定");
        StubServer.Request bid = request("/Novel/v3/applyPopRecommend.php");
        // The bid goes out as coin "1300" for bookId 7001.
        assertEquals("1300", bid.params.get("coin"));
        assertEquals("7001", bid.params.get("bookId"));
        waitUntil(() -> dialogText().contains("出价成功，你目前领先"));

        // the rules, and a past round
        pop.findViewById(R.id.btnRight).performClick();
        ActivityPopRecommendRule rule = next(pop, ActivityPopRecommendRule.class);
        assertTrue(text(rule).contains("出价最高的作品获得本期弹窗推介"));
        pop.findViewById(R.id.btn4).performClick();
        // btn4 lists past rounds; tapping a date opens the auction page again for that date.
        ActivityApplyPopRecommendDate dates = next(pop, ActivityApplyPopRecommendDate.class);
        waitForText(dates, "2024-04-29");
        tapRow(decor(dates), "2024-04-29");
        ActivityApplyPopRecommend past = next(dates, ActivityApplyPopRecommend.class);
        // The past round is fetched by its date.
        assertEquals("2024-04-29", request("/Novel/v3/getApplyPopRecommendHistory.php").params.get("date"));
        assertTrue(text(past).contains("2024-04-29竞拍记录"));
    }

    @Test
    public void recommendationHistoryOfThisNovel() {
        ActivityChapterList cl = openNovel(1, 1, "阅读1234人");
        op(cl, "查看推荐");
        ActivityNovelRecommendHistory history = next(cl, ActivityNovelRecommendHistory.class);
        waitForText(history, "书城首页-新书推荐");
        assertTrue(text(history).contains("从2024-04-01到2024-04-07"));
        assertEquals("7001", request("/Novel/v3/getNovelRecommendHistory.php").params.get("bookId"));
    }

    @Test
    public void signedNovelIncome() {
        ActivityChapterList cl = openNovel(1, 1, "阅读1234人");
        // a signed novel's label leads to the per-chapter earnings
        cl.findViewById(R.id.tvReadCount).performClick();
        YtActivityBookPayDetail pay = next(cl, YtActivityBookPayDetail.class);
        waitForText(pay, "1300字,13阅币　　共260阅币");
        assertEquals("7001", request("/BestNovel/getChapterEarnCoinList.php").params.get("bookId"));

        pay.findViewById(R.id.btnRight).performClick();
        ActivitySignedNovelInfo info = next(pay, ActivitySignedNovelInfo.class);
        waitForText(info, "2024年05月数据统计");
        assertTrue(text(info).contains("分成比例：50%"));
        tapRow(decor(info), "2024年05月数据统计");
        ActivitySignedNovelMonthData month = next(info, ActivitySignedNovelMonthData.class);
        StubServer.Request r = request("/Novel/v3/getSignedNovelMonthData.php");
        // Tapping the row for 2024年05月 requests year "2024" and month "5", without a leading zero.
        assertEquals("2024", r.params.get("year"));
        assertEquals("5", r.params.get("month"));
        waitForText(month, "本月作者收入31.5阅币");

        month.findViewById(R.id.btnBuy).performClick();
        ActivitySignedNovelMonthBuy buy = next(month, ActivitySignedNovelMonthBuy.class);
        waitForText(buy, "第二章 重逢");
        // The buy and reward pages both open from the same month page.
        month.findViewById(R.id.btnReward).performClick();
        ActivitySignedNovelMonthReward reward = next(month, ActivitySignedNovelMonthReward.class);
        assertEquals("5", request("/Novel/v3/getSignedNovelMonthReward.php").params.get("month"));

        // Channel income opens from the signed-novel page, not the month page.
        info.findViewById(R.id.btnChannelIncome).performClick();
        ActivitySignedNovelChannelIncome channel = next(info, ActivitySignedNovelChannelIncome.class);
        waitForText(channel, "2024年4月 渠道分成：86.50元");
    }

    /** 我的 tab; the main tabs start what the tab starts. */
    private Activity openMine() {
        main = startAsAuthor();
        // Tab index 4 is 我的; the looper runs so that tab's activity is created before it is
        // returned.
        main.getTabHost().setCurrentTab(4);
        idle();
        return main.getCurrentActivity();
    }

    @Test
    public void rewardsReceived() throws Exception {
        openMine().findViewById(R.id.tvMyInfo).performClick();
        ActivityBindedHomePage home = next(main, ActivityBindedHomePage.class);
        home.findViewById(R.id.llReward).performClick();
        ActivityAuthorRewardList rewards = next(home, ActivityAuthorRewardList.class);
        waitForText(rewards, "TA说: 写得真好，加油更新！");
        // The list is fetched for the logged-in openId.
        assertEquals("open10001", request("/BestNovel/v3/getRewardList.php").params.get("openId"));
        // a reward nobody has answered yet still shows above the reply box
        server.setReply("/BestNovel/v3/getRewardNovelReplyList.php", json("{'status':'SUCCESS','encoding':'none','value':[]}"));
        tapRow(decor(rewards), "墨染青衣");
        ActivityRewardNovelReply reply = next(rewards, ActivityRewardNovelReply.class);
        waitForText(reply, "墨染青衣");
        waitForText(reply, "打赏了《山河故人》 500 阅币");
        waitForText(reply, "写得真好，加油更新！");
        assertEquals("3001", request("/BestNovel/v3/getRewardNovelReplyList.php").params.get("rewardId"));

        // the author answers the reward
        reply.findViewById(R.id.btnSend).performClick();
        // An empty reply is refused with a toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(reply, R.id.etContent, "番外已经写好，周末就发。");
        reply.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply body is JSON naming the reward as topicId and the rewarder as replyUserName.
        JSONObject sent = new JSONObject(request("/BestNovel/v3/addRewardNovelReplyV1.php").body);
        assertEquals("3001", sent.getString("topicId"));
        assertEquals("番外已经写好，周末就发。", sent.getString("content"));
        assertEquals(0, sent.getInt("replyFloor"));
        assertEquals("墨染青衣", sent.getString("replyUserName"));
        assertEquals("open10001", sent.getString("openId"));
        // the new reply is added below the others: scroll down to it
        AbsListView replies = reply.findViewById(R.id.listView);
        // Scrolls to the last row so the list builds the new reply's row before the text is looked
        // for.
        replies.setSelection(replies.getCount() - 1);
        waitForText(reply, "番外已经写好，周末就发。");
        // The input box is cleared after a successful send.
        assertEquals("", ((EditText) reply.findViewById(R.id.etContent)).getText().toString());

        // the author hides the reward's message from the title bar
        TextView hide = reply.findViewById(R.id.btnRight);
        assertEquals("隐藏内容", hide.getText().toString());
        hide.performClick();
        tapInDialog("确定");
        // The button flips to its undo text once the server accepts; hide is sent as "1".
        waitUntil(() -> "取消隐藏".equals(hide.getText().toString()));
        StubServer.Request hidden = request("/BestNovel/v3/hideRewardContent.php");
        assertEquals("3001", hidden.params.get("rewardId"));
        assertEquals("1", hidden.params.get("hide"));
        // The hidden message no longer shows anywhere on the page.
        assertFalse(text(reply).contains("写得真好，加油更新！"));
    }

    private ActivityApplyWithdrawMoney openWithdraw() {
        openMine().findViewById(R.id.tvWithdraw).performClick();
        ActivityApplyWithdrawMoney withdraw = next(main, ActivityApplyWithdrawMoney.class);
        // The balance the server reported; the amount checks are made against it.
        waitForText(withdraw, "12000 阅币");
        return withdraw;
    }

    @Test
    public void withdrawCoins() throws Exception {
        ActivityApplyWithdrawMoney withdraw = openWithdraw();
        assertTrue(text(withdraw).contains("8500 阅币"));
        type(withdraw, R.id.etApplyCoin, "6000");
        // 6000 coins show as 54.00, that is 9.00 per 1000 coins.
        assertEquals("54.00 人民币", ((TextView) withdraw.findViewById(R.id.tvMoney)).getText().toString());
        type(withdraw, R.id.etQQ, "wx_shanhe");
        type(withdraw, R.id.etQQName, "山河");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        idle();
        tapInDialog("确定");
        JSONObject body = new JSONObject(request("/Novel/v3/applyWithdrawMoney.php").body);
        assertEquals("6000", body.getString("coin"));
        assertEquals("2", body.getString("payWay")); // WeChat is preselected
        assertEquals("wx_shanhe", body.getString("qq"));
        // qqName is sent as Base64 of its UTF-8 bytes.
        assertEquals("山河", new String(Base64.getDecoder().decode(body.getString("qqName")), "UTF-8"));
        waitUntil(() -> dialogText().contains("申请成功,请到提现记录中查看"));
        // The before-apply figure is 8000 after the request succeeds.
        assertEquals("8000 阅币", ((TextView) withdraw.findViewById(R.id.tvBeforeApplyCoin)).getText().toString());

        withdraw.findViewById(R.id.btnWithdrawRecord).performClick();
        ActivityWithdrawMoneyList list = next(withdraw, ActivityWithdrawMoneyList.class);
        // The record repeats the coins and the yuan amount of the application.
        waitForText(list, "申请提现阅币:6000,兑换为人民币54.00元");
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void bookFlagsDecideTheOffers() {
        // visible to all and unsigned: no signing-only services and nothing behind the label
        ActivityChapterList cl = openNovel(1, 0, "阅读320人");
        // The search matches names containing the word, and the whole list is compared, so
        // signing-only entries must be absent.
        assertEquals(Arrays.asList("申请自荐", "申请下架"), ops(cl, "申请"));
        assertEquals(Arrays.asList("查看帮助", "查看云端备份", "书城中查看"), ops(cl, "查看"));
        // Counted first so a dialog opened by the label tap would show up as one more.
        int shown = dialogs().size();
        cl.findViewById(R.id.tvReadCount).performClick();
        idle();
        // A label without 点击查看详情 starts nothing and opens no dialog.
        assertNull(shadowOf(cl).peekNextStartedActivity());
        assertEquals(shown, dialogs().size());

        // author-only: the visibility request is offered
        cl = reopenNovel(3, 0, "仅作者可见,点击查看详情", "");
        assertEquals(Arrays.asList("申请所有人可见", "申请自荐", "申请下架"), ops(cl, "申请"));

        // delisted: the label tells why, and relisting is offered
        cl = reopenNovel(0, 0, "已下架,点击查看详情", "因长期断更已下架");
        assertEquals(Arrays.asList("重新上架"), ops(cl, "上架"));
        cl.findViewById(R.id.tvReadCount).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("因长期断更已下架"));

        // signed: every author service
        cl = reopenNovel(1, 1, "阅读1234人", "");
        assertEquals(Arrays.asList("申请爆更推荐", "申请限免推荐", "申请弹窗推荐", "申请自荐"), ops(cl, "申请"));
        assertEquals(Arrays.asList("查看帮助", "查看云端备份", "书城中查看", "查看签约详情", "查看推荐"), ops(cl, "查看"));
    }

    @Test
    public void signingNeedsAQqNumberAndShowsARefusal() {
        ActivityChapterList cl = openNovel(1, 0, "所有人可见,阅读320人,点击查看详情");
        cl.findViewById(R.id.tvReadCount).performClick();
        idle();
        tapInDialog("申请签约");
        ActivityApplySign sign = next(cl, ActivityApplySign.class);
        sign.findViewById(R.id.tvTab2).performClick();
        // A four-digit QQ number is refused before any request.
        type(sign, R.id.etQQ, "1234");
        sign.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("请输入正确的QQ号", ShadowToast.getTextOfLatestToast());

        server.setFailed("/BestNovel/v3/applySign.php", "10天内只能提交一次签约申请");
        type(sign, R.id.etQQ, "12345678");
        sign.findViewById(R.id.btnSubmit).performClick();
        idle();
        tapInDialog("确定");
        waitUntil(() -> dialogText().contains("10天内只能提交一次签约申请"));
        // Only the request with the eight-digit number was sent.
        assertEquals(1, server.getRequests("/BestNovel/v3/applySign.php").size());
    }

    @Test
    public void refusedRecommendationsShowTheServersReason() {
        ActivityChapterList cl = openNovel(1, 1, "阅读1234人");
        // The refusal message is shown as it came from the server.
        server.setFailed("/Novel/v3/applySelfRecommend.php", "距离上次成功申请不足1个月");
        op(cl, "申请自荐");
        tapInDialog("申请自荐");
        tapInDialog("确定申请");
        waitUntil(() -> dialogText().contains("距离上次成功申请不足1个月"));

        server.setFailed("/BestNovel/v3/applyTimeFree.php", "本书90天内已申请过限免");
        op(cl, "申请限免推荐");
        tapInDialog("现在申请");
        waitUntil(() -> dialogText().contains("本书90天内已申请过限免"));
    }

    @Test
    public void auctionBidBeyondTheCoinsIsRefused() {
        ActivityChapterList cl = openNovel(1, 1, "阅读1234人");
        op(cl, "申请弹窗推荐");
        ActivityApplyPopRecommend pop = next(cl, ActivityApplyPopRecommend.class);
        waitForText(pop, "出价 1200 阅币");
        server.setFailed("/Novel/v3/applyPopRecommend.php", "阅币不足，请先充值");
        // btn3 adds a step of 1000 to the top bid of 1200, giving 2200.
        pop.findViewById(R.id.btn3).performClick();
        idle();
        assertTrue(dialogText().contains("你确定出价2200阅币参与此次竞拍吗？"));
        tapInDialog("确定");
        // The bid is sent even though the server will refuse it.
        assertEquals("2200", request("/Novel/v3/applyPopRecommend.php").params.get("coin"));
        waitUntil(() -> dialogText().contains("阅币不足，请先充值"));
        // the round is reloaded after the refusal
        waitUntil(() -> server.getRequests("/Novel/v3/getApplyPopRecommendHistory.php").size() == 2);
    }

    @Test
    public void withdrawalRules() throws Exception {
        ActivityApplyWithdrawMoney withdraw = openWithdraw();
        // 4999 is one below the 5000 minimum.
        type(withdraw, R.id.etApplyCoin, "4999");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertTrue(dialogText().contains("提现申请的阅币不能少于5000阅币"));
        // the balance the server reported (12000) is the ceiling
        type(withdraw, R.id.etApplyCoin, "12001");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertTrue(dialogText().contains("提现申请的阅币数不能大于你现有的阅币数"));
        // 12000 passes both amount checks, so the account field is checked next, then its
        // nickname.
        type(withdraw, R.id.etApplyCoin, "12000");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertTrue(dialogText().contains("请填写正确的帐号"));
        type(withdraw, R.id.etQQ, "10001000");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertTrue(dialogText().contains("请填写正确的帐号对应的昵称,以方便核对"));
        // None of the four refusals reached the server.
        assertTrue(server.getRequests("/Novel/v3/applyWithdrawMoney.php").isEmpty());

        // paid by QQ this time, and the server refuses
        withdraw.findViewById(R.id.tvQQ).performClick();
        // The account 10001000 typed before is still in its field.
        type(withdraw, R.id.etQQName, "山河");
        server.setFailed("/Novel/v3/applyWithdrawMoney.php", "每周只能申请一次提现");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        idle();
        tapInDialog("确定");
        JSONObject body = new JSONObject(request("/Novel/v3/applyWithdrawMoney.php").body);
        // QQ payment is sent as payWay "0", against "2" for WeChat.
        assertEquals("0", body.getString("payWay"));
        assertEquals("12000", body.getString("coin"));
        waitUntil(() -> dialogText().contains("每周只能申请一次提现"));
    }

    @Test
    public void guestIsAskedToLogInBeforeWithdrawing() {
        // No login and no writing mode: 我的 is still tab 4 for a guest.
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.putInt("privacyPrompt", 1);
        prefs.putBoolean("forceBook", true);
        ActivityLoading loading = launch(ActivityLoading.class);
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMainTab tabs = next(loading, ActivityMainTab.class);
        tabs.getTabHost().setCurrentTab(4);
        idle();
        tabs.getCurrentActivity().findViewById(R.id.tvWithdraw).performClick();
        // A guest's withdraw tap opens the password login instead.
        next(tabs, ActivityLoginByPassword.class);
    }

    // ------------------------------------------------- A8-27 locked writing room (小黑屋)

    /** Chapter 第一章 初见 of the restored novel in the editor, with 更多 → 小黑屋 open. */
    private ActivityEditChapterDetail openLockedRoomDialog() {
        // The unsigned, visible book; only its chapter is needed.
        ActivityChapterList cl = openNovel(1, 0, "阅读320人");
        tapRow(cl.findViewById(R.id.listView), "第一章 初见");
        ActivityEditChapterDetail editor = next(cl, ActivityEditChapterDetail.class);
        // 更多 opens a menu dialog; 小黑屋 in it opens the room's settings dialog.
        editor.findViewById(R.id.btnMore).performClick();
        idle();
        tapInDialog("小黑屋");
        return editor;
    }

    @Test
    public void lockedWritingRoomHoldsTheWriterUntilTheTarget() {
        // the user has let the app draw over other apps; the system runs the room's service
        ShadowSettings.setCanDrawOverlays(true);
        BlackHouseService service = Robolectric.setupService(BlackHouseService.class);
        // Binding to BlackHouseService returns this service's binder, so the room talks to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlackHouseService.class), service.onBind(null));
        ActivityEditChapterDetail editor = openLockedRoomDialog();
        // 30 minutes or 30 characters, whichever is reached first, lets the writer out.
        typeInDialog(R.id.etTime, "30");
        typeInDialog(R.id.etWord, "30");
        tapInDialog("确定");
        assertTrue(dialogText().contains("在没满30分钟或没完成30字前将无法退出小黑屋和使用手机其它功能"));
        // The second confirmation opens the room itself as a dialog.
        tapInDialog("确定");

        View room = dialog();
        assertTrue(dialogText(), dialogText().contains("退出条件:30字或30分钟"));
        room.findViewById(R.id.btnExit).performClick();
        idle();
        // Exit is refused while neither target is met.
        assertTrue(dialogText().contains("还没有达到退出条件哦,继续加油吧,你行的!"));
        EditText content = room.findViewById(R.id.etContent);
        // Appends 24 characters, 20 of them not punctuation, to what the room's field already
        // holds.
        content.setText(content.getText() + "山风吹过渡口，旧船票在口袋里发烫，他终于回来了。");
        room.findViewById(R.id.btnExit).performClick();
        idle();
        assertEquals("已退出小黑屋", ShadowToast.getTextOfLatestToast());
        // The room's text is copied back into the editor on exit.
        assertTrue(((TextView) editor.findViewById(R.id.etContent)).getText().toString().endsWith("他终于回来了。"));
        // The local chapter is found by its server id 6001, then reloaded in full by its local id,
        // so the check reads the saved database row.
        ModelNovelChapter saved = LocalNovelChapterDao.getInstance().loadChapterAllInfoByLocalId(
                LocalNovelChapterDao.getInstance().loadChapter(6001).getLocalId());
        assertTrue(saved.getContent().endsWith("旧船票在口袋里发烫，他终于回来了。"));
    }

    @Test
    public void lockedWritingRoomNeedsItsTargetsAndTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityEditChapterDetail editor = openLockedRoomDialog();
        // no overlay permission yet: the app asks for it
        assertTrue(dialogText().contains("需要获取悬浮框权限才能使用小黑屋功能"));
        tapInDialog("去设置");
        // 去设置 starts the system overlay-permission screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(editor).getNextStartedActivity().getAction());

        // With the permission granted, the same menu path now reaches the settings dialog.
        ShadowSettings.setCanDrawOverlays(true);
        editor.findViewById(R.id.btnMore).performClick();
        idle();
        tapInDialog("小黑屋");
        // 201 minutes is refused, and so is 0.
        typeInDialog(R.id.etTime, "201");
        typeInDialog(R.id.etWord, "500");
        tapInDialog("确定");
        assertEquals("时间必须大于0同时小于200分钟,请重新输入", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.etTime, "0");
        tapInDialog("确定");
        assertEquals("时间必须大于0同时小于200分钟,请重新输入", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.etTime, "20");
        // A valid time with no word target is refused on the word count.
        typeInDialog(R.id.etWord, "");
        tapInDialog("确定");
        assertEquals("字数必须大于0,请重新输入", ShadowToast.getTextOfLatestToast());
    }
}
