/*
 * A linear RecyclerView for pull-to-load-more only. It reports that it can be pulled up when it is
 * empty or when the last item's bottom edge is inside the view, and never reports that it can be
 * pulled down. Each constructor creates the vertical LinearLayoutManager that the check reads.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class JustUploadRecyclerview extends RecyclerView implements Pullable{

    LinearLayoutManager layoutManager;

    public JustUploadRecyclerview(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public JustUploadRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public JustUploadRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    /**
     * This returns this field, not whatever manager is attached, so canPullUp is accurate only if
     * this same instance is passed to setLayoutManager.
     */
    @Override
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public boolean canPullDown() {

        return false;
    }

    @Override
    public boolean canPullUp() {

        // An empty list always allows a pull.
        if (layoutManager.getItemCount() == 0) {// 没有item的时候也可以上拉加载
            return true;

        }
        // The last item must be the last visible one, and its child, found at index last minus
        // first among the visible children, must not reach past the bottom. For example, with
        // positions 5 to 9 of 10 visible, child 4 is checked, and a bottom at or above the
        // measured height allows the pull.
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
