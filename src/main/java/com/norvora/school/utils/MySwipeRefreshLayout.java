/*
 * Pull-to-refresh layout that stops claiming a touch gesture once the finger has moved sideways
 * further than the system touch slop, so horizontally scrolling children keep the gesture.
 * Otherwise SwipeRefreshLayout's own interception decides.
 */
package com.norvora.school.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private int mTouchSlop;
    /**
     * X position of the last ACTION_DOWN, the point that sideways movement is measured from.
     */
    private float mPrevX;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                // With a slop of 24 pixels, a finger down at x 100 and now at 130 gives 30, so the
                // gesture is left to the children. Within the slop, control falls through to the
                // default case and then to the superclass.
                float xDiff = Math.abs(eventX - mPrevX);

                // horizontal drag beyond the touch slop is left to the children
                if (xDiff > mTouchSlop) {
                    return false;
                }

            default:

                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
