/*
 * Stands in for the PhotoView library class uk.co.senab.photoview.PhotoView (working replacement, as the
 * app's fork names it): an ImageView for a big image. setScaleByImage picks the scaling from the image's
 * shape: an image longer than the view is scaled to the view's width and shown from its top, any other
 * image is fitted into the view whole.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private int imageWidth;
    private int imageHeight;
    private boolean longImage;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Chooses how the bitmap about to be shown is scaled.
     */
    public void setScaleByImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0) {
            longImage = false;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        int viewWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewHeight = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        longImage = (float) imageHeight / imageWidth > (float) viewHeight / viewWidth;
        if (longImage) {
            setScaleType(ScaleType.MATRIX);
            applyWidthMatrix(viewWidth);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (longImage && w > 0) {
            applyWidthMatrix(w);
        }
    }

    private void applyWidthMatrix(int viewWidth) {
        Matrix matrix = new Matrix();
        float scale = (float) viewWidth / imageWidth;
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
