/*
 * Drives the login, saved-account and binding screens from the 我的 page with Robolectric. It checks
 * what each flow sends to the test server and what it leaves in preferences, the local user table
 * and AccountManager. Most tests tap through to a login or bind page, fill its fields and wait for
 * the page to finish. They then return to an earlier screen and read its refreshed views. Failure
 * tests call setFailed on the server before the tap that sends, then assert that the page stays
 * open and no account is bound.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalUserDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelLocalUser;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A8-01..A8-08: logging in, saved accounts, binding a phone or a third-party account. */
public class LoginTest extends MineScreens {

    /**
     * These paths are used both to read back the captured request bodies and to script failures or
     * replies, so they must equal the paths the login pages call.
     */
    private static final String BY_PASSWORD = "/Novel/v3/loginByYtNumber.php";
    private static final String QQ_LOGIN = "/Novel/v3/loginV3.php";

    /** 我的 → the user block (not logged in, no saved account) → password login. */
    private ActivityLoginByPassword openPasswordLogin(ActivityMine mine) {
        return tap(mine, R.id.llUserInfo, ActivityLoginByPassword.class);
    }

    private void fillPassword(ActivityLoginByPassword page, String number, String password) {
        // Fills both fields but leaves the consent box alone, so each caller decides whether
        // consent is given; an empty password string leaves the field blank for the empty-field
        // check.
        type(page, R.id.etYtNumber, number);
        type(page, R.id.etNewPassword, password);
    }

    /** 我的 → login → 手机号登录: one-tap login fails here, so the phone-and-code page opens. */
    private ActivityLoginByPhone openPhoneLogin(ActivityMine mine) {
        ActivityLoginByPassword page = openPasswordLogin(mine);
        page.findViewById(R.id.tvPhone).performClick();
        // idle lets the click's work run so the password page is already finishing before the
        // phone page is taken from it.
        idle();
        assertTrue(page.isFinishing());
        return open(page, ActivityLoginByPhone.class);
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Names come back in DAO order; the account test uses indexOf on this list as a row
        // position, which holds only while the adapter shows records in the same order.
        for (ModelLocalUser u : LocalUserDao.getInstance().getLocalUsers()) {
            names.add(u.getNickName());
        }
        return names;
    }

    @Test
    public void logInWithYtNumberAndPassword() {
        ActivityMine mine = openMine();
        assertEquals("未登录", textOf(mine, R.id.tvNickName));
        ActivityLoginByPassword page = openPasswordLogin(mine);
        fillPassword(page, "10001", "secret1");
        // Ticking consent first skips the privacy dialog, so the confirm tap sends the request
        // straight away.
        page.findViewById(R.id.tvYinSi).performClick();
        page.findViewById(R.id.btnConfirm).performClick();
        // The login request completes asynchronously, so the test waits for the page to finish
        // rather than asserting right after the click.
        waitUntil(page::isFinishing);
        returnTo(mine);

        // An exact string pins both field names and their order; a reordered or extra field fails
        // this check.
        assertEquals("{\"ytNumber\":\"10001\",\"password\":\"secret1\"}", lastRequestBody(BY_PASSWORD));
        assertTrue(BusinessUtil.isBindAccount());
        // The openId, nickname, sign and 120 coins checked below all come from the server's
        // answer, not from anything typed on the page.
        assertEquals("open10001", PreferencesUtil.getInstance(app).getString("openId"));
        assertEquals("[测试作者]", savedNames().toString());
        assertEquals("测试作者", textOf(mine, R.id.tvNickName));
        assertEquals("写点什么", textOf(mine, R.id.tvSign));
        assertEquals("我的阅币:120", textOf(mine, R.id.tvCoin));
    }

    @Test
    public void passwordLoginRefusesEmptyFieldsMissingConsentAndServerRefusal() {
        ActivityLoginByPassword page = openPasswordLogin(openMine());
        // The checks run in order: number, then password, then consent. Each error dialog is
        // closed with buttonOne before the next attempt.
        page.findViewById(R.id.btnConfirm).performClick();
        assertTrue(dialogText().contains("YT帐号不能为空"));
        clickDialog(R.id.buttonOne);

        fillPassword(page, "10001", "");
        page.findViewById(R.id.btnConfirm).performClick();
        assertTrue(dialogText().contains("密码不能为空"));
        clickDialog(R.id.buttonOne);

        // without the consent tick the privacy dialog comes first; 取消 sends nothing
        fillPassword(page, "10001", "wrong");
        page.findViewById(R.id.btnConfirm).performClick();
        assertTrue(dialogText().contains("同意并登录"));
        // buttonTwo is 取消 here; zero captured requests proves that cancelling sends nothing.
        clickDialog(R.id.buttonTwo);
        assertEquals(0, server.getRequests(BY_PASSWORD).size());

        // its 同意并登录 ticks the box and sends; the server's refusal is shown
        server.setFailed(BY_PASSWORD, "YT帐号或密码错误");
        // This time buttonOne on the privacy dialog is 同意并登录, which both ticks the box (tag "1"
        // below) and sends the login.
        page.findViewById(R.id.btnConfirm).performClick();
        clickDialog(R.id.buttonOne);
        // The refusal arrives only after the request completes, so the wait polls until a dialog
        // shows the server's message.
        waitUntil(() -> dialog().findViewById(R.id.tvTitle) != null && dialogText().contains("YT帐号或密码错误"));
        assertEquals("1", page.findViewById(R.id.tvYinSi).getTag());
        assertFalse(page.isFinishing());
        assertFalse(BusinessUtil.isBindAccount());
    }

    @Test
    public void logInWithPhoneAndSmsCode() {
        ActivityMine mine = openMine();
        ActivityLoginByPhone phone = openPhoneLogin(mine);
        type(phone, R.id.etPhone, "13800138000");
        phone.findViewById(R.id.tvGetCode).performClick();
        assertTrue(dialogText().contains("请检查您的手机号'13800138000'是否正确"));
        clickDialog(R.id.buttonOne); // 检查好了
        clickDialog(R.id.buttonOne); // privacy: 同意 (the box was not ticked yet)
        // The code button reading 120s shows that the countdown started once the code request went
        // out.
        waitUntil(() -> textOf(phone, R.id.tvGetCode).equals("120s"));
        assertTrue(lastRequestBody("/Novel/v3/getPhoneCodeLogin.php").contains("\"phone\":\"13800138000\""));

        type(phone, R.id.etCode, "246810");
        phone.findViewById(R.id.btnBindCode).performClick();
        waitUntil(phone::isFinishing);
        String body = lastRequestBody("/Novel/v3/loginByPhone.php");
        // body is passed as the failure message so a mismatch prints what was actually sent;
        // contains is used because other fields may be present.
        assertTrue(body, body.contains("\"phone\":\"13800138000\"") && body.contains("\"code\":\"246810\""));
        assertEquals("open10001", AccountManager.getInstance().getUserInfo().getOpenId());
        returnTo(mine);
        assertEquals("测试作者", textOf(mine, R.id.tvNickName));
    }

    @Test
    public void phoneLoginRefusesBadNumberShortCodeAndServerRefusal() {
        ActivityLoginByPhone phone = openPhoneLogin(openMine());
        type(phone, R.id.etPhone, "1380013");
        phone.findViewById(R.id.tvGetCode).performClick();
        idle();
        // A 7-digit number is refused locally with a toast; idle lets the toast post before it is
        // read.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(phone, R.id.etPhone, "13800138000");
        // A 5-digit code is refused, while 6 digits passes this check and moves on to the consent
        // check.
        type(phone, R.id.etCode, "12345");
        phone.findViewById(R.id.btnBindCode).performClick();
        idle();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        type(phone, R.id.etCode, "123456");
        phone.findViewById(R.id.btnBindCode).performClick();
        assertTrue(dialogText().contains("请先阅读并勾选同意"));
        clickDialog(R.id.buttonOne);

        server.setFailed("/Novel/v3/loginByPhone.php", "验证码错误");
        phone.findViewById(R.id.tvYinSi).performClick();
        phone.findViewById(R.id.btnBindCode).performClick();
        waitUntil(() -> dialogText().contains("验证码错误"));
        assertFalse(phone.isFinishing());
        assertFalse(BusinessUtil.isBindAccount());
        // No code request was ever sent, because the short number stopped at validation and the
        // later login used a typed code.
        assertEquals(0, server.getRequests("/Novel/v3/getPhoneCodeLogin.php").size());
    }

    @Test
    public void oneTapLoginFallsBackToPhoneAndCode() {
        openPhoneLogin(openMine());
        // Zero token-login requests shows that the one-tap path never reached the server before
        // the phone page opened.
        assertEquals(0, server.getRequests("/Novel/v3/loginByPhoneToken.php").size());
    }

    @Test
    public void qqLoginNeedsConsentAndLogsInAsTheServersAccount() {
        ActivityMine mine = openMine();
        ActivityLoginByPassword page = openPasswordLogin(mine);
        page.findViewById(R.id.tvQQ).performClick();
        assertTrue(dialogText().contains("请先阅读并勾选同意《服务协议》和《隐私政策》"));
        clickDialog(R.id.buttonOne);

        page.findViewById(R.id.tvYinSi).performClick();
        page.findViewById(R.id.tvQQ).performClick();
        assertEquals("正在跳转到QQ第三方登录,请稍候...", ShadowToast.getTextOfLatestToast());
        waitUntil(page::isFinishing);
        // The 登录成功 toast replaces the earlier redirect toast, so the latest toast is read only
        // after the page finishes.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // the QQ user's openid, nickname and gender go to the server, which answers its account
        Map<String, String> sent = server.getRequests(QQ_LOGIN).get(0).params;
        assertEquals("QQ0000000000000000000000000020001", sent.get("qqId"));
        assertEquals("QQ书友", sent.get("nickName"));
        assertEquals("0", sent.get("sex"));
        assertEquals("open20001", AccountManager.getInstance().getUserInfo().getOpenId());
        // Besides the account's openId, the QQ id itself is persisted in preferences.
        assertEquals("QQ0000000000000000000000000020001", PreferencesUtil.getInstance(app).getString("qqId"));
        returnTo(mine);
        assertEquals("QQ书友", textOf(mine, R.id.tvNickName));
    }

    @Test
    public void qqLoginRefusedByTheServerStaysLoggedOut() {
        ActivityLoginByPassword page = openPasswordLogin(openMine());
        server.setFailed(QQ_LOGIN, "该QQ帐号已被封禁");
        page.findViewById(R.id.tvYinSi).performClick();
        page.findViewById(R.id.tvQQ).performClick();
        // Here the server's refusal surfaces as a toast, whereas password login shows it in a
        // dialog.
        waitUntil(() -> "该QQ帐号已被封禁".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertFalse(BusinessUtil.isBindAccount());
    }

    @Test
    public void weChatLoginNeedsConsentAndEndsAtTheWeChatSdk() {
        ActivityLoginByPassword page = openPasswordLogin(openMine());
        page.findViewById(R.id.tvWX).performClick();
        assertTrue(dialogText().contains("请先阅读并勾选同意《服务协议》和《隐私政策》"));
        clickDialog(R.id.buttonOne);

        page.findViewById(R.id.tvYinSi).performClick();
        page.findViewById(R.id.tvWX).performClick();
        idle();
        assertEquals("正在跳转到微信第三方登录,请稍候...", ShadowToast.getTextOfLatestToast());
        // no WeChat app here: no answer comes back, nothing reaches the server
        assertEquals(0, server.getRequests("/Novel/v3/loginV3.php").size());
        assertFalse(page.isFinishing());
        assertFalse(BusinessUtil.isBindAccount());
    }

    @Test
    public void switchAddAndDeleteSavedAccounts() {
        ActivityMine mine = openMineLoggedIn();
        ActivitySetting setting = tap(mine, R.id.ivSet, ActivitySetting.class);
        // btn2 on the settings page opens account management, which lists the locally saved
        // records.
        ActivityManageAccounts accounts = tap(setting, R.id.btn2, ActivityManageAccounts.class);
        assertEquals("点击切换登录帐号", textOf(accounts, R.id.tvTitle));
        assertTrue(text(accounts).contains("测试作者"));

        // 新增帐号: log in a second account; the list picks it up
        ActivityLoginByPassword page = tap(accounts, R.id.btnRight, ActivityLoginByPassword.class);
        // Overriding the reply makes the second login return account 10002 (南窗读者, open10002). The
        // first account stays saved, which gives the two rows checked below.
        server.setReply(BY_PASSWORD, "{\"status\":\"SUCCESS\",\"value\":{\"id\":10002,\"nickName\":\"南窗读者\","
                + "\"yuetingNumber\":\"10002\",\"openId\":\"open10002\",\"coin\":8},\"pmsg\":0,\"smsg\":0,\"nmsg\":0,"
                + "\"encoding\":\"none\"}");
        fillPassword(page, "10002", "secret2");
        page.findViewById(R.id.tvYinSi).performClick();
        page.findViewById(R.id.btnConfirm).performClick();
        waitUntil(page::isFinishing);
        returnTo(accounts);
        assertEquals(2, ((ListView) accounts.findViewById(R.id.listView)).getCount());
        assertEquals("open10002", AccountManager.getInstance().getUserInfo().getOpenId());

        // tap 测试作者: log out of 10002 and back in as 10001 by its openId
        ListView list = (ListView) accounts.findViewById(R.id.listView);
        int first = savedNames().indexOf("测试作者");
        // performItemClick needs a row view, so one is built from the adapter at the same index
        // and passed with that index as both position and id.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        assertTrue(dialogText().contains("你确定要切换登录到帐号“测试作者”吗？"));
        clickDialog(R.id.buttonOne);
        waitUntil(accounts::isFinishing);
        // Switching first unbinds the current openId, then logs in again by the saved openId
        // through loginByOI; get(0) is the single unbind request sent.
        assertEquals("open10002", server.getRequests("/BestNovel/v3/unBindAccount.php").get(0).params.get("openId"));
        assertTrue(lastRequestBody("/Novel/v3/loginByOI.php").contains("\"openId\":\"open10001\""));
        assertEquals("open10001", AccountManager.getInstance().getUserInfo().getOpenId());

        // delete the other saved record (the arrow of a row that is not the current account)
        ActivityManageAccounts again = tap(setting, R.id.btn2, ActivityManageAccounts.class);
        ListView list2 = (ListView) again.findViewById(R.id.listView);
        int other = savedNames().indexOf("南窗读者");
        View row = list2.getAdapter().getView(other, null, list2);
        // ivNextTag on a row that is not the current account asks to delete that record instead of
        // switching to it.
        row.findViewById(R.id.ivNextTag).performClick();
        assertTrue(dialogText().contains("你确定要删除帐号“南窗读者“的记录吗？"));
        clickDialog(R.id.buttonOne);
        // Deletion removes the record from both the DAO and the visible list without leaving the
        // page.
        assertEquals("[测试作者]", savedNames().toString());
        assertEquals(1, list2.getCount());
    }

    @Test
    public void bindPhoneFromTheAccountPage() {
        ActivityMine mine = openMineLoggedIn();
        ActivityBindedHomePage home = tap(mine, R.id.tvMyInfo, ActivityBindedHomePage.class);
        // Waits for the profile request before tapping bind, so the page has finished its own load
        // first.
        waitUntil(() -> server.getRequests("/Novel/v3/getMyInfoV2.php").size() > 0);
        home.findViewById(R.id.btnBindPhone).performClick();
        // one-tap binding fails here, so the code page opens
        waitUntil(() -> nextStartedIs(home, ActivityBindPhone.class));
        ActivityBindPhone bind = open(home, ActivityBindPhone.class);
        type(bind, R.id.etPhone, "13900139000");
        bind.findViewById(R.id.tvGetCode).performClick();
        // As in the phone login, 120s on the code button shows that the code request was made.
        waitUntil(() -> textOf(bind, R.id.tvGetCode).equals("120s"));
        assertTrue(lastRequestBody("/Novel/v3/getPhoneCodeV1.php").contains("\"phone\":\"13900139000\""));
        type(bind, R.id.etCode, "135790");
        bind.findViewById(R.id.btnBindCode).performClick();
        waitUntil(bind::isFinishing);
        String body = lastRequestBody("/Novel/v3/bindPhoneViaCode.php");
        assertTrue(body, body.contains("\"openId\":\"open10001\"") && body.contains("\"code\":\"135790\""));
        assertEquals(0, PreferencesUtil.getInstance(app).getInt("nBPhone"));
        // No token-binding request confirms that the code page, not the one-tap path, did the
        // binding.
        assertEquals(0, server.getRequests("/Novel/v3/bindPhoneViaToken.php").size());
    }

    @Test
    public void bindWeChatEndsAtTheWeChatSdk() {
        ActivityBindedHomePage home = tap(openMineLoggedIn(), R.id.tvMyInfo, ActivityBindedHomePage.class);
        home.findViewById(R.id.btnBindWX).performClick();
        idle();
        assertEquals("正在跳转到微信第三方登录,请稍候...", ShadowToast.getTextOfLatestToast());
        // With no WeChat app to answer, no bind request ever reaches the server.
        assertEquals(0, server.getRequests("/Novel/v3/bindedThridAccountV1.php").size());
    }
}
