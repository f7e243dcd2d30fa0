package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that can be pulled both ways, whatever layout manager is attached: it asks the
 * view itself whether it can still scroll.
 */
public class PullableRecyclerview extends RecyclerView implements Pullable {

    public PullableRecyclerview(Context context) {
        super(context);
    }

    public PullableRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // An empty list always allows the pull; otherwise the list must be scrolled fully up.
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return true;
        }
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return true;
        }
        return !canScrollVertically(1);
    }
}
