/*
 * Drives the logged-in account page and the screens reached from it, checking what each screen
 * shows, what the stub server received and what ends up in preferences, AccountManager and the
 * local user table. Most tests begin with openAccountHome, which waits until the fetched profile
 * has been applied before touching anything. Dialogs are answered and fields filled through
 * helpers inherited from MineScreens. Results that a child screen sets are handed back to its
 * caller by hand through receiveResult, so the caller's handling of them is run explicitly.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A8-09..A8-16: the account page and what hangs off it. */
public class AccountTest extends MineScreens {

    /**
     * Profile endpoint; its request count shows a refetch after binding (two) and no fetch for a
     * guest (zero).
     */
    private static final String MY_INFO = "/Novel/v3/getMyInfoV2.php";

    /** 我的 (logged in) → 我的资料, with its profile fetched. */
    private ActivityBindedHomePage openAccountHome() {
        ActivityBindedHomePage home = tap(openMineLoggedIn(), R.id.tvMyInfo, ActivityBindedHomePage.class);
        // tvReward is filled from the fetched profile, so this text means the reply has been
        // applied and the later assertions see server data, not placeholders.
        waitUntil(() -> textOf(home, R.id.tvReward).equals("35 阅币"));
        return home;
    }

    @Test
    public void accountHomeShowsTheFetchedProfileAndChangesSex() {
        ActivityBindedHomePage home = openAccountHome();
        // The first profile request carries the logged-in account's openId.
        assertEquals("open10001", server.getRequests(MY_INFO).get(0).params.get("openId"));
        assertEquals("3级，已有260积分", textOf(home, R.id.tvSignLevel));
        assertEquals("已绑定/微信书友", textOf(home, R.id.tvWXLogin));
        assertEquals("换 绑", textOf(home, R.id.btnBindWX));
        assertEquals("绑 定", textOf(home, R.id.btnBindQQ));
        assertTrue(shown(home.findViewById(R.id.btnBindPhone)));
        assertEquals("女", textOf(home, R.id.tvSex));

        home.findViewById(R.id.llSex).performClick();
        // Choosing a sex only opens a confirmation; nothing is sent until it is confirmed.
        dialog().findViewById(R.id.tv1).performClick(); // 男
        assertTrue(dialogText().contains("你确定要将性别修改为 男 吗?"));
        clickDialog(R.id.buttonTwo); // 确定
        waitUntil(() -> textOf(home, R.id.tvSex).equals("男"));
        // 男 is sent as "0", and the same 0 is stored in preferences and in the cached user info.
        assertEquals("0", server.getRequests("/Novel/v3/changeSex.php").get(0).params.get("sex"));
        assertEquals(0, PreferencesUtil.getInstance(app).getInt("sex"));
        assertEquals(0, AccountManager.getInstance().getUserInfo().getSex());
    }

    @Test
    public void bindQqSendsTheQqUserAndShowsTheAnswer() {
        ActivityBindedHomePage home = openAccountHome();
        home.findViewById(R.id.btnBindQQ).performClick();
        // This toast is shown on the click itself, before the binding finishes.
        assertEquals("正在跳转到QQ第三方登录,请稍候...", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "QQ帐号绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        String body = lastRequestBody("/Novel/v3/bindedThridAccountV1.php");
        // The body is matched by substrings, and the body is the assertion message so a mismatch
        // prints what was sent.
        assertTrue(body, body.contains("\"qqId\":\"QQ0000000000000000000000000020001\"")
                && body.contains("\"openId\":\"open10001\"") && body.contains("\"force\":\"0\"")
                && body.contains("\"srcNickName\":\"QQ书友\""));
        // the page fetches the profile again to show the new binding
        waitUntil(() -> server.getRequests(MY_INFO).size() == 2);
        // Binding must not log in again.
        assertEquals(0, server.getRequests("/Novel/v3/loginV3.php").size());
    }

    @Test
    public void sexChangeAfterTheFreeOneCostsCoinsOnlyWhenConfirmed() {
        ActivityBindedHomePage home = openAccountHome();
        // Making the free endpoint fail leads to the paid offer; confirming it sends a
        // form-encoded body to the V1 endpoint instead.
        server.setFailed("/Novel/v3/changeSex.php", "修改次数已用尽");
        home.findViewById(R.id.llSex).performClick();
        dialog().findViewById(R.id.tv1).performClick();
        clickDialog(R.id.buttonTwo);
        waitUntil(() -> dialogText().contains("免费修改次数已用尽,本次修改需要支付100阅币"));
        clickDialog(R.id.buttonOne);
        waitUntil(() -> textOf(home, R.id.tvSex).equals("男"));
        assertEquals("sex=0&openId=open10001", lastRequestBody("/Novel/v3/changeSexV1.php"));
        // The coin count on the page changes after the paid change.
        assertEquals("20", textOf(home, R.id.tvCoinCount));
    }

    @Test
    public void editProfileSavesAndShowsOnTheAccountPage() {
        ActivityBindedHomePage home = openAccountHome();
        ActivityEditMyInfo edit = tap(home, R.id.btnEditInfo, ActivityEditMyInfo.class);
        type(edit, R.id.etQQ, "12345678");
        type(edit, R.id.etTrueName, "王小明");
        edit.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> dialogText().contains("资料保存成功"));
        String body = lastRequestBody("/Novel/v3/updateUserInfoV1.php");
        assertTrue(body, body.contains("\"qq\":\"12345678\"") && body.contains("\"trueName\":\"王小明\"")
                && body.contains("\"openId\":\"open10001\""));
        assertEquals("王小明", textOf(edit, R.id.tvTrueName));

        // Leaving the edit screen sets RESULT_OK with a result intent.
        edit.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit screen's result is passed to the account page, which then shows the new QQ and
        // updates the cached user info.
        shadowOf(home).receiveResult(new Intent(home, ActivityEditMyInfo.class), Activity.RESULT_OK,
                shadowOf(edit).getResultIntent());
        assertEquals("12345678", textOf(home, R.id.tvQQ));
        assertEquals("12345678", AccountManager.getInstance().getUserInfo().getQq());
    }

    @Test
    public void editProfileAsksBeforeSpendingCoins() {
        ActivityEditMyInfo edit = tap(openAccountHome(), R.id.btnEditInfo, ActivityEditMyInfo.class);
        // The first save goes out with force "0"; the failure message becomes a confirmation
        // dialog.
        server.setFailed("/Novel/v3/updateUserInfoV1.php", "本月免费修改次数已用完，确定要使用100阅币修改吗？");
        edit.findViewById(R.id.btnRight).performClick();
        waitUntil(() -> dialogText().contains("确定要使用100阅币"));
        assertEquals("0", server.getRequests("/Novel/v3/updateUserInfoV1.php").get(0).params.get("force"));
        // Removes the failure so the second, forced save succeeds.
        server.clearReplies();
        clickDialog(R.id.buttonOne); // 确定修改
        waitUntil(() -> server.getRequests("/Novel/v3/updateUserInfoV1.php").size() == 2);
        // Confirming sends the same update again with force "1".
        assertEquals("1", server.getRequests("/Novel/v3/updateUserInfoV1.php").get(1).params.get("force"));
    }

    @Test
    public void setPasswordChecksBothEntriesThenSends() {
        ActivitySetPassword page = tap(openAccountHome(), R.id.btnSetPassword, ActivitySetPassword.class);
        assertEquals("为YT号：10001设置密码", textOf(page, R.id.tvYuetingNumber));
        // Mismatched entries are refused first, then a new password of 3 characters is refused for
        // being under 6; neither reaches the server.
        type(page, R.id.etNewPassword, "abcdef");
        type(page, R.id.etNewPasswordAgain, "abcdeg");
        page.findViewById(R.id.btnConfirm).performClick();
        assertTrue(dialogText().contains("2次新密码不一致"));
        clickDialog(R.id.buttonOne);
        type(page, R.id.etNewPassword, "abc");
        type(page, R.id.etNewPasswordAgain, "abc");
        page.findViewById(R.id.btnConfirm).performClick();
        assertTrue(dialogText().contains("新密码不能小于6位"));
        clickDialog(R.id.buttonOne);
        assertEquals(0, server.getRequests("/Novel/v3/updatePassword.php").size());

        // The old password goes in the same JSON body as the new one.
        type(page, R.id.etOldPassword, "secret1");
        type(page, R.id.etNewPassword, "newpass9");
        type(page, R.id.etNewPasswordAgain, "newpass9");
        page.findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> dialogText().contains("密码修改成功，请牢记您的帐号和密码"));
        String body = lastRequestBody("/Novel/v3/updatePassword.php");
        assertTrue(body, body.contains("\"oldPassword\":\"secret1\"") && body.contains("\"newPassword\":\"newpass9\"")
                && body.contains("\"openId\":\"open10001\""));
    }

    @Test
    public void changeTheYtNumber() {
        ActivitySearchYtNumber search = tap(openAccountHome(), R.id.btnChangeYuetingNumber, ActivitySearchYtNumber.class);
        // An empty keyword gives a toast only after the looper runs.
        search.findViewById(R.id.btnSearch).performClick();
        idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are trimmed: the request's keyword is "888".
        type(search, R.id.etSearch, " 888 ");
        search.findViewById(R.id.btnSearch).performClick();
        ListView list = (ListView) search.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 2);
        assertEquals("888", server.getRequests("/Novel/v3/searchYtNumber.php").get(0).params.get("keyword"));
        assertEquals("100 阅币|YT号: 888666", rows(list).get(0));

        // Each result row has its own price button, which asks before spending.
        row(list, 0).findViewById(R.id.btnPrice).performClick();
        assertTrue(dialogText().contains("你确定要支付 100 阅币将你的YT号更换为 888666 吗?"));
        clickDialog(R.id.buttonOne);
        waitUntil(() -> dialogText().contains("更换成功"));
        // The exchange body joins openId and the chosen number with "@@".
        assertEquals("open10001@@888666", lastRequestBody("/Novel/v3/exchangeYtNumber.php"));
        // The new number and the lowered coin balance both land in the cached user info.
        assertEquals("888666", AccountManager.getInstance().getUserInfo().getYuetingNumber());
        assertEquals("20", AccountManager.getInstance().getUserInfo().getCoinStr());
    }

    @Test
    public void devicesLoggedInToTheAccountAndLoggedInOnThisPhone() {
        ActivityBindedHomePage home = openAccountHome();
        ActivityManageDevice devices = tap(home, R.id.llManageDevice, ActivityManageDevice.class);
        ListView list = (ListView) devices.findViewById(R.id.listView);
        assertEquals("[手机标识:dev-a, 手机标识:dev-b]", rows(list).toString());
        // Deleting the second row sends that row's deviceId and removes only that row.
        row(list, 1).findViewById(R.id.ivDel).performClick();
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("dev-b", server.getRequests("/Novel/v3/unbindDevice.php").get(0).params.get("deviceId"));
        assertEquals("[手机标识:dev-a]", rows(list).toString());

        // the writing area's 云端 page: phones this account logged in on, accounts of this phone
        ActivityMine mine = (ActivityMine) main.getCurrentActivity();
        ActivityWriteNovelMainNew write = tap(mine, R.id.tvWriteNovel, ActivityWriteNovelMainNew.class);
        // btnServer switches the writing home to its cloud page, where the two lists below are
        // reached.
        write.findViewById(R.id.btnServer).performClick();
        idle();
        ActivityLoggedInDeviceList logged = tap(write, R.id.llLoginDevices, ActivityLoggedInDeviceList.class);
        ListView list2 = (ListView) logged.findViewById(R.id.listView);
        waitUntil(() -> rows(list2).size() == 2);
        row(list2, 1).findViewById(R.id.ivDel).performClick();
        waitUntil(() -> rows(list2).size() == 1);
        // Removing a logged-in device goes to a different endpoint than unbinding one from the
        // account page.
        assertEquals("dev-c", server.getRequests("/BestNovel/v3/removeLoggedInDevice.php").get(0).params.get("deviceId"));

        ActivityDeviceLoginUserList users = tap(write, R.id.llLoginUsers, ActivityDeviceLoginUserList.class);
        ListView list3 = (ListView) users.findViewById(R.id.listView);
        waitUntil(() -> rows(list3).size() == 2);
        // The row text is the assertion message so a mismatch shows the whole row.
        assertTrue(rows(list3).get(1), rows(list3).get(1).startsWith("昵称: 东篱\n登录方式: 手机号"));
        clickRow(list3, 1);
        Intent backups = nextStarted(users);
        assertEquals(ActivityUserBackupNovelList.class.getName(), backups.getComponent().getClassName());
        // Tapping a user starts that user's backup list with the user's id as the userId extra.
        assertEquals(10003, backups.getIntExtra("userId", 0));
    }

    @Test
    public void logOutFromTheAccountPage() {
        ActivityBindedHomePage home = openAccountHome();
        home.findViewById(R.id.btnUnbind).performClick();
        // The confirmation names the account by its YT number.
        assertTrue(dialogText().contains("您确定要退出登录当前YT帐号“10001“吗?"));
        clickDialog(R.id.buttonOne);
        waitUntil(home::isFinishing);
        assertEquals("open10001", server.getRequests("/BestNovel/v3/unBindAccount.php").get(0).params.get("openId"));
        // Logging out clears the binding, empties the stored openId and deletes the local user
        // rows.
        assertFalse(BusinessUtil.isBindAccount());
        assertEquals("", PreferencesUtil.getInstance(app).getString("openId"));
        assertTrue(LocalUserDao.getInstance().getLocalUsers().isEmpty());
        ActivityMine mine = (ActivityMine) main.getCurrentActivity();
        returnTo(mine);
        // Back on 我的, the header shows the logged-out nickname.
        assertEquals("未登录", textOf(mine, R.id.tvNickName));
    }

    @Test
    public void cancelTheAccount() {
        ActivityBindedHomePage home = openAccountHome();
        ActivityCancelAccount cancel = tap(home, R.id.llCancelAccount, ActivityCancelAccount.class);
        assertTrue(textOf(cancel, R.id.tvPrompt).contains("4，15天内再次登录该帐号，注销申请将自动失效。"));
        cancel.findViewById(R.id.btnApply).performClick();
        assertTrue(dialogText().contains("你确认要申请注销当前登录帐号吗？"));
        clickDialog(R.id.buttonOne);
        waitUntil(cancel::isFinishing);
        assertTrue(lastRequestBody("/Novel/v3/applyCancelAccount.php").contains("\"openId\":\"open10001\""));
        // Applying for cancellation drops the cached user info at once.
        assertNull(AccountManager.getInstance().getUserInfo());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        // The cancel screen's RESULT_OK makes the account page finish as well.
        shadowOf(home).receiveResult(new Intent(home, ActivityCancelAccount.class), Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void personalDataHeldIsShownFromAbout() {
        ActivityMine mine = openMineLoggedIn();
        ActivityAbout about = tap(mine, R.id.tvAbout, ActivityAbout.class);
        clickRow((ListView) about.findViewById(R.id.listView), 5); // 个人信息收集清单
        ActivityPersonInfo info = open(about, ActivityPersonInfo.class);
        ListView list = (ListView) info.findViewById(R.id.listView);
        // Rows are found by their text, so the test does not depend on their order.
        int account = rows(list).indexOf("用户帐号相关信息");
        clickRow(list, account);
        // The detail page is opened only once its start has been recorded.
        waitUntil(() -> nextStartedIs(info, ActivityPersonInfoDetail.class));
        ActivityPersonInfoDetail detail = open(info, ActivityPersonInfoDetail.class);
        // The details are the cached profile fields, one per line.
        assertTrue(text(detail), text(detail).contains("昵称：测试作者\n帐号：10001\n个性签名：写点什么\n性别：女"));

        // on the install day (ad-free pardon) the type dialog is skipped: 特权会员 records
        clickRow(list, rows(list).indexOf("用户会员购买记录"));
        waitUntil(() -> nextStartedIs(info, ActivityPersonInfoDetail.class));
        ActivityPersonInfoDetail vip = open(info, ActivityPersonInfoDetail.class);
        assertTrue(text(vip), text(vip).contains("特权会员购买记录"));
        assertTrue(text(vip), text(vip).contains("时长: 3个月\n价格: 30元"));
        assertTrue(text(vip), text(vip).contains("时长: 7天\n价格: 300阅币"));
    }

    @Test
    public void personalDataAsksAGuestToLogIn() {
        // Started without login, so the account row must not fetch a profile.
        ActivityAbout about = tap(openMine(), R.id.tvAbout, ActivityAbout.class);
        clickRow((ListView) about.findViewById(R.id.listView), 5);
        ActivityPersonInfo info = open(about, ActivityPersonInfo.class);
        ListView list = (ListView) info.findViewById(R.id.listView);
        clickRow(list, rows(list).indexOf("用户帐号相关信息"));
        ActivityPersonInfoDetail detail = open(info, ActivityPersonInfoDetail.class);
        assertTrue(text(detail).contains("当前未登录，请登录后查看用户帐号相关信息"));
        assertEquals(0, server.getRequests(MY_INFO).size());
    }
}
