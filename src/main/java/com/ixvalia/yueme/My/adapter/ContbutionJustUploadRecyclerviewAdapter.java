/*
 * Renders a contribution leaderboard from myList and picks one of four row layouts by position.
 * The first entry gets a first-place layout, the second and third share a layout whose rank,
 * crown, ribbon and badge images are swapped by position, and each later entry gets a compact row
 * labelled with its rank counted from 1. When myList is empty, getItemCount still reports one row
 * and getItemViewType returns 4, so a single no-data row appears instead. Each data row loads its
 * head image with Picasso and falls back to a default icon. It also puts a fixed placeholder name
 * in place of an empty nickname and picks a man or woman background from the sex code.
 */
package com.ixvalia.yueme.My.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.My.model.RosterpastallInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContbutionJustUploadRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Its order is the ranking: position alone decides which layout and rank number a row gets. It
     * is read directly at bind time and by getItemCount.
     */
    public List<RosterpastallInfo.DataBean> myList;
    /**
     * The total score is filled in by the caller and shown only in the first-place row, and only
     * when showTotalScore is true. It has to be set before the first row is bound or notified, or the old
     * value is shown.
     */
    public int total_score=0;
    /**
     * Fixed at construction; only the first-place row checks it.
     */
    boolean showTotalScore;

    public ContbutionJustUploadRecyclerviewAdapter(Context context,boolean showTotalScore){
        mContext=context;
        myList=new ArrayList<>();
        this.showTotalScore=showTotalScore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside 0 to 4; getItemViewType produces only those five
        // values.
        RecyclerView.ViewHolder holder=null;
        View view=null;
        switch (viewType){
            case 0:
                 view= LayoutInflater.from(mContext).inflate(R.layout.item_contribution_recyclerview_1,parent,false);
                holder=new ViewHolder1(view);
                break;
            // Types 1 and 2 share one layout and holder class; onBindViewHolder tells them apart
            // by position.
            case 1:
            case 2:
                 view= LayoutInflater.from(mContext).inflate(R.layout.item_contribution_recyclerview_2,parent,false);
                holder=new ViewHolder2(view);
                break;
            case 3:
                 view= LayoutInflater.from(mContext).inflate(R.layout.item_contribution_recyclerview_3,parent,false);
                 holder=new ViewHolder3(view);
                break;
            case 4://没有数据
                 view= LayoutInflater.from(mContext).inflate(R.layout.item_contribution_notdata_recyclerview_4,parent,false);
                holder=new ViewHolder4(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        // Recomputed from the position so that the cast below matches the holder
        // onCreateViewHolder built for the same type.
        int type=getItemViewType(position);
        switch (type){
            case 0:
                ViewHolder1 viewHolder1=(ViewHolder1)holder;
                // An empty or null head URL loads the default icon directly; otherwise the same
                // icon serves as placeholder while loading and as error image if the load fails.
                if(TextUtils.isEmpty(myList.get(position).getHead_url())){
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into( viewHolder1.civ_conthead_1);
                }else{
                    Picasso.with(mContext).load(myList.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into( viewHolder1.civ_conthead_1);
                }

                if(TextUtils.isEmpty(myList.get(position).getNickname())){
                    viewHolder1.tv_mane_1.setText("帮我取个名字吧");
                }else{
                    viewHolder1.tv_mane_1.setText(myList.get(position).getNickname());
                }

                // Only the exact string "1" selects the man background; any other value, null
                // included, selects the woman background.
                if("1".equals(myList.get(position).getSex())){
                    Picasso.with(mContext).load(R.mipmap.man).into(viewHolder1.iv_backgroud,null);
                }else{
                    Picasso.with(mContext).load(R.mipmap.woman).into(viewHolder1.iv_backgroud,null);
                }
                // Concatenating with an empty string turns the score into a String before it
                // reaches setText.
                viewHolder1.tv_mz_1.setText(""+myList.get(position).getScore());
                // tv_zmz is only ever set to visible here, never hidden. When showTotalScore is false it
                // keeps whatever visibility the layout gives it.
                if(showTotalScore){
                    viewHolder1.tv_zmz.setVisibility(View.VISIBLE);
                    // Example: a total_score of 350 is shown as "350魅值".
                    viewHolder1.tv_zmz.setText(total_score+"魅值");
                }

                break;
            case 1:
            case 2:
                ViewHolder2 viewHolder2=(ViewHolder2)holder;
                // The rank, crown, ribbon and badge images are loaded again on every bind, so a
                // recycled holder takes the images of its new position: 1 gets the second-place
                // set and 2 the third-place set.
                if(position==1){
                    Picasso.with(mContext).load(R.mipmap.two).into( viewHolder2.iv_number);
                    Picasso.with(mContext).load(R.mipmap.crown_2).into( viewHolder2.iv_crown);
                    Picasso.with(mContext).load(R.mipmap.riband_2).into( viewHolder2.iv_riband);
                    Picasso.with(mContext).load(R.mipmap.no_2).into( viewHolder2.iv_no);
                    viewHolder2.civ_conthead_3.setVisibility(View.GONE);

                }else if(position==2){
                    Picasso.with(mContext).load(R.mipmap.three).into( viewHolder2.iv_number);
                    Picasso.with(mContext).load(R.mipmap.crown_3).into( viewHolder2.iv_crown);
                    Picasso.with(mContext).load(R.mipmap.riband_3).into( viewHolder2.iv_riband);
                    Picasso.with(mContext).load(R.mipmap.no_3).into( viewHolder2.iv_no);
                    viewHolder2.civ_conthead_2.setVisibility(View.VISIBLE);
                }

                // Same head-image rule as the first-place row, applied to this layout's
                // civ_conthead_2.
                if(TextUtils.isEmpty(myList.get(position).getHead_url())){
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into( viewHolder2.civ_conthead_2);
                }else{
                    Picasso.with(mContext).load(myList.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into( viewHolder2.civ_conthead_2);
                }
                if(TextUtils.isEmpty(myList.get(position).getNickname())){
                    viewHolder2.tv_mane_2.setText("帮我取个名字吧");
                }else{
                    viewHolder2.tv_mane_2.setText(myList.get(position).getNickname());
                }

                // Same sex rule as above: only "1" selects the man background.
                if("1".equals(myList.get(position).getSex())){
                    Picasso.with(mContext).load(R.mipmap.man).into(viewHolder2.iv_backgroud_2,null);
                }else{
                    Picasso.with(mContext).load(R.mipmap.woman).into(viewHolder2.iv_backgroud_2,null);
                }

                viewHolder2.tv_mz_2.setText(""+myList.get(position).getScore());


                break;
            case 3:
                ViewHolder3 viewHolder3=(ViewHolder3)holder;
                // Ranks shown are 1-based, so position 3 is labelled "NO.4" and position 9
                // "NO.10".
                viewHolder3.number.setText("NO."+(position+1));

                if(TextUtils.isEmpty(myList.get(position).getHead_url())){
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into( viewHolder3.civ_conthead_3);
                }else{
                    Picasso.with(mContext).load(myList.get(position).getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into( viewHolder3.civ_conthead_3);
                }

                if(TextUtils.isEmpty(myList.get(position).getNickname())){
                    viewHolder3.tv_mane_3.setText("帮我取个名字吧");
                }else{
                    viewHolder3.tv_mane_3.setText(myList.get(position).getNickname());
                }

                if("1".equals(myList.get(position).getSex())){
                    Picasso.with(mContext).load(R.mipmap.man).into(viewHolder3.iv_backgroud_3,null);
                }else{
                    Picasso.with(mContext).load(R.mipmap.woman).into(viewHolder3.iv_backgroud_3,null);
                }
                viewHolder3.tv_mz_3.setText(""+myList.get(position).getScore());
                break;
            case 4:
                // The no-data row shows its layout as inflated, and nothing is bound to it.
                ViewHolder4 viewHolder4=(ViewHolder4)holder;
                break;
        }
    }
    //根据不同的条件决定加载不同布局有4种
    @Override
    public int getItemViewType(int position) {
        int type;
        // An empty list maps any position to the no-data type. Because getItemCount then reports
        // one row, only position 0 is asked.
        if(myList.size()==0){
            type=4;//没有数据
        }else{
            // Positions 0, 1 and 2 get types 0, 1 and 2, and every position from 3 on shares type
            // 3.
            if(position==0){
                type=0;

            }else{
                if(position==1){
                    type=1;
                }else if(position==2){
                    type=2;
                }else{
                    type=3;
                }
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {

        // Reports one row for an empty list so the no-data row has a slot. For example, 0 entries
        // give 1 row and 5 entries give 5 rows.
        return myList.size()==0?1:myList.size();
    }

    /**
     * Holder for the no-data row; bind leaves tv_notdata as the layout sets it.
     */
    public class ViewHolder4 extends RecyclerView.ViewHolder {
        TextView tv_notdata;
        public ViewHolder4(View itemView) {
            super(itemView);
            tv_notdata=(TextView)itemView.findViewById(R.id.tv_notdata);
        }
    }
    /**
     * Holder for rows from the fourth place on, including the rank label number.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_3;
        TextView number;
        TextView tv_mane_3;
        TextView tv_mz_3;
        ImageView iv_backgroud_3;
        public ViewHolder3(View itemView) {
            super(itemView);
            civ_conthead_3=(CircleImageView)itemView.findViewById(R.id.civ_conthead_3);
            number=(TextView)itemView. findViewById(R.id.number);
            tv_mane_3=(TextView)itemView. findViewById(R.id.tv_mane_3);
            tv_mz_3=(TextView)itemView. findViewById(R.id.tv_mz_3);
            iv_backgroud_3=(ImageView)itemView. findViewById(R.id.iv_backgroud_3);
        }
    }
    /**
     * Holder shared by the second- and third-place rows. Its image views take rank-specific
     * resources at bind time.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_2;
        CircleImageView civ_conthead_3;
        ImageView iv_number;
        TextView tv_mane_2;
        TextView tv_mz_2;
        ImageView iv_backgroud_2;
        ImageView iv_crown;
        ImageView iv_riband;
        ImageView iv_no;
        public ViewHolder2(View itemView) {
            super(itemView);
            civ_conthead_2=(CircleImageView) itemView.findViewById(R.id.civ_conthead_2);
            civ_conthead_3=(CircleImageView)itemView. findViewById(R.id.civ_conthead_3);
            iv_number=(ImageView)itemView. findViewById(R.id.iv_number);
            tv_mane_2=(TextView) itemView.findViewById(R.id.tv_mane_2);
            tv_mz_2=(TextView)itemView. findViewById(R.id.tv_mz_2);
            iv_backgroud_2=(ImageView)itemView. findViewById(R.id.iv_backgroud_2);
            iv_crown=(ImageView) itemView.findViewById(R.id.iv_crown);
            iv_riband=(ImageView)itemView. findViewById(R.id.iv_riband);
            iv_no=(ImageView)itemView. findViewById(R.id.iv_no);
        }
    }
    /**
     * Holder for the first-place row; tv_zmz shows total_score when showTotalScore is true.
     */
    public  class ViewHolder1 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_1;
        TextView tv_mane_1;
        TextView tv_mz_1;
        TextView tv_zmz;
        ImageView iv_backgroud;

        public ViewHolder1(View itemView) {
            super(itemView);
            civ_conthead_1=(CircleImageView) itemView.findViewById(R.id.civ_conthead_1);
            tv_mane_1=(TextView) itemView.findViewById(R.id.tv_mane_1);
            tv_mz_1=(TextView)itemView. findViewById(R.id.tv_mz_1);
            tv_zmz=(TextView)itemView. findViewById(R.id.tv_zmz);
            iv_backgroud=(ImageView)itemView. findViewById(R.id.iv_backgroud);

        }
    }
}
