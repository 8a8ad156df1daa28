/*
 * Stands in for the afinal library class net.tsz.afinal.FinalHttp (working replacement): only the file
 * download the app calls, done over HttpURLConnection.
 */
package net.tsz.afinal;

import android.os.AsyncTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    /**
     * Starts downloading url into the file at target. With isResume, an existing partial file is
     * continued (when the server honours the range).
     *
     * @return the running download, whose stop() ends it
     */
    public HttpHandler download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler handler = new HttpHandler(url, target, isResume, callBack);
        handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return handler;
    }
}
