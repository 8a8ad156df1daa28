/*
 * Crop screen started through createIntentWithFixedRatio, whose extras onCreate reads back.
 * onCreate decodes the source image with decode, hands it and the ratio to CropImageView, and
 * wires the cancel and save buttons. A missing source, an undecodable file or a missing output
 * path shows a toast and ends with RESULT_CANCELED. save takes the cropped bitmap from the view
 * and resizes it to outputX x outputY only when both are positive. It then writes the bitmap with
 * BitmapUtil and returns the output path.
 */
package com.soltenor.ytnovel.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.util.BitmapUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * Lets the user crop an image file with a frame of a fixed ratio. The crop is scaled to the asked
 * size and written as JPEG to the output path; the result (RESULT_OK) carries that path as
 * "output_path".
 */
public class CropImageActivity extends Activity {
    /**
     * These extra keys are shared by createIntentWithFixedRatio, onCreate and the result intent.
     * The caller also reads the result path under OUTPUT_PATH.
     */
    private static final String IMAGE_PATH = "image_path";
    private static final String OUTPUT_PATH = "output_path";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";
    private static final String OUTPUT_X = "outputX";
    private static final String OUTPUT_Y = "outputY";
    /**
     * The image is decoded at most this many pixels on its longer side.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropImageView cropImageView;
    private String mOutputPath;
    private int mOutputX;
    private int mOutputY;

    /**
     * The intent cropping srcPath into dstPath with a frame of ratioX:ratioY, scaled to
     * outputX x outputY pixels.
     */
    public static Intent createIntentWithFixedRatio(Context context, String srcPath, String dstPath,
                                                    int ratioX, int ratioY, int outputX, int outputY) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(IMAGE_PATH, srcPath);
        intent.putExtra(OUTPUT_PATH, dstPath);
        intent.putExtra(ASPECT_X, ratioX);
        intent.putExtra(ASPECT_Y, ratioY);
        intent.putExtra(OUTPUT_X, outputX);
        intent.putExtra(OUTPUT_Y, outputY);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage_activity_crop);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra(IMAGE_PATH);
        mOutputPath = intent.getStringExtra(OUTPUT_PATH);
        // A missing size becomes 0, and save then keeps the crop's own size.
        mOutputX = intent.getIntExtra(OUTPUT_X, 0);
        mOutputY = intent.getIntExtra(OUTPUT_Y, 0);
        Bitmap bitmap = imagePath == null ? null : decode(imagePath);
        if (bitmap == null || mOutputPath == null) {
            MethodsUtil.showToast("图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The ratio defaults to 1:1 when the caller left it out.
        cropImageView.setImage(bitmap, intent.getIntExtra(ASPECT_X, 1), intent.getIntExtra(ASPECT_Y, 1));

        findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btnCropSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        Bitmap cropped = cropImageView.getCroppedBitmap();
        if (cropped == null) {
            MethodsUtil.showToast("裁剪失败");
            return;
        }
        // Scaling needs both sizes, so a request of 600x0 keeps the crop as cut.
        // createScaledBitmap does not keep proportions, so a size whose ratio differs from the
        // frame's stretches the picture.
        if (mOutputX > 0 && mOutputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
        }
        BitmapUtil.writeBitmapToFile(cropped, mOutputPath);
        Intent data = new Intent();
        data.putExtra(OUTPUT_PATH, mOutputPath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decodes the file, sampled down to at most MAX_DECODE_SIZE and turned upright by its EXIF
     * orientation.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image size, so no pixels are loaded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // The sample size doubles until both sides fit. For example, a 4000x3000 image gets sample
        // 2, giving 2000x1500, which is within 2048.
        while (opts.outWidth / sample > MAX_DECODE_SIZE || opts.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so this second pass decodes the pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // This is also reached when the file is missing or is not an image; onCreate then cancels.
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three rotations are handled. Mirrored orientations, and any failure to read
            // the EXIF data, leave the image as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps width and height, so 2000x1500 becomes 1500x2000. The filter
        // flag smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
