// Replacement for iambedant's OutlineTextView: a TextView that draws a 2dp black outline around
// its text, then the text in its own colour on top.
package com.iambedant.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class OutlineTextView extends AppCompatTextView {
    private boolean drawing;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour changes made while drawing must not schedule another draw. */
    @Override
    public void invalidate() {
        if (!drawing) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        ColorStateList textColors = getTextColors();
        Paint paint = getPaint();
        setTextColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        super.onDraw(canvas);
        setTextColor(textColors);
        paint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
        drawing = false;
    }
}
