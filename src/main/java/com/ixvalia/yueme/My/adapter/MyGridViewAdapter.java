package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of an order's content items, one cell per string in content. The cells take the
 * backgrounds given to setColors in turn; without any the cells keep the layout's background.
 */
public class MyGridViewAdapter extends BaseAdapter {

    public String[] content;

    private LayoutInflater mInflater;
    private List<Drawable> colors = new ArrayList<>();

    public MyGridViewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Sets the cell backgrounds: cell i gets colors[i % size].
     */
    public void setColors(List<Drawable> colors) {
        this.colors = colors == null ? new ArrayList<Drawable>() : colors;
    }

    @Override
    public int getCount() {
        return content == null ? 0 : content.length;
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
        if (colors.size() > 0) {
            // One Drawable instance may back several cells, so each cell gets its own copy.
            Drawable drawable = colors.get(position % colors.size());
            Drawable.ConstantState state = drawable.getConstantState();
            holder.tv_content.setBackground(state != null ? state.newDrawable().mutate() : drawable);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_content;
    }
}
