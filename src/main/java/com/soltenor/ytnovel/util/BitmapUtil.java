/*
 * Makes a circular or rounded-corner copy of a bitmap by painting an opaque mask shape on a
 * transparent canvas and then drawing the bitmap over it with SRC_IN, writes bitmaps to disk, and
 * tells an image type from a file's first bytes. The methods keep no state;
 * FileUtil.writeImageToPublicDir uses getPicType to choose between the PNG and JPEG MIME types.
 */
package com.soltenor.ytnovel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap shaping and file helpers.
 */
public class BitmapUtil {

    /**
     * A circular copy of the bitmap: the centred square of its shorter side, clipped to a circle.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For a 200x100 bitmap size is 100, left 50 and top 0, so the source square spans x 50 to
        // 150 over the full height.
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect src = new Rect(left, top, left + size, top + size);
        Rect dst = new Rect(0, 0, size, size);
        canvas.drawARGB(0, 0, 0, 0);
        // The new bitmap starts fully transparent; this circle becomes the mask, and SRC_IN then
        // keeps the bitmap's pixels only where the circle was drawn, so the circle must be drawn
        // first.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * A copy of the bitmap with rounded corners (radius 1/20 of the shorter side).
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        // A 400x300 bitmap gets a corner radius of 15 pixels.
        float roundPx = Math.min(width, height) / 20f;
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination are the same rectangle, so the picture is copied unscaled under
        // the rounded mask.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Writes the bitmap to path, creating the parent folder: PNG when the path ends in ".png",
     * otherwise JPEG at quality 90.
     */
    public static void writeBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Lower-casing lets ".PNG" count as PNG; any other ending, including none, gives JPEG.
        boolean png = path.toLowerCase().endsWith(".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality of 90 only affects JPEG, since PNG compression is lossless.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The image type of a file from its first bytes: "png", "jpg", "gif", "bmp", "webp", or ""
     * when the file cannot be read or is none of these.
     */
    public static String getPicType(String path) {
        // Twelve bytes cover the longest check, which reads indexes 8 to 11.
        byte[] head = new byte[12];
        int n = 0;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // n is -1 for an empty file and stays 0 when opening or reading fails; in both cases
            // every check below is skipped and "" is returned.
            n = in.read(head);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each test first checks n, so bytes beyond a short read, which are still zero, are never
        // taken as a match.
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return "jpg";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "";
    }
}
