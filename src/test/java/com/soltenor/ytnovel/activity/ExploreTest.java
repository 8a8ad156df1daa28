package com.soltenor.ytnovel.activity;

import android.app.Activity;
import org.junit.Test;

public class ExploreTest extends StoreSteps {
    static void tree(android.view.View v, String ind) {
        String extra = v instanceof android.widget.AdapterView ? " adapter=" + (((android.widget.AdapterView<?>) v).getAdapter() == null ? "null" : ((android.widget.AdapterView<?>) v).getAdapter().getCount()) : "";
        if (v instanceof android.widget.TextView) extra += " '" + ((android.widget.TextView) v).getText() + "'";
        System.out.println("TREE" + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + extra);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tree(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void chapterComments() {
        YtActivityBookDetail detail = openDetail();
        click(detail, "开始阅读");
        ActivityOnlineBookReader r0 = next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> text(r0).contains("第一章 小镇少年"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        r0.onBackPressed();
        login();
        click(detail, "开始阅读");
        ActivityOnlineBookReader reader = next(detail, ActivityOnlineBookReader.class);
        waitUntil(() -> text(reader).contains("第一章 小镇少年"));
        tapPage(reader, 0.5);
        click(reader, "书 评");
        ActivityChapterComments comments = next(reader, ActivityChapterComments.class);
        long end = System.currentTimeMillis() + 2000; waitUntil(() -> System.currentTimeMillis() > end);
        tree(comments.getWindow().getDecorView(), " ");
    }
}
