package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalia.yueme.R;

/**
 * Grid of the content items of one order row. The row's adapter is kept with the row and gets the
 * items of each order bound to it through setContent.
 */
public class OrderYueMeContentAdapter extends BaseAdapter {

    private static final int[] BACKGROUNDS = {R.drawable.semi_yueme_content_1,
            R.drawable.semi_yueme_content_2, R.drawable.semi_yueme_content_3};

    private LayoutInflater mInflater;
    private String[] content = new String[0];

    public OrderYueMeContentAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the items; call notifyDataSetChanged afterwards. Empty strings (from an empty
     * content field) get no cell.
     */
    public void setContent(String[] content) {
        int count = 0;
        if (content != null) {
            for (String item : content) {
                if (item != null && item.trim().length() > 0) {
                    count++;
                }
            }
        }
        String[] items = new String[count];
        int i = 0;
        if (content != null) {
            for (String item : content) {
                if (item != null && item.trim().length() > 0) {
                    items[i++] = item.trim();
                }
            }
        }
        this.content = items;
    }

    @Override
    public int getCount() {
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
        holder.tv_content.setBackgroundResource(BACKGROUNDS[position % BACKGROUNDS.length]);
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_content;
    }
}
