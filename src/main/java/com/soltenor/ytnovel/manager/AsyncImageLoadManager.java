package com.soltenor.ytnovel.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads covers, heads and other small images. A bitmap is kept in a memory cache; the file is kept
 * in ConstantsUtil.IMAGE_CACHE_DIR named by the URL's hashCode plus ".jpg" (the name the share
 * code looks up). A local file path is decoded directly.
 */
public class AsyncImageLoadManager {
    private static AsyncImageLoadManager instance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final HashMap<String, List<ImageCallback>> mLoading = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static AsyncImageLoadManager getInstance() {
        if (instance == null) {
            synchronized (AsyncImageLoadManager.class) {
                if (instance == null) {
                    instance = new AsyncImageLoadManager();
                }
            }
        }
        return instance;
    }

    private AsyncImageLoadManager() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns the bitmap at once when it is in memory. Otherwise returns null and loads it in the
     * background; the callback then runs on the main thread with the bitmap, or with null when the
     * image cannot be had. Requests for a URL already loading share one download.
     */
    public synchronized Bitmap loadBitmap(final String imageUrl, ImageCallback callback) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return null;
        }
        Bitmap cached = mMemoryCache.get(imageUrl);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        List<ImageCallback> callbacks = mLoading.get(imageUrl);
        if (callbacks != null) {
            if (callback != null) {
                callbacks.add(callback);
            }
            return null;
        }
        callbacks = new ArrayList<>();
        if (callback != null) {
            callbacks.add(callback);
        }
        mLoading.put(imageUrl, callbacks);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(imageUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(imageUrl, bitmap);
                    }
                });
            }
        });
        return null;
    }

    private void deliver(String imageUrl, Bitmap bitmap) {
        List<ImageCallback> callbacks;
        synchronized (this) {
            if (bitmap != null) {
                mMemoryCache.put(imageUrl, bitmap);
            }
            callbacks = mLoading.remove(imageUrl);
        }
        if (callbacks == null) {
            return;
        }
        for (ImageCallback cb : callbacks) {
            cb.imageLoaded(bitmap, imageUrl);
        }
    }

    /**
     * The cache file for a remote URL.
     */
    private static String getCachePath(String imageUrl) {
        return ConstantsUtil.IMAGE_CACHE_DIR + imageUrl.hashCode() + ".jpg";
    }

    private Bitmap load(String imageUrl) {
        String lower = imageUrl.toLowerCase();
        if (!lower.startsWith("http:") && !lower.startsWith("https:")) {
            return decode(imageUrl);
        }
        String path = getCachePath(imageUrl);
        File file = new File(path);
        if (file.isFile() && file.length() > 0) {
            Bitmap bitmap = decode(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        File temp = new File(path + ".temp");
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            HttpURLConnection con = (HttpURLConnection) new URL(imageUrl).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            in = con.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                return null;
            }
            return decode(path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            temp.delete();
        }
        return null;
    }

    /**
     * Decodes a file, sampling it down so neither side is much over 1024 pixels.
     */
    private static Bitmap decode(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= 1024 || opts.outHeight / (sample * 2) >= 1024) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Receives a loaded image on the main thread; bitmap is null when loading failed.
     */
    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }
}
