/*
 * Lays a bitmap out to fit the view and lets the user drag a crop frame over it, then cuts that
 * part out of the bitmap. setImage and onSizeChanged both run layoutImage, which scales the image
 * uniformly into mImageRect and resets mFrame to a centred default. On each gesture, ACTION_DOWN
 * picks a mode from where the finger lands, and ACTION_MOVE then shifts the frame by the finger's
 * delta or rebuilds it from a fixed anchor corner. getCroppedBitmap maps mFrame back to bitmap
 * pixels using the same uniform scale that layoutImage used.
 */
package com.soltenor.ytnovel.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted into the view with a crop frame of a fixed aspect ratio over it. The frame
 * is moved by dragging inside it and resized (keeping the ratio) by dragging a corner.
 */
public class CropImageView extends View {
    /**
     * Gesture modes, chosen on ACTION_DOWN and held in mMoveMode until ACTION_UP or ACTION_CANCEL.
     */
    private static final int MOVE_NONE = 0;
    private static final int MOVE_FRAME = 1;
    private static final int MOVE_CORNER = 2;

    /**
     * One paint serves the dimming fill, the frame stroke and the handle dots, so onDraw sets its
     * style and colour before each use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    /**
     * Where the image is drawn in the view.
     */
    private final RectF mImageRect = new RectF();
    /**
     * The crop frame in view coordinates, always inside mImageRect.
     */
    private final RectF mFrame = new RectF();
    /**
     * The frame's width divided by its height, used by both layoutImage and resizeFrame.
     */
    private float mAspect = 1f;
    private int mMoveMode = MOVE_NONE;
    /**
     * The corner opposite the one dragged (fixed while resizing).
     */
    private float mAnchorX;
    private float mAnchorY;
    /**
     * The previous touch position, kept so MOVE_FRAME can move by the change between events.
     */
    private float mLastX;
    private float mLastY;
    /**
     * 24 dp in pixels: the hit distance around a corner on each axis; a quarter of it is the
     * handle radius and twice it is the smallest frame width.
     */
    private final float mCornerTouch;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCornerTouch = 24 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The image and the frame's width:height ratio.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        mBitmap = bitmap;
        // A ratio of 16:9 gives 1.777…; a zero or negative part falls back to a square frame.
        mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 1f;
        // This recentres the frame, so a frame the user had moved is reset when a new image is
        // set.
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize of the view, rotation included, resets the frame to its default.
        layoutImage();
    }

    private void layoutImage() {
        // Before the first measure, both rects stay as they were; onSizeChanged lays them out once
        // the view has a size.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The view is 1000x800 and the bitmap is 2000x1000, so the scale is min(0.5, 0.8) = 0.5.
        // That gives an image of 1000x500 at left 0, top 150.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        mImageRect.set(left, top, left + w, top + h);
        // The largest frame of the ratio that fits, at 80 %, in the middle.
        float frameW = Math.min(w, h * mAspect) * 0.8f;
        float frameH = frameW / mAspect;
        mFrame.set(mImageRect.centerX() - frameW / 2, mImageRect.centerY() - frameH / 2,
                mImageRect.centerX() + frameW / 2, mImageRect.centerY() + frameH / 2);
    }

    /**
     * The part of the image inside the frame, in the image's own pixels; null without an image.
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null || mImageRect.width() == 0) {
            return null;
        }
        // One factor serves both axes because layoutImage scaled uniformly. In the example above
        // it is 2000 / 1000 = 2.
        float scale = mBitmap.getWidth() / mImageRect.width();
        // The (int) casts truncate. left and top are kept in [0, size-1] and right and bottom in
        // [1, size], so the rect lies within the bitmap.
        Rect src = new Rect(
                clamp((int) ((mFrame.left - mImageRect.left) * scale), 0, mBitmap.getWidth() - 1),
                clamp((int) ((mFrame.top - mImageRect.top) * scale), 0, mBitmap.getHeight() - 1),
                clamp((int) ((mFrame.right - mImageRect.left) * scale), 1, mBitmap.getWidth()),
                clamp((int) ((mFrame.bottom - mImageRect.top) * scale), 1, mBitmap.getHeight()));
        // Clamping can still leave right at or before left, for example a frame at the very right
        // edge; no bitmap is made then.
        if (src.width() <= 0 || src.height() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // A null source rect draws the whole bitmap, stretched into mImageRect.
        canvas.drawBitmap(mBitmap, null, mImageRect, null);
        // The image outside the frame is dimmed.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // The top and bottom bands span the full image width, while the side bands only cover the
        // frame's height. The four bands do not overlap, so no area is dimmed twice.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrame.top, mPaint);
        canvas.drawRect(mImageRect.left, mFrame.bottom, mImageRect.right, mImageRect.bottom, mPaint);
        canvas.drawRect(mImageRect.left, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, mImageRect.right, mFrame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        canvas.drawRect(mFrame, mPaint);
        float r = mCornerTouch / 4;
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mFrame.left, mFrame.top, r, mPaint);
        canvas.drawCircle(mFrame.right, mFrame.top, r, mPaint);
        canvas.drawCircle(mFrame.left, mFrame.bottom, r, mPaint);
        canvas.drawCircle(mFrame.right, mFrame.bottom, r, mPaint);
    }

    /**
     * The test uses a square around the point, not a circle: it is true when the touch is within
     * mCornerTouch on both axes.
     */
    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= mCornerTouch && Math.abs(y - py) <= mCornerTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // Returning false on ACTION_DOWN means no further events of that gesture arrive while
            // there is no image.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mMoveMode = MOVE_NONE;
                // Corners are tested before the interior, so a touch near a corner resizes even
                // when it is inside the frame. When the frame is small the zones overlap and the
                // first match wins, in the order top-left, top-right, bottom-left, bottom-right.
                // The anchor is always the opposite corner.
                if (near(x, y, mFrame.left, mFrame.top)) {
                    startCorner(mFrame.right, mFrame.bottom);
                } else if (near(x, y, mFrame.right, mFrame.top)) {
                    startCorner(mFrame.left, mFrame.bottom);
                } else if (near(x, y, mFrame.left, mFrame.bottom)) {
                    startCorner(mFrame.right, mFrame.top);
                } else if (near(x, y, mFrame.right, mFrame.bottom)) {
                    startCorner(mFrame.left, mFrame.top);
                } else if (mFrame.contains(x, y)) {
                    mMoveMode = MOVE_FRAME;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMoveMode == MOVE_FRAME) {
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mMoveMode == MOVE_CORNER) {
                    // Resizing uses the finger's absolute position relative to the anchor, not the
                    // delta, so it does not drift.
                    resizeFrame(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveMode = MOVE_NONE;
                return true;
            default:
                return true;
        }
    }

    private void startCorner(float anchorX, float anchorY) {
        mMoveMode = MOVE_CORNER;
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    private void moveFrame(float dx, float dy) {
        // dx is kept between the gaps to the image's left and right edges. With the image left at
        // 0, the frame left at 10 and dx = -30, the move is cut to -10.
        dx = Math.max(mImageRect.left - mFrame.left, Math.min(mImageRect.right - mFrame.right, dx));
        dy = Math.max(mImageRect.top - mFrame.top, Math.min(mImageRect.bottom - mFrame.bottom, dy));
        mFrame.offset(dx, dy);
    }

    private void resizeFrame(float x, float y) {
        float minSize = mCornerTouch * 2;
        // The width follows the finger; the height follows from the ratio.
        float dirX = x >= mAnchorX ? 1 : -1;
        float dirY = y >= mAnchorY ? 1 : -1;
        // Whichever of the two finger distances asks for the larger frame wins. With aspect 2,
        // anchor (100,100) and finger (160,150): 60 against 50*2 = 100, so w = 100 and h = 50.
        float w = Math.max(Math.abs(x - mAnchorX), Math.abs(y - mAnchorY) * mAspect);
        // This is the room from the anchor to the image edge in the drag direction; maxH * mAspect
        // turns the vertical room into a width.
        float maxW = dirX > 0 ? mImageRect.right - mAnchorX : mAnchorX - mImageRect.left;
        float maxH = dirY > 0 ? mImageRect.bottom - mAnchorY : mAnchorY - mImageRect.top;
        w = Math.min(w, Math.min(maxW, maxH * mAspect));
        // The minimum is capped by the available room, so near an edge where less than minSize
        // fits, the room wins and the frame stays inside the image.
        w = Math.max(w, Math.min(minSize, Math.min(maxW, maxH * mAspect)));
        float h = w / mAspect;
        // The anchor stays at the corner that was opposite the dragged one, and the frame grows
        // away from it toward the finger.
        float left = dirX > 0 ? mAnchorX : mAnchorX - w;
        float top = dirY > 0 ? mAnchorY : mAnchorY - h;
        mFrame.set(left, top, left + w, top + h);
    }
}
