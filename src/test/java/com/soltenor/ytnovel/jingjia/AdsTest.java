/*
 * Robolectric tests check that ad slots stay empty while the app keeps working: a search list with
 * every feed-ad network switched on, a check-in whose interstitial finds no fill, and the book
 * reader. Each test begins with laterDay and start from AdSteps, in one case fetching an online
 * config first. It then walks screens by tapping shown text and asserts that the ad containers
 * hold no children.
 */
package com.soltenor.ytnovel.jingjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCheckIn;
import com.soltenor.ytnovel.activity.ActivityMine;
import com.soltenor.ytnovel.activity.ActivityOnlineBookReader;
import com.soltenor.ytnovel.activity.ActivitySearchMain;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.activity.YtActivityBookStore;

import org.junit.Test;

import java.time.Duration;

public class AdsTest extends AdSteps {

    /** Every feed-ad network switched on by the online config. */
    private static final String FEED_ADS_ON = "{\"gdtFlow\":\"1\",\"bdFlow\":\"1\",\"ttFlow\":\"1\","
            + "\"gdtFlowReader\":\"1\",\"bdFlowReader\":\"1\",\"ttFlowReader\":\"1\"}";

    @Test
    public void listsShowWithoutFeedAdSlots() {
        laterDay();
        // The config is fetched before start, so the main tabs read it when they open.
        onlineConfig(FEED_ADS_ON);
        start();
        // the main tabs preload one feed ad of each kind (after 0.5 s and 3 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        YtActivityBookStore store = (YtActivityBookStore) main.get().getCurrentActivity();
        store.findViewById(R.id.ivSearch).performClick();
        ActivitySearchMain search = next(store, ActivitySearchMain.class);
        // Waiting for a search result first means an empty ad slot is not just a screen that has
        // not loaded yet.
        waitUntil(() -> find(search, "山海") != null);
        ViewGroup slot = search.findViewById(R.id.llAd);
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void interstitialWithoutFillLeavesTheScreen() {
        laterDay();
        start();
        login();
        ActivityMine mine = (ActivityMine) showTab(4);
        mine.findViewById(R.id.tvCheckIn).performClick();
        ActivityCheckIn checkIn = next(mine, ActivityCheckIn.class);
        waitUntil(() -> server.getRequests("/BestNovel/v3/getCheckInStatus.php").size() > 0);
        idle();
        checkIn.findViewById(R.id.btnCheckIn).performClick();
        TextView days = checkIn.findViewById(R.id.tvDays);
        // The day count changing marks the check-in reply as handled before the interstitial is
        // checked.
        waitUntil(() -> days.getText().toString().startsWith("已连续签到: 4 天"));

        // the interstitial tried after checking in found nothing: no show, so no 5-minute pause
        idle();
        assertFalse(checkIn.isFinishing());
        // A last-show time of zero means the ad manager never recorded a show, so no pause between
        // ads began.
        assertEquals(0, CpKpAdManager.getInstance().getLastShowAdTime());
    }

    @Test
    public void readerShowsChaptersWithoutInChapterAds() {
        laterDay();
        start();
        YtActivityBookStore store = (YtActivityBookStore) main.get().getCurrentActivity();
        waitUntil(() -> find(store, "山海行记") != null);
        click(store, "山海行记");
        YtActivityBookDetail detail = next(store, YtActivityBookDetail.class);
        waitUntil(() -> find(detail, "开始阅读") != null);
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        TextView content = reader.findViewById(R.id.tvContent);
        waitUntil(() -> content.getText().toString().startsWith("第一章"));

        // The bottom ad container exists in the reader's layout but stays empty while the chapter
        // text is shown.
        ViewGroup bottomAd = reader.findViewById(R.id.llBottomAd);
        assertNotNull(bottomAd);
        assertEquals(0, bottomAd.getChildCount());
        assertTrue(content.getText().length() > 0);
    }
}
