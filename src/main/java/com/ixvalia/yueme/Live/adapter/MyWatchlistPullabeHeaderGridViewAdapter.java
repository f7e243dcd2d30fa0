/*
 * Fills a grid with followed users taken from the public list field, and shows a single
 * placeholder cell when that list is empty. getCount and getItemViewType both look only at
 * list.size(). An empty list gives one cell of type 1, drawn by a NoDatasAdapter created on first
 * use. Otherwise each entry gets a type 0 cell whose child views are cached in a ViewHolder.
 * Callers fill list directly and register a click callback with setOnItemClickListener; getView
 * reads that callback when it binds a cell, so cells bound before registration get no click
 * handler.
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
import com.ixvalia.yueme.Live.model.FollowInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The type My watchlist pullabe header grid view adapter.
 */
public class MyWatchlistPullabeHeaderGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Public and filled by callers. An empty list switches the whole adapter into
     * single-placeholder mode.
     */
    public List<FollowInfo.DataBean> list = new ArrayList<>();
    /**
     * Created on the first placeholder bind and reused for every later one.
     */
    private NoDatasAdapter noDatasAdapter;

    /**
     * Instantiates a new My watchlist pullabe header grid view adapter.
     *
     * @param mContext the m context
     */
    public MyWatchlistPullabeHeaderGridViewAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Reports one cell for an empty list so the placeholder has a slot: 0 entries gives 1
        // cell, 5 entries give 5 cells.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on list size, never on position, so every position shares one
        // type: 1 for the placeholder, 0 for a user cell.
        return list.size() == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the grid recycle user cells and placeholder views separately, so a
        // recycled view of one kind is never handed to the other.
        return 2;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View inflate = view;
        switch (getItemViewType(i)) {
            case 0:
                // Inflates and looks up child views only when no recycled view is passed; a
                // recycled view carries the ViewHolder set as its tag below.
                if(view == null) {
                    holder = new ViewHolder();
                    // Inflated with a null parent, so no parent supplies layout parameters for the
                    // root.
                    inflate = view = mInflater.inflate(R.layout.item_mw_and_mgf_pullablerecyclerview, null);
                    holder.textView = (TextView) inflate.findViewById(R.id.textView);
                    holder.place = (TextView) inflate.findViewById(R.id.place);
                    holder.number = (TextView) inflate.findViewById(R.id.number);
                    holder.imageView = (ImageView) inflate.findViewById(R.id.imageView);
                    holder.live = (ImageView) inflate.findViewById(R.id.live);
                    holder.item_headicon = (CircleImageView) inflate.findViewById(R.id.item_headicon);
                    holder.linearLayout = (LinearLayout) inflate.findViewById(R.id.linearLayout);
                    inflate.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // An empty or null field falls back to fixed text, so a recycled cell never keeps
                // the previous user's text.
                if (!TextUtils.isEmpty(list.get(i).getNickname())) {
                    holder.textView.setText(list.get(i).getNickname());
                } else {
                    holder.textView.setText("大宝");
                }
                if (!TextUtils.isEmpty(list.get(i).getAddress())) {
                    holder.place.setText(list.get(i).getAddress());
                } else {
                    holder.place.setText("在火星");
                }
                // Both images are set on every bind, even without a URL, for the same recycling
                // reason. The large image and the round head icon load the same URL, each with its
                // own default.
                if (!TextUtils.isEmpty(list.get(i).getHead_url())) {
                    Picasso.with(mContext).load(list.get(i).getHead_url()).placeholder(R.mipmap.large_default_icon).error(R.mipmap.large_default_icon).into(holder.imageView);
                    Picasso.with(mContext).load(list.get(i).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder.item_headicon);
                } else {
                    Picasso.with(mContext).load(R.mipmap.large_default_icon).into(holder.imageView);
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.item_headicon);
                }
                // The live badge and viewer count appear only when is_play equals
                // Constants.is_living. Otherwise the badge is GONE while the count is INVISIBLE
                // and keeps its space.
                if (list.get(i).getIs_play() == Constants.is_living) {//直播
                    holder.live.setVisibility(View.VISIBLE);
                    holder.live.setImageResource(R.mipmap.livesign);
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setText(list.get(i).getPlay_number() + "人围观");
                } else {
                    holder.live.setVisibility(View.GONE);
                    holder.number.setVisibility(View.INVISIBLE);
                }
                // The click handler captures the final position i. With no callback registered,
                // the cell's previous handler stays in place.
                if (listener != null) {
                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(view, i);
                        }
                    });
                }
                break;
            case 1:
                if (noDatasAdapter == null) {
                    noDatasAdapter = new NoDatasAdapter(mContext);
                    noDatasAdapter.setTitle_resId(R.mipmap.meiyouguanzhu);
                }
                // Passes the recycled view to NoDatasAdapter and returns whatever view it gives
                // back.
                inflate = noDatasAdapter.getView(view);
                break;
            default:
                break;
        }
        return inflate;
    }

    /**
     * Holds child view lookups so findViewById runs once per inflated cell.
     */
    private static class ViewHolder {
        TextView textView;
        TextView place;
        TextView number;
        LinearLayout linearLayout;
        ImageView imageView;
        ImageView live;
        CircleImageView item_headicon;
    }

    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener listener;

    /**
     * The interface On item click listener.
     */
    public interface OnItemClickListener {
        /**
         * On item click.
         *
         * @param v        the v
         * @param position the position
         */
        void onItemClick(View v, int position);
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
