/*
 * Adds tap detection to a ViewPager. trackTap sees every event through both onInterceptTouchEvent
 * and onTouchEvent and stores the down point and time. It clears mTapPossible on a move past the
 * touch slop, on a second finger or on a cancel. On up it calls the OnSingleTouchListener if the
 * touch still counts as a tap. The pager's own paging is unchanged, since each override returns
 * the super result.
 */
package com.soltenor.ytnovel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager (the banner carousels) that also reports a tap on the current page: a touch that
 * neither moved further than the touch slop nor lasted longer than a long press.
 */
public class MyViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener mOnSingleTouchListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private boolean mTapPossible;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is scaled to the screen density, so it is the same physical distance on every
        // device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        mOnSingleTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTap(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTap(ev);
        return super.onTouchEvent(ev);
    }

    private void trackTap(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Event time rather than wall-clock time, so the up event's time can be subtracted
                // from it directly.
                mDownTime = ev.getEventTime();
                mTapPossible = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mTapPossible = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both onInterceptTouchEvent and onTouchEvent may see the same up; report it once.
                if (mTapPossible && ev.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()
                        && Math.abs(ev.getX() - mDownX) <= mTouchSlop && Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                    mTapPossible = false;
                    if (mOnSingleTouchListener != null) {
                        mOnSingleTouchListener.onSingleTouch();
                    }
                }
                mTapPossible = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            // A second finger means a pinch or a drag, which never counts as a tap.
            case MotionEvent.ACTION_POINTER_DOWN:
                mTapPossible = false;
                break;
            default:
                break;
        }
    }
}
