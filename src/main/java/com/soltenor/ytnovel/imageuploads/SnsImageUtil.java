/*
 * Shrinks a local image file to fit the device screen and saves the result as a new file under the
 * app's private "temp" directory. It returns the saved size and path in a ModelScaledImage, or
 * null on failure. Both methods follow the same steps: a bounds-only decode reads the source size,
 * and a target side is picked from the screen size and the image's aspect ratio. A sampled decode
 * with inSampleSize = source side / target gets close to that target, and createScaledBitmap trims
 * whatever still exceeds it. The scaled bitmap is written with BitmapUtil and then recycled, so
 * callers receive only the file.
 */
package com.soltenor.ytnovel.imageuploads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BitmapUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;

public class SnsImageUtil {
    public static final String aaa = "GM4IGMzYTMyQGM2QzNyMjZxITOlFmNzIzQ=czNxEzYmZ";
    public static final String bbb = "DNyQjZ2ETOmJzM1MDM3UWOmBzYmRDO2YWN=MWMyATOzM";

    /**
     * Returns null when the bounds pass reports a zero width or height, or when the image fails
     * to decode. Otherwise it writes the
     * scaled copy to a new .jpg under the app's "temp" dir and returns its size and path.
     */
    public static ModelScaledImage getScaledImageJpg(String imgPath) {
        ModelScaledImage img = null;
        // The file name is the current time in milliseconds. The tempimage folder is created below
        // if it is absent, but the file itself is written only at the end, so each early null
        // return leaves no image file behind.
        String tempImgPath = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + "/tempimage/" + System.currentTimeMillis() + ".jpg";

        File tempFile = new File(tempImgPath);
        File tempFileFolder = tempFile.getParentFile();

        if (!tempFileFolder.exists()) {
            tempFileFolder.mkdirs();
        }

        int screenWidth = MethodsUtil.getScreenWidth();
        int screenHeight = MethodsUtil.getScreenHeight();

        // screenWidth holds the longer side, screenHeight the shorter one
        if (screenHeight >= screenWidth) {
            int iTemp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = iTemp;
        }

        // After the swap the ratio is at least 1; a 2340x1080 screen gives 2.17, which both aspect
        // tests below use.
        float screenRatio = screenWidth * 1.0F / screenHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;

        // A zero side returns null before either side is used as a divisor in the aspect tests.
        if (imgHeight == 0 || imgWidth == 0) {
            return img;
        }

        Bitmap scaledImage = null;
        int maxImgSize;

        // A tall image is one more than 10% taller than the screen ratio. Its height target grows
        // with the aspect ratio and is capped at 3 × screenWidth. imgHeight / imgWidth is a
        // float quotient. For example, screenWidth 2340 (ratio 2.17) and a 1000x6000 image give
        // 2340 + (6 / 2.17 - 1) × 1404 ≈ 4818.
        if (imgHeight * 1.0F / imgWidth > screenRatio * 1.1) {
            int fIndex = (int) (screenWidth + (imgHeight * 1.0F / imgWidth / screenRatio - 1F) * screenWidth * 0.6);
            if (fIndex > screenWidth * 3) {
                fIndex = screenWidth * 3;
            }

            // Integer division picks the sample factor, and the decoder rounds it down to a power
            // of two, so the decoded height can still exceed fIndex. Continuing the example, 6000
            // / 4818 = 1, which means a full decode followed by a rescale to 803x4818.
            options.inSampleSize = options.outHeight / fIndex;

            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }

            // The same Options object carries the sample size into the real decode, so bounds-only
            // mode must be switched off here or no bitmap would come back.
            options.inJustDecodeBounds = false;

            Bitmap resultBitmap = BitmapFactory.decodeFile(imgPath, options);

            if (resultBitmap == null) {
                return img;
            }

            if (resultBitmap.getHeight() > fIndex) {
                // The width is scaled by integer math to keep the aspect ratio, with filtering
                // off. The source is recycled only in this branch, because in the else branch it
                // is the very bitmap that gets written and recycled at the end.
                scaledImage = Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth() * fIndex / resultBitmap.getHeight(), fIndex, false);
                resultBitmap.recycle();
            } else {
                scaledImage = resultBitmap;
            }
        } else if (imgWidth * 1.0F / imgHeight > screenRatio * 1.1) {
            int fIndex = (int) (screenWidth + (imgWidth * 1.0F / imgHeight / screenRatio - 1F) * screenWidth * 0.6);
            if (fIndex > screenWidth * 3) {
                fIndex = screenWidth * 3;
            }

            options.inSampleSize = options.outWidth / fIndex;

            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }

            options.inJustDecodeBounds = false;

            Bitmap resultBitmap = BitmapFactory.decodeFile(imgPath, options);

            if (resultBitmap == null) {
                return img;
            }

            if (resultBitmap.getWidth() > fIndex) {
                scaledImage = Bitmap.createScaledBitmap(resultBitmap, fIndex, resultBitmap.getHeight() * fIndex / resultBitmap.getWidth(), false);
                resultBitmap.recycle();
            } else
                scaledImage = resultBitmap;
        } else if (imgHeight > imgWidth) {
            // Images within 10% of the screen ratio get a fixed target of 1.1 × the long screen
            // side. For example, a 3000x4000 photo with a 2340 side gets target 2574 and sample
            // 4000 / 2574 = 1, and is rescaled to 1930x2574.
            maxImgSize = (int) (screenWidth * 1.1);
            options.inSampleSize = options.outHeight / maxImgSize;

            if (options.inSampleSize < 1)
                options.inSampleSize = 1;

            options.inJustDecodeBounds = false;

            Bitmap resultBitmap = BitmapFactory.decodeFile(imgPath, options);

            if (resultBitmap == null) {
                return img;
            }

            if (resultBitmap.getHeight() > maxImgSize) {
                scaledImage = Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth() * maxImgSize / resultBitmap.getHeight(), maxImgSize, false);
                resultBitmap.recycle();
            } else
                scaledImage = resultBitmap;
        } else {
            // Square images land here too, because imgHeight > imgWidth failed for them.
            maxImgSize = (int) (screenWidth * 1.1);
            options.inSampleSize = options.outWidth / maxImgSize;

            if (options.inSampleSize < 1)
                options.inSampleSize = 1;

            options.inJustDecodeBounds = false;

            Bitmap resultBitmap = BitmapFactory.decodeFile(imgPath, options);

            if (resultBitmap == null) {
                return img;
            }

            if (resultBitmap.getWidth() > maxImgSize) {
                scaledImage = Bitmap.createScaledBitmap(resultBitmap, maxImgSize, resultBitmap.getHeight() * maxImgSize / resultBitmap.getWidth(), false);
                resultBitmap.recycle();
            } else
                scaledImage = resultBitmap;
        }

        // Every branch that reaches this point has either returned null or assigned a decoded
        // bitmap, so scaledImage is non-null here.
        img = new ModelScaledImage();
        img.setImgWidth(scaledImage.getWidth());
        img.setImgHeight(scaledImage.getHeight());
        img.setImgPath(tempImgPath);

        BitmapUtil.writeBitmapToFile(scaledImage, tempImgPath);

        scaledImage.recycle();

        return img;
    }

    /**
     * Follows the same steps as the JPEG variant but with simpler targets. screenWidth becomes the
     * shorter screen side while screenHeight keeps its reported value, so on a landscape report
     * both equal the short side and the ratio is 1. Tall images have their height held to
     * screenHeight, and all others have their width held to screenWidth.
     */
    public static ModelScaledImage getScaledImagePng(String imgPath) {
        ModelScaledImage img = null;
        String tempImgPath = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + "/tempimage/" + System.currentTimeMillis() + ".png";

        File tempFile = new File(tempImgPath);
        File tempFileFolder = tempFile.getParentFile();

        if (!tempFileFolder.exists()) {
            tempFileFolder.mkdirs();
        }

        int screenWidth = MethodsUtil.getScreenWidth();
        int screenHeight = MethodsUtil.getScreenHeight();

        if (screenHeight < screenWidth) {
            screenWidth = screenHeight;
        }

        float screenRatio = screenHeight * 1.0F / screenWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;

        if (imgHeight == 0 || imgWidth == 0) {
            return img;
        }

        Bitmap scaledImage = null;

        if (imgHeight * 1.0F / imgWidth > screenRatio * 1.1) {
            // On a 1080x2340 screen (ratio 2.17), a 1000x6000 image counts as tall. 6000 / 2340 =
            // 2 gives a 500x3000 decode, followed by a rescale to 390x2340.
            options.inSampleSize = options.outHeight / screenHeight;

            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }

            options.inJustDecodeBounds = false;

            Bitmap resultBitmap = BitmapFactory.decodeFile(imgPath, options);

            if (resultBitmap == null) {
                return img;
            }

            if (resultBitmap.getHeight() > screenHeight) {
                scaledImage = Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth() * screenHeight / resultBitmap.getHeight(), screenHeight, false);
                resultBitmap.recycle();
            } else
                scaledImage = resultBitmap;
        } else {
            // A 4000x3000 photo with screenWidth 1080 gives 4000 / 1080 = 3, which the decoder
            // rounds down to 2. It therefore decodes at 2000x1500 and is rescaled to 1080x810.
            options.inSampleSize = options.outWidth / screenWidth;

            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }

            options.inJustDecodeBounds = false;

            Bitmap resultBitmap = BitmapFactory.decodeFile(imgPath, options);

            if (resultBitmap == null) {
                return img;
            }

            if (resultBitmap.getWidth() > screenWidth) {
                scaledImage = Bitmap.createScaledBitmap(resultBitmap, screenWidth, resultBitmap.getHeight() * screenWidth / resultBitmap.getWidth(), false);
                resultBitmap.recycle();
            } else
                scaledImage = resultBitmap;
        }

        img = new ModelScaledImage();
        img.setImgWidth(scaledImage.getWidth());
        img.setImgHeight(scaledImage.getHeight());
        img.setImgPath(tempImgPath);

        BitmapUtil.writeBitmapToFile(scaledImage, tempImgPath);

        scaledImage.recycle();

        return img;
    }
}
