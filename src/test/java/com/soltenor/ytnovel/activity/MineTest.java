/*
 * Exercises the 我的 tab (ActivityMine) and the screens it opens, under Robolectric, against a
 * StubServer whose replies each test sets and whose recorded requests each test checks. Each test
 * starts from helpers inherited from MineScreens, clicks views, and then waits for a toast, a
 * dialog or a started intent. It asserts both what the UI shows and the parameters the server
 * received. Order matters throughout: a reply must be set before the click that triggers its
 * request, and clearRequests must run before the click whose requests are counted. Permission and
 * camera flows go through the main tabs activity, so embed must run first.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.cashbook.ActivityCashBook;
import com.soltenor.ytnovel.cropimage.CropImageActivity;
import com.soltenor.ytnovel.diary.ActivityDiaryList;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.readsns.ActivityReadSns;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.writesns.ActivityWriteSns;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/** A1-13..A1-18: the 我的 tab, its summary and the features it leads to. */
public class MineTest extends MineScreens {

    /**
     * The refresh test uses this path twice: it swaps in a new reply here and then counts the
     * requests that the refresh button sends.
     */
    private static final String COIN_COUNT = "/BestNovel/v3/getCoinCountV1.php";

    /**
     * Embedded in ActivityMainTab on a device, the 我的 tab's getParent() is the main tabs, which
     * raise the permission prompts; the test host builds tab activities without a parent.
     */
    private void embed(ActivityMine mine) {
        // Call this before any click that leads to a permission request or a camera or scan
        // intent, because the tests then read the request and the started intent from main, not
        // from mine.
        shadowOf(mine).setParent(main);
    }

    @Test
    public void profileSummaryShowsAndRefreshes() {
        // The logged-in profile supplies the starting values asserted below: 3 fans, 5 follows and
        // 120 coins.
        ActivityMine mine = openMineLoggedIn();
        assertEquals("测试作者", textOf(mine, R.id.tvNickName));
        assertEquals("写点什么", textOf(mine, R.id.tvSign));
        assertEquals("3", textOf(mine, R.id.tvFanCount));
        assertEquals("5", textOf(mine, R.id.tvFollowCount));
        assertEquals("120", textOf(mine, R.id.tvCoinCount));

        // Compared with the starting profile, this reply changes the signature, raises coin to 150
        // and fanCount to 4, keeps followCount at 5, and sets pmsg to 1, which drives the
        // private-message badge checked below.
        server.setReply(COIN_COUNT, "{\"status\":\"SUCCESS\",\"value\":{\"id\":10001,\"nickName\":\"测试作者\","
                + "\"openId\":\"open10001\",\"signature\":\"今天也在写\",\"coin\":150,\"fanCount\":4,\"followCount\":5},"
                + "\"pmsg\":1,\"smsg\":0,\"nmsg\":0,\"encoding\":\"none\"}");
        // Without this, earlier requests to the same path would count, and the assertion that
        // exactly one request was sent would depend on what happened before the click.
        server.clearRequests();
        mine.findViewById(R.id.ivUpdate).performClick();
        // The toast shows the refreshed reply has been applied, so the views can be read without
        // racing the request.
        waitUntil(() -> ShadowToast.showedToast("刷新成功"));
        assertEquals(1, server.getRequests(COIN_COUNT).size());
        assertEquals("150", textOf(mine, R.id.tvCoinCount));
        assertEquals("4", textOf(mine, R.id.tvFanCount));
        assertEquals("今天也在写", textOf(mine, R.id.tvSign));
        assertTrue("new private message badge", shown(mine.findViewById(R.id.ivHasNewMsg)));

        // the user block opens the account page when logged in
        tap(mine, R.id.llUserInfo, ActivityBindedHomePage.class);
    }

    @Test
    public void toolModePersonalTabShowsTheGuestSummary() {
        // The preference is stored before startLoading so that it is already in place when the
        // tabs start.
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        ActivityMainTab tabs = startLoading(); // the install day: tool tabs
        dismissDialogs();
        // On the install day the tabs use the tool layout, where index 3 holds ActivityMine1
        // rather than ActivityMine; the cast below depends on that.
        tabs.getTabHost().setCurrentTab(3);
        // Lets the tab switch finish, so getCurrentActivity returns the new tab's activity.
        idle();
        ActivityMine1 mine1 = (ActivityMine1) tabs.getCurrentActivity();
        assertEquals("未登录", textOf(mine1, R.id.tvNickName));
        assertFalse(shown(mine1.findViewById(R.id.ivScan)));
        tap(mine1, R.id.llUserInfo, ActivityLoginByPassword.class);
    }

    @Test
    public void hubGatesAccountFeaturesAndOpensTheRest() {
        // LinkedHashMap keeps the views in insertion order, so a failure always points at the
        // first failing view in a fixed sequence. Each key is a view id and each value is the
        // screen that view should open once a user is logged in.
        Map<Integer, Class<?>> loginGated = new LinkedHashMap<>();
        loginGated.put(R.id.llMessage, ActivityMessageCenter.class);
        loginGated.put(R.id.tvMyInfo, ActivityBindedHomePage.class);
        loginGated.put(R.id.tvMyNovel, ActivityUserNovels.class);
        loginGated.put(R.id.tvWithdraw, ActivityApplyWithdrawMoney.class);
        loginGated.put(R.id.tvPurchasedBooks, ActivityPurchasedBooks.class);
        loginGated.put(R.id.tvGiftBox, ActivityMyGiftBox.class);
        loginGated.put(R.id.tvCheckIn, ActivityCheckIn.class);
        loginGated.put(R.id.llFanCount, ActivityMyFanPlayerList.class);
        loginGated.put(R.id.llFollowCount, ActivityMyFollowPlayerList.class);
        loginGated.put(R.id.tvGetRecommendTicket, ActivityMyRecommendTicket.class);
        loginGated.put(R.id.tvWriteSns, ActivityWriteSns.class);
        loginGated.put(R.id.tvReadSns, ActivityReadSns.class);
        Map<Integer, Class<?>> open = new LinkedHashMap<>();
        open.put(R.id.tvReadHistory, ActivityReadHistory.class);
        open.put(R.id.tvKuring, ActivityKuRing.class);
        open.put(R.id.tvFeedBack, ActivityFeedBack.class);
        open.put(R.id.tvAbout, ActivityAbout.class);
        open.put(R.id.ivSet, ActivitySetting.class);
        open.put(R.id.tvWriteNovel, ActivityWriteNovelMainNew.class);
        open.put(R.id.tvDiary, ActivityDiaryList.class);
        open.put(R.id.tvCash, ActivityCashBook.class);

        // No user is logged in yet, so every gated view must send the user to the password login
        // screen instead of its own page.
        ActivityMine mine = openMine();
        for (int id : loginGated.keySet()) {
            mine.findViewById(id).performClick();
            // The message names the view's resource entry, so a failure reports which button went
            // to the wrong place.
            assertTrue(mine.getResources().getResourceEntryName(id), nextStartedIs(mine, ActivityLoginByPassword.class));
            // This takes the checked intent off the started queue, so the next iteration's check
            // sees only the intent from its own click.
            nextStarted(mine);
        }
        for (Map.Entry<Integer, Class<?>> e : open.entrySet()) {
            mine.findViewById(e.getKey()).performClick();
            assertTrue(e.getValue().getSimpleName(), nextStartedIs(mine, e.getValue()));
            nextStarted(mine);
        }
        mine.findViewById(R.id.tvItingTxt2).performClick(); // a sister app: its app-store page
        Intent store = nextStarted(mine);
        // The store link addresses the sister app by its package name.
        assertEquals("market://details?id=com.wyfc.itingtxt2", store.getDataString());
        mine.findViewById(R.id.tvShare).performClick();
        // dialogText joins the dialog's texts with '|', so this checks that all four share targets
        // appear in this order.
        assertTrue(dialogText().contains("朋友圈|QQ空间|微信|QQ"));
        dismissDialogs();

        // After login, returnTo brings the tab back so it picks up the logged-in state. The same
        // gated views must then open their own screens instead of the login page.
        login();
        returnTo(mine);
        for (Map.Entry<Integer, Class<?>> e : loginGated.entrySet()) {
            mine.findViewById(e.getKey()).performClick();
            assertTrue(e.getValue().getSimpleName(), nextStartedIs(mine, e.getValue()));
            nextStarted(mine);
        }
    }

    @Test
    public void feedbackNeedsFiveCharactersAndIsSent() {
        // tap clicks the view, checks which activity was started and returns that activity.
        ActivityFeedBack feedback = tap(openMine(), R.id.tvFeedBack, ActivityFeedBack.class);
        // This text is two characters, under the five-character minimum that the toast reports.
        type(feedback, R.id.etContent, "太卡");
        feedback.findViewById(R.id.btnRight).performClick();
        idle();
        assertEquals("反馈内容不能少于5个字哦", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.etContent, "阅读页翻页有点卡顿");
        type(feedback, R.id.etContact, "QQ 123456");
        feedback.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> dialogText().contains("感谢你的反馈，我们会尽快处理"));
        // This reads the first recorded request. If the rejected short text had been sent, it
        // would be the first request and the content check would fail.
        StubServer.Request sent = server.getRequests("/BestNovel/v3/addFeedBack.php").get(0);
        assertEquals("阅读页翻页有点卡顿", sent.params.get("content"));
        assertEquals("QQ 123456", sent.params.get("contact"));
        // Dismissing the thanks dialog also closes the feedback screen.
        clickDialog(R.id.buttonOne);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void giftBoxExchangesGiftsForCoins() {
        ActivityMyGiftBox box = tap(openMineLoggedIn(), R.id.tvGiftBox, ActivityMyGiftBox.class);
        ListView gifts = (ListView) box.findViewById(R.id.listViewBox);
        waitUntil(() -> rows(gifts).size() == 1);
        assertTrue(rows(gifts).get(0).contains("鲜花X5"));
        clickRow(gifts, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The count dialog's custom view is the EditText that holds the number of gifts to
        // exchange.
        EditText count = (EditText) shadowOf(ask).getView();
        // Nine is more than the five flowers in the box. It is rejected with a toast before any
        // exchange request is sent, which the zero-request check confirms.
        count.setText("9");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请输入1到5之间的数量", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequests("/BestNovel/v3/exchangeGift.php").size());

        clickRow(gifts, 0);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("2");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.showedToast("兑换成功"));
        // The body is form-encoded. giftId and giftDataId come from the single gift row, and count
        // is the value typed into the dialog.
        assertEquals("giftId=3&giftDataId=7&count=2&openId=open10001", lastRequestBody("/BestNovel/v3/exchangeGift.php"));
        // The box shows the balance after the exchange, not the 120 coins the profile started
        // with.
        assertEquals("我的阅币: 126", textOf(box, R.id.tvCoin));

        // The history tab loads its own list, so the test waits for a row before reading it.
        box.findViewById(R.id.tvTabHistory).performClick();
        ListView history = (ListView) box.findViewById(R.id.listViewHistory);
        waitUntil(() -> rows(history).size() == 1);
        assertTrue(rows(history).get(0), rows(history).get(0).contains("鲜花"));
    }

    @Test
    public void fansAndFollowsCanBeManaged() {
        ActivityMine mine = openMineLoggedIn();
        ActivityMyFanPlayerList fans = tap(mine, R.id.llFanCount, ActivityMyFanPlayerList.class);
        ListView fanList = (ListView) fans.findViewById(R.id.listView);
        // The fan list has two rows. Only row 1 offers 回关 (follow back), meaning the user does not
        // follow that fan yet.
        waitUntil(() -> rows(fanList).size() == 2);
        assertTrue(rows(fanList).get(1).contains("回关"));
        row(fanList, 1).findViewById(R.id.tvShip).performClick(); // follow back 南山客
        waitUntil(() -> ShadowToast.showedToast("关注成功"));
        // hisId is the id of the row-1 fan whose follow-back button was tapped.
        assertEquals("10004", server.getRequests("/BestNovel/v3/followPlayer.php").get(0).params.get("hisId"));
        // Following reloads the list, so the test waits for both rows again before touching row 0.
        // Without this wait it could act on a row view that is about to be replaced.
        waitUntil(() -> rows(fanList).size() == 2);
        row(fanList, 0).findViewById(R.id.ivRemove).performClick();
        assertTrue(dialogText().contains("确定移除粉丝\"东篱\"吗?"));
        // In this confirmation buttonTwo accepts the removal of the fan named in the message.
        clickDialog(R.id.buttonTwo);
        waitUntil(() -> ShadowToast.showedToast("已移除"));
        assertEquals(1, server.getRequests("/BestNovel/v3/removeFan.php").size());

        ActivityMyFollowPlayerList follows = tap(mine, R.id.llFollowCount, ActivityMyFollowPlayerList.class);
        ListView followList = (ListView) follows.findViewById(R.id.listView);
        // special follows first, then mutual follows, then all
        waitUntil(() -> rows(followList).size() == 3);
        // The row text is joined with '|'. The regex checks the name first and the follow label
        // third, whatever the fields between them.
        assertTrue(rows(followList).get(0), rows(followList).get(0).matches("南山客\\|.*\\|特别关注\\|.*"));
        assertTrue(rows(followList).get(1), rows(followList).get(1).matches("东篱\\|.*\\|共同关注\\|.*"));
        // Row 0 is already a special follow, so its ship button offers to cancel that. The request
        // below therefore carries special=0 for the same user, 10004.
        row(followList, 0).findViewById(R.id.tvShip).performClick();
        assertTrue(dialogText().contains("取消特别关注"));
        clickDialog(R.id.buttonOne);
        waitUntil(() -> ShadowToast.showedToast("已设为特别关注"));
        StubServer.Request special = server.getRequests("/BestNovel/v3/setSpecialFollow.php").get(0);
        assertEquals("10004", special.params.get("hisId"));
        assertEquals("0", special.params.get("special"));
    }

    @Test
    public void myTopicsAndCirclesHonourCommunityClosed() {
        ActivityMine mine = openMineLoggedIn();
        // state unknown: asked first; the server says closed
        server.setReply("/BestNovel/v3/queryTopicCloseState.php", "{\"status\":\"SUCCESS\",\"value\":0,\"encoding\":\"none\"}");
        mine.findViewById(R.id.tvTopic).performClick();
        waitUntil(() -> dialogText().contains("你已经关闭动态/圈子,请到设置里去开启"));
        // The server's answer is cached in the closeTopic preference, with 1 meaning closed.
        assertEquals(1, PreferencesUtil.getInstance(app).getInt("closeTopic", -1));
        clickDialog(R.id.buttonOne);
        mine.findViewById(R.id.tvCircle).performClick(); // now known closed: no request
        assertTrue(dialogText().contains("你已经关闭动态/圈子"));
        clickDialog(R.id.buttonOne);
        // The second click shows the same dialog without asking the server, so exactly one state
        // query is recorded across both clicks.
        assertEquals(1, server.getRequests("/BestNovel/v3/queryTopicCloseState.php").size());

        // open: topics directly, circles after their ids
        PreferencesUtil.getInstance(app).putInt("closeTopic", 0);
        // tap requires the topic list to start straight from the click, with no wait.
        tap(mine, R.id.tvTopic, ActivityMyTopicList.class);
        mine.findViewById(R.id.tvCircle).performClick();
        // The circle list starts only after a request completes, so the test polls for the started
        // intent instead of checking it at once.
        waitUntil(() -> nextStartedIs(mine, ActivityMyCircleList.class));
        ActivityMyCircleList circles = open(mine, ActivityMyCircleList.class);
        waitUntil(() -> text(circles).contains("雾港写作营"));
    }

    @Test
    public void changeAvatarFromTheGallery() throws Exception {
        ActivityMine mine = openMineLoggedIn();
        mine.findViewById(R.id.ivHeader).performClick();
        assertTrue(dialogText().contains("更换头像"));
        clickDialog(R.id.tv2); // 从手机选择
        Intent pick = nextStarted(mine);
        // The gallery is opened through the document picker, filtered to image types.
        assertEquals("android.intent.action.OPEN_DOCUMENT", pick.getAction());
        assertEquals("image/*", pick.getType());

        // A fixture image is copied into the cache directory, and its file Uri is passed back
        // under SELECT_PHOTO as though the picker had returned it.
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/server/data/files/cover2.png"), picked.toPath());
        shadowOf(mine).callOnActivityResult(ActivityMine.SELECT_PHOTO, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        clickDialog(R.id.buttonOne); // the preview: upload as it is
        waitUntil(() -> dialogText().contains("头像修改成功"));

        // The upload key starts with the user's openId prefix, and the rest of it is only known
        // from the recorded upload. The test therefore recovers the key from the requests rather
        // than building it.
        String key = server.getRequests().stream().filter(r -> r.path.startsWith("/upload/header/open10001_"))
                .findFirst().get().path.substring("/upload/".length());
        StubServer.Request update = server.getRequests("/Novel/v3/updateUserHeadV1.php").get(0);
        // The avatar update passes the image host plus the upload key. force is 0 because this
        // change does not need a coin-cost confirmation.
        assertEquals("http://images.example/" + key, update.params.get("imageUrl"));
        assertEquals("0", update.params.get("force"));
        // The header URL saved on the account is the uploaded URL with an image-resize query
        // appended.
        assertEquals("http://images.example/" + key + "?imageView2/2/w/220/q/75",
                AccountManager.getInstance().getUserInfo().getHeaderUrl());
    }

    @Test
    public void changeAvatarWithTheCameraAndCrop() throws Exception {
        ActivityMine mine = openMineLoggedIn();
        // The header tap leads to a camera permission request, which must reach main.
        embed(mine);
        mine.findViewById(R.id.ivHeader).performClick();
        clickDialog(R.id.tv1); // 拍照
        // The app shows its own explanation dialog first. Clicking buttonOne then raises the
        // system request.
        assertTrue(dialogText().contains("相机权限|拍照需要此权限"));
        clickDialog(R.id.buttonOne);
        // the system asks; the user allows it, and the result reaches the main tabs
        ShadowActivity.PermissionsRequest asked = shadowOf((Activity) main).getLastRequestedPermission();
        // The request code is ActivityMine's constant, so the result can be told apart from other
        // permission requests.
        assertEquals(ActivityMine.RC_PERMISSION_TAKE_PHOTO, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The permission is granted in the shadow application before the result is delivered, so
        // any later permission check also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The capture intent is started from main, the parent, rather than from mine.
        Intent camera = nextStarted(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to the app's FileProvider. Writing the fixture bytes to it stands
        // for the photo the camera would save.
        assertEquals("com.soltenor.ytnovel.fileprovider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(Paths.get("stubs/server/data/files/cover2.png")));
        }
        // The result carries no data. The photo is expected at the EXTRA_OUTPUT Uri written above.
        shadowOf(mine).callOnActivityResult(ActivityMine.TAKE_PHOTO, Activity.RESULT_OK, null);
        clickDialog(R.id.buttonTwo); // the preview: crop first
        // The crop screen is started through main as well.
        CropImageActivity crop = open(main, CropImageActivity.class);
        crop.findViewById(R.id.btnCropSave).performClick();
        // The crop screen's result code and intent are handed back to mine under CROP_IMAGE. This
        // is the step that triggers the upload.
        shadowOf(mine).callOnActivityResult(ActivityMine.CROP_IMAGE, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        waitUntil(() -> dialogText().contains("头像修改成功"));

        // An upload token is fetched before the image goes to the upload path.
        assertTrue(server.getRequests("/BestNovel/getQNUploadImageTokenV1.php").size() > 0);
        StubServer.Request upload = server.getRequests().stream()
                .filter(r -> r.path.startsWith("/upload/header/open10001_")).findFirst().get();
        // The stored upload is decoded to check the size of the bitmap that was actually sent.
        File stored = new File(server.getUploadDir(), upload.path.substring("/upload/".length()));
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeFile(stored.getPath());
        assertEquals(640, sent.getWidth()); // cropped 1:1 to 640 px
        assertEquals(640, sent.getHeight());
        assertEquals("http://images.example/" + upload.path.substring("/upload/".length()),
                server.getRequests("/Novel/v3/updateUserHeadV1.php").get(0).params.get("imageUrl"));
    }

    @Test
    public void avatarChangeThatCostsCoinsIsConfirmedFirst() throws Exception {
        ActivityMine mine = openMineLoggedIn();
        mine.findViewById(R.id.ivHeader).performClick();
        clickDialog(R.id.tv3); // 已用头像
        // 已用头像 opens the list of avatars already used, shown as a grid.
        ActivityManageUserHead heads = open(mine, ActivityManageUserHead.class);
        GridView grid = (GridView) heads.findViewById(R.id.gridView);
        // The grid is filled from a request, and the test waits until both used avatars are
        // listed.
        waitUntil(() -> grid.getAdapter().getCount() == 2);

        // setFailed makes the update fail with this message. The app shows the message as a
        // confirmation, offering to pay coins for the change.
        server.setFailed("/Novel/v3/updateUserHeadV1.php", "本月已修改过头像，确定要使用100阅币修改吗？");
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 设为当前头像
        waitUntil(() -> dialogText().contains("确定要使用100阅币"));
        // With the failure reply cleared, the confirmed retry succeeds.
        server.clearReplies();
        clickDialog(R.id.buttonOne); // 确定修改
        waitUntil(() -> dialogText().contains("头像修改成功"));
        // Index 1 is the retry. force=1 carries the user's confirmation, and add=0 is sent with it
        // because an existing avatar is reused.
        StubServer.Request forced = server.getRequests("/Novel/v3/updateUserHeadV1.php").get(1);
        assertEquals("1", forced.params.get("force"));
        assertEquals("0", forced.params.get("add"));
        // The account now points at the image of grid item 1.
        assertTrue(AccountManager.getInstance().getUserInfo().getHeaderUrl().endsWith("/files/cover3.png"));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除此头像
        // buttonTwo confirms the deletion.
        clickDialog(R.id.buttonTwo);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        // Id 51 belongs to grid item 0, the avatar chosen for deletion.
        assertEquals("51", server.getRequests("/Novel/v3/delUserHead.php").get(0).params.get("id"));
    }

    @Test
    public void scanAQrCodeToLogInToTheWebSite() throws Exception {
        installedLastWeek(); // the scan button is hidden during the first-use pardon
        ActivityMine mine = openMineLoggedIn();
        assertTrue(shown(mine.findViewById(R.id.ivScan)));
        // With the camera already granted, no explanation dialog appears, and the scan intent is
        // the next one started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        embed(mine);
        mine.findViewById(R.id.ivScan).performClick();
        Intent scan = nextStarted(main);
        // The capture screen is launched through IntentIntegrator, limited to formats that include
        // QR codes.
        assertTrue(scan.getComponent().getClassName().endsWith("CaptureActivity"));
        assertTrue(scan.getStringExtra("SCAN_FORMATS").contains("QR_CODE"));

        server.setReply("/Novel/v3/loginQrCode.php", "{\"status\":\"SUCCESS\",\"value\":\"网页版登录成功\",\"encoding\":\"none\"}");
        // The scanned text is passed through StubServer.encode. The login request must carry that
        // string as it stands, together with the user's openId.
        String webLogin = StubServer.encode("ytnovelweblogin:7f3a9c", "decodeKey");
        shadowOf(mine).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", webLogin));
        waitUntil(() -> ShadowToast.showedToast("网页版登录成功"));
        String body = lastRequestBody("/Novel/v3/loginQrCode.php");
        assertTrue(body, body.contains(webLogin) && body.contains("open10001"));

        // any other code is shown, with a copy button
        String other = StubServer.encode("https://m.novel.example/book/1001", "decodeKey");
        shadowOf(mine).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", other));
        assertTrue(dialogText().contains("https://m.novel.example/book/1001"));
        // buttonOne copies the shown text to the clipboard, which the toast confirms.
        clickDialog(R.id.buttonOne);
        assertEquals("已经复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCachesEmptiesBookAndImageCaches() throws Exception {
        ActivityMine mine = openMine();
        // The test plants a chapter file, a cover image and a per-book chapter database. Clearing
        // the caches must remove all three.
        File chapter = new File(ConstantsUtil.CACHE_BOOK_DIR + "1001/chapter_1.txt");
        File image = new File(ConstantsUtil.IMAGE_CACHE_DIR + "cover.jpg");
        // The per-book subdirectory has to exist before the chapter file can be written.
        chapter.getParentFile().mkdirs();
        Files.write(chapter.toPath(), "第一章".getBytes("utf-8"));
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        app.openOrCreateDatabase("book_chapter_1001", 0, null).close();

        mine.findViewById(R.id.tvClear).performClick();
        assertTrue(dialogText().contains("你确定要清空所有的封面缓存和书籍缓存吗?"));
        clickDialog(R.id.buttonOne);
        waitUntil(() -> ShadowToast.showedToast("清理完成"));
        assertFalse(chapter.exists());
        assertFalse(image.exists());
        // The image cache still holds its .nomedia marker after clearing.
        assertTrue(new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia").exists());
        // The database list is checked to confirm that the per-book chapter database is deleted.
        assertFalse(java.util.Arrays.asList(app.databaseList()).contains("book_chapter_1001"));
    }
}
