/*
 * Lists system messages, each with its date and content, or one placeholder row when the list is
 * empty, using the same count and type rule as the search results adapter. A long press on a
 * message row reports its position to the long-click listener, if one is set. Each bind of a
 * message row also registers a one-shot pre-draw callback that sizes the cahng view to the row
 * content's height plus 20dp. The header image, jump listener and long-click listener are stored
 * through setters and read at bind time.
 */
package com.ixvalia.yueme.Global.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Chat.model.SystemMessagesInfo;
import com.ixvalia.yueme.Global.utils.DensityUtil;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SystemPullableRecylerViewAdapters extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    public List<SystemMessagesInfo.DataBean> list;
    private LayoutInflater mLayoutInfalte;

    public SystemPullableRecylerViewAdapters(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<>();
        mLayoutInfalte = LayoutInflater.from(mContext);
    }


    // 获取item数量
    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder is shown: 0 messages give 1, 5
        // give 5.
        return list.size() == 0 ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 only for the empty list, whatever the position.
        if (list.size() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 gets the no-data layout and type 1 the message row layout.
        switch (viewType) {
            case 0:
                View view0 = mLayoutInfalte.inflate(R.layout.fragment_not_datas, parent, false);
                holder = new MyViewHolder2(view0);
                break;
            case 1:
                View view1 = mLayoutInfalte.inflate(R.layout.item_system_pullablerecyclerview, parent, false);
                holder = new MyViewHolder1(view1);

                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                // titleResId is a resource id loaded through Picasso. 0 makes the image INVISIBLE, so it
                // still takes up its space.
                if (titleResId == 0) {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.INVISIBLE);
                } else {
                    ((MyViewHolder2) holder).iv_title.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(titleResId).into(((MyViewHolder2) holder).iv_title);
                }
                // The jump icon is shown and wired only when setJump supplied a listener.
                if (jumpListener == null) {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder2) holder).iv_jump.setVisibility(View.VISIBLE);
                    ((MyViewHolder2) holder).iv_jump.setOnClickListener(jumpListener);
                }
                break;
            case 1:

                ((MyViewHolder1) holder).time_system.setText(list.get(position).getCdate());
                ((MyViewHolder1) holder).system_messages.setText(list.get(position).getContent());
                ((MyViewHolder1) holder).linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returns true even with no listener, so the long press is always
                        // consumed.
                        if (mOnLongItemClickListener != null) {
                            mOnLongItemClickListener.onLongItemClick(v, position);
                        }
                        return true;
                    }
                });
                // Each bind adds its own pre-draw callback on the row's observer.
                ViewTreeObserver vto = ((MyViewHolder1) holder).linearLayout.getViewTreeObserver();
                // Before the next draw, cahng is sized once to linearLayout's measured height plus 20dp.
                // For example, 100px of content at density 2 gives 140px.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    // The callback removes itself before measuring, so it runs for one draw only
                    // and does not resize again on later frames.
                    @Override
                    public boolean onPreDraw() {
                        ((MyViewHolder1) holder).linearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        int height = ((MyViewHolder1) holder).linearLayout.getMeasuredHeight();//获取高度
                        ((MyViewHolder1) holder).cahng.setHeight(height + DensityUtil.dip2px(mContext, 20));
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });
                break;
        }
    }

    private View.OnClickListener jumpListener;

    // 添加条件跳转监听事件
    public void setJump(View.OnClickListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    /**
     * itemViewHolder1
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        /**
         * Views of one message row; cahng is the view whose height follows linearLayout.
         */
        TextView time_system, system_messages;
        LinearLayout linearLayout;
        TextView cahng;

        public MyViewHolder1(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            time_system = (TextView) itemView.findViewById(R.id.time_system);

            system_messages = (TextView) itemView.findViewById(R.id.system_messages);
            cahng = (TextView) itemView.findViewById(R.id.cahng);

        }
    }

    /**
     * itemViewHolder2
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {
        ImageView iv_title, iv_jump;
        LinearLayout ll_notDatas;

        public MyViewHolder2(View itemView) {
            super(itemView);

            iv_title = (ImageView) itemView.findViewById(R.id.iv_title);
            iv_jump = (ImageView) itemView.findViewById(R.id.iv_jump);

            ll_notDatas = (LinearLayout) itemView.findViewById(R.id.ll_notDatas);
        }
    }

    private int titleResId;//记录数据的header

    /**
     * Stores the header image for the placeholder; nothing is refreshed here, so it applies at the
     * next bind.
     */
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }


    //创建定义事件接口
    public interface OnRecyclerViewLongItemClickListener {
        void onLongItemClick(View view, int position);
    }

    /**
     * Public and null until set, either directly or through setOnLongItemClickListener; while
     * null, long presses do nothing but are still consumed.
     */
    public OnRecyclerViewLongItemClickListener mOnLongItemClickListener = null;

    public void setOnLongItemClickListener(OnRecyclerViewLongItemClickListener listener) {
        this.mOnLongItemClickListener = listener;
    }
}
