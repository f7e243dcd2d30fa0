package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a list of head icons or users. Horizontal lists (orientation 0, e.g. the day
 * contribution icons) get a gap of 6dp after every item but the last. Vertical lists (1) get a
 * 1px divider line, drawn between items.
 */
public class LiveWatchListDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int space;
    private final int dividerHeight;
    private final Paint paint;

    public LiveWatchListDecoration(Context context, int orientation) {
        this.orientation = orientation;
        float density = context.getResources().getDisplayMetrics().density;
        this.space = (int) (6 * density + 0.5f);
        this.dividerHeight = 1;
        this.paint = new Paint();
        this.paint.setColor(0x1F000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        boolean isLast = position == RecyclerView.NO_POSITION || position >= count - 1;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, isLast ? 0 : space, 0);
        } else {
            outRect.set(0, 0, 0, isLast ? 0 : dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
