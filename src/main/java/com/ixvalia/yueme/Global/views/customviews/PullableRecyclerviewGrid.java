/*
 * Extends RecyclerView with a vertical GridLayoutManager built on request and with edge checks for
 * pull gestures. getLayoutManager returns that field and both checks read it; an empty list counts
 * as pullable in both directions.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullableRecyclerviewGrid extends RecyclerView implements Pullable {

    public PullableRecyclerviewGrid(Context context) {
        super(context);

    }

    public PullableRecyclerviewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PullableRecyclerviewGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    GridLayoutManager layoutManager=null;
    /**
     * Builds a vertical grid with spanCount columns. layoutManager stays null until this is called, so
     * call it before any pull check.
     */
    public void setLayoutForm(int spanCount){
        layoutManager=new GridLayoutManager(getContext(),spanCount,GridLayoutManager.VERTICAL,false);
    }

    @Override
    public GridLayoutManager getLayoutManager(){
        return   layoutManager;
    }

    @Override
    public boolean canPullDown() {
        // True when the first item is visible and its view's top is not above this view's top
        // edge.
        return  layoutManager.getItemCount()==0||  (   layoutManager.findFirstVisibleItemPosition()==0 &&getChildAt(0).getTop()>=0)  ;
    }
    @Override
    public boolean canPullUp() {

        // The child index is last minus first visible position. Example: positions 5 to 9 of 10
        // items are visible, so child 4's bottom must lie within the measured height.
        return  layoutManager.getItemCount()==0|| (layoutManager.findLastVisibleItemPosition()==layoutManager.getItemCount()-1&&
                (   getChildAt(layoutManager.findLastVisibleItemPosition()-layoutManager.findFirstVisibleItemPosition())!=null  &&getChildAt(layoutManager.findLastVisibleItemPosition()-layoutManager.findFirstVisibleItemPosition()).getBottom()<=getMeasuredHeight()));

    }

}
