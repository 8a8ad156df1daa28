/*
 * A Robolectric test follows the in-app update from the About screen. The manual check finds a new
 * version, the update dialog queues a system download, and the app asks for leave to install
 * unknown apps before firing the install intent through its FileProvider. systemDownloads acts as
 * the download service: it fetches the request's URL into its destination and broadcasts
 * completion. The reply for checkAppUpate.php is replaced only after the start's own check was
 * seen, so only the manual check finds the update.
 */
package com.soltenor.ytnovel.jingjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityAbout;
import com.soltenor.ytnovel.activity.ActivityMine1;
import com.soltenor.ytnovel.util.BusinessUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadApkTest extends AdSteps {

    /** The system's download service: fetches the queued request into its destination and announces it. */
    private void systemDownloads(DownloadManager.Request request, long id) throws Exception {
        ShadowDownloadManager.ShadowRequest queued = shadowOf(request);
        // Opens the queued uri with java.net.URL, so the stub server logs the request the test
        // counts afterwards.
        try (InputStream in = new URL(queued.getUri().toString()).openStream()) {
            // REPLACE_EXISTING overwrites any file already at the destination instead of throwing.
            Files.copy(in, new File(queued.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The completion broadcast carries the id under which the shadow holds the request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void downloadAndInstallTheUpdate() throws Exception {
        start();
        // the start's own update check found nothing; the server has a new version now
        waitUntil(() -> server.getRequests("/BestNovel/checkAppUpate.php").size() > 0);
        // An apkSize of 2097152 bytes is 2 × 1024 × 1024, which the dialog shows as 2.00M.
        server.setReply("/BestNovel/checkAppUpate.php", "{\"status\":\"SUCCESS\",\"value\":{\"hasUpate\":true,"
                + "\"versionName\":\"2.0.0\",\"apkUrl\":\"{base}/files/ytnovel-2.0.0.apk\",\"updateLog\":\"书架支持分组\","
                + "\"md5\":\"\",\"apkSize\":2097152,\"packageName\":\"com.soltenor.ytnovel\",\"appstoreEnable\":0},"
                + "\"encoding\":\"none\"}");
        ActivityMine1 mine = (ActivityMine1) showTab(3);
        mine.findViewById(R.id.tvAbout).performClick();
        ActivityAbout about = next(mine, ActivityAbout.class);
        click(about, "检测新版本");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_content) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("最新版本:2.0.0\n新版本大小:2.00M\n\n更新内容\n书架支持分组",
                ((TextView) update.findViewById(R.id.umeng_update_content)).getText().toString());
        update.findViewById(R.id.umeng_update_id_ok).performClick();
        assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The test does not know the queued id, so it scans ids upward from 0 until the one
        // request is found.
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        DownloadManager.Request request = downloads.getRequest(id);
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination file is named after the app_name string plus .apk.
        assertEquals(app.getString(R.string.app_name) + ".apk", apk.getName());
        systemDownloads(request, id);
        assertEquals(1, server.getRequests("/files/ytnovel-2.0.0.apk").size());

        // installing from outside the store needs the user's leave first
        Activity top = BusinessUtil.getTopActivity();
        // The install prompt comes from the top activity, which is still the About screen.
        assertEquals(about, top);
        Intent settings = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Installs are allowed in the package manager before the settings screen reports
        // RESULT_OK, so any check the app makes on return sees the permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(top).receiveResult(settings, Activity.RESULT_OK, null);

        // After the settings result, the next started activity is a view intent with the APK mime
        // type and a content uri from the app's FileProvider.
        Intent install = shadowOf(top).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.soltenor.ytnovel.fileprovider/"));
        // The file handed to the installer holds the bytes the server served at the apk url.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Stand-in APK"));
    }
}
