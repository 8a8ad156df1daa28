/*
 * Singleton that serves remote images to ImageViews. A memory-cache hit is returned at once.
 * Otherwise a RemoteBigImageLoadTask is started, and callbacks are queued per URL so that
 * concurrent requests for one URL share a single download. The task's result goes through the
 * handler, which calls every queued callback and then drops the queue. The cache holds at most six
 * bitmaps under soft references, evicting the oldest in urlCaches order. imageCache,
 * downloadTaskCache and handler are static and are reassigned whenever a new instance is built,
 * for example after reset.
 */
package com.soltenor.ytnovel.imageselects;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

/**
 * 作用：是从服务器开始加载图片的管理类，负责图片的加载、缓存以及销毁
 */
public class RemoteBigImageLoadManager {

    private static HashMap<String, SoftReference<Bitmap>> imageCache; // 图片缓存，通过SoftReference进行包装
    private static HashMap<String, ArrayList<ImageCallback>> downloadTaskCache;
    private final ArrayList<String> urlCaches; // 保存着缓存图片的Url，方便进行清理（最多保存6组）
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile RemoteBigImageLoadManager instance = null;
    private static Handler handler = null;
    private static final int LOAD_IMAGE_FAILED = 11; // 加载图片失败的标记信息

    public static RemoteBigImageLoadManager getInstance() {
        if (instance == null) {
            synchronized (RemoteBigImageLoadManager.class) {
                if (instance == null) {
                    instance = new RemoteBigImageLoadManager();
                }
            }
        }
        return instance;
    }

    private RemoteBigImageLoadManager() {
        imageCache = new HashMap<>();
        downloadTaskCache = new HashMap<>();
        urlCaches = new ArrayList<>();
        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // callbacks run on that thread.
        handler = new Handler() {
            @Override
            public synchronized void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String imageUrl = bundle.getString("imageUrl");
                ArrayList<ImageCallback> cbList = downloadTaskCache.get(imageUrl);
                if (cbList == null) {
                    return;
                }
                // A failure delivers a null bitmap, so each callback can show its own fallback
                // image.
                Bitmap bitmap = (msg.what == LOAD_IMAGE_FAILED) ? null : (Bitmap) msg.obj;

                for (ImageCallback imageCallback : cbList) {
                    if (imageCallback != null) {
                        imageCallback.imageLoaded(bitmap, imageUrl);
                    }
                }
                // Removing the queue after delivery lets a later request for the same URL start a
                // fresh load.
                downloadTaskCache.remove(imageUrl);
            }
        };
    }


    // 为控件设置图片
    public void setImageViewImage(final String imageUrl, final ImageView imageView) {
        if (imageUrl == null) {
            imageView.setImageBitmap(null);
            return;
        }

        // The tag records which URL this view currently wants; the callback compares it so that a
        // reused view now showing another URL is not overwritten.
        imageView.setTag(imageUrl);
        Bitmap bitmap = loadDrawable(imageUrl, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String url) {
                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(url) && imageView.getVisibility() == View.VISIBLE) {
                    if (imageBitmap != null) {
                        if(imageView instanceof PhotoView){
                            ((PhotoView) imageView).setScaleByImage(imageBitmap);
                        }
                        imageView.setImageBitmap(imageBitmap);
                    } else {
                        imageView.setImageResource(R.drawable.icon_image_not_found);
                    }
                }
            }
        });

        // Null means a download was started or joined, so the loading icon shows until the
        // callback arrives.
        if (bitmap == null) {
            imageView.setImageResource(BusinessUtil.getCoverLoadingIcon());
            return;
        }

        if(imageView instanceof PhotoView){
            ((PhotoView) imageView).setScaleByImage(bitmap);
        }

        imageView.setImageBitmap(bitmap);
    }

    // 加载图片数据
    public synchronized Bitmap loadDrawable(final String imageUrl, ImageCallback cb) {
        if (imageUrl == null) {
            return null;
        }

        // The garbage collector may clear a soft reference, so a stale entry is removed and the
        // image is loaded again.
        if (imageCache.containsKey(imageUrl)) // 查询是否缓存了图片
        {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            if (softReference != null && softReference.get() != null) {
                return softReference.get();
            }
            imageCache.remove(imageUrl);
        }

        ArrayList<ImageCallback> cbList = downloadTaskCache.get(imageUrl);
        // The first caller creates the queue and starts the task; later callers append and return
        // without a second task. With a null cb a task still starts, but no queue is registered,
        // so the handler finds nothing to notify.
        if (cb != null && cbList == null) // 防止重复的加载图片任务被开启
        {
            cbList = new ArrayList<>();
            cbList.add(cb);
            downloadTaskCache.put(imageUrl, cbList);

        } else if (cb != null) {
            cbList.add(cb);
            return null;
        }

        RemoteBigImageLoadTask loadTask = new RemoteBigImageLoadTask(MyApp.mInstance);
        loadTask.setmListener(new RemoteBigImageLoadTask.OnListener() {
            @Override
            public void onSuccess(Bitmap result) {
                if (result != null) {
                    // 缓存图片，超过5个时移除最早的一个(防止图片占用过多内存)
                    if (urlCaches.size() > 5) {
                        SoftReference<Bitmap> reference = imageCache.get(urlCaches.get(0));
                        imageCache.remove(urlCaches.get(0));
                        urlCaches.remove(0);
                        if(reference != null) reference.clear();
                    }
                    urlCaches.add(imageUrl); // 保存在缓存名单中
                    imageCache.put(imageUrl, new SoftReference<Bitmap>(result)); // 缓存图片
                    // what 0 marks success, as distinct from LOAD_IMAGE_FAILED.
                    Message message = handler.obtainMessage(0, result);
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", imageUrl);
                    message.setData(bundle);
                    handler.sendMessage(message); // 发送消息告之更新图片
                } else {
                    downloadTaskCache.remove(imageUrl);
                }
            }

            @Override
            public void onFailure() {
                Message message = handler.obtainMessage(LOAD_IMAGE_FAILED);
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", imageUrl);
                message.setData(bundle);
                handler.sendMessage(message); // 发送消息告之更新图片
            }
        });

        try {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        } catch (Exception e) {
            // If starting the task throws, the queue is removed so later requests can retry.
            downloadTaskCache.remove(imageUrl);
            e.printStackTrace();
        }

        return null;
    }

    /*
     * 清除image缓存
     */
    public void clearAllImage() {
        // Only URLs listed in urlCaches are cleared, releasing each bitmap's soft reference.
        for (String url : urlCaches) {
            SoftReference<Bitmap> sbp = imageCache.get(url);
            imageCache.remove(url);
            if(sbp != null) sbp.clear();
        }
        urlCaches.clear();
    }

    public void reset() {
        clearAllImage();
        // The next getInstance builds a new manager whose constructor reassigns the static maps
        // and the handler.
        instance = null;
    }

    // 回调接口，获取图片Bitmap后需要执行的逻辑交给接口对象实现
    public interface ImageCallback {
        void imageLoaded(Bitmap imageBitmap, String url);
    }
}
