/*
 * Grid adapter that shows content options by name and highlights those whose positions are in
 * selectContent. Nothing in the adapter fills the public mList. Both lists are held by reference,
 * not copied, so a change made to either shows up on the next getView call.
 */
package com.ixvalia.yueme.Global.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalia.yueme.My.model.YueMeContent;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单发起页的约觅内容表格
 */
public class OverbookingGridviewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds positions in the grid, not item ids; null means nothing is selected.
     */
    private ArrayList<Integer> selectContent;
    public List<YueMeContent> mList = new ArrayList<>();

    public OverbookingGridviewAdapter(Context context, ArrayList<Integer> selectContent) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.selectContent = selectContent;
    }

    @Override
    public int getCount() {
        // The public list may be set to null, which gives an empty grid.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder caches the TextView, so a recycled cell skips findViewById.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_overbooking_gridview, parent, false);
            holder.tv_item = (TextView) convertView.findViewById(R.id.tv_content_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_item.setText(mList.get(position).getName());
        // Views are recycled, so both states set background and text colour.
        if (selectContent != null && selectContent.contains(position)) {
            holder.tv_item.setBackgroundResource(R.drawable.semi_maintain_content_3);
            holder.tv_item.setTextColor(mContext.getResources().getColor(R.color.pink));
        } else {
            holder.tv_item.setBackgroundResource(R.drawable.semi_maintain_content_1);
            holder.tv_item.setTextColor(mContext.getResources().getColor(R.color.colorBlackAlpha));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_item;
    }
}
