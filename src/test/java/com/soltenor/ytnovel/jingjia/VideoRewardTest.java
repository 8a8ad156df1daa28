/*
 * Tests of the video-reward page, reached through the Mine tab, then check-in, then the video
 * button. openVideoReward logs in on the way there. The stub server supplies no ad fill, so the
 * tests check which requests are sent and which are not: the reward check, the VIDEO auction log,
 * the history page, and no reward claim. They also check that a guest is sent to log in and that
 * the server's refusal stops the flow before any ad is asked for.
 */
package com.soltenor.ytnovel.jingjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCheckIn;
import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.activity.ActivityMine1;
import com.soltenor.ytnovel.activity.ActivityVideoReward;
import com.soltenor.ytnovel.activity.ActivityVideoRewardHistory;

import org.junit.Test;

import java.util.Arrays;

import stubserver.StubServer;

public class VideoRewardTest extends AdSteps {

    /** 个人 → 签到 → 看视频领阅币, as a logged-in user. */
    private ActivityVideoReward openVideoReward() {
        start();
        login();
        ActivityMine1 mine = (ActivityMine1) showTab(3);
        mine.findViewById(R.id.tvCheckIn).performClick();
        ActivityCheckIn checkIn = next(mine, ActivityCheckIn.class);
        checkIn.findViewById(R.id.btnVideo).performClick();
        // next asserts that checkIn started an ActivityVideoReward and returns that activity.
        return next(checkIn, ActivityVideoReward.class);
    }

    private static String prompt(ActivityVideoReward page) {
        return ((TextView) page.findViewById(R.id.tvPrompt)).getText().toString();
    }

    @Test
    public void videoWithoutFillEndsUnrewarded() {
        ActivityVideoReward page = openVideoReward();
        assertTrue(text(page).contains("同一个手机每天最多20次领取机会。"));
        page.findViewById(R.id.btnViewVideo).performClick();
        // The failure dialog appears only after the asynchronous ad load gives up, so the test
        // polls for its message.
        waitUntil(() -> "没有获取到广告，请稍候再试".equals(dialogMessage()));

        // After the failure the prompt still holds the loading text; only the dialog reports the
        // failure.
        assertEquals("正在加载广告", prompt(page));
        StubServer.Request check = server.getRequests("/BestNovel/v3/checkVideoRewardV1.php").get(0);
        assertEquals("open10001", check.params.get("openId"));
        assertEquals("ytnovel", check.params.get("app"));
        // anyMatch finds the VIDEO auction by its type instead of by position in the log list.
        waitUntil(() -> auctionLogs().stream().anyMatch(r -> "VIDEO".equals(r.params.get("adType"))));
        // With no ad watched, no reward claim is ever sent.
        assertEquals(0, server.getRequests("/BestNovel/v3/videoReward.php").size());
    }

    @Test
    public void seeVideoRewardHistory() {
        ActivityVideoReward page = openVideoReward();
        page.findViewById(R.id.btnHistory).performClick();
        ActivityVideoRewardHistory history = next(page, ActivityVideoRewardHistory.class);
        ListView list = history.findViewById(R.id.listView);
        // The test waits until at least three rows exist, because the assertions below read the
        // child views at indexes 0 and 2.
        waitUntil(() -> list.getAdapter().getCount() >= 3);

        assertEquals("领取时间: 2026-12-15 20:31:07\n领取阅币数量: 10\n领取后帐户总阅币: 158.5",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("领取后帐户总阅币: 138", ((TextView) list.getChildAt(2).findViewById(R.id.tvTitle)).getText()
                .toString().split("\n")[2]);
        StubServer.Request request = server.getRequests("/BestNovel/v3/getVideoRewardHistory.php").get(0);
        // The history is asked for as page 0 with 20 entries per page for the logged-in user's
        // openId.
        assertEquals(Arrays.asList("0", "20", "open10001"),
                Arrays.asList(request.params.get("page"), request.params.get("size"), request.params.get("openId")));
    }

    @Test
    public void videoRewardRules() {
        // a guest is sent to log in first
        start();
        ActivityMine1 mine = (ActivityMine1) showTab(3);
        mine.findViewById(R.id.tvCheckIn).performClick();
        // A guest tapping check-in gets the password login page instead of check-in.
        next(mine, ActivityLoginByPassword.class);

        // the server's refusal is shown, and no video is asked for
        login();
        // The failure is set before the tap, so the reward check comes back with this message.
        server.setFailed("/BestNovel/v3/checkVideoRewardV1.php", "今天的观看次数已用完，明天再来吧");
        mine.findViewById(R.id.tvCheckIn).performClick();
        ActivityCheckIn checkIn = next(mine, ActivityCheckIn.class);
        checkIn.findViewById(R.id.btnVideo).performClick();
        ActivityVideoReward page = next(checkIn, ActivityVideoReward.class);
        page.findViewById(R.id.btnViewVideo).performClick();
        waitUntil(() -> "今天的观看次数已用完，明天再来吧".equals(dialogMessage()));
        assertEquals("今天的观看次数已用完，明天再来吧", prompt(page));
        // No auction log means the refusal stopped the flow before any ad request.
        assertEquals(0, auctionLogs().size());
    }
}
