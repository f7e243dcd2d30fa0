/*
 * Binds a list of DayContribution entries to RecyclerView rows, each showing a round head image
 * and a contribution score. Rows are inflated, and their two views are looked up once, in
 * onCreateViewHolder. Each bind then refills those views from the entry at that position. A
 * listener set through setOnItemClickListener receives the row view and its position.
 */
package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.model.DayContribution;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class LiveUserIconAdapter extends RecyclerView.Adapter<LiveUserIconAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied. getItemCount and onBindViewHolder read it on every call, so
     * changes the caller makes appear once the RecyclerView rebinds.
     */
    private List<DayContribution> dayContributionList;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public LiveUserIconAdapter(Context context, List<DayContribution> dayContributionList) {
        this.mContext = context;
        this.dayContributionList = dayContributionList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public LiveUserIconAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.item_live_user_icon, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The ViewHolder constructor looks nothing up, so these two assignments are what make the
        // holder's fields non-null before binding.
        viewHolder.civ_user_icon = (CircleImageView) view.findViewById(R.id.civ_user_headIcon);
        viewHolder.tv_user_contribution = (TextView) view.findViewById(R.id.tv_user_contribution);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LiveUserIconAdapter.ViewHolder holder, final int position) {
        DayContribution dayContribution = dayContributionList.get(position);
        // A null or empty URL skips the network load and shows the default round icon. With a URL,
        // that same icon is shown while loading and again if the load fails.
        if (!TextUtils.isEmpty(dayContribution.getHead_url())) {
            Picasso.with(mContext).load(dayContribution.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(holder.civ_user_icon);
        } else {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(holder.civ_user_icon);
        }

        // Only a score of exactly 0 hides the label, and any other value is formatted by
        // GlobalUtils.keepADecimalPlaces. The VISIBLE call in the other branch matters because a
        // recycled row may have been hidden by an earlier zero-score entry.
        if (dayContribution.getScore() == 0) {
            holder.tv_user_contribution.setVisibility(View.GONE);
        } else {
            holder.tv_user_contribution.setVisibility(View.VISIBLE);
            holder.tv_user_contribution.setText(GlobalUtils.keepADecimalPlaces(dayContribution.getScore()));
        }
        //添加监听
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is wired only if a listener was already set when this row was
                    // bound, and it reports the position given to this bind.
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dayContributionList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView civ_user_icon;
        public TextView tv_user_contribution;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
