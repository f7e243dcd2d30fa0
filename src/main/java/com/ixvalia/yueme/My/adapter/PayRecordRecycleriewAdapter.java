/*
 * Binds recharge records to a RecyclerView, one row per PayRecord.DataBean, showing diamonds
 * bought, amount paid and time. The list passed in is kept as given, so callers change it and
 * notify the adapter themselves.
 */
package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalia.yueme.My.model.PayRecord;
import com.ixvalia.yueme.R;

import java.util.List;

/**
 * Recharge records, one row each: the diamonds bought, the amount paid and the time.
 */
public class PayRecordRecycleriewAdapter extends RecyclerView.Adapter<PayRecordRecycleriewAdapter.ViewHolder> {

    /**
     * Public and kept by reference, not copied; null counts as no rows.
     */
    public List<PayRecord.DataBean> mList;

    private LayoutInflater mInflater;

    public PayRecordRecycleriewAdapter(Context context, List<PayRecord.DataBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_pay_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PayRecord.DataBean bean = mList.get(position);
        // A null field prints as empty, so a record with no coin shows "充值钻石".
        holder.tv_coin.setText("充值" + (bean.getCoin() == null ? "" : bean.getCoin()) + "钻石");
        // The yuan sign is always shown, even with no amount.
        holder.tv_money.setText("￥" + (bean.getMoney() == null ? "" : bean.getMoney()));
        holder.tv_time.setText(bean.getCdate() == null ? "" : bean.getCdate());
    }

    @Override
    public int getItemCount() {
        // Guards the null list that the constructor or a caller may set.
        return mList == null ? 0 : mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_coin;
        TextView tv_money;
        TextView tv_time;

        ViewHolder(View itemView) {
            super(itemView);
            tv_coin = (TextView) itemView.findViewById(R.id.tv_pay_coin);
            tv_money = (TextView) itemView.findViewById(R.id.tv_pay_money);
            tv_time = (TextView) itemView.findViewById(R.id.tv_pay_time);
        }
    }
}
