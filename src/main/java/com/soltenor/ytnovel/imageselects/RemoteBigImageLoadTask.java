/*
 * Background task that turns a URL or local path into a full-size Bitmap. A network URL is cached
 * on disk under a name made from the URL's hashCode and an extension; an existing non-empty file
 * is decoded instead of downloading again. A local path is decoded directly. onPostExecute reports
 * success or failure to the listener, which must be set before execution.
 */
package com.soltenor.ytnovel.imageselects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.soltenor.ytnovel.util.ConstantsUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URL;

/**
 * 作用：根据远程图片地址，将图片下载到本地缓存目录并异步返回其bitmap对象的任务类。
 */

public class RemoteBigImageLoadTask extends AsyncTask<Object, Object, Object> {

    private RemoteBigImageLoadTask.OnListener mListener;

    public RemoteBigImageLoadTask(Context context) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        String fileCahce = null;

        String imageUrl = (String) params[0];
        if (imageUrl.toLowerCase().startsWith("http:") || imageUrl.toLowerCase().startsWith("https:") || imageUrl.toLowerCase().startsWith("ftp:")) {
            String hashCode = "";
            String fileType = ".jpg";
            // A URL containing "bdimg" and "@" counts as PNG when the part before the first "@"
            // ends in .png; for example "a.png@w100" gives ".png". Everything else is saved as
            // .jpg.
            if (imageUrl.endsWith(".png") || (imageUrl.contains("bdimg") && imageUrl.contains("@") && imageUrl.split("@")[0].endsWith(".png"))) {
                fileType = ".png";
            }
            // hashCode can be negative, giving file names such as "-123.jpg".
            hashCode = "" + imageUrl.hashCode();

            // 将图片按照图片名称缓存到本地指定目录
            fileCahce = ConstantsUtil.IMAGE_CACHE_DIR + hashCode + fileType;
            File fileDownload = new File(fileCahce); // 文件对象实例化
            // If the cached file fails to decode, execution falls through and downloads it again
            // into the same file.
            if (fileDownload.exists() && fileDownload.length() > 0) { // 如果已经下载过文件则无需下载
                Bitmap bitmap = getBitmap(fileCahce);
                if (bitmap != null) {
                    return bitmap;
                }
            }

            // This registers the file for deletion when the VM exits.
            fileDownload.deleteOnExit(); // 程序退出时删除该缓存文件
            InputStream is = null;
            RandomAccessFile fos = null;
            try {
                fileDownload.createNewFile(); // 创建文件
                URL url = new URL(imageUrl);
                URLConnection con = url.openConnection();
                con.setDoInput(true);
                con.connect();
                is = con.getInputStream();
                fos = new RandomAccessFile(fileDownload, "rw");

                int len = 0; // 读取网络输入流中的数据
                byte[] buff = new byte[1024];
                // Copies the stream in 1 KB chunks until read returns -1.
                while ((len = is.read(buff, 0, buff.length)) != -1) {
                    fos.write(buff, 0, len); // 写入到缓存文件中
                }
                Bitmap bitmap = getBitmap(fileCahce);
                return bitmap;

            } catch (Exception e) {
                // The partial file is deleted so a later run does not treat it as cached.
                fileDownload.delete(); // Exception时将下载失败的文件删除
                e.printStackTrace();
            } finally {
                try {
                    is.close(); // 关闭流
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;

        } else if (new File(imageUrl).exists()) {
            return getBitmap(imageUrl);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Null covers a download failure, a decode failure and an unknown path alike.
        if (result != null) {
            mListener.onSuccess((Bitmap) result);
        } else {
            mListener.onFailure();
        }
    }

    /*
     * 根据图片地址，获取Bitmap
     */
    public Bitmap getBitmap(String fileCahce) {
        // No inSampleSize is set, so the image decodes at full resolution, unlike in
        // LocalSmallImageLoadTask.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fileCahce, opts);
        return bitmap;
    }

    public OnListener getmListener() {
        return mListener;
    }

    public void setmListener(OnListener mListener) {
        this.mListener = mListener;
    }

    public interface OnListener {
        void onSuccess(Bitmap result);

        void onFailure();
    }
}
