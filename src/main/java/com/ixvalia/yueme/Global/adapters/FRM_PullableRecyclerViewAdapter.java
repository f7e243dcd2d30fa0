/*
 * Binds friend-request messages into a RecyclerView, or a single "no data" row when the list is
 * empty. getItemViewType returns 0 for every position when the list is empty and 1 otherwise.
 * getItemCount reports one row when empty, so the placeholder exists. The placeholder's title
 * image and jump button come from setTitleResId and setJump. Request rows show avatar, user name,
 * date, earning and content, and route agree and reject taps to an OnItemClickListener along with
 * the row position. The setters only store values, so they take effect on the next bind.
 */
package com.ixvalia.yueme.Global.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FRM_PullableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Public and filled by callers directly. It starts empty so the counts work before any data
     * arrives.
     */
    public List<FriendRequestsInfo.DataBean> list = new ArrayList<FriendRequestsInfo.DataBean>();
    private OnItemClickListener listener;
    private View.OnClickListener jumpListener;
    /**
     * Stays 0 until setTitleResId is called; 0 hides the placeholder's title image.
     */
    private int titleResId;
    private LayoutInflater mLayoutInfalte;

    public FRM_PullableRecyclerViewAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInfalte = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One row when empty so the placeholder is shown, otherwise one row per request.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on emptiness, not position, so a non-empty list uses one layout for every
        // row.
        return list.isEmpty() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType){
            case 0:
                view = mLayoutInfalte.inflate(R.layout.fragment_not_datas, parent, false);
                holder = new FRM_PullableRecyclerViewAdapter.MyViewHolder2(view);
                break;
            case 1:
                view = mLayoutInfalte.inflate(R.layout.item_friend_requests_messages_recyclerview, parent, false);
                holder = new FRM_PullableRecyclerViewAdapter.MyViewHolder1(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type)
        {
            case 0:
                // A titleResId of 0 (the default until setTitleResId is called) hides the title image.
                if (titleResId == 0) {
                    ((MyViewHolder2)holder).iv_title.setVisibility(View.GONE);
                }else{
                    ((MyViewHolder2)holder).iv_title.setVisibility(View.VISIBLE);
                    ((MyViewHolder2)holder).iv_title.setImageResource(titleResId);
                }
                // A null jumpListener hides the jump button; otherwise the button is shown and
                // wired to that listener.
                if (jumpListener == null) {
                    ((MyViewHolder2)holder).iv_jump.setVisibility(View.GONE);
                }else{
                    ((MyViewHolder2)holder).iv_jump.setVisibility(View.VISIBLE);
                    ((MyViewHolder2)holder).iv_jump.setOnClickListener(jumpListener);
                }
                break;
            case 1:
                // An empty or null head_url loads the default icon. A URL is loaded without a
                // placeholder or error image.
                if (TextUtils.isEmpty(list.get(position).getHead_url())) {
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(((MyViewHolder1)holder).civ_head);
                }else{
                    Picasso.with(mContext).load(list.get(position).getHead_url()).into(((MyViewHolder1)holder).civ_head);
                }
                ((MyViewHolder1)holder).tv_id.setText(list.get(position).getUser_name());
                ((MyViewHolder1)holder).tv_time.setText(list.get(position).getCdate());
                ((MyViewHolder1)holder).tv_huzuan.setText(list.get(position).getEarning() + "元");
                ((MyViewHolder1)holder).tv_messages.setText(list.get(position).getContent());
                // Handlers are attached only if a listener was set before this bind. tv_agree
                // fires onItemClick_1 and tv_reject fires onItemClick_2, each with the position
                // captured at bind time.
                if (listener != null) {
                    ((MyViewHolder1)holder).tv_agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick_1(holder.itemView, position);
                        }
                    });
                }
                if (listener != null) {
                    ((MyViewHolder1)holder).tv_reject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick_2(holder.itemView, position);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Caches a request row's views: avatar, texts, and the agree and reject buttons.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {
        CircleImageView civ_head;
        TextView tv_id, tv_huzuan, tv_time, tv_messages, tv_agree, tv_reject;
        public MyViewHolder1(View itemView) {
            super(itemView);
            civ_head = (CircleImageView) itemView.findViewById(R.id.civ_head);
            tv_id = (TextView) itemView.findViewById(R.id.tv_id);
            tv_huzuan = (TextView) itemView.findViewById(R.id.tv_huzuan);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_messages = (TextView) itemView.findViewById(R.id.tv_messages);
            tv_agree = (TextView) itemView.findViewById(R.id.tv_agree);
            tv_reject = (TextView) itemView.findViewById(R.id.tv_reject);
        }
    }

    /**
     * Caches the placeholder row's title and jump images.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {
        ImageView iv_title,iv_jump;
        LinearLayout ll_notDatas;
        public MyViewHolder2(View itemView) {
            super(itemView);
            iv_title = (ImageView) itemView.findViewById(R.id.iv_title);
            iv_jump = (ImageView) itemView.findViewById(R.id.iv_jump);
            ll_notDatas = (LinearLayout) itemView.findViewById(R.id.ll_notDatas);
        }
    }

    /**
     * First callback is for agree taps and second for reject taps; both receive the row view and
     * the position from bind time.
     */
    public interface OnItemClickListener {
        void onItemClick_1(View view, int position);
        void onItemClick_2(View view, int position);
    }

    /**
     * Takes effect on the next placeholder bind, and null hides the jump button.
     */
    public void setJump(View.OnClickListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    /**
     * Pass 0 to hide the placeholder's title image.
     */
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
