/*
 * Shows a fixed set of six age-range choices and highlights the ones whose positions are in
 * selectContent. The selection list is kept by reference, so changes the caller makes to that list
 * appear at the next bind. Taps only report the position to the listener and change no state here.
 */
package com.ixvalia.yueme.Global.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSecyclerViewAdapters extends RecyclerView.Adapter<SearchSecyclerViewAdapters.MyViewHolder> {

    private Context mContext;
    public List<String> mList;
    private LayoutInflater mLayoutInfalte;
    ArrayList<Integer> selectContent;
    /**
     * Index 0 is the no-limit choice and indexes 1 to 5 are the ranges; positions in selectContent
     * refer to these indexes.
     */
    String[] ageRanges = {"不限", "20岁以下", "20-25岁", "25-30岁", "30-35岁", "35岁以上"};

    public SearchSecyclerViewAdapters(Context mContext, ArrayList<Integer> selectContent) {
        this.mContext = mContext;
        this.selectContent = selectContent;

        mList = new ArrayList<>();

        mLayoutInfalte = LayoutInflater.from(mContext);

        for (int i = 0; i < ageRanges.length; i++) {

            mList.add(ageRanges[i]);
        }

    }


    // 自定义的item点击事件
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInfalte.inflate(R.layout.item_search_recyclerview, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * setBackground exists from API 16 on, which is why the NewApi lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // 设置数据到控件上面
        holder.tv_age.setText(mList.get(position).toString());

        // position is boxed to an Integer, so contains matches by value: a list holding 2
        // highlights the third choice with the gray background and pink text.
        if (selectContent.contains(position)) {
            holder.tv_age.setBackground(mContext.getResources().getDrawable(R.drawable.semi_gray));
            holder.tv_age.setTextColor(mContext.getResources().getColor(R.color.pink));
        } else {
            holder.tv_age.setTextColor(mContext.getResources().getColor(R.color.colorHoary));
            holder.tv_age.setBackground(mContext.getResources().getDrawable(R.drawable.semi_white));
        }

        // 判断item的点击事件是否为null
        if (listener != null) {
            // The tap handler is attached only when a listener was set before this bind.
            holder.tv_age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }


    }

    // 获取item数量
    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * itemViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_age;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_age = (TextView) itemView.findViewById(R.id.tv_age);

        }
    }


}
