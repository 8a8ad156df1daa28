package com.soltenor.ytnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.soltenor.ytnovel.AppTestBase;
import com.soltenor.ytnovel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartConsentsAndLandsOnMainTabs() {
        ActivityLoading loading = launch(ActivityLoading.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        privacy.findViewById(R.id.buttonOne).performClick();
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMainTab main = next(loading, ActivityMainTab.class);
        waitUntil(() -> server.getRequests("/BestNovel/v3/getCoinCountV1.php").size() > 0);
        // the install day shows the tool tabs, opened on 写小说
        assertTrue(text(main).contains("写日记|写小说|记账|个人"));
        assertTrue(main.getCurrentActivity() instanceof ActivityWriteNovelMainNew);
    }
}
