/*
 * Downloads one image URL on an AsyncTask worker thread and hands the decoded Bitmap to an
 * ImageLoadListener on the main thread. doInBackground checks the HTTP status, the Content-Type
 * and the size, reads the body into memory with a 10 MiB cap, then decodes it. It records a cap
 * breach in sizeExceeded, which onPostExecute later reads to pick between onLoaded, onTooLarge or
 * no callback at all. The listener is cleared after delivery or cancellation, so each task
 * notifies at most once.
 */
package com.elvazo.ltsdk.core.kat.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.elvazo.ltsdk.core.kat.log.LogUtils;
import com.elvazo.ltsdk.core.kat.net.TLSSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class CacheImageLoader extends AsyncTask<String, Void, Bitmap> {

    // 图片最大字节数
    private static final long MAX_IMAGE_SIZE = 10485760L;

    /**
     * Held weakly so a pending download does not keep the Context alive; a cleared reference skips
     * the download and the callback.
     */
    public final WeakReference<Context> contextRef;
    public ImageLoadListener listener;
    /**
     * Written on the worker thread and read in onPostExecute; reset at the start of each run so a
     * stale flag never triggers onTooLarge.
     */
    public boolean sizeExceeded;

    public CacheImageLoader(Context context, ImageLoadListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }


    @Override
    public final Bitmap doInBackground(String... params) {

        // Every early return below leaves bmp null, and onPostExecute then stays silent unless
        // this flag was set.
        sizeExceeded = false;
        if (params == null || params.length == 0) {
            return null;
        }

        String urlStr = params[0];
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }

        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        Bitmap bmp = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // API 24 及以下使用 TLSSocketFactory
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                // On API level 24 and below, HTTPS connections get their socket factory from
                // TLSSocketFactory; newer levels keep the platform default.
                if (Build.VERSION.SDK_INT <= 24) {
                    httpsConn.setSSLSocketFactory(TLSSocketFactory.a());
                }
            }
            conn.setDoInput(true);
            // Times are in milliseconds: 5 s to connect, 10 s between reads.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.connect();
            int resCode = conn.getResponseCode();

            if (resCode == HttpURLConnection.HTTP_OK) {
                // 验证Content-Type
                String contentType = conn.getContentType();


                // Only the media type before any parameters counts, compared case-insensitively,
                // so "IMAGE/PNG; charset=x" passes, while a missing header or "text/html" is
                // rejected.
                if (TextUtils.isEmpty(contentType) ||
                        !contentType.split(";")[0].trim().toLowerCase(Locale.US).startsWith("image/")) {
                    LogUtils.b(context, 6, 2, 2, "Non-image Content-Type: " + contentType + " for URL: " + urlStr);
                    return null;
                }

                // 验证大小
                long contentLength = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentLength = conn.getContentLengthLong();
                } else {
                    contentLength = conn.getContentLength();
                }
                // A declared length is rejected before any body bytes are read; -1 (header absent)
                // falls through to the capped read.
                if (contentLength > MAX_IMAGE_SIZE) {
                    LogUtils.b(context, 6, 2, 2, "Image too large: " + contentLength + " bytes, max " + MAX_IMAGE_SIZE + " for URL: " + urlStr);
                    sizeExceeded = true;
                    return null;
                }


                inputStream = conn.getInputStream();

                // 先读取到 byte []
                byte[] allData = null;
                // Both branches stream with the same running cap, so a server that sends more than
                // it declared is still stopped. With 8192-byte chunks, a body of exactly 10485760
                // bytes fills 1280 chunks and passes, and one more byte makes the total 10485761,
                // which aborts.
                if (contentLength < 0) {
                    // content-length未知，限制读取大小
                    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    long totalBytesRead = 0;
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        totalBytesRead += len;
                        if (totalBytesRead > MAX_IMAGE_SIZE) {
                            LogUtils.b(context, 6, 2, 2, "Image exceeds max size " + MAX_IMAGE_SIZE + " bytes for URL: " + urlStr);
                            sizeExceeded = true;
                            return null;
                        }
                        dataBuffer.write(buffer, 0, len);
                    }
                    allData = dataBuffer.toByteArray();
                } else {
                    // content-length已知，直接读取
                    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    long totalBytesRead = 0;
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        totalBytesRead += len;
                        if (totalBytesRead > MAX_IMAGE_SIZE) {
                            LogUtils.b(context, 6, 2, 2, "Image exceeds max size " + MAX_IMAGE_SIZE + " bytes for URL: " + urlStr);
                            sizeExceeded = true;
                            return null;
                        }
                        dataBuffer.write(buffer, 0, len);
                    }
                    allData = dataBuffer.toByteArray();
                }

                // 最后生成 Bitmap
                if (allData != null && allData.length > 0) {
                    // decodeByteArray may return null for undecodable data; sizeExceeded stays
                    // false then, so the listener gets no call. A known length of 0 likewise ends
                    // here with neither a bitmap nor the flag.
                    bmp = BitmapFactory.decodeByteArray(allData, 0, allData.length);
                } else if (contentLength < 0) {
                    // 长度未知且未读到数据时，同样按超限处理
                    LogUtils.b(context, 6, 2, 2, "Image exceeds max size " + MAX_IMAGE_SIZE + " bytes for URL: " + urlStr);
                    sizeExceeded = true;
                }
            } else {
                LogUtils.b(context, 6, 2, 2, "HTTP error code: " + resCode + " for URL: " + urlStr);
            }
        } catch (Throwable e) {
            String errorMsg = "Unexpected error when downloading image from: ";
            // The message is chosen by exception type, and Throwable is caught so that an
            // OutOfMemoryError from decoding a large image is logged rather than crashing the
            // worker.
            if (e instanceof MalformedURLException) {
                errorMsg = "Invalid URL: ";
            } else if (e instanceof IOException) {
                errorMsg = "IO error when downloading image from: ";
            } else if (e instanceof OutOfMemoryError) {
                errorMsg = "Out of memory when decoding image from: ";
            }

            LogUtils.b(context, 6, 2, 2, errorMsg + urlStr);
            LogUtils.b("CacheImageLoader", e);
        } finally {
            // Runs on every path, including the early returns inside the try, so the stream and
            // the connection are always released.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {

                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }

        return bmp;
    }

    @Override
    public final void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        // AsyncTask does not call onPostExecute after cancellation; dropping the listener here
        // releases it as well.
        listener = null;
    }


    @Override
    public final void onPostExecute(Bitmap bitmap) {

        Context context = contextRef.get();
        if (context == null) {
            listener = null;
            return;
        }

        try {
            if (listener != null) {
                // A recycled bitmap is treated like a failure, and onTooLarge fires only when a
                // size limit set the flag.
                if (bitmap != null && !bitmap.isRecycled()) {
                    listener.onLoaded(bitmap);
                } else if (sizeExceeded) {
                    listener.onTooLarge();
                }
            }
        } catch (Throwable e) {
            LogUtils.b("CacheImageLoader", e);
        } finally {
            // Cleared even if the callback throws, so the listener is never notified twice or
            // retained by the finished task.
            listener = null;
        }
    }


    public interface ImageLoadListener {
        /**
         * 加载成功时调用
         * @param bitmap 加载的图片
         */
        public void onLoaded(Bitmap bitmap);

        /**
         * 图片过大时调用（超过限制）
         */
        public void onTooLarge();
    }
}
