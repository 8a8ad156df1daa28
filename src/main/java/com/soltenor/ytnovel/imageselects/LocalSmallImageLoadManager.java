/*
 * Serves square thumbnails for local paths from one shared cache, with at most one running load
 * per path. setImageViewImage tags the view, asks loadDrawable, and shows either the cached bitmap
 * or the loading icon. On a miss, loadDrawable queues the callback under the path and starts a
 * LocalSmallImageLoadTask only for the first request. When the task succeeds, the bitmap is cached
 * and every queued callback gets it, each checking its view's tag first. loadDrawable and
 * clearAllImage share the instance lock.
 */
package com.soltenor.ytnovel.imageselects;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 作用：加载本地图片缩略图的管理类，负责缩略图的加载、缓存以及清理。缩略图由LocalSmallImageLoadTask按屏幕宽度的三分之一
 * 缩放并裁成正方形。
 */
public class LocalSmallImageLoadManager {

    private final HashMap<String, SoftReference<Bitmap>> imageCache; // 缩略图缓存
    /**
     * An entry exists from task start until success or a refused start; its list holds every
     * callback waiting on that path, in request order.
     */
    private final HashMap<String, ArrayList<ImageCallback>> loadTaskCache; // 同一路径只开一个加载任务
    private static volatile LocalSmallImageLoadManager instance = null;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static LocalSmallImageLoadManager getInstance() {
        if (instance == null) {
            synchronized (LocalSmallImageLoadManager.class) {
                if (instance == null) {
                    instance = new LocalSmallImageLoadManager();
                }
            }
        }
        return instance;
    }

    private LocalSmallImageLoadManager() {
        imageCache = new HashMap<>();
        loadTaskCache = new HashMap<>();
    }

    // 为控件设置图片
    public void setImageViewImage(final String path, final ImageView imageView) {
        // A null path clears the tag too, so a callback still pending for the view's earlier path
        // no longer matches and cannot overwrite the blank view.
        if (path == null) {
            imageView.setTag(null);
            imageView.setImageBitmap(null);
            return;
        }
        imageView.setTag(path);
        Bitmap bitmap = loadDrawable(path, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imagePath) {
                // A recycled view that now shows another path keeps its own image.
                if (imageBitmap != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(imageBitmap);
                }
            }
        });
        if (bitmap == null) {
            imageView.setImageResource(BusinessUtil.getCoverLoadingIcon());
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    // 加载图片数据：有缓存直接返回，否则开始加载并返回null
    public synchronized Bitmap loadDrawable(final String path, ImageCallback cb) {
        SoftReference<Bitmap> softReference = imageCache.get(path);
        if (softReference != null) {
            if (softReference.get() != null) {
                return softReference.get();
            }
            // The runtime has cleared this bitmap; dropping the stale entry lets the load below
            // replace it.
            imageCache.remove(path);
        }
        ArrayList<ImageCallback> cbList = loadTaskCache.get(path);
        // A load for this path is already running, so this request waits on it instead of starting
        // a second task.
        if (cbList != null) {
            cbList.add(cb);
            return null;
        }
        cbList = new ArrayList<>();
        cbList.add(cb);
        loadTaskCache.put(path, cbList);

        LocalSmallImageLoadTask loadTask = new LocalSmallImageLoadTask(MyApp.mInstance);
        loadTask.setmListener(new LocalSmallImageLoadTask.OnListener() {
            @Override
            public void onSuccess(Bitmap result) {
                imageCache.put(path, new SoftReference<Bitmap>(result));
                ArrayList<ImageCallback> callbacks = loadTaskCache.remove(path);
                if (callbacks != null) {
                    for (ImageCallback callback : callbacks) {
                        callback.imageLoaded(result, path);
                    }
                }
            }
        });
        try {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        } catch (Exception e) {
            // If the executor refuses the task, the entry is removed so the next request for this
            // path starts a fresh load; the callback just queued is dropped and its view keeps the
            // loading icon.
            loadTaskCache.remove(path);
            e.printStackTrace();
        }
        return null;
    }

    /*
     * 清除缩略图缓存
     */
    public synchronized void clearAllImage() {
        // Loads already running are not cancelled; their results are cached again when they
        // succeed.
        for (SoftReference<Bitmap> reference : imageCache.values()) {
            reference.clear();
        }
        imageCache.clear();
    }

    // 回调接口，获取图片Bitmap后需要执行的逻辑交给接口对象实现
    public interface ImageCallback {
        void imageLoaded(Bitmap imageBitmap, String path);
    }
}
