/*
 * Draws a TextView's text twice in onDraw, first as a white stroke and then filled in its own
 * colour, so the text gets a white outline; the invalidate and requestLayout overrides keep the
 * colour swaps inside onDraw from asking for another pass.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 描边文字（礼物数"X3"）：2dp白色描边
 */
public class MagicTextView extends TextView {

    private float mStrokeWidth;
    private boolean mDrawingStroke;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width in pixels, set once; the stroke is centred on the glyph edges and the fill
        // covers its inner half.
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First pass: the outline in the stroke colour; second pass: the normal text on top.
        int fillColor = getCurrentTextColor();
        Paint paint = getPaint();
        // Raised before the first colour change and lowered only after the fill colour is back, so
        // both changes fall inside it.
        mDrawingStroke = true;
        setTextColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(mStrokeWidth);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        setTextColor(fillColor);
        mDrawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // Switching colours while drawing must not schedule another frame.
        if (!mDrawingStroke) {
            super.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!mDrawingStroke) {
            super.requestLayout();
        }
    }
}
