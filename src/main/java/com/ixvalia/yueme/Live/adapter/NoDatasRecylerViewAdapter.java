package com.ixvalia.yueme.Live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

/**
 * The type No datas recyler view adapter.
 */
public class NoDatasRecylerViewAdapter {
    /**
     * Binds an empty-state layout holding iv_title and iv_jump. Resource ids of 0 mean the image
     * is hidden.
     */
    private Context mContext;
    private int title_resId;
    private int jump_resId;

    /**
     * Instantiates a new No datas recyler view adapter.
     *
     * @param context the context
     */
    public NoDatasRecylerViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * On bind view holder.
     *
     * @param holder the holder
     */
    public void onBindViewHolder(ViewHolder holder) {
        // 0 means no title image: the view is hidden and nothing is loaded.
        if (title_resId == 0) {
            holder.iv_title.setVisibility(View.GONE);
        } else {
            holder.iv_title.setVisibility(View.VISIBLE);
            // Loaded as a drawable resource id through Picasso.
            Picasso.with(mContext).load(title_resId).into(holder.iv_title);
        }
        if (jump_resId == 0) {
            holder.iv_jump.setVisibility(View.GONE);
        } else {
            holder.iv_jump.setVisibility(View.VISIBLE);
            // The jump image is visible only when a nonzero resource id was set before binding.
            Picasso.with(mContext).load(jump_resId).into(holder.iv_jump);
        }
        // The listener is attached even when jump_resId is 0, but the view is then GONE and cannot
        // be clicked.
        if(listener != null) {
            holder.iv_jump.setOnClickListener(listener);
        }
    }

    /**
     * Sets title res id.
     *
     * @param resId the res id
     */
    public void setTitle_resId(int resId) {
        title_resId = resId;
    }

    /**
     * Sets jump res id.
     *
     * @param resId the res id
     */
    public void setJump_resId(int resId) {
        jump_resId = resId;
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Iv title.
         */
        ImageView iv_title;
        /**
         * The Iv jump.
         */
        ImageView iv_jump;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            iv_title = (ImageView) itemView.findViewById(R.id.iv_title);
            iv_jump = (ImageView) itemView.findViewById(R.id.iv_jump);
        }
    }

    private View.OnClickListener listener;

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
