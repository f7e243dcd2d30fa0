/*
 * Builds or reuses a single "no data" view with a title image, a jump image and an optional click
 * listener. getView inflates the layout only when no convertView is passed, caching child views in
 * a tag holder, then applies the current settings on each call. A resource id of 0 hides the
 * matching image, and a non-zero id is loaded through Picasso.
 */
package com.ixvalia.yueme.Global.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

public class NoDatasAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private int title_resId, jump_resId;
    private View.OnClickListener listener;

    public NoDatasAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public View getView(View convertView) {
        ViewHolder holder;
        // A reused convertView must have come from this method, because its tag is cast to
        // ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout params on the XML root are not applied.
            convertView = mInflater.inflate(R.layout.fragment_not_datas, null);
            holder.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
            holder.iv_jump = (ImageView) convertView.findViewById(R.id.iv_jump);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if (title_resId == 0) {
            holder.iv_title.setVisibility(View.GONE);
        }else{
            holder.iv_title.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(title_resId).into(holder.iv_title);
        }

        if (jump_resId == 0) {
            holder.iv_jump.setVisibility(View.GONE);
        }else{
            holder.iv_jump.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(jump_resId).into(holder.iv_jump);
        }

        // A null listener leaves any click handler set earlier on a reused view in place.
        if (listener != null) {
            holder.iv_jump.setOnClickListener(listener);
        }

        return convertView;
    }

    public void setTitle_resId(int title_resId) {
        this.title_resId = title_resId;
    }

    public void setJump_resId(int jump_resId) {
        this.jump_resId = jump_resId;
    }

    public void setJump(View.OnClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder{
        ImageView iv_title,iv_jump;
    }
}
