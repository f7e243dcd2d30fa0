/*
 * Extends RecyclerView with a fixed vertical LinearLayoutManager field and the same edge checks as
 * the grid version. An empty list allows both pulls; otherwise the first or last item must sit
 * fully at its edge.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullableRecyclerviewLinear extends RecyclerView implements Pullable {

    public PullableRecyclerviewLinear(Context context) {
        super(context);
    }

    public PullableRecyclerviewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PullableRecyclerviewLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }
    /**
     * Built in the field initializer, so it exists as soon as any constructor returns;
     * getLayoutManager returns this field.
     */
    LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
    @Override
    public LinearLayoutManager getLayoutManager(){
        return  layoutManager;
    }

    @Override
    public boolean canPullDown() {
        return  layoutManager.getItemCount()==0||  (   layoutManager.findFirstVisibleItemPosition()==0 &&getChildAt(0).getTop()>=0)  ;
    }

    @Override
    public boolean canPullUp() {

        // The last visible item must be the final one, and its child view, at index last minus
        // first visible, must end within the measured height.
        return  layoutManager.getItemCount()==0|| (layoutManager.findLastVisibleItemPosition()==layoutManager.getItemCount()-1&&
                (   getChildAt(layoutManager.findLastVisibleItemPosition()-layoutManager.findFirstVisibleItemPosition())!=null  &&getChildAt(layoutManager.findLastVisibleItemPosition()-layoutManager.findFirstVisibleItemPosition()).getBottom()<=getMeasuredHeight()));

    }
}
