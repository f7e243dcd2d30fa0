/*
 * Fills a contribution ranking RecyclerView from myList, which callers fill before notifying. The
 * position picks the row type: 0 is the top entry with an optional total score, 1 and 2 share one
 * layout decorated with second- or third-place images, and 3 onward show an "NO.n" label. An empty
 * list yields a single placeholder row of type 4. getItemViewType and getItemCount both check for
 * the empty list, so the placeholder is counted and typed consistently. Each bound row loads the
 * avatar with Picasso, falls back to a fixed name when none is set, and picks a man or woman
 * background from the sex field.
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

import com.ixvalia.yueme.Global.model.RosterallInfo;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContributionDialogRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    /**
     * Created empty in the constructor and filled by callers directly; changes appear only after a
     * notify call.
     */
    public List<RosterallInfo.DataBean> myList;
    /**
     * Shown on the first row only when showTotalScore is true. Set it before notifying so the bind picks it
     * up.
     */
    public int total_score = 0;
    /**
     * Fixed at construction; when true, binding the first row reveals tv_zmz with total_score.
     */
    boolean showTotalScore;

    // 构造方法
    public ContributionDialogRecyclerviewAdapter(Context context, boolean showTotalScore) {
        this.mContext = context;
        // 存储item 数据
        this.myList = new ArrayList<>();
        this.showTotalScore = showTotalScore;
    }
    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // Values come from getItemViewType; types 1 and 2 both use the second layout and
        // ViewHolder2.
        switch (viewType){
            case 0:
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.item_contribution_recyclerview_1, parent, false);
                viewHolder =new ViewHolder1(view);
                break;
            case 1:
            case 2:
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.item_contribution_recyclerview_2, parent, false);
                viewHolder =new ViewHolder2(view);
                break;
            case 3:
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.item_contribution_recyclerview_3, parent, false);
                viewHolder =new ViewHolder3(view);
                break;
            case 4:
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.item_contribution_notdata_recyclerview_4, parent, false);
                viewHolder =new ViewHolder4(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position; it matches the holder because both come from
        // the same getItemViewType.
        int viewtype = getItemViewType(position);
        switch (viewtype){
            case 0:
                ViewHolder1 viewHolder1 = (ViewHolder1)holder;


                // An empty or null URL loads the bundled default icon directly; otherwise the same
                // icon serves as the placeholder while loading and as the image on error.
                if(TextUtils.isEmpty(myList.get(position).getHead_url())){
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(viewHolder1.civ_conthead_1);
                }else {
                    Picasso.with(mContext).load(myList.get(position).getHead_url())
                            .placeholder(R.mipmap.circleimageview_default_icon)
                            .error(R.mipmap.circleimageview_default_icon)
                            .into(viewHolder1.civ_conthead_1);
                }

                if(TextUtils.isEmpty(myList.get(position).getNickname())){
                    viewHolder1.tv_mane_1.setText("帮我取个名字吧");
                }else {
                    viewHolder1.tv_mane_1.setText(myList.get(position).getNickname());
                }
                // Compared as text like the other rows, so an empty or non-numeric sex shows the
                // woman background instead of throwing.
                if (myList.get(position).getSex().equals("1")) {
                    Picasso.with(mContext).load(R.mipmap.man).into(viewHolder1.iv_backgroud);
                } else {
                    Picasso.with(mContext).load(R.mipmap.woman).into(viewHolder1.iv_backgroud);
                }
                // Prefixing "" turns the score into a String whatever its type, which is what
                // setText shows as text.
                viewHolder1.tv_mz_1.setText(""+myList.get(position).getScore());
                // When this is false, nothing here touches tv_zmz, so it keeps the visibility from
                // the layout or from an earlier bind.
                if(showTotalScore){
                    viewHolder1.tv_zmz.setVisibility(View.VISIBLE);
                    viewHolder1.tv_zmz.setText(total_score+"魅值");
                }

                break;
            case 1:
            case 2:
                ViewHolder2 viewHolder2 = (ViewHolder2)holder;
                // Position 1 gets the second-place images and position 2 the third-place images.
                // Each branch sets all four decorations, so a recycled holder does not show the
                // other rank's images.
                if(position == 1){
                    Picasso.with(mContext).load(R.mipmap.two).into(viewHolder2.iv_number);
                    Picasso.with(mContext).load(R.mipmap.crown_2).into(viewHolder2.iv_crown);
                    Picasso.with(mContext).load(R.mipmap.riband_2).into(viewHolder2.iv_riband);
                    Picasso.with(mContext).load(R.mipmap.no_2).into(viewHolder2.iv_no);
                    viewHolder2.civ_conthead_3.setVisibility(View.GONE);

                }else if(position == 2){
                    Picasso.with(mContext).load(R.mipmap.three).into(viewHolder2.iv_number);
                    Picasso.with(mContext).load(R.mipmap.crown_3).into(viewHolder2.iv_crown);
                    Picasso.with(mContext).load(R.mipmap.riband_3).into(viewHolder2.iv_riband);
                    Picasso.with(mContext).load(R.mipmap.no_3).into(viewHolder2.iv_no);
                    viewHolder2.civ_conthead_2.setVisibility(View.VISIBLE);
                }



                // Same avatar rule as the first row, written into civ_conthead_2.
                if(TextUtils.isEmpty(myList.get(position).getHead_url())){
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(viewHolder2.civ_conthead_2);
                }else {
                    Picasso.with(mContext).load(myList.get(position).getHead_url())
                            .placeholder(R.mipmap.circleimageview_default_icon)
                            .error(R.mipmap.circleimageview_default_icon)
                            .into(viewHolder2.civ_conthead_2);
                }

                if(TextUtils.isEmpty(myList.get(position).getNickname())){
                    viewHolder2.tv_mane_2.setText("帮我取个名字吧");
                }else {
                    viewHolder2.tv_mane_2.setText(myList.get(position).getNickname());
                }


                if (myList.get(position).getSex().equals("1")) {
                    Picasso.with(mContext).load(R.mipmap.man).into(viewHolder2.iv_backgroud_2);
                } else {
                    Picasso.with(mContext).load(R.mipmap.woman).into(viewHolder2.iv_backgroud_2);
                }

                viewHolder2.tv_mz_2.setText(""+myList.get(position).getScore());
                break;
            case 3:
                ViewHolder3 viewHolder3 = (ViewHolder3)holder;
                // Ranks are shown 1-based, so position 3 shows "NO.4".
                viewHolder3.number.setText("NO."+(position+1));


                if(TextUtils.isEmpty(myList.get(position).getHead_url())){
                    Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(viewHolder3.civ_conthead_3);
                }else {
                    Picasso.with(mContext).load(myList.get(position).getHead_url())
                            .placeholder(R.mipmap.circleimageview_default_icon)
                            .error(R.mipmap.circleimageview_default_icon)
                            .into(viewHolder3.civ_conthead_3);
                }

                if(TextUtils.isEmpty(myList.get(position).getNickname())){
                    viewHolder3.tv_mane_3.setText("帮我取个名字吧");
                }else {
                    viewHolder3.tv_mane_3.setText(myList.get(position).getNickname());
                }

                if (myList.get(position).getSex().equals("1")) {
                    Picasso.with(mContext).load(R.mipmap.man).into(viewHolder3.iv_backgroud_3);
                } else {
                    Picasso.with(mContext).load(R.mipmap.woman).into(viewHolder3.iv_backgroud_3);
                }

                viewHolder3.tv_mz_3.setText(""+myList.get(position).getScore());
                break;

            case 4:
                ViewHolder4 viewHolder4 = (ViewHolder4)holder;
                viewHolder4.tv_notdata.setText("还没有人给你送礼物，快去直播吧~");
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list answers 4, and getItemCount then allows only position 0.
        if(myList.size()==0){
            return 4;
        }else {
            // Position 0 gives 0, 1 gives 1, 2 gives 2, and any later position such as 5 gives 3.
            return position == 0 ? 0 : position == 1 ? 1 : position == 2 ? 2 : 3;
        }
    }
    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the placeholder appears; otherwise one row per
        // entry.
        return myList.size() == 0 ? 1: myList.size();
    }

    /**
     * Holder for the first-place row, the only one carrying the total score view tv_zmz.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_1;//排名1头像
        TextView tv_mane_1;//排名1名字
        TextView tv_mz_1;//排名1贡献的魅值
        TextView tv_zmz;//总魅值
        ImageView iv_backgroud;//性别背景
        public ViewHolder1(View itemView) {
            super(itemView);
            civ_conthead_1 = (CircleImageView)itemView.findViewById(R.id.civ_conthead_1);
            tv_mane_1 = (TextView) itemView.findViewById(R.id.tv_mane_1);
            tv_mz_1 = (TextView)itemView.findViewById(R.id.tv_mz_1);
            tv_zmz = (TextView)itemView.findViewById(R.id.tv_zmz);
            iv_backgroud = (ImageView)itemView.findViewById(R.id.iv_backgroud);

        }
    }

    /**
     * Holder shared by positions 1 and 2; it also holds civ_conthead_3, which binding hides at
     * position 1.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_2;//排名2头像
        CircleImageView civ_conthead_3;//排名3头像
        ImageView iv_number;//排名2/3
        TextView tv_mane_2;//排名2名字
        TextView tv_mz_2;//排名2贡献的魅值
        ImageView iv_backgroud_2;//性别背景
        ImageView iv_crown;//王冠
        ImageView iv_riband;//丝带
        ImageView iv_no;//no2/3
        public ViewHolder2(View itemView) {
            super(itemView);
            civ_conthead_2 = (CircleImageView)itemView.findViewById(R.id.civ_conthead_2);
            civ_conthead_3 = (CircleImageView)itemView.findViewById(R.id.civ_conthead_3);
            iv_number = (ImageView)itemView.findViewById(R.id.iv_number);
            tv_mane_2 = (TextView) itemView.findViewById(R.id.tv_mane_2);
            tv_mz_2 = (TextView)itemView.findViewById(R.id.tv_mz_2);
            iv_backgroud_2 = (ImageView)itemView.findViewById(R.id.iv_backgroud_2);//性别背景
            iv_crown = (ImageView) itemView.findViewById(R.id.iv_crown);//王冠
            iv_riband = (ImageView)itemView.findViewById(R.id.iv_riband);//丝带
            iv_no = (ImageView) itemView.findViewById(R.id.iv_no);//no2/3

        }
    }

    /**
     * Holder for the fourth place onward, with a text rank label instead of rank images.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        CircleImageView civ_conthead_3;//排名4及以后头像
        TextView number;//num
        TextView tv_mane_3;//排名4及以后名字
        TextView tv_mz_3;//排名4及以后贡献的魅值
        ImageView iv_backgroud_3;//性别背景
        public ViewHolder3(View itemView) {
            super(itemView);
            civ_conthead_3 = (CircleImageView)itemView.findViewById(R.id.civ_conthead_3);
            number = (TextView)itemView.findViewById(R.id.number);
            tv_mane_3 = (TextView) itemView.findViewById(R.id.tv_mane_3);
            tv_mz_3 = (TextView)itemView.findViewById(R.id.tv_mz_3);
            iv_backgroud_3 = (ImageView)itemView.findViewById(R.id.iv_backgroud_3);//性别背景

        }
    }

    /**
     * Holder for the single empty-list row.
     */
    public class ViewHolder4 extends RecyclerView.ViewHolder {
        TextView tv_notdata;
        public ViewHolder4(View itemView) {
            super(itemView);
            tv_notdata = (TextView)itemView.findViewById(R.id.tv_notdata);
        }
    }


}
