/*
 * Shows a local image file in an ImageView at roughly screen width. A cached bitmap is set at
 * once; otherwise the view is cleared and an AsyncTask on the shared thread pool decodes a
 * down-sampled copy. The view's tag holds the latest requested path, so a load that finishes after
 * the view was given another path only fills the cache. Entries are soft references, which the
 * runtime may clear under memory pressure and which clearAllImage removes all at once.
 */
package com.soltenor.ytnovel.imageselects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.soltenor.ytnovel.util.MethodsUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 作用：加载本地大图的管理类。图片按屏幕宽度缩小后在后台解码，缓存到clearAllImage为止。
 */
public class LocalBigImageLoadManager {

    private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<>();
    private static LocalBigImageLoadManager instance = null;

    public static synchronized LocalBigImageLoadManager getInstance() {
        if (instance == null) {
            instance = new LocalBigImageLoadManager();
        }
        return instance;
    }

    // 为控件设置图片；加载完成前控件保持空白
    public void setImageViewImage(final String path, final ImageView imageView) {
        // Tagged before any return, so a load still in flight for an earlier path sees a mismatch
        // and leaves the view alone.
        imageView.setTag(path);
        SoftReference<Bitmap> reference = imageCache.get(path);
        if (reference != null && reference.get() != null) {
            imageView.setImageBitmap(reference.get());
            return;
        }
        imageView.setImageBitmap(null);
        final int maxWidth = MethodsUtil.getScreenWidth();
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                // Doubles the sample size while the next step would still keep the width at least
                // maxWidth. Example: a 4000 px image on a 1080 px screen: 4000/2 = 2000 ≥ 1080
                // gives 2, then 4000/4 = 1000 < 1080 stops, so the decode is 2000 px wide.
                while (maxWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed decode caches nothing and leaves the view blank, as set before the task
                // started.
                if (bitmap == null) {
                    return;
                }
                imageCache.put(path, new SoftReference<>(bitmap));
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 清除缓存的大图
    public synchronized void clearAllImage() {
        imageCache.clear();
    }
}
