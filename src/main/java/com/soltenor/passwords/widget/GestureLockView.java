/*
 * Tracks one touch stroke over a 3 x 3 grid. Each point the stroke reaches is added to mSelected
 * in order and marked in mStates, which onDraw reads for colours. On finger up the indices are
 * joined into a digit string for the listener, and the host then calls clear() or showWrong().
 * showWrong marks the chosen points wrong and blocks touch input until mClearRunnable, posted on a
 * main-thread handler, clears the pad. The geometry comes from getCell, the square side divided by
 * three: points sit at cell centres with a radius of a quarter cell.
 */
package com.soltenor.passwords.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soltenor.passwords.common.AppUtil;
import com.soltenor.passwords.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3 x 3 pattern pad of the gesture password. The user joins points with one stroke; when the
 * finger lifts, the listener gets the points in order as digits 0 to 8 (row by row), e.g. "0125".
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void onGestureFinish(String code);
    }

    private static final int SIZE = 3;
    private static final long WRONG_SHOW_TIME = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One state per point, at index row * SIZE + column.
     */
    private final int[] mStates = new int[SIZE * SIZE];
    /**
     * Chosen indices in the order they were joined; select() keeps each index from appearing
     * twice.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGestureFinishListener mListener;
    private float mTouchX;
    private float mTouchY;
    /**
     * True from ACTION_DOWN until ACTION_UP. Only then do moves add points and onDraw draw the
     * line to the finger.
     */
    private boolean mDrawing;
    /**
     * Set by showWrong and reset by clear(); while it is true every touch is consumed and ignored.
     */
    private boolean mLocked;

    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        mListener = listener;
    }

    /**
     * Shows the pattern just drawn as wrong for a moment, then clears the pad.
     */
    public void showWrong() {
        // Only the chosen points turn wrong; the other points keep their normal state.
        for (int index : mSelected) {
            mStates[index] = Constants.POINT_STATE_WRONG;
        }
        mLocked = true;
        invalidate();
        // The pad clears itself WRONG_SHOW_TIME ms later, and touches are ignored until then.
        mHandler.postDelayed(mClearRunnable, WRONG_SHOW_TIME);
    }

    /**
     * Empties the pad.
     */
    public void clear() {
        // Removing any pending mClearRunnable keeps a delayed clear from wiping a drawing that
        // starts after an early clear.
        mHandler.removeCallbacks(mClearRunnable);
        mSelected.clear();
        for (int i = 0; i < mStates.length; i++) {
            mStates[i] = Constants.POINT_STATE_NORMAL;
        }
        mLocked = false;
        mDrawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square: as wide as given, at most 4/5 of the screen width.
        int screenWidth = AppUtil.getScreenDispaly(getContext())[0];
        // For example, a 1080 px screen gives a cap of 864. A width limit of 1000 becomes 864, and
        // a height limit of 700 then makes the side 700.
        int size = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? screenWidth * 4 / 5 : Math.min(MeasureSpec.getSize(widthMeasureSpec), screenWidth * 4 / 5);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    private float getCell() {
        // Taking the smaller side keeps all nine points inside a square, even if the view is laid
        // out wider than it is tall.
        return Math.min(getWidth(), getHeight()) / (float) SIZE;
    }

    private float getPointX(int index) {
        // With a 900 px side the cell is 300, so index 5 (column 2, row 1) is centred at (750,
        // 450).
        return getCell() * (index % SIZE) + getCell() / 2;
    }

    private float getPointY(int index) {
        return getCell() * (index / SIZE) + getCell() / 2;
    }

    private float getRadius() {
        return getCell() / 4;
    }

    /**
     * The point under (x, y), or -1.
     */
    private int findPoint(float x, float y) {
        float radius = getRadius();
        for (int i = 0; i < SIZE * SIZE; i++) {
            float dx = x - getPointX(i);
            float dy = y - getPointY(i);
            // A touch hits when its squared distance is within 1.5 times the squared radius, about
            // 1.22 radii from the centre. The first index that matches wins.
            if (dx * dx + dy * dy <= radius * radius * 1.5f) {
                return i;
            }
        }
        return -1;
    }

    private void select(int index) {
        // -1 (no point under the finger) and points already chosen are skipped, so each point
        // enters once.
        if (index < 0 || mSelected.contains(index)) {
            return;
        }
        // A point passed over between two chosen points is chosen too, as the line crosses it.
        if (mSelected.size() > 0) {
            int last = mSelected.get(mSelected.size() - 1);
            // The midpoint of two grid points is itself a grid point only when both the row sum
            // and the column sum are even. From 0 to 8 the sums are 2 and 2, so the middle is 1 *
            // 3 + 1 = 4. From 0 to 2 the middle is 1. From 0 to 5 the row sum is 1, so there is no
            // middle.
            int rowSum = last / SIZE + index / SIZE;
            int colSum = last % SIZE + index % SIZE;
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = rowSum / 2 * SIZE + colSum / 2;
                if (!mSelected.contains(middle)) {
                    mSelected.add(middle);
                    mStates[middle] = Constants.POINT_STATE_SELECTED;
                }
            }
        }
        mSelected.add(index);
        mStates[index] = Constants.POINT_STATE_SELECTED;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches are consumed so the wrong display cannot be drawn over.
        if (mLocked) {
            return true;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke always starts from an empty pad, dropping any earlier selection.
                clear();
                mDrawing = true;
                select(findPoint(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    select(findPoint(mTouchX, mTouchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                // A stroke that touched no point reports nothing. Otherwise the code has one digit
                // from 0 to 8 per point, in join order.
                if (mSelected.size() > 0 && mListener != null) {
                    StringBuilder code = new StringBuilder();
                    for (int index : mSelected) {
                        code.append(index);
                    }
                    mListener.onGestureFinish(code.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped and not reported.
                clear();
                break;
            default:
                break;
        }
        // Redrawing on every event lets the line follow the finger.
        invalidate();
        // Returning true for ACTION_DOWN keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    private int getColor(int state) {
        if (state == Constants.POINT_STATE_WRONG) {
            return Color.parseColor("#E84C3D");
        }
        if (state == Constants.POINT_STATE_SELECTED) {
            return Color.parseColor("#3D8EE8");
        }
        return Color.parseColor("#BBBBBB");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        // Wrong is read from the first chosen point, since showWrong marks all the chosen points
        // together.
        boolean wrong = mSelected.size() > 0 && mStates[mSelected.get(0)] == Constants.POINT_STATE_WRONG;
        // The lines between the chosen points, and to the finger while drawing.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 5);
        mPaint.setColor(getColor(wrong ? Constants.POINT_STATE_WRONG : Constants.POINT_STATE_SELECTED));
        // One segment is drawn between each pair of consecutive chosen points.
        for (int i = 1; i < mSelected.size(); i++) {
            int a = mSelected.get(i - 1);
            int b = mSelected.get(i);
            canvas.drawLine(getPointX(a), getPointY(a), getPointX(b), getPointY(b), mPaint);
        }
        // While the finger is down, a further line runs from the last chosen point to the finger.
        if (mDrawing && mSelected.size() > 0) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(getPointX(last), getPointY(last), mTouchX, mTouchY, mPaint);
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            int color = getColor(mStates[i]);
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius / 8);
            canvas.drawCircle(getPointX(i), getPointY(i), radius, mPaint);
            // Chosen and wrong points also get a filled inner dot a third of the radius wide.
            if (mStates[i] != Constants.POINT_STATE_NORMAL) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(getPointX(i), getPointY(i), radius / 3, mPaint);
            }
        }
    }
}
