/*
 * Shows a list of Conversion entries, one row each, with a fixed diamond icon, the coin value and
 * the money value prefixed with a yuan sign. The caller fills the public mList and notifies the
 * adapter, and the adapter reads that list directly when it binds rows. A listener set through
 * setOnItemClickListener gets clicks on the money text and on the linearLayout_mat container, and
 * both report the row view and its bound position.
 */
package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalia.yueme.My.model.Conversion;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

public class AccountRecyclerviewAdapter extends RecyclerView.Adapter<AccountRecyclerviewAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Read directly by getItemCount and onBindViewHolder, so a caller that changes it must notify
     * the adapter afterwards for the rows to match.
     */
    public List<Conversion>mList;


    //创建接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 声明接口变量
    private OnItemClickListener listener;

    // 定义设置接口的实例点击的方法，以便于外部调用
    public void setOnItemClickListener( OnItemClickListener listener) {
        // Set this before rows are bound: onBindViewHolder attaches click handlers only when a
        // listener is present, so rows bound earlier get no handler until they are bound again.
        this.listener = listener;
    }

    public AccountRecyclerviewAdapter(Context context){
        mContext=context;
        mList=new ArrayList<>();
        mLayoutInflater= LayoutInflater.from(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view=mLayoutInflater.inflate(R.layout.item_account_recyclerview,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final MyViewHolder holder,  final int position) {
        holder.print.setImageResource(R.mipmap.diamond);
        holder.tv_diamond_number.setText(mList.get(position).getCoin());
        holder.tv_money.setText("￥"+mList.get(position).getMoney());

        // Both click targets report the row's itemView and the position captured when this row was
        // bound, so a click on either one is handled the same way.
        if (listener != null) {
            holder.tv_money.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView,position);
                }
            });

            holder.linearLayout_mat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView,position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public  class MyViewHolder extends RecyclerView.ViewHolder {
          TextView tv_diamond_number;
          TextView tv_money;
          ImageView print;
          LinearLayout linearLayout_mat;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_diamond_number=(TextView)itemView. findViewById(R.id.tv_diamond_number);
            tv_money=(TextView)itemView. findViewById(R.id.tv_money);
            print=(ImageView) itemView.findViewById(R.id.print);
            linearLayout_mat=(LinearLayout)itemView.findViewById(R.id.linearLayout_mat);
        }
    }
}
