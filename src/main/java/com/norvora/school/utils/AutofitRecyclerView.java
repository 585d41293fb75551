/*
 * A RecyclerView whose grid column count follows its width. The android:columnWidth attribute is
 * read from XML. After each measure, the span count becomes the measured width divided by that
 * column width, with a minimum of one. The inner layout manager gives equal left and right padding
 * so the columns sit centred. With no column width set, the grid keeps one column and the view's
 * own padding.
 */
package com.norvora.school.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    /**
     * -1 means unset; only a positive value turns on auto-fit. The code-only constructor leaves it
     * at -1.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = new int[]{
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Returns the -1 default when the attribute is absent.
            columnWidth = array.getDimensionPixelSize(0, -1);
            // The TypedArray must be recycled after reading.
            array.recycle();
        }

        // Starts with one span; onMeasure replaces it once a width is known.
        manager = new CenteredGridLayoutManager(getContext(), 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // For example, a 1000 px width with 300 px columns gives 3 spans; a 200 px width gives
            // 0, raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            manager.setSpanCount(spanCount);
        }

    }

    /**
     * An inner, non-static class, so it reads the outer view's columnWidth.
     */
    private class CenteredGridLayoutManager extends GridLayoutManager {

        public CenteredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CenteredGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public CenteredGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public int getPaddingLeft() {
            // Total width the columns need at their set width.
            int width = columnWidth * getSpanCount();

            // Without a column width the grid is not centred and keeps the view's own padding.
            if (columnWidth <= 0 || width >= getMeasuredWidth())
                return super.getPaddingLeft();
            else
                return Math.round(getMeasuredWidth() / (getSpanCount() + 1f) - width / (getSpanCount() + 1f));
        }

        @Override
        public int getPaddingRight() {
            // Mirrors the left padding so the columns stay centred.
            return getPaddingLeft();
        }
    }

}
