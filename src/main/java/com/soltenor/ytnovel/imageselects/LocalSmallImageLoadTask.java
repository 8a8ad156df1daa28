/*
 * Decodes a local image file at reduced resolution and crops it to a centred square, doing the
 * work off the UI thread. doInBackground chains getBitmap, which picks a sample size from a target
 * of one third of the screen width, into cropBitmap. onPostExecute then hands any non-null result
 * to the listener. setmListener must be called before execution, because the listener is invoked
 * without a null check.
 */
package com.soltenor.ytnovel.imageselects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * 作用：根据本地图片地址，将其按照规定尺寸进行缩放并异步返回其bitmap对象的任务类。
 * 功能：通过异步的方式获取所需尺寸的bitmap，防止内存浪费。
 */

public class LocalSmallImageLoadTask extends AsyncTask<Object, Object, Object> {

    private OnListener mListener;

    public LocalSmallImageLoadTask(Context context) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // params[0] must be a file path String; any exception, including a bad cast, yields
            // null.
            return cropBitmap(getBitmap((String) params[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            // A null result is dropped silently, so the listener never hears of a failure.
            mListener.onSuccess((Bitmap) result);
        }
    }


    /*
     * 根据图片地址，获取Bitmap
     */
    public Bitmap getBitmap(String fileCahce) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, allocating no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileCahce, opts);
        int targetSize = MethodsUtil.getScreenWidth() / 3;
        // Example: a screen 1080 px wide gives a target of 360, so a 2000 px wide image gets 2000
        // / 360 = 5.
        opts.inSampleSize = opts.outWidth / targetSize;
        // Images narrower than the target give 0, which is clamped to 1 (full size).
        if(opts.inSampleSize < 1){
            opts.inSampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fileCahce, opts);
        return bitmap;
    }

    /**
     * 裁剪
     *
     * @param bitmap 原图
     *              
     * @return 裁剪后的图像
     */
    public Bitmap cropBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        if (w == h) {
            return bitmap;
        }
        Bitmap newbmp = null;
        try {
            if (w > h) {
                // Example: a 400x300 image starts at x = 50 and yields a 300x300 square.
                newbmp = Bitmap.createBitmap(bitmap, (w - h) / 2, 0, h, h);
            } else {
                newbmp = Bitmap.createBitmap(bitmap, 0, (h - w) / 2, w, w);
            }
            // The source is recycled only after the crop succeeds; if createBitmap throws, null is
            // returned and the source is left unrecycled.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newbmp;
    }

    public OnListener getmListener() {
        return mListener;
    }

    public void setmListener(OnListener listener) {
        this.mListener = listener;
    }

    public interface OnListener {
        void onSuccess(Bitmap result);
    }

}
