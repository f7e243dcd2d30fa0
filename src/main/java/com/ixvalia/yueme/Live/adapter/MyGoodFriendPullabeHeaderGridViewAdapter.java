/*
 * Feeds friend entries (FriendInfo.DataBean) to an AdapterView through BaseAdapter's getView path,
 * with one placeholder cell when the list is empty. getCount and getItemViewType agree on that
 * case: an empty list reports a single cell of type 1, which NoDatasAdapter renders. Otherwise
 * each entry becomes a type-0 cell, filled from a ViewHolder cached in the view's tag with name,
 * address, images and live status. Callers fill the public list, and an OnItemClickListener
 * receives clicks on each cell's inner LinearLayout.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.adapters.NoDatasAdapter;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.model.FriendInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyGoodFriendPullabeHeaderGridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty rather than null, so getCount and getItemViewType work before any data arrives.
     * Callers add to it or replace it directly.
     */
    public List<FriendInfo.DataBean> list = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Created on first need in getView, then reused for every later placeholder cell.
     */
    private NoDatasAdapter noDatasAdapter;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public MyGoodFriendPullabeHeaderGridViewAdapter(Context context) {

        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reporting 1 for an empty list makes room for the placeholder cell. For example, 0
        // entries gives a count of 1, and 3 entries gives 3.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so an ID follows the slot, not the friend.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on the position: 1 for the
        // placeholder and 0 for friend cells. These values must match the cases in getView.
        return list.size() == 0 ? 1 : 0;

    }

    @Override
    public int getViewTypeCount() {
        // Two types let the AdapterView keep recycled friend cells and placeholder cells apart. As
        // a result, a convertView passed to getView already matches the type being drawn.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                ViewHolder viewHolder;
                // A new cell inflates the layout and stores its views in the tag. A recycled cell
                // gets them back from getTag without calling findViewById again.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_mw_and_mgf_pullablerecyclerview, null);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                    viewHolder.place = (TextView) convertView.findViewById(R.id.place);
                    viewHolder.number = (TextView) convertView.findViewById(R.id.number);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    viewHolder.live = (ImageView) convertView.findViewById(R.id.live);
                    viewHolder.item_headicon = (CircleImageView) convertView.findViewById(R.id.item_headicon);
                    viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // A missing nickname or address falls back to fixed placeholder text, so a
                // recycled cell never keeps an earlier friend's values.
                if (!TextUtils.isEmpty(list.get(position).getNickname())) {
                    viewHolder.textView.setText(list.get(position).getNickname());
                } else {
                    viewHolder.textView.setText("大宝");
                }
                if (!TextUtils.isEmpty(list.get(position).getAddress())) {
                    viewHolder.place.setText(list.get(position).getAddress());
                } else {
                    viewHolder.place.setText("在火星");
                }
                // The same head URL fills both the large image and the round icon, each with its
                // own default image. With no URL, the defaults also go through Picasso, so a load
                // still pending for a recycled cell is replaced rather than landing later.
                if (!TextUtils.isEmpty(list.get(position).getHead_url())) {
                    Picasso.with(mContext).load(list.get(position).getHead_url()).placeholder(R.mipmap.large_default_icon).error(R.mipmap.large_default_icon).into(viewHolder.imageView);
                    Picasso.with(mContext).load(list.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(viewHolder.item_headicon);
                } else {
                    Picasso.with(mContext).load(R.mipmap.large_default_icon).into(viewHolder.imageView);
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(viewHolder.item_headicon);
                }
                // Only an is_play equal to Constants.is_living shows the live badge and the viewer
                // count, which is Play_number followed by a fixed suffix. When not live, number
                // becomes INVISIBLE rather than GONE, so it keeps its space in the layout while
                // the badge is removed.
                if (list.get(position).getIs_play() == Constants.is_living) {
                    viewHolder.live.setVisibility(View.VISIBLE);
                    viewHolder.live.setImageResource(R.mipmap.livesign);
                    viewHolder.number.setVisibility(View.VISIBLE);
                    viewHolder.number.setText(list.get(position).getPlay_number() + "人围观");
                } else {
                    viewHolder.live.setVisibility(View.GONE);
                    viewHolder.number.setVisibility(View.INVISIBLE);
                }
                //添加监听
                if (listener != null) {
                    // The listener present at bind time is captured. The click reports the clicked
                    // LinearLayout and the position given to getView.
                    viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, position);
                        }
                    });
                }
                break;
            case 1:
                if (noDatasAdapter == null) {
                    noDatasAdapter = new NoDatasAdapter(mContext);
                    // The empty-state title image is set once, when the NoDatasAdapter is created.
                    noDatasAdapter.setTitle_resId(R.mipmap.wuhaoyou);
                }
                // Thanks to the type split, the convertView handed on here is either null or an
                // earlier placeholder cell.
                convertView = noDatasAdapter.getView(convertView);
                break;
        }
        return convertView;
    }

    /**
     * View references cached in each friend cell's tag, so findViewById runs only when the cell is
     * first inflated.
     */
    private static class ViewHolder {
        TextView textView;
        TextView place;
        TextView number;
        ImageView imageView;
        ImageView live;
        CircleImageView item_headicon;
        LinearLayout linearLayout;
    }
}
