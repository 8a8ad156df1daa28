/*
 * Exercises the coin and VIP screens reached from 我的 against the stub server: buying coins,
 * sending flowers, the VIP centre and giving VIP to a fan, QQ wallet orders, daily check-in,
 * earning coins from apps and invites, like tickets and payout history. The logged-in account
 * starts with 120 coins, and several tests read that balance back from AccountManager to show that
 * refused or unpaid actions changed nothing. Server replies are turned per test with setFailed,
 * setReply and clearReply, and requests are read back by endpoint path. Payments stop before any
 * real wallet: WeChat is not installed, and QQ is installed only where a test needs it.
 */
package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A8-17..A8-25: coins, VIP, check-in, earning and spending tickets, payouts. */
public class CoinVipTest extends MineScreens {

    /** The pay-way dialog: no WeChat or QQ app here, so those rows stop before any order. */
    private void assertWeChatPayStopsAtNotInstalled(Dialog payWay) {
        // Uses the rlWxPay1 row of the dialog; the WeChat check happens before any request, so no
        // unified order is sent.
        payWay.findViewById(R.id.rlWxPay1).performClick();
        idle();
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequests("/BestNovel/wxpayUnifiedOrder.php").size());
    }

    @Test
    public void buyCoinsPicksAPriceAndEndsUnpaid() {
        ActivityMine mine = openMineLoggedIn();
        mine.findViewById(R.id.btnBuy).performClick();
        Dialog prices = dialog();
        ListView list = (ListView) prices.findViewById(R.id.listView);
        // The price dialog offers six price rows.
        assertEquals(6, list.getCount());
        prices.findViewById(R.id.buttonTwo).performClick(); // the preselected 30 元 / 3150 阅币
        Dialog payWay = dialog();
        // 3150 - 30*100 = 150 extra coins earn 2 like tickets
        assertEquals("送点赞票 2 张", textOfView(payWay.getWindow().getDecorView(), R.id.tvApSend));
        assertFalse("QQ pay is off unless online config qqPay=1", shown(payWay.findViewById(R.id.rlQqPay)));
        payWay.findViewById(R.id.rlWxPay).performClick();
        idle();
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Alipay: its order code comes from a fixed https host, which can't be reached here
        mine.findViewById(R.id.btnBuy).performClick();
        dialog().findViewById(R.id.buttonTwo).performClick();
        dialog().findViewById(R.id.rlAliPay).performClick();
        // The failure dialog is the only outcome of the Alipay row here.
        waitUntil(() -> dialogText().contains("下单失败，稍候重试或者使用其它支付方式"));
        assertNull(shadowOf(mine).peekNextStartedActivity()); // no alipays:// jump
        // The balance stays at the starting 120 coins, as no payment finished.
        assertEquals(120.0, AccountManager.getInstance().getUserInfo().getCoin(), 0);
    }

    @Test
    public void flowersAreSentFromABooksDetail() {
        ActivityMyRecommendTicket tickets = tap(openMineLoggedIn(), R.id.tvGetRecommendTicket, ActivityMyRecommendTicket.class);
        ListView books = (ListView) tickets.findViewById(R.id.listView);
        // Waits for the single recommended book row before clicking it.
        waitUntil(() -> rows(books).size() == 1);
        clickText(row(books, 0), "山海行记");
        YtActivityBookDetail detail = open(tickets, YtActivityBookDetail.class);
        ActivityYmFlowerSendHistory flowers = tap(detail, R.id.btnFlower, ActivityYmFlowerSendHistory.class);
        clickDialog(R.id.buttonTwo); // the send dialog that opens at once
        ListView senders = (ListView) flowers.findViewById(R.id.listView);
        waitUntil(() -> rows(senders).toString().contains("青柠"));
        // The flower history is loaded for book 1001, 山海行记.
        assertEquals("1001", server.getRequests("/BestNovel/v3/getSendYmFlowerHistory.php").get(0).params.get("bookId"));

        flowers.findViewById(R.id.btnRight).performClick(); // 我要送花
        Dialog send = dialog();
        assertEquals("送给《山海行记》", textOfView(send.getWindow().getDecorView(), R.id.tvTitle));
        // The next send is refused with a message, shown in a dialog.
        server.setFailed("/BestNovel/v3/sendYmFlower.php", "阅币不足，请先充值");
        send.findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> dialogText().contains("阅币不足，请先充值"));
        clickDialog(R.id.buttonOne);
        // clearReply drops the refusal so the second send gets the stub's default reply.
        server.clearReply("/BestNovel/v3/sendYmFlower.php");
        send.findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lastRequestBody("/BestNovel/v3/sendYmFlower.php").contains("bookId=1001"));
        // The send dialog's coin line is refreshed after the send, checked only by its prefix.
        assertTrue(textOfView(send.getWindow().getDecorView(), R.id.tvMyCoin).startsWith("我的阅币: 100"));
    }

    @Test
    public void buyCoinsAsksAGuestToLogIn() {
        ActivityMine mine = openMine();
        mine.findViewById(R.id.llCoinCount).performClick();
        idle();
        // openMine without logging in: tapping the coin count goes to password login instead of
        // buying.
        assertTrue(nextStartedIs(mine, ActivityLoginByPassword.class));
    }

    @Test
    public void vipCenterShowsPlansAndRefusesWhatIsNotPaid() {
        ActivityMine mine = openMineLoggedIn();
        mine.findViewById(R.id.tvVip).performClick();
        // The VIP centre opens only after the prices arrive, so the wait is on the started
        // activity and the six prices are read from GlobalManager.
        waitUntil(() -> nextStartedIs(mine, ActivityMyVipCenter.class));
        assertEquals(6, GlobalManager.getInstance().getVipPrices().size());
        ActivityMyVipCenter vip = open(mine, ActivityMyVipCenter.class);
        ListView moneyPlans = (ListView) vip.findViewById(R.id.listView);
        assertEquals("你还没开通特权会员", textOfView(header(moneyPlans, 0), R.id.tvPrompt));
        assertTrue(rows(moneyPlans).toString(), rows(moneyPlans).get(0).contains("1个月特权会员"));
        assertTrue(rows(moneyPlans).get(0).contains("12元"));

        // with coins: 1 month for 300 阅币; the server refuses (120 coins), the user stays no VIP
        vip.findViewById(R.id.tvBuyUseCoin).performClick();
        ListView coinPlans = (ListView) dialog().findViewById(R.id.listView);
        // Row texts hold line breaks; removing them gives the two coin plans as price|name.
        assertEquals("[300阅币|1个月特权会员, 80阅币|7天特权会员]", rows(coinPlans).toString().replace("\n", ""));
        row(coinPlans, 0).findViewById(R.id.btnPrice).performClick();
        clickDialog(R.id.buttonOne);
        waitUntil(() -> dialogText().contains("阅币余额不足，请先充值"));
        String body = lastRequestBody("/BestNovel/v3/buyVip.php");
        // The buy request for the first coin plan sends one month, zero days and the user's
        // openId.
        assertTrue(body, body.contains("month=1&day=0&openId=open10001"));
        assertFalse(AccountManager.getInstance().getUserInfo().isVip());

        // with money: WeChat pay needs the WeChat app
        clickDialog(R.id.buttonOne);
        clickText(row(moneyPlans, 0), "1个月特权会员");
        assertWeChatPayStopsAtNotInstalled(dialog());
        assertFalse(AccountManager.getInstance().getUserInfo().isVip());
    }

    /** 我的 → 粉丝 → 东篱's page → 赠送会员: the money plans offered for that fan. */
    private ListView sendVipPlans() {
        ActivityMine mine = openMineLoggedIn();
        ActivityMyFanPlayerList fans = tap(mine, R.id.llFanCount, ActivityMyFanPlayerList.class);
        ListView list = (ListView) fans.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 2);
        row(list, 0).findViewById(R.id.ivHeader).performClick();
        waitUntil(() -> nextStartedIs(fans, ActivityPlayerHomePage.class));
        ActivityPlayerHomePage player = open(fans, ActivityPlayerHomePage.class);
        player.findViewById(R.id.btnSendVip).performClick();
        waitUntil(() -> nextStartedIs(player, ActivitySendVip.class));
        ActivitySendVip send = open(player, ActivitySendVip.class);
        // The send screen names the fan from the first row of the fan list.
        assertEquals("送给: 东篱", textOf(send, R.id.tvNickName));
        return (ListView) send.findViewById(R.id.listView);
    }

    @Test
    public void giveVipToAFan() {
        ListView plans = sendVipPlans();
        // The send screen offers two money plans; index 1 is the 3-month plan.
        assertEquals(2, rows(plans).size());
        clickText(row(plans, 1), "3个月特权会员");
        assertWeChatPayStopsAtNotInstalled(dialog());
    }

    @Test
    public void qqWalletOrdersTheChosenPlanAndEndsUnpaid() {
        ListView plans = sendVipPlans();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package with the QQ name makes the QQ row go on to an order instead of
        // stopping.
        shadowOf(app.getPackageManager()).installPackage(qq);
        clickText(row(plans, 1), "3个月特权会员");
        dialog().findViewById(R.id.rlQqPay).performClick();
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        String order = lastRequestBody("/BestNovel/qqpayUnifiedOrder.php");
        // The order for the 3-month plan sends money=3000, the user id and type=1.
        assertTrue(order, order.contains("&money=3000&") && order.contains("&userId=10003&type=1"));

        // the server refuses the order: the progress closes and nothing reaches the wallet
        server.setFailed("/BestNovel/qqpayUnifiedOrder.php", "下单失败");
        // Clears earlier toasts so the count below sees only what follows the refused order.
        ShadowToast.reset();
        clickText(row(plans, 1), "3个月特权会员");
        dialog().findViewById(R.id.rlQqPay).performClick();
        // Two orders in total, and the progress dialog no longer showing, mark the end of the
        // second attempt.
        waitUntil(() -> server.getRequests("/BestNovel/qqpayUnifiedOrder.php").size() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        // A refused order shows no toast, not even 支付失败.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void dailyCheckIn() {
        ActivityMine mine = openMineLoggedIn();
        ActivityCheckIn checkIn = tap(mine, R.id.tvCheckIn, ActivityCheckIn.class);
        waitUntil(() -> textOf(checkIn, R.id.tvDays).startsWith("已连续签到"));
        // Before checking in: 3 days, 30 coins collected, 120 held.
        assertEquals("已连续签到: 3 天\n共领取阅币: 30\n我的当前阅币: 120", textOf(checkIn, R.id.tvDays));
        ListView books = (ListView) checkIn.findViewById(R.id.listView);
        assertTrue(rows(books).get(0).contains("山海行记"));
        checkIn.findViewById(R.id.btnCheckIn).performClick();
        waitUntil(() -> textOf(checkIn, R.id.tvDays).contains("4 天"));
        // One check-in adds a day and 10 coins: 3 to 4 days, 30 to 40 collected, 120 to 130 held.
        assertEquals("已连续签到: 4 天\n共领取阅币: 40\n我的当前阅币: 130", textOf(checkIn, R.id.tvDays));
        // The button hides once checked in, and exactly one checkIn request was sent.
        assertFalse(shown(checkIn.findViewById(R.id.btnCheckIn)));
        assertEquals(130.0, AccountManager.getInstance().getUserInfo().getCoin(), 0);
        assertEquals(1, server.getRequests("/BestNovel/v3/checkIn.php").size());
    }

    @Test
    public void checkInRefusalOffersTheVideoReward() {
        ActivityCheckIn checkIn = tap(openMineLoggedIn(), R.id.tvCheckIn, ActivityCheckIn.class);
        waitUntil(() -> shown(checkIn.findViewById(R.id.btnCheckIn)));
        // The check-in is refused with a message, and the dialog then offers the video reward.
        server.setFailed("/BestNovel/v3/checkIn.php", "今天已经签到过了");
        checkIn.findViewById(R.id.btnCheckIn).performClick();
        waitUntil(() -> dialogText().contains("今天已经签到过了"));
        assertTrue(dialogText().contains("看视频领阅币"));
        clickDialog(R.id.buttonOne);
        assertTrue(nextStartedIs(checkIn, ActivityVideoReward.class));
        // Starting the video reward does not change the 120 coins.
        assertEquals(120.0, AccountManager.getInstance().getUserInfo().getCoin(), 0);
    }

    @Test
    public void checkInAsksAnAccountWithoutAPhoneToBindOne() {
        // the server marks this account as needing a phone (nBPhone 1)
        server.setReply("/Novel/v3/loginByYtNumber.php", "{\"status\":\"SUCCESS\",\"value\":{\"id\":10001,"
                + "\"nickName\":\"测试作者\",\"openId\":\"open10001\",\"coin\":120,\"nBPhone\":1},"
                + "\"pmsg\":0,\"smsg\":0,\"nmsg\":0,\"encoding\":\"none\"}");
        ActivityCheckIn checkIn = tap(openMineLoggedIn(), R.id.tvCheckIn, ActivityCheckIn.class);
        waitUntil(() -> shown(checkIn.findViewById(R.id.btnCheckIn)));
        checkIn.findViewById(R.id.btnCheckIn).performClick();
        assertTrue(nextStartedIs(checkIn, ActivityBindPhone.class));
        // The phone check runs before the check-in request, so none is sent.
        assertEquals(0, server.getRequests("/BestNovel/v3/checkIn.php").size());
    }

    @Test
    public void earnCoinsByInstallingAnApp() {
        // Dates the install a week back; app rewards are shown only then, while the install-day
        // test below finds llApp hidden.
        installedLastWeek();
        ActivityMine mine = openMineLoggedIn();
        ActivityCheckIn checkIn = tap(mine, R.id.tvCheckIn, ActivityCheckIn.class);
        ActivityEarnCoin earn = tap(checkIn, R.id.btnWWGame, ActivityEarnCoin.class);
        assertTrue(shown(earn.findViewById(R.id.llApp)));
        ActivityAppReward reward = tap(earn, R.id.llApp, ActivityAppReward.class);
        ListView list = (ListView) reward.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("听书神器"));

        // not installed yet: nothing to claim
        row(list, 0).findViewById(R.id.btnGetCoin).performClick();
        idle();
        // Claiming an app that is not installed sends no reward request.
        assertEquals(0, server.getRequests("/BestNovel/v3/addAppRewardHistory.php").size());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.wyfc.itingtxt2";
        // With the package installed, the same button claims the reward.
        shadowOf(app.getPackageManager()).installPackage(installed);
        row(list, 0).findViewById(R.id.btnGetCoin).performClick();
        waitUntil(() -> dialogText().contains("领取成功，20阅币已到账"));
        String body = lastRequestBody("/BestNovel/v3/addAppRewardHistory.php");
        // The reward body is JSON with app id 7 and the user's openId.
        assertTrue(body, body.contains("\"appId\":7") && body.contains("\"openId\":\"open10001\""));
        assertTrue(rows(list).get(0).contains("已领取"));
    }

    @Test
    public void earnCoinsHidesAppRewardsOnTheInstallDay() {
        ActivityCheckIn checkIn = tap(openMineLoggedIn(), R.id.tvCheckIn, ActivityCheckIn.class);
        ActivityEarnCoin earn = tap(checkIn, R.id.btnWWGame, ActivityEarnCoin.class);
        // On the install day the app row is hidden while the invite row still shows.
        assertFalse(shown(earn.findViewById(R.id.llApp)));
        assertTrue(shown(earn.findViewById(R.id.llInvite)));
        tap(earn, R.id.llCheckIn, ActivityCheckIn.class);
    }

    @Test
    public void inviteUsersShowsMyCodeAndBindsAnInviter() {
        ActivityCheckIn checkIn = tap(openMineLoggedIn(), R.id.tvCheckIn, ActivityCheckIn.class);
        ActivityInviteUser invite = tap(checkIn, R.id.btnInvite, ActivityInviteUser.class);
        // The invite screen loads the user's own code, YT8K2Q.
        waitUntil(() -> text(invite).contains("我的邀请码: YT8K2Q"));

        // sharing must keep the code in the text
        invite.findViewById(R.id.btnShare).performClick();
        Dialog share = dialog();
        ((EditText) share.findViewById(R.id.etContent)).setText("快来一起读书写书");
        share.findViewById(R.id.btnComment).performClick();
        idle();
        // The share text lacks YT8K2Q, so the share is refused with a toast.
        assertEquals("内容中没有发现你的邀请码,请仔细检查一下哦", ShadowToast.getTextOfLatestToast());
        // The share dialog is dismissed by hand, as refusing it leaves it open.
        share.dismiss();

        // 绑定介绍人: check the code (mode 1), confirm the owner, bind (mode 0)
        invite.findViewById(R.id.tvBind).performClick();
        waitUntil(() -> text(invite).contains("绑定截止时间: 2025-12-08 10:20"));
        type(invite, R.id.etBindCode, "DL2");
        invite.findViewById(R.id.btnBind).performClick();
        // DL2 has three characters, one fewer than the minimum, so no request is sent.
        assertTrue(dialogText().contains("邀请码至少4位"));
        clickDialog(R.id.buttonOne);
        type(invite, R.id.etBindCode, "DL2024");
        invite.findViewById(R.id.btnBind).performClick();
        // The first bind request, retName 1, only returns the owner's name for confirmation.
        waitUntil(() -> dialogText().contains("你填写的邀请码属于 东篱 ,你确定TA是你的介绍人吗?"));
        // The success reply is set before confirming, so the second bind call returns it.
        server.setReply("/BestNovel/v3/bindInviteCodeV1.php",
                "{\"status\":\"SUCCESS\",\"value\":\"绑定成功，你和东篱各得100阅币\",\"encoding\":\"none\"}");
        clickDialog(R.id.buttonOne);
        waitUntil(() -> dialogText().contains("绑定成功，你和东篱各得100阅币"));
        assertEquals("已绑定", textOf(invite, R.id.tvStatus));
        // Requests are read in order: index 0 is the name check, index 1 the bind.
        String check = server.getRequests("/BestNovel/v3/bindInviteCodeV1.php").get(0).body;
        String bind = server.getRequests("/BestNovel/v3/bindInviteCodeV1.php").get(1).body;
        assertTrue(check, check.contains("\"code\":\"DL2024\",\"retName\":1"));
        assertTrue(bind, bind.contains("\"code\":\"DL2024\",\"retName\":0"));
    }

    @Test
    public void likeTicketsClaimExchangeAndVoteForABook() {
        ActivityMine mine = openMineLoggedIn();
        ActivityMyRecommendTicket tickets = tap(mine, R.id.tvGetRecommendTicket, ActivityMyRecommendTicket.class);
        // Tickets go 2 to 3 by claiming, then 3 to 4 by exchange.
        assertTrue(text(tickets).contains("我的点赞票: 2 张"));
        tickets.findViewById(R.id.btnGet).performClick();
        waitUntil(() -> dialogText().contains("领取成功"));
        assertTrue(text(tickets).contains("我的点赞票: 3 张"));
        clickDialog(R.id.buttonOne);

        tickets.findViewById(R.id.btnExchange).performClick();
        assertTrue(dialogText().contains("兑换1张点赞票需要10阅币"));
        clickDialog(R.id.buttonOne);
        waitUntil(() -> dialogText().contains("兑换成功"));
        assertTrue(text(tickets).contains("我的点赞票: 4 张"));
        // The exchange costs 10 coins: 120 to 110.
        assertEquals(110.0, AccountManager.getInstance().getUserInfo().getCoin(), 0);
        clickDialog(R.id.buttonOne);

        // a recommended book → its vote list → 投 票
        ListView books = (ListView) tickets.findViewById(R.id.listView);
        waitUntil(() -> rows(books).size() == 1);
        clickText(row(books, 0), "山海行记");
        YtActivityBookDetail detail = open(tickets, YtActivityBookDetail.class);
        YtActivityBookRecommendTicketList votes = tap(detail, R.id.btnTicket, YtActivityBookRecommendTicketList.class);
        ListView list = (ListView) votes.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("东篱"));
        votes.findViewById(R.id.btnRight).performClick();
        assertTrue(dialogText().contains("你确定要给本书投点赞票吗?"));
        clickDialog(R.id.buttonOne);
        // Waits for 投票成功 among all toasts shown, not only the latest.
        waitUntil(() -> ShadowToast.showedToast("投票成功"));
        assertEquals("1001", server.getRequests("/BestNovel/v3/sendRecommendTicket.php").get(0).params.get("bookId"));
        // After the vote, the account's ticket count reads 1.
        assertEquals(1, AccountManager.getInstance().getUserInfo().getRecommendTicket());
    }

    @Test
    public void payoutHistory() {
        ActivityBindedHomePage home = tap(openMineLoggedIn(), R.id.tvMyInfo, ActivityBindedHomePage.class);
        ActivityPayHistoryList pays = tap(home, R.id.llPayHistory, ActivityPayHistoryList.class);
        ListView list = (ListView) pays.findViewById(R.id.listView);
        waitUntil(() -> rows(list).size() == 2);
        // The payout list's first row begins with the November 2025 fee of 356.00 yuan.
        assertTrue(rows(list).get(0).startsWith("稿费打款 356.00元（2025年11月）"));
        // The payout history is asked for with the user's openId.
        assertEquals("open10001", server.getRequests("/Novel/v3/getPayHistoryList.php").get(0).params.get("openId"));
    }
}
