/*
 * Drives the settings screen, the about screen and an in-app web page through Robolectric, and
 * checks what each tap changes in stored preferences, toasts, dialogs, started intents and the
 * requests the stub server records. Most tests open the mine screen as a guest or logged in, tap
 * through to ActivitySetting, and then work through its dialogs with clickDialog and pickListItem.
 * Results that arrive asynchronously are awaited with waitUntil before the test asserts on them.
 * Server effects are read back from server.getRequests, and server.setReply or setFailed change
 * what the next call returns.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.passwords.ActivityGestureEdit;
import com.soltenor.passwords.ActivityGestureVerify;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.cropimage.CropImageActivity;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;


/** A1-20..A1-27 and A8-26: the settings screen and what it leads to. */
public class SettingTest extends MineScreens {

    /**
     * Clicks the settings icon on the given mine screen and returns the ActivitySetting that tap
     * gives back for that click.
     */
    private ActivitySetting openSetting(ActivityMine mine) {
        return tap(mine, R.id.ivSet, ActivitySetting.class);
    }

    /** Picks an item of the list dialog shown last (skin, background, player background). */
    private void pickListItem(int index) {
        // The rows live in the dialog's listView. performItemClick needs the row view as well as
        // its position, so the row is looked up first, and idle() runs afterwards so the caller
        // sees what the item click did.
        ListView list = (ListView) dialog().findViewById(R.id.listView);
        list.performItemClick(row(list, index), index, index);
        idle();
    }

    /**
     * Reads from the preferences of the MyApp instance with a caller-chosen default. Callers pass
     * -1 so that an unset key cannot pass for a stored 0.
     */
    private static int prefInt(String key, int def) {
        return PreferencesUtil.getInstance(com.soltenor.ytnovel.app.MyApp.mInstance).getInt(key, def);
    }

    @Test
    public void personaliseSkinBackgroundsAndNightMode() throws Exception {
        ActivitySetting setting = openSetting(openMine());
        setting.findViewById(R.id.llTopic).performClick();
        // The six skins in list order: light purple, dark purple, light blue, dark blue, pink and
        // custom. The last row opens the custom colour screen instead of applying a skin.
        assertEquals("[浅紫色, 深紫色, 淡蓝色, 深蓝色, 粉色, 自定义]", rows((ListView) dialog().findViewById(R.id.listView)).toString());
        // Row 3 is dark blue. The toast confirms it, and Skin then holds 1.
        pickListItem(3);
        assertEquals("已切换为深蓝色", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefInt("Skin", -1)); // the list order differs from the stored codes
        setting.findViewById(R.id.llTopic).performClick();
        pickListItem(5);
        assertTrue(nextStartedIs(setting, ActivitySelfDefineColor.class));
        // The intent is taken off the started queue so that the next nextStartedIs check sees the
        // following launch, not this one.
        nextStarted(setting);

        setting.findViewById(R.id.llBg).performClick();
        // Row 2 of the reading background list opens the custom background image screen.
        pickListItem(2);
        assertTrue(nextStartedIs(setting, ActivitySelfDefineBgImage.class));
        nextStarted(setting);

        // the player background: a photo cropped to 17:10
        setting.findViewById(R.id.llPlayerBg).performClick();
        // Row 1 of the player background list picks a local photo, which goes out as a
        // document-picker intent.
        pickListItem(1);
        Intent pick = nextStarted(setting);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "sea.png");
        // A real PNG is copied into the cache dir so the crop screen has an image it can decode.
        // Files.copy without a replace option throws if sea.png already exists there.
        Files.copy(Paths.get("stubs/server/data/files/banner1.png"), photo.toPath());
        // The picker's answer is fed back by hand under REQUEST_CODE_LOCAL, and the setting screen
        // then opens CropImageActivity.
        shadowOf(setting).callOnActivityResult(ActivitySetting.REQUEST_CODE_LOCAL, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        CropImageActivity crop = open(setting, CropImageActivity.class);
        crop.findViewById(R.id.btnCropSave).performClick();
        // The crop screen's own result code and intent are passed back under CROP_IMAGE, which
        // completes the pick-then-crop round trip.
        shadowOf(setting).callOnActivityResult(ActivitySetting.CROP_IMAGE, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        String stored = PreferencesUtil.getInstance(app).getString("playerBgImagePath");
        // The crop is saved as playerBg.jpg in the app's private temp directory, and that path is
        // stored under playerBgImagePath. The non-zero length shows the file was actually written.
        assertEquals(app.getDir("temp", Context.MODE_PRIVATE) + File.separator + "playerBg.jpg", stored);
        assertTrue(new File(stored).length() > 0);

        // Turning night mode on sets SkinBg to 1 and resets selfColorBgR to 0. The second tap
        // turns it off and puts SkinBg back to 0.
        setting.findViewById(R.id.llNightMode).performClick();
        assertTrue(BusinessUtil.isNightMode());
        assertEquals(1, prefInt("SkinBg", -1));
        assertEquals(0, prefInt("selfColorBgR", -1));
        setting.findViewById(R.id.llNightMode).performClick();
        assertFalse(BusinessUtil.isNightMode());
        assertEquals(0, prefInt("SkinBg", -1));
    }

    @Test
    public void communityPrivacySwitchesGoToTheServer() {
        // A guest who taps the city switch is sent to the password login screen and nothing is
        // changed.
        ActivitySetting guest = openSetting(openMine());
        guest.findViewById(R.id.llDisplayCity).performClick();
        assertTrue(nextStartedIs(guest, ActivityLoginByPassword.class));
        nextStarted(guest);

        // the server says the city is shown (and the community open): the screen opens so
        ActivitySetting setting = openSetting(openMineLoggedIn());
        TextView city = setting.findViewById(R.id.tvDisplayCity);
        // The switch is a TextView with an icon, so its on or off state is read from the resource
        // id of its left compound drawable.
        waitUntil(() -> shadowOf(city.getCompoundDrawables()[0]).getCreatedFromResId() == BusinessUtil.getCheckBoxSelectedIcon());
        waitUntil(() -> prefInt("closeTopic", -1) == 0);
        setting.findViewById(R.id.llDisplayCity).performClick();
        assertTrue(dialogText().contains("你确定要关闭显示自己城市的功能吗?"));
        // buttonOne confirms. The update goes out with state=0, and the icon turns unselected only
        // after the reply.
        clickDialog(R.id.buttonOne);
        waitUntil(() -> shadowOf(city.getCompoundDrawables()[0]).getCreatedFromResId() == BusinessUtil.getCheckBoxUnselectedIcon());
        assertEquals("0", server.getRequests("/BestNovel/v3/updateDisplayCityState.php").get(0).params.get("state"));

        // Hiding the circle asks for confirmation, sends state=1 and shows a toast.
        setting.findViewById(R.id.llHideCircle).performClick();
        clickDialog(R.id.buttonOne);
        waitUntil(() -> ShadowToast.showedToast("已在个人主页隐藏圈子"));
        assertEquals("1", server.getRequests("/BestNovel/v3/updateHideCircleState.php").get(0).params.get("state"));

        // close the community for 24 hours
        setting.findViewById(R.id.llCloseTopic).performClick();
        // Confirming with buttonTwo before choosing a duration only shows a reminder toast and
        // keeps the dialog open.
        clickDialog(R.id.buttonTwo);
        assertEquals("请选择关闭动态的时长", ShadowToast.getTextOfLatestToast());
        // ll2 is the 24-hour option, as the confirmation text that follows shows.
        dialog().findViewById(R.id.ll2).performClick();
        clickDialog(R.id.buttonTwo);
        assertTrue(dialogText().contains("关闭后不能进入动态和圈子,且24小时后才能再次打开"));
        clickDialog(R.id.buttonOne);
        waitUntil(() -> prefInt("closeTopic", -1) == 1);
        // closeTopic becomes 1 once the server accepts, while the request itself carries state=0.
        // The screen's stored value and the server's state field therefore run in opposite senses.
        assertTrue(lastRequestBody("/BestNovel/v3/updateTopicCloseState.php").startsWith("hour=24&state=0&"));

        // reopening too early: the server offers to force it
        server.setFailed("/BestNovel/v3/updateTopicCloseState.php", "关闭时间未到，是否强制打开？");
        setting.findViewById(R.id.llCloseTopic).performClick();
        assertTrue(dialogText().contains("你确定要打开社区动态/兴趣圈子吗?"));
        clickDialog(R.id.buttonOne);
        waitUntil(() -> dialogText().contains("是否强制打开"));
        // The reply is switched to success before the force is confirmed, so the retry succeeds
        // and closeTopic goes back to 0.
        server.setReply("/BestNovel/v3/updateTopicCloseState.php", "{\"status\":\"SUCCESS\",\"value\":1,\"encoding\":\"none\"}");
        clickDialog(R.id.buttonOne);
        waitUntil(() -> prefInt("closeTopic", -1) == 0);
        // The forced request carries hour=0, state=1 and force=1, with openId last.
        assertTrue(lastRequestBody("/BestNovel/v3/updateTopicCloseState.php").matches("hour=0&state=1&.*&force=1&openId=open10001"));
    }

    @Test
    public void localPreferencesAndPushSettings() {
        ActivitySetting setting = openSetting(openMineLoggedIn());
        // Each tap toggles ReplySort between 0 and 1. The defaults are set opposite to the
        // expected value, so the assertions pass only if the key was actually written.
        setting.findViewById(R.id.llReplySort).performClick();
        assertEquals(1, prefInt("ReplySort", 0));
        setting.findViewById(R.id.llReplySort).performClick();
        assertEquals(0, prefInt("ReplySort", 1));
        setting.findViewById(R.id.llFloatCheckIn).performClick();
        assertEquals(0, prefInt("floatCheckIn", 1));

        // 设置服务器 shows the choice but keeps nothing
        setting.findViewById(R.id.llServer).performClick();
        pickListItem(2);
        assertEquals(0, prefInt("Server", 0));

        ActivityPushSetting push = tap(setting, R.id.llPushSetting, ActivityPushSetting.class);
        // A row's tag holds "1" when that push type is on. The test waits because the states load
        // from the server.
        waitUntil(() -> "1".equals(push.findViewById(R.id.tvFollowMsg).getTag())); // shown as on
        push.findViewById(R.id.llFollowMsg).performClick(); // on → off
        // Each toggle sends one request. The count is awaited before the next tap so the two
        // bodies arrive in tap order.
        waitUntil(() -> server.getRequests("/BestNovel/v3/updateUserPushSetting.php").size() == 1);
        push.findViewById(R.id.llGift).performClick(); // off → on
        waitUntil(() -> server.getRequests("/BestNovel/v3/updateUserPushSetting.php").size() == 2);
        // close=1 turns the follow push off, and the gift toggle's request ends with close=0 to
        // turn it on.
        assertEquals("openId=open10001&keyword=follow&close=1", server.getRequests("/BestNovel/v3/updateUserPushSetting.php").get(0).body);
        assertTrue(server.getRequests("/BestNovel/v3/updateUserPushSetting.php").get(1).body.endsWith("&close=0"));
    }

    @Test
    public void switchToWritingModeAndBack() {
        installedLastWeek(); // the mode switches are hidden during the first-use pardon
        ActivityMine mine = openMine();
        // Reading-mode tab order, before the switch.
        assertEquals("首页|分类|社区|书架|我的", tabTitles());
        ActivitySetting setting = openSetting(mine);
        // In reading mode only the switch to writing mode is shown.
        assertFalse(shown(setting.findViewById(R.id.llChangeReadMode)));
        setting.findViewById(R.id.llChangeWriteMode).performClick();
        // Switching finishes the settings screen. newIntentToMain then hands the main activity the
        // new intent, and it rebuilds its tabs in writing order.
        assertTrue(setting.isFinishing());
        newIntentToMain(setting);
        assertTrue(BusinessUtil.isWriteMode());
        assertEquals("创作|书城|社区|书架|我的", tabTitles());

        // Tab 4 is the mine tab in both orders, so the settings screen is reached again from
        // there.
        main.getTabHost().setCurrentTab(4);
        idle();
        ActivitySetting again = openSetting((ActivityMine) main.getCurrentActivity());
        again.findViewById(R.id.llChangeReadMode).performClick();
        newIntentToMain(again);
        assertFalse(BusinessUtil.isWriteMode());
        assertEquals("首页|分类|社区|书架|我的", tabTitles());
    }

    @Test
    public void toolModeIsLeftByTappingTheVersionTenTimes() {
        // privacyPrompt is set before loading, and the app then comes up in the four-tab tool
        // layout.
        PreferencesUtil.getInstance(app).putInt("privacyPrompt", 1);
        ActivityMainTab tabs = startLoading();
        dismissDialogs();
        assertEquals("写日记|写小说|记账|个人", tabTitles());
        tabs.getTabHost().setCurrentTab(3);
        idle();
        // Tab 3 of the tool layout is the personal screen, an ActivityMine1.
        ActivityMine1 mine1 = (ActivityMine1) tabs.getCurrentActivity();
        ActivityAbout about = tap(mine1, R.id.tvAbout, ActivityAbout.class);
        ListView list = (ListView) about.findViewById(R.id.listView);
        // Nine taps on the first about row leave the screen open. The tenth finishes it, and the
        // app returns to the five reading tabs.
        for (int i = 0; i < 9; i++) {
            clickRow(list, 0);
        }
        assertTrue(!about.isFinishing());
        clickRow(list, 0);
        assertTrue(about.isFinishing());
        newIntentToMain(about);
        assertEquals("首页|分类|社区|书架|我的", tabTitles());
    }

    @Test
    public void logOutFromSettings() {
        ActivitySetting guest = openSetting(openMine());
        assertFalse("no logout button for a guest", shown(guest.findViewById(R.id.btn1)));

        ActivityMine mine = (ActivityMine) main.getCurrentActivity();
        // After login, returnTo brings back the same mine screen, so a settings screen opened from
        // it now shows the logout button.
        login();
        returnTo(mine);
        ActivitySetting setting = openSetting(mine);
        assertTrue(shown(setting.findViewById(R.id.btn1)));
        setting.findViewById(R.id.btn1).performClick();
        assertTrue(dialogText().contains("您确定要退出登录当前帐号吗?"));
        // Confirming the logout clears the bind state, the local user table and userId, and hides
        // the button again.
        clickDialog(R.id.buttonOne);
        waitUntil(() -> ShadowToast.showedToast("退出登录成功"));
        assertFalse(BusinessUtil.isBindAccount());
        assertFalse(shown(setting.findViewById(R.id.btn1)));
        assertTrue(LocalUserDao.getInstance().getLocalUsers().isEmpty());
        assertEquals(0, PreferencesUtil.getInstance(app).getInt("userId"));
    }

    @Test
    public void cancelAccountNeedsALoggedInAccount() {
        ActivitySetting guest = openSetting(openMine());
        guest.findViewById(R.id.btn3).performClick();
        // A guest asking to cancel the account is told to log in first, and buttonOne leads to the
        // login screen.
        assertTrue(dialogText().contains("当前处于未登录状态，请先登录您要注销的帐号"));
        clickDialog(R.id.buttonOne); // 去登录
        assertTrue(nextStartedIs(guest, ActivityLoginByPassword.class));
        nextStarted(guest);

        ActivitySetting setting = openSetting(openMineLoggedIn());
        setting.findViewById(R.id.btn3).performClick();
        // For a logged-in user the same button starts an activity for a result under request code
        // 4661.
        assertEquals(4661, shadowOf(setting).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void legalTextsFromAbout() {
        ActivityAbout about = tap(openMine(), R.id.tvAbout, ActivityAbout.class);
        ListView list = (ListView) about.findViewById(R.id.listView);
        // Rows are found by their title, so the test does not depend on the list's order.
        clickRow(list, rows(list).indexOf("隐私政策"));
        ActivityYinSi privacy = open(about, ActivityYinSi.class);
        assertEquals("隐私政策", textOf(privacy, R.id.tvTitle));
        assertEquals("https://m.novel.example/pages/Html/yinsi/yinsiYt.html",
                shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        clickRow(list, rows(list).indexOf("服务协议"));
        ActivityYinSi terms = open(about, ActivityYinSi.class);
        // The privacy policy is loaded by URL, while the service terms are loaded as inline HTML
        // data.
        String html = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("服务协议"));

        // the third-party list: the privacy page of the web site, cut to its SDK part
        clickRow(list, rows(list).indexOf("第三方信息共享清单"));
        WebView sdkPage = (WebView) open(about, ActivityYinSi.class).findViewById(R.id.webView);
        // The third-party list loads asynchronously. It fetches the privacy web page from the stub
        // server once and keeps only the SDK section, without the personal-data section that
        // follows or the contact part.
        waitUntil(() -> shadowOf(sdkPage).getLastLoadDataWithBaseURL() != null);
        String sdks = shadowOf(sdkPage).getLastLoadDataWithBaseURL().data;
        assertTrue(sdks, sdks.contains("<p>小米推送SDK：用于消息推送"));
        assertFalse(sdks.contains("2、我们合作的第三方SDK收集的个人信息说明"));
        assertFalse(sdks.contains("账号信息") || sdks.contains("如何联系我们"));
        assertEquals(1, server.getRequests("/pages/Html/yinsi/yinsiYt.html").size());

        about.findViewById(R.id.tvBeiAn).performClick();
        // The filing number opens an external view intent.
        assertEquals("https://beian.miit.gov.cn/", nextStarted(about).getDataString());
    }

    @Test
    public void checkForUpdateFromAbout() {
        ActivityAbout about = tap(openMine(), R.id.tvAbout, ActivityAbout.class);
        ListView list = (ListView) about.findViewById(R.id.listView);
        clickRow(list, rows(list).indexOf("检测新版本"));
        // With the stub server's default reply, the check reports that there is no new version.
        waitUntil(() -> ShadowToast.showedToast("没发现新版本"));

        server.setReply("/BestNovel/checkAppUpate.php", "{\"status\":\"SUCCESS\",\"value\":{\"hasUpate\":true,"
                + "\"versionName\":\"2.1.0\",\"apkUrl\":\"{base}/files/ytnovel-2.1.0.apk\",\"updateLog\":\"1,新增听书\","
                + "\"md5\":\"\",\"apkSize\":5242880,\"packageName\":\"com.soltenor.ytnovel\",\"appstoreEnable\":0},"
                + "\"encoding\":\"none\"}");
        clickRow(list, rows(list).indexOf("检测新版本"));
        // An apkSize of 5242880 bytes is 5 × 1024 × 1024, shown as 5.00M. appstoreEnable 0 keeps
        // the app store button hidden.
        waitUntil(() -> dialogText().contains("最新版本:2.1.0\n新版本大小:5.00M"));
        assertFalse(shown(dialog().findViewById(R.id.umeng_update_id_ok_appstore)));
        clickDialog(R.id.umeng_update_id_ok);
        assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gesturePasswordIsReachedFromSettings() {
        ActivitySetting setting = openSetting(openMine());
        tap(setting, R.id.llPassword, ActivityGestureEdit.class);
        BusinessUtil.setPassword("1478"); // what the edit screen stores once a pattern is drawn twice
        // Once a password is set, the same row starts the verify screen instead, with fromSetting
        // true.
        setting.findViewById(R.id.llPassword).performClick();
        Intent verify = nextStarted(setting);
        assertEquals(ActivityGestureVerify.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("fromSetting", false));
    }

    @Test
    public void webPageInTheAppDownloadsApkLinksAfterAsking() {
        ActivityBindedHomePage home = tap(openMineLoggedIn(), R.id.tvMyInfo, ActivityBindedHomePage.class);
        ActivityWeb web = tap(home, R.id.llSignLevel, ActivityWeb.class);
        assertEquals("签约福利", textOf(web, R.id.tvTitle));
        WebView view = (WebView) web.findViewById(R.id.webView);
        assertEquals("https://m.novel.example/authorBenefit.php", shadowOf(view).getLastLoadedUrl());
        String apk = server.getBaseUrl() + "/files/reader.apk";
        // true means the page handles the .apk link itself: it asks first, then queues the
        // download. The ordinary page at the end is left to the WebView, so false is returned.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, apk));
        assertTrue(dialogText().contains("你确认要下载吗?"));
        clickDialog(R.id.buttonOne);
        assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
        assertTrue(!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://m.novel.example/page2.html"));
    }
}
