/*
 * Fills RecyclerView rows with the profile of each UserInfo in data: head image, nickname, numeric
 * ID, follow and fan counts, and a sex icon. HaveDataViewHolder finds its six views once, when it
 * is created. onBindViewHolder then sets them from the entry at the given position on every bind.
 * Clicks go to the OnItemClickListener, but only for rows bound after one was set.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class LiveWatchListAdapter extends RecyclerView.Adapter<LiveWatchListAdapter.HaveDataViewHolder> {

    private Context mContext;
    /**
     * Public and held by reference, so callers can change the rows directly. getItemCount and
     * onBindViewHolder read it on each call.
     */
    public List<UserInfo> data;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public LiveWatchListAdapter(Context context, List<UserInfo> data) {
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public HaveDataViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View view = mInflater.inflate(R.layout.item_watch_list, parent, false);
        return new HaveDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HaveDataViewHolder holder, final int position) {
        UserInfo userInfo = data.get(position);
        // Without a URL, the default round icon is loaded directly. With one, the same icon covers
        // the wait and any failed load.
        if (!TextUtils.isEmpty(userInfo.getHead_url())) {
            Picasso.with(mContext).load(userInfo.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder.civ_watch_headIcon);
        } else {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.civ_watch_headIcon);
        }
        holder.tv_watch_nickname.setText(userInfo.getNickname());
        // Appending an empty string turns the ID into a String, so the CharSequence overload of
        // setText is used. setText(int) would instead treat a number as a string resource ID.
        holder.tv_watch_id.setText(userInfo.getUser_id() + "");
        // Both counts are formatted by GlobalUtils.keepADecimalPlaces before display.
        holder.tv_watch_attention.setText(GlobalUtils.keepADecimalPlaces(userInfo.getFollow()));
        holder.tv_watch_fans.setText(GlobalUtils.keepADecimalPlaces(userInfo.getFans()));
        // Case labels must be compile-time constants, so the three Constants values are constant
        // fields. Unknown hides the icon. Each known sex sets VISIBLE again because a recycled row
        // may have been hidden.
        switch (userInfo.getSex()) {
            case Constants.sexUnknown:
                holder.iv_watch_sex.setVisibility(View.GONE);
                break;
            case Constants.man:
                holder.iv_watch_sex.setVisibility(View.VISIBLE);
                holder.iv_watch_sex.setImageResource(R.mipmap.man);
                break;
            case Constants.woman:
                holder.iv_watch_sex.setVisibility(View.VISIBLE);
                holder.iv_watch_sex.setImageResource(R.mipmap.woman);
                break;
        }
        //添加监听
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the whole row view and the position captured at this bind.
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * All findViewById calls happen once, in the constructor, so each bind only sets values.
     */
    public static class HaveDataViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView civ_watch_headIcon;
        public TextView tv_watch_nickname;
        public TextView tv_watch_id;
        public TextView tv_watch_attention;
        public TextView tv_watch_fans;
        public ImageView iv_watch_sex;

        public HaveDataViewHolder(View itemView) {
            super(itemView);
            civ_watch_headIcon = (CircleImageView) itemView.findViewById(R.id.civ_watch_headIcon);
            tv_watch_nickname = (TextView) itemView.findViewById(R.id.tv_watch_nickname);
            tv_watch_id = (TextView) itemView.findViewById(R.id.tv_watch_id);
            tv_watch_attention = (TextView) itemView.findViewById(R.id.tv_watch_attention);
            tv_watch_fans = (TextView) itemView.findViewById(R.id.tv_watch_fans);
            iv_watch_sex = (ImageView) itemView.findViewById(R.id.iv_watch_sex);
        }
    }
}
