/*
 * Downloads APK files through the system DownloadManager and starts installing each one when its
 * download completes. startDownloadApk queues a request into ConstantsUtil.APK_DIR, records the
 * ModelApp under the returned download id and adds its URL to a set, so the same URL cannot be
 * queued twice at once. Each instance registers its own receiver in the constructor; on a
 * completion broadcast it looks up the id, hands the file to BusinessUtil.installApp and drops
 * both records.
 */
package com.soltenor.ytnovel.downloadapps;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelApp;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DownloadApkManager {


    public static final String APP = "app";

    /**
     * URLs currently downloading; an entry is removed only when its completion broadcast arrives.
     */
    private Set<String> downloadUrls = new HashSet<>();
    /**
     * Maps DownloadManager ids to the app being downloaded so the receiver can find the saved
     * local path.
     */
    private HashMap<Long, ModelApp> downloadArray = new HashMap<>();
    private DownloadBroadcastReceiver downloadReceiver = new DownloadBroadcastReceiver();

    public DownloadApkManager() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        MyApp.mInstance.registerReceiver(downloadReceiver, intentFilter);
    }

    public static DownloadApkManager getInstance() {
        if (instance == null) {
            synchronized (DownloadApkManager.class) {
                if (instance == null) {
                    instance = new DownloadApkManager();
                }
            }
        }
        return instance;
    }

    public static DownloadApkManager instance;

    public boolean startDownloadApk(ModelApp ma) {
        boolean isStarted = false;
        // A null or empty URL returns false without queuing anything.
        if (ma.getDownloadUrl() != null && ma.getDownloadUrl().length() != 0) {
            if (downloadUrls.contains(ma.getDownloadUrl())) {
                MethodsUtil.showToast("正在下载中,请稍候");
                return false;
            }
            DownloadManager downloadManager = (DownloadManager)MyApp.mInstance.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(ma.getDownloadUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String dirPath = ConstantsUtil.APK_DIR;
            File aFile = new File(dirPath);
            aFile.mkdirs();
            String filepath = dirPath + ma.getName() + ".apk";
            File apkFile = new File(filepath);
            // The file name comes from ma.getName(); the canonical-path check rejects names
            // containing "../" that would resolve outside the APK directory.
            if (!isInsideDir(aFile, apkFile)) {
                return false;
            }
            if (apkFile.exists()) {
                apkFile.delete();
            }
            ma.setLocalPath(filepath);
            request.setDestinationUri(Uri.fromFile(apkFile));
            isStarted = true;
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long downloadId = downloadManager.enqueue(request);
            downloadArray.put(downloadId, ma);
            downloadUrls.add(ma.getDownloadUrl());
            MethodsUtil.showToast("已加入下载");
        }
        return isStarted;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator makes a sibling such as "apk2/x.apk" fail the prefix test for
            // "apk/"; an IOException while resolving either path counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the broadcast carries no id; any id not recorded in downloadArray is
            // ignored.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            ModelApp ma = downloadArray.get(downloadApkId);
            if (ma == null) {
                return;
            }
            String filePath = ma.getLocalPath();
            if (new File(filePath).exists()) {
                // The top activity is preferred as the context for the install; the receiver's
                // context is used when there is none or it is finishing.
                ActivityFrame mActivity = BusinessUtil.getTopActivity();
                if (mActivity != null && !mActivity.isFinishing())
                    BusinessUtil.installApp(mActivity, filePath);
                else
                    BusinessUtil.installApp(context, filePath);
            }
            // Records are cleared even when the file is missing, so the same URL can be downloaded
            // again.
            downloadArray.remove(downloadApkId);
            downloadUrls.remove(ma.getDownloadUrl());
        }

    }

    public String getPackageName(Context context, ModelApp ma) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the package name from the downloaded archive at the local path; any failure,
            // including a null result, falls through to the empty-string return.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(ma.getLocalPath(), PackageManager.GET_ACTIVITIES);
            return packageInfo.packageName;
        } catch (Exception e) {
        }
        return "";
    }

}
