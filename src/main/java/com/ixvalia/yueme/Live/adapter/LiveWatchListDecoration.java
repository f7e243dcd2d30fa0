/*
 * Holds one fixed horizontal gap, converted once from 6dp to pixels, and adds it after each item
 * except the last item of the RecyclerView.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向头像列表的间距：每项后空6dp，最后一项除外
 */
public class LiveWatchListDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public LiveWatchListDecoration(Context context, int orientation) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 3 this gives 18.5,
        // stored as 18px.
        this.space = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position gets no gap, just like the last item of the state's
        // count.
        boolean isLast = position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
        outRect.set(0, 0, isLast ? 0 : space, 0);
    }
}
