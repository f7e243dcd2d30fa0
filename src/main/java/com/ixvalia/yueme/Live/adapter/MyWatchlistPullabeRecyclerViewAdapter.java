/*
 * Binds followed users to a RecyclerView, with a single empty-state item when list holds nothing.
 * Type 0 is the empty state, built from fragment_not_datas with MyViewHolder2. Type 1 is a user
 * item, built with MyViewHolder1. onCreateViewHolder inflates the layout for the type, and
 * onBindViewHolder casts the holder back by the same type. The empty-state title image and jump
 * click come from setTitleResId and setJump, and both are read at bind time.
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
import com.ixvalia.yueme.Live.model.FollowInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The type My watchlist pullabe recycler view adapter.
 */
public class MyWatchlistPullabeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInfalte;
    private Context mContext;
    /**
     * Zero means no title image; setTitleResId changes it.
     */
    private int titleResId;

    /**
     * Instantiates a new My watchlist pullabe recycler view adapter.
     *
     * @param mContext the m context
     */
    public MyWatchlistPullabeRecyclerViewAdapter(Context mContext) {
        this.mContext = mContext;
        // The list starts empty, so the adapter shows the empty-state item until callers fill it.
        list = new ArrayList<>();
        mLayoutInfalte = LayoutInflater.from(mContext);
    }


    @Override
    public int getItemCount() {
        // An empty list still counts one item, the empty-state view. For example, 0 users give 1
        // item and 3 users give 3 items.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Chosen from list size alone: 0 for the empty state, 1 for a user item.
        return list.size() == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 判断是那种类型的item
        RecyclerView.ViewHolder holder = null;
        View inflate = null;
        switch (viewType) {
            case 0:
                // Passing the parent with false gives the item the parent's layout parameters
                // without attaching it; RecyclerView attaches it itself.
                inflate = mLayoutInfalte.inflate(R.layout.fragment_not_datas, parent, false);
                holder = new MyViewHolder2(inflate);
                break;
            case 1:
                inflate = mLayoutInfalte.inflate(R.layout.item_mw_and_mgf_pullablerecyclerview, parent, false);
                holder = new MyViewHolder1(inflate);
                break;

            default:
                break;
        }

        return holder;
    }

    /**
     * Null hides the jump image in the empty state.
     */
    private View.OnClickListener jumpListener;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 绑定数据
        switch (getItemViewType(position)) {
            // The casts in this branch match because onCreateViewHolder builds a MyViewHolder2 for
            // type 0.
            case 0:
                ////没有关注
                if(titleResId == 0){
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.VISIBLE);
                    // titleResId is passed to Picasso as a drawable resource id, not a URL.
                    Picasso.with(mContext).load(titleResId).into(((MyViewHolder2) holder).iv_title);
                }
                // Visibility is reset on every bind, so a reused empty-state holder follows the
                // current jump listener.
                if(jumpListener == null) {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.VISIBLE);
                    ((MyViewHolder2) holder).iv_jump.setOnClickListener(jumpListener);
                }
                break;

            case 1:
                // Same fallbacks as an empty nickname or address: fixed text, so a reused holder
                // never shows stale text.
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
                // Both images are always reassigned, and the large and round views load the same
                // URL with their own defaults.
                if (!TextUtils.isEmpty(list.get(position).getHead_url())) {
                    Picasso.with(mContext).load(list.get(position).getHead_url()).placeholder(R.mipmap.large_default_icon).error(R.mipmap.large_default_icon).into(((MyViewHolder1) holder).imageView);
                    Picasso.with(mContext).load(list.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1) holder).item_headicon);
                } else {
                    Picasso.with(mContext).load(R.mipmap.large_default_icon).into(((MyViewHolder1) holder).imageView);
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1) holder).item_headicon);
                }
                //直播
                if (list.get(position).getIs_play() == Constants.is_living) {
                    ((MyViewHolder1) holder).live.setVisibility(View.VISIBLE);
                    ((MyViewHolder1) holder).live.setImageResource(R.mipmap.livesign);
                    ((MyViewHolder1) holder).number.setVisibility(View.VISIBLE);
                    ((MyViewHolder1) holder).number.setText(list.get(position).getPlay_number() + "人围观");
                } else {
                    ((MyViewHolder1) holder).live.setVisibility(View.GONE);
                    ((MyViewHolder1) holder).number.setVisibility(View.INVISIBLE);
                }

                // With no callback, no handler is attached on this bind.
                if (listener != null) {
                    ((MyViewHolder1) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the whole item view, not the clicked layout, together with
                            // the position captured when the item was bound.
                            listener.onItemClick(holder.itemView, position);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Holder for user items; child lookups run once per created holder.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {
        TextView textView;
        LinearLayout linearLayout;
        ImageView imageView;

        TextView place;
        TextView number;
        ImageView live;

        CircleImageView item_headicon;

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
     * Holder for the empty-state layout.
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

    /**
     * Null until setOnItemClickListener is called; read during each user-item bind.
     */
    private OnItemClickListener listener;

    /**
     * The interface On item click listener.
     */
    public interface OnItemClickListener {
        /**
         * On item click.
         *
         * @param view     the view
         * @param position the position
         */
        //RecyclerView的item点击回调
        void onItemClick(View view, int position);
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Public and changed by callers. Changes reach the screen only after one of
     * RecyclerView.Adapter's notify methods is called.
     */
    public List<FollowInfo.DataBean> list;

    /**
     * Sets jump.
     *
     * @param listener the listener
     */
    public void setJump(View.OnClickListener listener) {
        // Read only when the empty-state item is bound, so it takes effect at the next bind.
        jumpListener = listener;
    }

    /**
     * Sets the title image shown when the list is empty.
     *
     * @param titleResId the title image resource id, or 0 for none
     */
    public void setTitleResId(int titleResId) {
        // Passing 0 hides the title image on the next empty-state bind.
        this.titleResId = titleResId;
    }
}
