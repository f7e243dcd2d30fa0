/*
 * Fills a grid of 约觅 content strings, one cell per string, with the three backgrounds repeating in
 * order. The array is set in the constructor or replaced by OrderYueMeContentAdapter.setContent;
 * getCount reads its length, so it must never be null.
 */
package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalia.yueme.R;

/**
 * Grid of a user's 约觅 content items, one cell per string. The cells take the three content
 * backgrounds in turn.
 */
public class YueMeContentAdapter extends BaseAdapter {

    /**
     * Cell i takes BACKGROUNDS[i % 3]; for example cell 4 gets the second drawable.
     */
    private static final int[] BACKGROUNDS = {R.drawable.semi_yueme_content_1,
            R.drawable.semi_yueme_content_2, R.drawable.semi_yueme_content_3};

    private LayoutInflater mInflater;
    /**
     * Protected so OrderYueMeContentAdapter can swap in each order's items.
     */
    protected String[] content;

    public YueMeContentAdapter(Context context, String[] content) {
        mInflater = LayoutInflater.from(context);
        // A null array shows an empty grid.
        this.content = content == null ? new String[0] : content;
    }

    @Override
    public int getCount() {
        // No null check is needed, since both setters store a non-null array.
        return content.length;
    }

    @Override
    public Object getItem(int position) {
        return content[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_yueme_content, parent, false);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_yueme_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_content.setText(content[position]);
        // Set on every bind because a recycled cell may carry another position's background.
        holder.tv_content.setBackgroundResource(BACKGROUNDS[position % BACKGROUNDS.length]);
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_content;
    }
}
