/*
 * A grid RecyclerView for pull-to-load-more only. It reports that it can be pulled up when it is
 * empty or when its last item is fully in view, and never reports that it can be pulled down. The
 * grid manager exists only after setLayoutForm is called.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class JustUploadPullableRecyclerviewGrid extends RecyclerView implements Pullable{


    GridLayoutManager layoutManager = null;

    public JustUploadPullableRecyclerviewGrid(Context context) {
        super(context);
    }

    public JustUploadPullableRecyclerviewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustUploadPullableRecyclerviewGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * form is the span count. Until this runs, layoutManager is null and canPullUp would throw a
     * NullPointerException. The same instance must also be given to setLayoutManager for the check
     * to see real positions.
     */
    public void setLayoutForm(int form)
    {
        layoutManager = new GridLayoutManager(getContext(),
                form, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public boolean canPullDown() {

        return false;
    }

    @Override
    public boolean canPullUp() {

        // An empty grid always allows a pull.
        if (layoutManager.getItemCount() == 0) {// 没有item的时候也可以上拉加载
            return true;

        }
        // The child index is the last visible position minus the first, because the children are
        // only the items in view. For example, first 12, last 19 and 20 items point to child 7,
        // and a pull is allowed when its bottom is within the measured height.
        if (  layoutManager.findLastVisibleItemPosition() == (layoutManager.getItemCount()-1) //找到当前最后一个显示出来的Item的position
                && getChildAt(layoutManager.findLastVisibleItemPosition()-layoutManager.findFirstVisibleItemPosition()) != null//最后一个子view存在
                && getChildAt(layoutManager.findLastVisibleItemPosition()-layoutManager.findFirstVisibleItemPosition()).getBottom() <= getMeasuredHeight() ) // 并且 最后一个view已经是最底部
        {
            // 开始上拉加载;
            return true;
        } else {
            return false;
        }
    }

}
