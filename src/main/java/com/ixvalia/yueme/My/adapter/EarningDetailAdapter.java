package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Earnings detail, one row per group (a day). Each row is a one-entry map from the group key to
 * the entries of that group; every entry is an object with "content" (what was earned for),
 * "cdate" (when) and "earning" (how much). The row shows the key as a header and one line per
 * entry below it.
 */
public class EarningDetailAdapter extends BaseAdapter {

    public List<Map<String, JSONArray>> datas;

    private Context mContext;
    private LayoutInflater mInflater;

    public EarningDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        datas = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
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
            convertView = mInflater.inflate(R.layout.item_earning_detail, parent, false);
            holder.tv_group = (TextView) convertView.findViewById(R.id.tv_earning_group);
            holder.ll_entries = (LinearLayout) convertView.findViewById(R.id.ll_earning_entries);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, JSONArray> item = datas.get(position);
        String key = item.isEmpty() ? "" : item.keySet().iterator().next();
        JSONArray entries = item.get(key);
        holder.tv_group.setText(key);

        // Entry lines are rebuilt on every bind, because a recycled row may hold another group.
        holder.ll_entries.removeAllViews();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry == null) {
                    continue;
                }
                View line = mInflater.inflate(R.layout.item_earning_detail_entry, holder.ll_entries, false);
                ((TextView) line.findViewById(R.id.tv_earning_content)).setText(textOf(entry, "content"));
                ((TextView) line.findViewById(R.id.tv_earning_time)).setText(textOf(entry, "cdate"));
                ((TextView) line.findViewById(R.id.tv_earning_money)).setText("+" + textOf(entry, "earning"));
                holder.ll_entries.addView(line);
            }
        }
        return convertView;
    }

    private String textOf(JSONObject entry, String name) {
        String value = entry.getString(name);
        return value == null ? "" : value;
    }

    private static class ViewHolder {
        TextView tv_group;
        LinearLayout ll_entries;
    }
}
