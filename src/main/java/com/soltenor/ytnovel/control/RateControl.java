/*
 * Draws five stars side by side with mGap between them. onMeasure sizes the view from the
 * on-star's intrinsic height, and onDraw fills stars from the left according to mScore, which
 * setScore clamps to 0..10. For each star i, points = mScore - 2i decides between full, half and
 * empty. A half star is the empty star with the left half of the full star drawn over it under a
 * clip.
 */
package com.soltenor.ytnovel.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.soltenor.ytnovel.R;

/**
 * Five stars showing a score from 0 to 10: each star is 2 points, an odd score shows a half star.
 */
public class RateControl extends View {
    private static final int STARS = 5;

    private final Drawable mStarOn;
    private final Drawable mStarOff;
    private final int mGap;
    private int mScore;

    public RateControl(Context context) {
        this(context, null);
    }

    public RateControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStarOn = context.getResources().getDrawable(R.drawable.star_on);
        mStarOff = context.getResources().getDrawable(R.drawable.star_off);
        mGap = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setScore(int score) {
        // For example, setScore(13) stores 10 and setScore(-1) stores 0. invalidate then redraws
        // with the new score.
        mScore = Math.max(0, Math.min(STARS * 2, score));
        invalidate();
    }

    private int getStarSize() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            return height;
        }
        int size = mStarOn.getIntrinsicHeight();
        // Once laid out, each star takes the padded height. Before that, or at zero height, the
        // size is the drawable's intrinsic height, or 16dp when it has none.
        return size > 0 ? size : (int) (16 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = mStarOn.getIntrinsicHeight();
        if (size <= 0) {
            size = (int) (16 * getResources().getDisplayMetrics().density);
        }
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int star = height - getPaddingTop() - getPaddingBottom();
        // The width fits five stars and four gaps. For example, 48 px stars with a 6 px gap give
        // 240 + 24 = 264 px, plus padding.
        int width = resolveSize(STARS * star + (STARS - 1) * mGap + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getStarSize();
        int top = getPaddingTop();
        for (int i = 0; i < STARS; i++) {
            int left = getPaddingLeft() + i * (size + mGap);
            // For example, a score of 7 gives stars 0 to 2 the values 7, 5 and 3 (full), star 3
            // the value 1 (half) and star 4 the value -1 (empty).
            int points = mScore - i * 2;
            if (points >= 2) {
                mStarOn.setBounds(left, top, left + size, top + size);
                mStarOn.draw(canvas);
            } else {
                mStarOff.setBounds(left, top, left + size, top + size);
                mStarOff.draw(canvas);
                if (points == 1) {
                    // save and restore limit the clip to this half star, so the stars after it
                    // draw unclipped.
                    canvas.save();
                    canvas.clipRect(left, top, left + size / 2, top + size);
                    mStarOn.setBounds(left, top, left + size, top + size);
                    mStarOn.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
}
