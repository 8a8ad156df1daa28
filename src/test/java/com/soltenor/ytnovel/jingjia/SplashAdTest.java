/*
 * Robolectric tests of the splash ad, driven through the AdSteps helpers, that judge whether a
 * splash was tried by counting the auction logs the stub server receives, where adType "KP" marks
 * a splash auction. Every test that expects an auction calls laterDay() first, and the install-day
 * test leaves it out and expects none. awayFor simulates a trip to the background by moving
 * MyApp's lastEnterBackgroundTime back, because the clock is not moved. The warm-start test
 * combines that with the lastKpShowTime preference to check both gates that decide whether a
 * splash returns.
 */
package com.soltenor.ytnovel.jingjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soltenor.ytnovel.activity.ActivityKpAd;
import com.soltenor.ytnovel.activity.ActivityMainTab;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.PreferencesUtil;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

public class SplashAdTest extends AdSteps {

    @Test
    public void coldStartSplashWithoutFillMovesOnToTheTabs() {
        laterDay();
        ActivityMainTab tabs = start();
        assertTrue(text(tabs), text(tabs).contains("首页|分类|社区|书架|我的"));
        // The auction log is posted asynchronously, so the test polls until exactly one entry has
        // arrived before reading it.
        waitUntil(() -> auctionLogs().size() == 1);
        assertEquals("KP", auctionLogs().get(0).params.get("adType"));
    }

    /**
     * Home pressed: the system stops the main tabs (and the tab they embed); the app comes back
     * after the given time away (the clock can't be moved, so the time it left is moved back).
     */
    private void awayFor(int seconds) throws Exception {
        main.pause().stop();
        Field left = MyApp.class.getDeclaredField("lastEnterBackgroundTime");
        left.setAccessible(true);
        // The multiplication is done in long to avoid int overflow; for example, 61 seconds moves
        // the stored time back by 61000 ms.
        left.setLong(app, left.getLong(app) - seconds * 1000L);
        // Restarting and then resuming runs the app's return-to-foreground path, which compares
        // the current time with the moved-back leave time.
        main.restart().resume();
        idle();
    }

    @Test
    public void warmStartSplashWithoutFillReturnsToTheApp() throws Exception {
        laterDay();
        ActivityMainTab tabs = start();
        waitUntil(() -> auctionLogs().size() == 1);

        awayFor(30); // less than a minute: no splash
        // Thirty seconds is under the one-minute threshold, so the tabs start nothing.
        assertNull(shadowOf((Activity) tabs).getNextStartedActivity());
        // a minute away, but a splash showed 5 minutes ago (KpAd stores when it shows one)
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.putLong("lastKpShowTime", System.currentTimeMillis() - 5 * 60 * 1000);
        // Sixty-one seconds passes the away threshold, but the splash shown five minutes ago still
        // blocks a new one.
        awayFor(61);
        assertNull(shadowOf((Activity) tabs).getNextStartedActivity());

        prefs.putLong("lastKpShowTime", System.currentTimeMillis() - 11 * 60 * 1000);
        awayFor(61);
        // With the last splash eleven minutes back, both gates pass and the tabs start the splash
        // activity.
        ActivityKpAd splash = next(tabs, ActivityKpAd.class);
        waitUntil(splash::isFinishing);
        // The warm-start splash adds a second auction log, at index 1, after the cold-start one.
        assertEquals(2, auctionLogs().size());
        assertEquals("KP", auctionLogs().get(1).params.get("adType"));
        assertTrue(!tabs.isFinishing());
    }

    @Test
    public void splashAuctionIsLoggedOnTheServer() {
        laterDay();
        onlineConfig("{\"bdKp\":\"1\"}"); // Baidu's splash tiers bid as well
        start();
        waitUntil(() -> auctionLogs().size() == 1);
        StubServer.Request log = auctionLogs().get(0);
        Map<String, String> p = log.params;
        assertEquals("KP", p.get("adType"));
        assertEquals("-2", p.get("winAdUnion")); // nothing to show
        assertEquals("0", p.get("fPrice"));
        assertEquals("0", p.get("sPrice"));
        assertEquals("[]", p.get("log"));
    }

    @Test
    public void noSplashOnTheInstallDay() {
        start();
        // A missing log can't be waited for, so the coin-count request serves as the sign that
        // startup has run far enough.
        waitUntil(() -> server.getRequests("/BestNovel/v3/getCoinCountV1.php").size() > 0);
        assertEquals(0, auctionLogs().size());
    }

    @Test
    public void noSplashWhileTheStoreReviews() {
        laterDay();
        // The stored value and the server reply both say 1, so neither the cached status nor the
        // fresh status lets the splash run.
        PreferencesUtil.getInstance(app).putInt("appStatus", 1);
        server.setReply("/BestNovel/getAppStatus.php", "{\"status\":\"SUCCESS\",\"value\":1,\"encoding\":\"none\"}");
        start();
        waitUntil(() -> server.getRequests("/BestNovel/v3/getCoinCountV1.php").size() > 0);
        assertEquals(0, auctionLogs().size());
    }
}
