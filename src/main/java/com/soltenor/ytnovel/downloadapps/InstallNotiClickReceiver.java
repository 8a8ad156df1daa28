/*
 * Opens the system package installer for the APK whose ModelApp arrives as a serializable extra
 * under APP, using its stored local path.
 */
package com.soltenor.ytnovel.downloadapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.soltenor.ytnovel.model.ModelApp;

import java.io.File;

public class InstallNotiClickReceiver extends BroadcastReceiver {
    public static final String APP = "app";

    @Override
    public void onReceive(Context context, Intent intent) {
        ModelApp ma = (ModelApp) intent.getSerializableExtra(APP);
        String filePath = ma.getLocalPath();
        Uri uri;
        // From Android N (API 24) a FileProvider content URI under this package's ".fileprovider"
        // authority is built, since file URIs cannot be handed to other apps there; older versions
        // use the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because a receiver's context is not an activity; the read grant
            // lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(install);
        } catch (Exception e) {
            Log.e("InstallNotiClickReceiver", "Unable to start installer", e);
        }
    }
}
