/*
 * A RecyclerView for pull-to-refresh only. It reports that it can be pulled down when it is empty
 * or scrolled fully to the top, and never reports that it can be pulled up. Each constructor
 * creates the LinearLayoutManager that the check reads.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 仅仅下拉刷新的，listview
 */
public class JustRefreshRecyclerview extends RecyclerView implements Pullable{

    LinearLayoutManager layoutManager;
    public JustRefreshRecyclerview(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public JustRefreshRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public JustRefreshRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }


    /**
     * This returns this field, not whatever manager is actually attached, so canPullDown sees real
     * scroll positions only if this same instance is passed to setLayoutManager.
     */
    @Override
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public boolean canPullDown() {
        // With no items there is nothing to scroll, so a pull is always allowed.
        if (layoutManager.getItemCount() == 0) {// 没有item的时候也可以下拉刷新
            return true;

        }
        // Both conditions are needed. Item 0 can be the first visible item while partly scrolled
        // off, which gives child 0 a negative top; a top of 0 or more means the list is fully at
        // its top.
        if (layoutManager.findFirstVisibleItemPosition() == 0//找到当前第一个显示出来的Item的position
                &&  getChildAt(0).getTop() >= 0) // 并且 第一个view已经是最顶端
        {
            // 开始下拉刷新;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canPullUp() {
        return false;
    }

}
