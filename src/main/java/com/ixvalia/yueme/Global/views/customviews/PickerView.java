/*
 * Draws a vertical wheel of text entries and lets the user drag or tap it to choose one.
 * mCurrentSelected is the chosen index and mMoveLen is how far the wheel sits off its rest
 * position; onDraw places rows from both. Dragging adds to mMoveLen and normalizeMove turns whole
 * rows of it into index changes. Release, cancel or a tap starts snap, which animates mMoveLen
 * back to zero and then calls the listener with the selected text. setData and setSelected stop
 * any snap and reset the offset without calling the listener.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器
 */
public class PickerView extends View {

    /** Entries drawn on each side of the selected one. */
    private static final int SIDE_COUNT = 2;
    private static final int SNAP_DURATION = 150;

    private final List<String> mDataList = new ArrayList<>();
    /**
     * Stays 0 on an empty list, so readers check it against the list size.
     */
    private int mCurrentSelected = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxTextSize;
    private float mMinTextSize;
    private final int mColorText = Color.parseColor("#333333");
    /** Offset of the wheel while dragged, in pixels; positive moves the entries down. */
    private float mMoveLen = 0;
    /**
     * Y of the previous touch event, for the step added on each move; mDownY keeps the y of the
     * down for the slop test.
     */
    private float mLastDownY;
    private float mDownY;
    private boolean mDragged;
    private final int mTouchSlop;
    private ValueAnimator mSnapAnimator;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxTextSize = sp(20);
        mMinTextSize = sp(14);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Replaces the entries. The selected text is kept when the new list has it; otherwise the
     * selected index is kept, limited to the new list.
     */
    public void setData(List<String> datas) {
        // Read before the list is cleared so it can be looked up in the new one. With A, B, C and
        // B selected, new data B, C selects index 0; new data X, Y with index 2 selected gives
        // min(2, 1) = 1; an empty list gives 0.
        String selected = getSelectedText();
        mDataList.clear();
        if (datas != null) {
            mDataList.addAll(datas);
        }
        int index = selected == null ? -1 : mDataList.indexOf(selected);
        if (index >= 0) {
            mCurrentSelected = index;
        } else {
            mCurrentSelected = Math.max(0, Math.min(mCurrentSelected, mDataList.size() - 1));
        }
        // Cancelling marks the old snap as cancelled, so its end neither resets the offset nor
        // calls the listener.
        stopSnap();
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Selects the entry at index; an index outside the entries is ignored.
     */
    public void setSelected(int selected) {
        if (selected < 0 || selected >= mDataList.size()) {
            return;
        }
        // No listener call here; only snap reports a choice.
        stopSnap();
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Selects the entry equal to the text; a text that is not an entry is ignored.
     */
    public void setSelected(String text) {
        // indexOf gives -1 for text not in the list, which the range check rejects.
        setSelected(mDataList.indexOf(text));
    }

    public String getSelectedText() {
        if (mCurrentSelected >= 0 && mCurrentSelected < mDataList.size()) {
            return mDataList.get(mCurrentSelected);
        }
        return null;
    }

    private float itemHeight() {
        // Row height follows the small text size: 14sp at 3 pixels per sp is 42 pixels, giving a
        // 100.8 pixel row.
        return mMinTextSize * 2.4f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact size the wheel is as wide as its longest entry and shows five rows.
        mPaint.setTextSize(mMaxTextSize);
        float maxText = 0;
        for (String s : mDataList) {
            maxText = Math.max(maxText, mPaint.measureText(s));
        }
        // Longest entry at the largest text size plus that size twice over as room, plus padding;
        // resolveSize keeps an exact size and caps at an at-most one.
        int wantWidth = (int) (maxText + mMaxTextSize * 2) + getPaddingLeft() + getPaddingRight();
        int wantHeight = (int) (itemHeight() * (SIDE_COUNT * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float h = itemHeight();
        // One row more than SIDE_COUNT on each side, so a row sliding in during a drag is already
        // drawn, small and faint, as it comes in.
        for (int i = -SIDE_COUNT - 1; i <= SIDE_COUNT + 1; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * h + mMoveLen;
            float distance = Math.abs(y - centerY);
            // 1 in the middle, 0 at SIDE_COUNT + 1 rows away.
            float scale = Math.max(0f, 1f - distance / (h * (SIDE_COUNT + 1)));
            // A row one height from the middle has scale 1 - 1/3 = 0.67, so its size is 14 + 6 ×
            // 0.67 = 18sp and its alpha 255 × 0.75 = 191.
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (255 * (0.25f + 0.75f * scale)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = y - (fm.bottom + fm.top) / 2f;
            canvas.drawText(mDataList.get(index), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty() || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSnap();
                mLastDownY = event.getY();
                mDownY = mLastDownY;
                mDragged = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop of the down point leave mDragged false, and the
                // release then counts as a tap.
                if (!mDragged && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragged = true;
                }
                if (mDragged) {
                    mMoveLen += event.getY() - mLastDownY;
                    normalizeMove();
                    invalidate();
                }
                // Updated on every move, dragged or not, so the first dragged step adds only the
                // distance since the previous event.
                mLastDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    tapAt(event.getY());
                } else {
                    snap();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                snap();
                return true;
            default:
                return true;
        }
    }

    /**
     * Turns whole rows of offset into a change of the selected entry; at either end the wheel
     * can only be pulled half a row past the last entry.
     */
    private void normalizeMove() {
        float h = itemHeight();
        // Example with h = 100 and index 3: an offset of 160 first becomes index 2 with 60 left,
        // then index 1 with -40, which snap later animates to zero.
        while (mMoveLen > h / 2 && mCurrentSelected > 0) {
            mCurrentSelected--;
            mMoveLen -= h;
        }
        while (mMoveLen < -h / 2 && mCurrentSelected < mDataList.size() - 1) {
            mCurrentSelected++;
            mMoveLen += h;
        }
        if (mCurrentSelected == 0 && mMoveLen > h / 2) {
            mMoveLen = h / 2;
        }
        if (mCurrentSelected == mDataList.size() - 1 && mMoveLen < -h / 2) {
            mMoveLen = -h / 2;
        }
    }

    private void tapAt(float y) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float h = itemHeight();
        if (y < centerY - h / 2 && mCurrentSelected > 0) {
            // The entry above comes to the middle, sliding down into place.
            mCurrentSelected--;
            mMoveLen = -h;
        } else if (y > centerY + h / 2 && mCurrentSelected < mDataList.size() - 1) {
            mCurrentSelected++;
            mMoveLen = h;
        }
        // Also runs when the tap changed nothing; with no offset left, snap reports the same entry
        // again at once.
        snap();
    }

    private void snap() {
        stopSnap();
        // With no offset to animate, the choice is reported straight away.
        if (mMoveLen == 0) {
            performSelect();
            return;
        }
        mSnapAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mSnapAnimator.setDuration(SNAP_DURATION);
        mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSnapAnimator.addListener(new AnimatorListenerAdapter() {
            // Each snap has its own flag, so a cancelled one skips the reset and the listener in
            // onAnimationEnd, which runs after a cancel as well.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    mMoveLen = 0;
                    invalidate();
                    performSelect();
                }
            }
        });
        mSnapAnimator.start();
    }

    private void stopSnap() {
        if (mSnapAnimator != null) {
            ValueAnimator animator = mSnapAnimator;
            // Cleared before cancel, since cancel can call this animator's cancel and end
            // listeners before it returns.
            mSnapAnimator = null;
            animator.cancel();
        }
    }

    private void performSelect() {
        String text = getSelectedText();
        // An empty list has no selected text, so it never reports.
        if (mSelectListener != null && text != null) {
            mSelectListener.onSelect(text);
        }
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
