/*
 * Stands in for the afinal library class net.tsz.afinal.http.HttpHandler (working replacement):
 * one running FinalHttp download. It fetches the URL over HTTP into the target file in the background
 * and reports to its AjaxCallBack; stop() ends it without onSuccess.
 */
package net.tsz.afinal.http;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler extends AsyncTask<Object, Long, Object> {
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String url;
    private final String target;
    private final boolean isResume;
    private final AjaxCallBack<File> callBack;
    private volatile boolean stopped;
    private int errorNo;

    public HttpHandler(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        this.url = url;
        this.target = target;
        this.isResume = isResume;
        this.callBack = callBack;
    }

    /**
     * Ends the download; no more callbacks follow.
     */
    public void stop() {
        stopped = true;
        cancel(true);
    }

    @Override
    protected Object doInBackground(Object... params) {
        HttpURLConnection conn = null;
        try {
            File file = new File(target);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long done = isResume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                errorNo = code;
                return new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sent the whole file, so it is written from the start.
                done = 0;
            }
            long length = conn.getContentLengthLong();
            long count = length < 0 ? -1 : done + length;
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopped) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        publishProgress(count, done);
                    }
                }
            }
            publishProgress(count, done);
            return file;
        } catch (Exception e) {
            return e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (!stopped) {
            callBack.onLoading(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (stopped) {
            return;
        }
        if (result instanceof File) {
            callBack.onSuccess((File) result);
        } else if (result instanceof Throwable) {
            Throwable t = (Throwable) result;
            callBack.onFailure(t, errorNo, t.getMessage());
        }
    }
}
