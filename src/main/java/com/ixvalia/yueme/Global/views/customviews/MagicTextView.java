package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvalia.yueme.R;

/**
 * 描边文字：a TextView whose text is drawn with an outline (mtv_strokeColor, mtv_strokeWidth;
 * default a 2dp white outline) under the normal fill, as used for the gift count "X3".
 */
public class MagicTextView extends TextView {

    private float mStrokeWidth;
    private int mStrokeColor;
    private boolean mDrawingStroke;

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicTextView, defStyle, 0);
        mStrokeWidth = a.getDimension(R.styleable.MagicTextView_mtv_strokeWidth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mStrokeColor = a.getColor(R.styleable.MagicTextView_mtv_strokeColor, 0xFFFFFFFF);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        // First pass: the outline in the stroke colour; second pass: the normal text on top.
        int fillColor = getCurrentTextColor();
        Paint paint = getPaint();
        mDrawingStroke = true;
        setTextColor(mStrokeColor);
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
