/*
 * A GridView that also serves as a Pullable, wrapping the caller's adapter in an inner adapter
 * that prepends numColumns cells for each header. The first cell of a header row returns a
 * container measured to the grid's full inner width; the remaining cells are invisible spacers of
 * the header's height. addHeaderView, setNumColumns and setAdapter each make the wrapper recompute
 * its counts and positions, and a registered observer forwards data changes from the wrapped
 * adapter. canPullDown and canPullUp report whether the grid shows its first row at the top or its
 * last row at the bottom.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header views on top, usable inside PullToRefreshLayout.
 * Each header takes one whole row: its first cell holds the header (drawn across the grid's
 * width), the other cells of that row are empty spacers of the same height. The adapter given to
 * setAdapter keeps its own positions; the grid wraps it.
 */
public class PullableHeaderGridView extends GridView implements Pullable {

    /**
     * Holds the containers, not the views passed in; header i takes positions i*numColumns through
     * i*numColumns+numColumns-1.
     */
    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;
    /**
     * Non-positive column counts are stored as 1, so the division and modulo in getView never use
     * zero.
     */
    private int numColumns = 1;

    public PullableHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a view shown above the items, across the whole width.
     */
    public void addHeaderView(View v) {
        // The container, not the header itself, goes into the grid, so a header without layout
        // params gets full width and wrap_content height.
        FrameLayout container = new HeaderContainer(getContext());
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.addView(v);
        headers.add(container);
        // Headers added before setAdapter need no notify: the wrapper reads the list live through
        // headerCells.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns > 0 ? numColumns : 1;
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper's observer so the previous adapter stops driving this grid;
        // a null adapter leaves the grid with none.
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    public boolean canPullDown() {
        // Nothing shown, or the first row visible with its top not above the grid's top.
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        // Position 0 is the first header cell when headers exist, so the pull is judged from the
        // top of the first header row.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        // Visible children are indexed from the first visible position, hence the subtraction.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
    }

    /**
     * Holds one header and measures it to the grid's inner width instead of a column's width.
     */
    private class HeaderContainer extends FrameLayout {
        HeaderContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before the grid has been measured its width is 0, and the column's spec is used
            // unchanged.
            int width = PullableHeaderGridView.this.getMeasuredWidth()
                    - PullableHeaderGridView.this.getPaddingLeft()
                    - PullableHeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Empty cell filling the rest of a header row, as tall as that header.
     */
    private class SpacerView extends View {
        private final View header;

        SpacerView(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width comes from the cell's spec, and the height copies the header container's
            // current measured height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * Re-notifies through the wrapper so the grid sees changes to the caller's data.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        /**
         * Example: 2 headers and 3 columns give 6 header cells, so grid position 7 maps to the
         * wrapped adapter's position 1.
         */
        private int headerCells() {
            return headers.size() * numColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                return -1;
            }
            return adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are always disabled, so having any header makes this false.
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return false;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // No extra type is needed, because header cells use IGNORE_ITEM_VIEW_TYPE.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Header cells are never recycled into item views.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                // Example with 3 columns: position 3 returns header 1's container, and positions 4
                // and 5 return spacers sized to it.
                View header = headers.get(position / numColumns);
                if (position % numColumns == 0) {
                    return header;
                }
                // A new spacer is made on every call; convertView is not reused for header cells.
                return new SpacerView(parent.getContext(), header);
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public boolean isEmpty() {
            // Header cells count, so a grid with headers but no items is not empty.
            return getCount() == 0;
        }
    }
}
