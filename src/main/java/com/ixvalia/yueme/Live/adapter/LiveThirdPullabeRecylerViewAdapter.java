/*
 * Feeds a RecyclerView with host cards from list, or with one placeholder row when list is empty.
 * The placeholder's title image and jump button are optional and show only after setTitleResId and
 * setJump give them values. The view type depends on emptiness alone, and onCreateViewHolder and
 * onBindViewHolder switch on the same two codes, so the holder cast in each branch matches. Card
 * taps report the row's root view and bound position to the OnItemClickListener.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.model.YuemeInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @file LiveThirdPullabeRecylerViewAdapter.java
 * @brief 主播列表适配器，无数据时显示无数据视图
 */

public class LiveThirdPullabeRecylerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Hosts to show, filled directly by callers. The adapter never notifies on its own, so callers
     * must.
     */
    public List<YuemeInfo.DataBean> list;
    private LayoutInflater mLayoutInfalte;
    private OnItemClickListener listener;
    /**
     * Set through setTitleResId. 0 hides iv_title; any other value is passed to setImageResource.
     */
    private int titleResId;
    /**
     * Click handler for iv_jump on the placeholder row; while null, the button stays hidden.
     */
    private View.OnClickListener jumpListener;

    public LiveThirdPullabeRecylerViewAdapter(Context context) {
        this.mContext=context;
        list = new ArrayList<>();
        mLayoutInfalte = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holder for a host card, view type 1.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {
        TextView textView;
        TextView place;
        TextView number;
        ImageView imageView;
        ImageView live;
        CircleImageView item_headicon;
        LinearLayout linearLayout;

        public MyViewHolder1(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            place = (TextView) itemView.findViewById(R.id.place);
            number = (TextView) itemView.findViewById(R.id.number);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            live = (ImageView) itemView.findViewById(R.id.live);
            item_headicon = (CircleImageView) itemView.findViewById(R.id.item_headicon);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }
    }

    /**
     * Holder for the placeholder row, view type 0.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {
        ImageView iv_title;
        ImageView iv_jump;
        LinearLayout ll_notDatas;
        public MyViewHolder2(View itemView) {
            super(itemView);
            iv_title = (ImageView) itemView.findViewById(R.id.iv_title);
            iv_jump = (ImageView) itemView.findViewById(R.id.iv_jump);
            ll_notDatas = (LinearLayout) itemView.findViewById(R.id.ll_notDatas);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives one row, the placeholder.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These codes are the reverse of the grid adapter's: here 0 is the placeholder and 1 is a
        // card. Every position of a non-empty list is 1.
        return list.size() == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Inflated against parent with attachToRoot false, so the root's layout attributes
                // apply and RecyclerView adds the view itself.
                View view2 = mLayoutInfalte.inflate(R.layout.fragment_not_datas, parent, false);
                holder = new MyViewHolder2(view2);
                break;
            case 1:
                View view1 = mLayoutInfalte.inflate(R.layout.item_mw_and_mgf_pullablerecyclerview, parent, false);
                holder = new MyViewHolder1(view1);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                if (titleResId == 0) {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.VISIBLE);
                    ((MyViewHolder2) holder).iv_title.setImageResource(titleResId);
                }
                // Both title and jump settings are read only at bind time. The setters below do
                // not notify, so a change shows on the next rebind.
                if (jumpListener == null) {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.VISIBLE);
                    ((MyViewHolder2) holder).iv_jump.setOnClickListener(jumpListener);
                }
                break;
            case 1:
                // An empty or null nickname or address falls back to fixed text.
                if (!TextUtils.isEmpty(list.get(position).getNickname())) {
                    ((MyViewHolder1) holder).textView.setText(list.get(position).getNickname());
                } else {
                    ((MyViewHolder1) holder).textView.setText("大宝");
                }
                if (!TextUtils.isEmpty(list.get(position).getAddress())) {
                    ((MyViewHolder1) holder).place.setText(list.get(position).getAddress());
                } else {
                    ((MyViewHolder1) holder).place.setText("在火星");
                }
                // One head URL feeds both the large image and the round avatar; without a URL,
                // both load local defaults.
                if (!TextUtils.isEmpty(list.get(position).getHead_url())) {
                    Picasso.with(mContext).load(list.get(position).getHead_url())
                            .placeholder(R.mipmap.large_default_icon).
                            error(R.mipmap.large_default_icon).into(((MyViewHolder1) holder).imageView);
                    Picasso.with(mContext).load(list.get(position).getHead_url())
                            .placeholder(R.mipmap.circleimageview_default_icon).
                            error(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1) holder).item_headicon);
                } else {
                    Picasso.with(mContext).load(R.mipmap.large_default_icon).into(((MyViewHolder1) holder).imageView);
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1) holder).item_headicon);
                }

                // The badge and viewer count show only for hosts now live. INVISIBLE keeps the
                // count's space so the card layout does not shift.
                if (list.get(position).getIs_play() == Constants.is_living) {
                    ((MyViewHolder1) holder).live.setVisibility(View.VISIBLE);
                    ((MyViewHolder1) holder).live.setImageResource(R.mipmap.livesign);
                    ((MyViewHolder1) holder).number.setVisibility(View.VISIBLE);
                    ((MyViewHolder1) holder).number.setText(list.get(position).getPlay_number() + "人围观");
                } else {
                    ((MyViewHolder1) holder).live.setVisibility(View.GONE);
                    ((MyViewHolder1) holder).number.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    ((MyViewHolder1) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports holder.itemView rather than the clicked LinearLayout,
                            // together with the position captured when the row was bound.
                            listener.onItemClick(holder.itemView, position);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Takes effect when the placeholder row is next bound; no notify is issued here.
     */
    public void setJump(View.OnClickListener listener) {
        this.jumpListener = listener;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
