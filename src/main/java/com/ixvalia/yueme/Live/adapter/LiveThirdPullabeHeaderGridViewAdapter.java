/*
 * Feeds an AdapterView with host cards from list, or with a single no-data view when list is
 * empty. getCount, getItemViewType and getView all switch on whether list is empty. Type 0 binds
 * one DataBean into a recycled ViewHolder, and type 1 borrows its view from a NoDatasAdapter built
 * on first use. Card clicks go to the OnItemClickListener if one was registered before the card
 * was bound.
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
import com.ixvalia.yueme.Live.model.YuemeInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @file LiveThirdPullabeHeaderGridViewAdapter.java
 * @brief 主播网格适配器，无数据时显示无数据视图
 */

public class LiveThirdPullabeHeaderGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Hosts to show, filled by callers. BaseAdapter shows changes only after notifyDataSetChanged.
     */
    public List<YuemeInfo.DataBean> list;
    private OnItemClickListener listener;
    //加载无数据显示类
    private NoDatasAdapter noDatasAdapter;

    public LiveThirdPullabeHeaderGridViewAdapter(Context context) {
        this.mContext=context;
        list=new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, so the no-data view has a slot.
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
        // The type depends only on emptiness, not position: every row is 0 when data exist, and
        // the single row is 1 when none do.
        return list.size() == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give cards and the no-data view separate recycle pools, so a convertView
        // reaching case 0 carries a ViewHolder tag.
        return 2;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        switch (getItemViewType(i)) {
            case 0:
                if (view == null) {
                    holder = new ViewHolder();
                    view = mInflater.inflate(R.layout.item_mw_and_mgf_pullablerecyclerview, null);
                    holder.textView = (TextView) view.findViewById(R.id.textView);
                    holder.place = (TextView) view.findViewById(R.id.place);
                    holder.number = (TextView) view.findViewById(R.id.number);
                    holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                    holder.live = (ImageView) view.findViewById(R.id.live);
                    holder.item_headicon = (CircleImageView) view.findViewById(R.id.item_headicon);
                    holder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                // A missing nickname or address falls back to fixed placeholder text.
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

                // The same head URL fills both the large image and the round avatar; without one,
                // both load local defaults.
                if (!TextUtils.isEmpty(list.get(i).getHead_url())) {
                    Picasso.with(mContext).load(list.get(i).getHead_url())
                            .placeholder(R.mipmap.large_default_icon).
                            error(R.mipmap.large_default_icon).into(holder.imageView);
                    Picasso.with(mContext).load(list.get(i).getHead_url())
                            .placeholder(R.mipmap.circleimageview_default_icon).
                            error(R.mipmap.circleimageview_default_icon).into(holder.item_headicon);
                } else {
                    Picasso.with(mContext).load(R.mipmap.large_default_icon).into(holder.imageView);
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.item_headicon);
                }

                // The live badge and viewer count show only while the host is live. The count
                // becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
                if (list.get(i).getIs_play() == Constants.is_living) {
                    holder.live.setVisibility(View.VISIBLE);
                    holder.live.setImageResource(R.mipmap.livesign);
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setText(list.get(i).getPlay_number() + "人围观");
                } else {
                    holder.live.setVisibility(View.GONE);
                    holder.number.setVisibility(View.INVISIBLE);
                }
                // The listener is attached per bind and captures i, the position being bound.
                if (listener != null) {
                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(v, i);
                        }
                    });
                }
                break;
            case 1:
                // Created once and reused; it receives the recycled view, if any, and sets the
                // search-result image used as its title.
                if (noDatasAdapter == null) {
                    noDatasAdapter = new NoDatasAdapter(mContext);
                    noDatasAdapter.setTitle_resId(R.mipmap.wusousuojieguo);
                }
                view = noDatasAdapter.getView(view);
                break;
        }
        return view;
    }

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
