/*
 * Feeds a RecyclerView with friend entries from the public list, or with one empty-state row when
 * the list has none. getItemCount and getItemViewType agree on that case: no entries gives a
 * single type-0 row, built from fragment_not_datas into MyViewHolder2. Otherwise every row is type
 * 1, built into MyViewHolder1 and filled with name, address, images and live status. The empty
 * row's title image and jump button come from setTitleResId and setJump, which take effect the
 * next time that row is bound. Item clicks go to the OnItemClickListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.model.FriendInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyGoodFriendPullabeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created empty in the constructor and read by reference on every count and bind. Callers
     * change it directly.
     */
    public List<FriendInfo.DataBean> list;
    private Context mContext;
    private LayoutInflater mLayoutInfalte;
    private OnItemClickListener listener;
    /**
     * Null until setJump is called. While it is null, the empty row hides its jump button.
     */
    private View.OnClickListener jumpListener;
    private int titleResId;

    //添加事件监听的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //自定义监听器（用于实现事件监听）
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    public MyGoodFriendPullabeRecyclerViewAdapter(Context context) {

        list = new ArrayList<>();
        this.mContext = context;
        mLayoutInfalte = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        // For example, 0 entries gives 1 row (the empty state), and 5 entries gives 5 rows.
        return list.size() == 0 ? 1 : list.size();
    }

    /**
     * It still overrides RecyclerView.Adapter.getItemViewType even without the annotation. The
     * numbering is the reverse of MyGoodFriendPullabeHeaderGridViewAdapter: here 0 is the empty
     * row and 1 a friend.
     */
    public int getItemViewType(int position) {
        return list.size() == 0 ? 0 : 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only ever returns 0 or 1, so one of these two cases always builds the
        // holder.
        switch (viewType) {

            case 0:
                view = mLayoutInfalte.inflate(R.layout.fragment_not_datas, parent, false);
                holder = new MyViewHolder2(view);
                break;

            case 1:
                view = mLayoutInfalte.inflate(R.layout.item_mw_and_mgf_pullablerecyclerview, parent, false);
                holder = new MyViewHolder1(view);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the same list check that chose the holder in
        // onCreateViewHolder, so the casts in each case match the holder class made for it.
        switch (getItemViewType(position)) {

            case 0:
                // titleResId is 0 until setTitleResId is called, and 0 hides the title image. Any other
                // value is loaded as a drawable resource.
                if (titleResId == 0) {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(titleResId).into(((MyViewHolder2) holder).iv_title);

                }
                // The jump button's visibility and listener are reset on every bind, so a recycled
                // empty row picks up whatever setJump last stored.
                if (jumpListener == null) {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.VISIBLE);
                    ((MyViewHolder2) holder).iv_jump.setOnClickListener(jumpListener);
                }

                break;
            case 1:
                // A missing nickname or address falls back to fixed placeholder text, so reused
                // rows never show an earlier friend's values.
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
                // One head URL fills both the large image and the round icon, each with its own
                // default for loading, failure or a missing URL.
                if (!TextUtils.isEmpty(list.get(position).getHead_url())) {
                    Picasso.with(mContext).load(list.get(position).getHead_url()).placeholder(R.mipmap.large_default_icon).error(R.mipmap.large_default_icon).into(((MyViewHolder1) holder).imageView);
                    Picasso.with(mContext).load(list.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1) holder).item_headicon);
                } else {
                    Picasso.with(mContext).load(R.mipmap.large_default_icon).into(((MyViewHolder1) holder).imageView);
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1) holder).item_headicon);
                }
                // Only Constants.is_living shows the badge and the viewer count. Otherwise number
                // becomes INVISIBLE, keeping its layout space, while the badge is GONE.
                if (list.get(position).getIs_play() == Constants.is_living) {
                    ((MyViewHolder1) holder).live.setVisibility(View.VISIBLE);
                    ((MyViewHolder1) holder).live.setImageResource(R.mipmap.livesign);
                    ((MyViewHolder1) holder).number.setVisibility(View.VISIBLE);
                    ((MyViewHolder1) holder).number.setText(list.get(position).getPlay_number() + "人围观");
                } else {
                    ((MyViewHolder1) holder).live.setVisibility(View.GONE);
                    ((MyViewHolder1) holder).number.setVisibility(View.INVISIBLE);
                }
                //添加监听
                if (listener != null) {
                    ((MyViewHolder1) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the grid adapter, this reports the whole row view, not the
                            // clicked LinearLayout, along with the position from this bind.
                            listener.onItemClick(holder.itemView, position);
                        }
                    });
                }
                break;
        }
    }

    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        TextView textView;
        TextView place;
        TextView number;
        ImageView imageView;
        ImageView live;
        CircleImageView item_headicon;
        LinearLayout linearLayout;
        RelativeLayout RelativeLayout;

        public MyViewHolder1(View view) {

            super(view);
            textView = (TextView) view.findViewById(R.id.textView);
            place = (TextView) view.findViewById(R.id.place);
            number = (TextView) view.findViewById(R.id.number);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            live = (ImageView) view.findViewById(R.id.live);
            item_headicon = (CircleImageView) view.findViewById(R.id.item_headicon);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            RelativeLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout);
        }
    }

    //空白
    public class MyViewHolder2 extends RecyclerView.ViewHolder {
        LinearLayout ll_notDatas;
        ImageView iv_title;
        ImageView iv_jump;

        public MyViewHolder2(View view) {

            super(view);
            iv_title = (ImageView) view.findViewById(R.id.iv_title);
            iv_jump = (ImageView) view.findViewById(R.id.iv_jump);
            ll_notDatas = (LinearLayout) view.findViewById(R.id.ll_notDatas);
        }
    }

    /**
     * Stored only. Already displayed empty rows change only when they are rebound.
     */
    public void setJump(View.OnClickListener jumpListener) {
        this.jumpListener = jumpListener;

    }

    /**
     * Read when the empty row is next bound. Passing 0 hides the title image.
     */
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
