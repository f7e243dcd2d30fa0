package com.ixvalia.yueme.Live.presenters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Index bar at the side of the city list. It shows "热门", "全部", the letters A to Z and "其他"
 * from top to bottom, in the order of the list's sections. Touching or sliding over it reports
 * the label under the finger once per change, and shows that label in the text view set with
 * setTextView until the finger is lifted.
 */
public class SideBar extends View {

    public static final String[] LABELS = {"热门", "全部", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "其他"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private final Paint paint = new Paint();
    /**
     * Index of the label under the finger, or -1 when the bar is not touched.
     */
    private int choose = -1;
    private TextView mTextDialog;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0 || width <= 0) {
            return;
        }
        float singleHeight = height / (float) LABELS.length;
        // Two-character labels must fit the bar's width as well as the row's height.
        float textSize = Math.min(singleHeight * 0.8f, width / 2.2f);
        paint.setTextSize(textSize);
        for (int i = 0; i < LABELS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#FF4081") : Color.parseColor("#666666"));
            float x = width / 2f;
            float y = getPaddingTop() + singleHeight * i + (singleHeight + textSize) / 2f - paint.descent() / 2f;
            canvas.drawText(LABELS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LABELS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LABELS.length) {
            index = LABELS.length - 1;
        }

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(Color.parseColor("#1F000000"));
                if (index != choose) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LABELS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LABELS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
